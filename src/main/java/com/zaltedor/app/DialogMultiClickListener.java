/*
 * Dialog button handler that keeps three untyped slots and casts them per case. The four cases are
 * a MainActivity with an int array and a String array, two EditTexts with a ProfileActivity, two
 * Strings around an UpdateChecker, or an EditText, a WebAppInterface and a JSONArray.
 */
package com.zaltedor.app;

import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONArray;

public final class DialogMultiClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The caller must put each object in the slot that the chosen type casts it from, because
     * first, second and third hold different classes for each type.
     */
    public DialogMultiClickListener(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                MainActivity.onSleepTimerChosen((MainActivity) first, (int[]) second, (String[]) third, dialog, which);
                return;
            case 1:
                ProfileActivity.onChangePasswordConfirmed((EditText) first, (EditText) second, (ProfileActivity) third, dialog, which);
                return;
            case 2:
                UpdateChecker.onUpdateClick((String) first, (UpdateChecker) second, (String) third, dialog, which);
                return;
            default:
                WebAppInterface.onAlbumPlaylistNameConfirmed((EditText) first, (WebAppInterface) second, (JSONArray) third, dialog, which);
                return;
        }
    }
}
