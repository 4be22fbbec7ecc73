/*
 * Click handler for RegisterActivity: type 0 goes to goToLogin and any other type to
 * closeRegister, each receiving the activity and clicked view.
 */
package com.zaltedor.app;

import android.view.View;

public final class RegisterClickListener implements View.OnClickListener {

    public final int type;
    public final RegisterActivity activity;

    public RegisterClickListener(RegisterActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                RegisterActivity.goToLogin(activity, view);
                return;
            default:
                RegisterActivity.closeRegister(activity, view);
                return;
        }
    }
}
