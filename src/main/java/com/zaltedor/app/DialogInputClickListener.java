/*
 * Dialog button handler that passes its text field, target and index, together with the dialog and
 * which arguments, to one of two create-playlist confirm handlers.
 */
package com.zaltedor.app;

import android.content.DialogInterface;
import android.widget.EditText;

public final class DialogInputClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final EditText input;
    public final Object target;
    public final int index;

    public DialogInputClickListener(EditText input, Object target, int index, int type) {
        this.type = type;
        this.input = input;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                FullPlayerActivity.onCreatePlaylistConfirmed(input, (FullPlayerActivity) target, index, dialog, which);
                return;
            // Any type other than 0 takes the WebAppInterface path, so target must then be a
            // WebAppInterface.
            default:
                WebAppInterface.onCreatePlaylistNameConfirmed(input, (WebAppInterface) target, index, dialog, which);
                return;
        }
    }
}
