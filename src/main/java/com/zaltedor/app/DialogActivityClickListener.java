package com.zaltedor.app;

import android.content.DialogInterface;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Dialog handler for four activities held as AppCompatActivity. The cast to the concrete activity
 * happens in onClick, so a wrong type and activity pairing fails there.
 */
public final class DialogActivityClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final AppCompatActivity activity;

    public DialogActivityClickListener(AppCompatActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                FullPlayerActivity.applyQualityChoice((FullPlayerActivity) activity, dialog, which);
                return;
            case 1:
                MainActivity.onLogoutConfirmed((MainActivity) activity, dialog, which);
                return;
            case 2:
                ProfileActivity.onLogoutConfirmed((ProfileActivity) activity, dialog, which);
                return;
            default:
                RadioPlayerActivity.onQualitySelected((RadioPlayerActivity) activity, dialog, which);
                return;
        }
    }
}
