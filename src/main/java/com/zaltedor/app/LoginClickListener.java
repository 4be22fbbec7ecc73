/*
 * Click handler for LoginActivity whose type picks onRegisterClick (0) or onCloseClick (any other
 * value), passing the activity and clicked view.
 */
package com.zaltedor.app;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {

    public final int type;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                LoginActivity.onRegisterClick(activity, view);
                return;
            default:
                LoginActivity.onCloseClick(activity, view);
                return;
        }
    }
}
