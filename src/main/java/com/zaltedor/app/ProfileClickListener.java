/*
 * Click handler for the four ProfileActivity buttons. The type chosen at construction picks close,
 * save, change-password or logout, and the activity and clicked view are forwarded.
 */
package com.zaltedor.app;

import android.view.View;

public final class ProfileClickListener implements View.OnClickListener {

    public final int type;
    public final ProfileActivity activity;

    public ProfileClickListener(ProfileActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                ProfileActivity.onCloseClicked(activity, view);
                return;
            case 1:
                ProfileActivity.onSaveClicked(activity, view);
                return;
            case 2:
                ProfileActivity.onChangePasswordClicked(activity, view);
                return;
            // Type 3 and any value outside 0 to 2 reach the logout handler.
            default:
                ProfileActivity.onLogoutClicked(activity, view);
                return;
        }
    }
}
