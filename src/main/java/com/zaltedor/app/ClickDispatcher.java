/*
 * Lets one listener class serve clicks on playlist, notification, radio, equalizer, maintenance
 * and search screens: the constructor stores a target, an argument and a mode, and onClick picks
 * the handler from the mode.
 */
package com.zaltedor.app;

import android.view.View;

import kotlin.jvm.functions.Function1;
import org.json.JSONObject;

/**
 * Click listener that routes to a static handler chosen by {@code mode},
 * passing two bound values that each handler casts to the types it needs.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object argument;

    public ClickDispatcher(Object target, Object argument, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onClick(View view) {
        // Casts are unchecked until click time, so pairing a mode with objects of the wrong types
        // compiles but throws ClassCastException when tapped; modes 1, 6, 7 and the default expect
        // a Function1 target.
        switch (mode) {
            case 0: ItemListActivity.PlaylistAdapter.forwardItemClick((ItemListActivity.PlaylistAdapter) target, (JSONObject) argument, view); return;
            case 1: NotificationsActivity.NotifVH.onItemClick((Function1) target, (JSONObject) argument, view); return;
            case 2: RadioActivity.StationAdapter.onStationClick((RadioActivity.StationAdapter) target, (RadioStation) argument, view); return;
            case 3: EqualizerActivity.onPresetButtonClick((EqualizerActivity) target, (EqualizerEngine.Preset) argument, view); return;
            case 4: MaintenanceActivity.onButtonClick((MaintenanceActivity) target, (String) argument, view); return;
            case 5: RadioActivity.onChipClick((RadioActivity) target, (String) argument, view); return;
            case 6: SearchActivity.SearchAdapter.HeaderVH.onHeaderTapped((Function1) target, (SearchActivity.SearchEntry.Header) argument, view); return;
            case 7: SearchActivity.SearchAdapter.RecentVH.onRecentTapped((Function1) target, (SearchActivity.SearchEntry.Recent) argument, view); return;
            // Any mode other than 0–7, negative ones included, reaches the row handler, which
            // takes any SearchEntry.
            default: SearchActivity.SearchAdapter.RowVH.onRowTapped((Function1) target, (SearchActivity.SearchEntry) argument, view); return;
        }
    }
}
