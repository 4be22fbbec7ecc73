/*
 * Forwards a row tap, with the row index captured at construction, to the handler of whichever of
 * two song adapters created the listener.
 */
package com.zaltedor.app;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Click listener for a song row. Holds the row index in {@code position}.
 */
public final class SongRowClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final RecyclerView.Adapter target;
    /**
     * Fixed at creation, so it is not refreshed if the row later moves.
     */
    public final int position;

    public SongRowClickDispatcher(RecyclerView.Adapter target, int position, int mode) {
        this.mode = mode;
        this.target = target;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: ItemListActivity.SongAdapter.forwardSongClick((ItemListActivity.SongAdapter)target, position, view); return;
            // Mode 0 needs a SongAdapter and any other mode a LocalSongAdapter; the cast fails
            // otherwise.
            default: LocalMusicActivity.LocalSongAdapter.onItemClick((LocalMusicActivity.LocalSongAdapter)target, position, view); return;
        }
    }
}
