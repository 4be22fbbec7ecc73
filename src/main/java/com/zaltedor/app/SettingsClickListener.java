/*
 * Click handler for the SettingsActivity rows. The type fixed at construction selects one of seven
 * static handlers, each receiving the activity and clicked view.
 */
package com.zaltedor.app;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {

    public final int type;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                SettingsActivity.onCloseClick(activity, view);
                return;
            case 1:
                SettingsActivity.onOpenAboutClick(activity, view);
                return;
            case 2:
                SettingsActivity.onCheckUpdateClick(activity, view);
                return;
            case 3:
                SettingsActivity.openEqualizer(activity, view);
                return;
            // Type 4 calls clearAppCache and type 5 onClearStreamCacheClick, two separate cache
            // actions.
            case 4:
                SettingsActivity.clearAppCache(activity, view);
                return;
            case 5:
                SettingsActivity.onClearStreamCacheClick(activity, view);
                return;
            // Type 6 and any value outside 0 to 5 go to onRateAppClick.
            default:
                SettingsActivity.onRateAppClick(activity, view);
                return;
        }
    }
}
