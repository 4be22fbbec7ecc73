/*
 * Routes a click on the local music screen to either its back-navigation or its play-all handler,
 * chosen by the stored mode.
 */
package com.zaltedor.app;

import android.view.View;

public final class LocalMusicClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final LocalMusicActivity target;

    public LocalMusicClickDispatcher(LocalMusicActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: LocalMusicActivity.onNavigateBackClick(target, view); return;
            // Any mode other than 0 means play-all.
            default: LocalMusicActivity.onPlayAllClick(target, view); return;
        }
    }
}
