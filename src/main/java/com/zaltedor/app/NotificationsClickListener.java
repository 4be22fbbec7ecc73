/*
 * Click handler for NotificationsActivity: type 0 goes to onCloseClick and any other type to
 * onMarkAllClick, with the activity and clicked view passed through.
 */
package com.zaltedor.app;

import android.view.View;

public final class NotificationsClickListener implements View.OnClickListener {

    public final int type;
    public final NotificationsActivity activity;

    public NotificationsClickListener(NotificationsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                NotificationsActivity.onCloseClick(activity, view);
                return;
            default:
                NotificationsActivity.onMarkAllClick(activity, view);
                return;
        }
    }
}
