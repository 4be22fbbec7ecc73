/*
 * Dialog button handler that passes a stored position, with the dialog and which, to either
 * ItemListActivity's delete-playlist confirmation (type 0) or UpdateChecker's dismiss handler.
 */
package com.zaltedor.app;

import android.content.DialogInterface;

public final class ItemListDialogListener implements DialogInterface.OnClickListener {

    public final int type;
    public final Object target;
    /**
     * Passed through unchanged; onClick never reads it itself.
     */
    public final int position;

    public ItemListDialogListener(Object target, int position, int type) {
        this.type = type;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                ItemListActivity.forwardConfirmDeletePlaylist((ItemListActivity) target, position, dialog, which);
                return;
            default:
                UpdateChecker.onDismissClick((UpdateChecker) target, position, dialog, which);
                return;
        }
    }
}
