/*
 * Click handler for RadioActivity: type 0 goes to onCloseClick and any other type to
 * onRefreshClick, each given the activity and clicked view.
 */
package com.zaltedor.app;

import android.view.View;

public final class RadioClickListener implements View.OnClickListener {

    public final int type;
    public final RadioActivity activity;

    public RadioClickListener(RadioActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                RadioActivity.onCloseClick(activity, view);
                return;
            default:
                RadioActivity.onRefreshClick(activity, view);
                return;
        }
    }
}
