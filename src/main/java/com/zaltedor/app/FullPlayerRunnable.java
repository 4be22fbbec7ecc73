/*
 * Posts one of two FullPlayerActivity UI actions as a Runnable: type 0 calls showRadioLoadFailed,
 * and any other type calls showPlaylistAddedToast.
 */
package com.zaltedor.app;

public final class FullPlayerRunnable implements Runnable {

    public final int type;
    public final FullPlayerActivity activity;

    public FullPlayerRunnable(FullPlayerActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                FullPlayerActivity.showRadioLoadFailed(activity);
                return;
            default:
                FullPlayerActivity.showPlaylistAddedToast(activity);
                return;
        }
    }
}
