/*
 * Deferred action holding a KeyEvent.Callback and an int. Type 0 scrolls a RecyclerView to that
 * position, and any other type passes a MainActivity and the number to logPlayCount.
 */
package com.zaltedor.app;

import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerScrollRunnable implements Runnable {

    public final int type;
    /**
     * Both RecyclerView and activities implement KeyEvent.Callback, so one field can hold either.
     */
    public final KeyEvent.Callback target;
    public final int position;

    public RecyclerScrollRunnable(KeyEvent.Callback target, int position, int type) {
        this.type = type;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                FullPlayerActivity.scrollQueueTo((RecyclerView) target, position);
                return;
            default:
                MainActivity.logPlayCount((MainActivity) target, position);
                return;
        }
    }
}
