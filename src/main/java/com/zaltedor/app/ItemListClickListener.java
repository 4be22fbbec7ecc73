/*
 * Click handler for ItemListActivity: type 0 goes to forwardBackClick and any other type to
 * forwardCreateClick, each receiving the activity and clicked view.
 */
package com.zaltedor.app;

import android.view.View;

public final class ItemListClickListener implements View.OnClickListener {

    public final int type;
    public final ItemListActivity activity;

    public ItemListClickListener(ItemListActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                ItemListActivity.forwardBackClick(activity, view);
                return;
            default:
                ItemListActivity.forwardCreateClick(activity, view);
                return;
        }
    }
}
