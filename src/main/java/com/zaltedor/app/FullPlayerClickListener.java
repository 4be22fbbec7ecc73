/*
 * Single View.OnClickListener class for the FullPlayerActivity buttons. Each instance stores the
 * activity and a type code, and onClick forwards the activity and clicked view to the matching one
 * of fifteen static handlers. Every handler takes the same activity type, so no per-case cast is
 * needed.
 */
package com.zaltedor.app;

import android.view.View;

public final class FullPlayerClickListener implements View.OnClickListener {

    /**
     * Fixed per instance, so each button needs its own listener built with its own code.
     */
    public final int type;
    public final FullPlayerActivity activity;

    public FullPlayerClickListener(FullPlayerActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            // Types 0 and 6 go to onPrevStationClick and onNextStationClick, while types 10 and 11
            // go to onPreviousClick and onNextClick. These are separate methods.
            case 0:
                FullPlayerActivity.onPrevStationClick(activity, view);
                return;
            case 1:
                FullPlayerActivity.onDownloadClick(activity, view);
                return;
            case 2:
                FullPlayerActivity.openQueue(activity, view);
                return;
            case 3:
                FullPlayerActivity.onShuffleClick(activity, view);
                return;
            case 4:
                FullPlayerActivity.onRepeatClick(activity, view);
                return;
            case 5:
                FullPlayerActivity.onQualityClick(activity, view);
                return;
            case 6:
                FullPlayerActivity.onNextStationClick(activity, view);
                return;
            case 7:
                FullPlayerActivity.onExitRadioClick(activity, view);
                return;
            case 8:
                FullPlayerActivity.onCloseClick(activity, view);
                return;
            case 9:
                FullPlayerActivity.onPlayPauseClick(activity, view);
                return;
            case 10:
                FullPlayerActivity.onPreviousClick(activity, view);
                return;
            case 11:
                FullPlayerActivity.onNextClick(activity, view);
                return;
            case 12:
                FullPlayerActivity.onFavClick(activity, view);
                return;
            case 13:
                FullPlayerActivity.onAddToPlaylistClick(activity, view);
                return;
            // Type 14 and every value outside 0 to 13 end here, so an unknown code opens sharing
            // rather than failing.
            default:
                FullPlayerActivity.onShareClick(activity, view);
                return;
        }
    }
}
