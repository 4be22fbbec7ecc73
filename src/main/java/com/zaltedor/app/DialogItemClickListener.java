/*
 * Dialog button handler for three cases. Each case passes a stored source and target, plus the
 * dialog and which arguments, to a static handler on FullPlayerActivity or ItemListActivity.
 */
package com.zaltedor.app;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

public final class DialogItemClickListener implements DialogInterface.OnClickListener {

    public final int type;
    /**
     * Typed as KeyEvent.Callback because both activities and EditText views implement it. onClick
     * casts it to whichever one the chosen case needs.
     */
    public final KeyEvent.Callback source;
    public final Object target;

    public DialogItemClickListener(KeyEvent.Callback source, Object target, int type) {
        this.type = type;
        this.source = source;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                FullPlayerActivity.onDownloadQualityPicked((FullPlayerActivity) source, (Track) target, dialog, which);
                return;
            case 1:
                ItemListActivity.forwardCreatePlaylistDialog((EditText) source, (ItemListActivity) target, dialog, which);
                return;
            default:
                ItemListActivity.forwardConfirmDeleteSong((ItemListActivity) source, (Track) target, dialog, which);
                return;
        }
    }
}
