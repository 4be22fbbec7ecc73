/*
 * Click handler for MainActivity controls, mostly the mini player. The type stored at construction
 * picks one of seven static handlers, each given the activity and clicked view.
 */
package com.zaltedor.app;

import android.view.View;

public final class MainClickListener implements View.OnClickListener {

    public final int type;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                MainActivity.openDrawer(activity, view);
                return;
            case 1:
                MainActivity.onMiniPlayPauseClick(activity, view);
                return;
            case 2:
                MainActivity.onMiniPrevClick(activity, view);
                return;
            case 3:
                MainActivity.onMiniNextClick(activity, view);
                return;
            case 4:
                MainActivity.onMiniCloseClick(activity, view);
                return;
            case 5:
                MainActivity.onMiniCardClick(activity, view);
                return;
            // Type 6 and any value outside 0 to 5 go to onRetryClick.
            default:
                MainActivity.onRetryClick(activity, view);
                return;
        }
    }
}
