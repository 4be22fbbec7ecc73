/*
 * Sends a click to the song adapter's play-in-order or play-shuffled handler, depending on the
 * mode given at construction.
 */
package com.zaltedor.app;

import android.view.View;

public final class SongAdapterClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final ItemListActivity.SongAdapter target;

    public SongAdapterClickDispatcher(ItemListActivity.SongAdapter target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: ItemListActivity.SongAdapter.forwardPlayAllInOrder(target, view); return;
            // Every nonzero mode shuffles; only 0 keeps list order.
            default: ItemListActivity.SongAdapter.forwardPlayAllShuffled(target, view); return;
        }
    }
}
