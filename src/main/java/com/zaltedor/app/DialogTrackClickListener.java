/*
 * Dialog item handler for choosing a playlist. It holds the names and ids lists, a target and the
 * item being added, and forwards them with the dialog and which arguments.
 */
package com.zaltedor.app;

import android.content.DialogInterface;

import java.util.ArrayList;

import org.json.JSONArray;

public final class DialogTrackClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final ArrayList names;
    public final Object target;
    /**
     * A Track for type 0 and a JSONArray for every other type.
     */
    public final Object item;
    public final ArrayList ids;

    public DialogTrackClickListener(ArrayList names, Object target, Object item, ArrayList ids, int type) {
        this.type = type;
        this.names = names;
        this.target = target;
        this.item = item;
        this.ids = ids;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                FullPlayerActivity.onPlaylistPicked(names, (FullPlayerActivity) target, (Track) item, ids, dialog, which);
                return;
            default:
                WebAppInterface.onAlbumPlaylistPicked(names, (WebAppInterface) target, (JSONArray) item, ids, dialog, which);
                return;
        }
    }
}
