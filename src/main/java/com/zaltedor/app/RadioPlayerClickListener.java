/*
 * Click handler for the RadioPlayerActivity controls. The type stored per instance picks one of
 * nine static handlers, each given the activity and clicked view.
 */
package com.zaltedor.app;

import android.view.View;

public final class RadioPlayerClickListener implements View.OnClickListener {

    public final int type;
    public final RadioPlayerActivity activity;

    public RadioPlayerClickListener(RadioPlayerActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                RadioPlayerActivity.onQualityClick(activity, view);
                return;
            case 1:
                RadioPlayerActivity.onCloseClick(activity, view);
                return;
            case 2:
                RadioPlayerActivity.onBrowseClick(activity, view);
                return;
            case 3:
                RadioPlayerActivity.onPlayClick(activity, view);
                return;
            // Types 4 and 5 call seekPrevious and seekNext, while 6 and 7 call previousStation and
            // nextStation. The two pairs are different methods, so the codes are not
            // interchangeable.
            case 4:
                RadioPlayerActivity.seekPrevious(activity, view);
                return;
            case 5:
                RadioPlayerActivity.seekNext(activity, view);
                return;
            case 6:
                RadioPlayerActivity.previousStation(activity, view);
                return;
            case 7:
                RadioPlayerActivity.nextStation(activity, view);
                return;
            // Type 8 and any value outside 0 to 7 go to onStopClick.
            default:
                RadioPlayerActivity.onStopClick(activity, view);
                return;
        }
    }
}
