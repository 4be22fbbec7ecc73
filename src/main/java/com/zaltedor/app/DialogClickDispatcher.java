/*
 * Captures the state a playlist-choice dialog needs and, when an entry is tapped, hands it with
 * the dialog and chosen index to WebAppInterface.onPlaylistPicked.
 */
package com.zaltedor.app;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final ArrayList items;
    public final WebAppInterface target;
    public final int position;
    public final ArrayList options;

    public DialogClickDispatcher(WebAppInterface target, ArrayList items, int position, ArrayList options) {
        this.items = items;
        this.target = target;
        this.position = position;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The handler's parameter order puts items before target, unlike the constructor's.
        WebAppInterface.onPlaylistPicked(items, target, position, options, dialog, which);
    }
}
