/*
 * Routes a view click to one of four static handlers picked by the type fixed at construction. It
 * passes the stored target, cast to the class that handler needs, along with the clicked view.
 */
package com.zaltedor.app;

import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ActivityClickListener implements View.OnClickListener {

    public final int type;
    public final Object target;

    public ActivityClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                AboutActivity.openWebsite((AboutActivity) target, view);
                return;
            case 1:
                EqualizerActivity.onCloseClick((EqualizerActivity) target, view);
                return;
            case 2:
                FullPlayerActivity.dismissDialog((BottomSheetDialog) target, view);
                return;
            // Any type other than 0, 1 or 2 lands here, so the target must then be a
            // MaintenanceActivity.
            default:
                MaintenanceActivity.onRetryClick((MaintenanceActivity) target, view);
                return;
        }
    }
}
