/*
 * Click handler for a queue row that stores the adapter and a row position. Type 0 dispatches a
 * track click, and any other type a remove click, for that position.
 */
package com.zaltedor.app;

import android.view.View;

public final class QueueClickListener implements View.OnClickListener {

    public final int type;
    public final QueueAdapter adapter;
    /**
     * Fixed when the listener is built; it does not follow the row if items shift later.
     */
    public final int position;

    public QueueClickListener(QueueAdapter adapter, int position, int type) {
        this.type = type;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                QueueAdapter.dispatchTrackClick(adapter, position, view);
                return;
            default:
                QueueAdapter.dispatchRemoveClick(adapter, position, view);
                return;
        }
    }
}
