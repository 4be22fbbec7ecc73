/*
 * Forwards a compound button's checked-state change to one of five static activity handlers,
 * chosen by the mode fixed at construction, along with the stored activity, the button and the new
 * state.
 */
package com.zaltedor.app;

import android.widget.CompoundButton;
import androidx.appcompat.app.AppCompatActivity;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final AppCompatActivity target;

    public CheckedChangeDispatcher(AppCompatActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean checked) {
        switch (mode) {
            case 0: SettingsActivity.onEqualizerChanged((SettingsActivity) target, btn, checked); return;
            case 1: SettingsActivity.onFadeChanged((SettingsActivity) target, btn, checked); return;
            case 2: SettingsActivity.onStreamCacheChanged((SettingsActivity) target, btn, checked); return;
            case 3: SettingsActivity.onAutoQueueChanged((SettingsActivity) target, btn, checked); return;
            // Every mode outside 0–3 lands here and needs an EqualizerActivity target, while modes
            // 0–3 need a SettingsActivity; a mismatch throws ClassCastException on the first
            // toggle.
            default: EqualizerActivity.onMasterToggled((EqualizerActivity) target, btn, checked); return;
        }
    }
}
