/*
 * Click handler for SearchActivity: type 0 goes to onCloseClick and any other type to
 * onClearClick, each receiving the activity and clicked view.
 */
package com.zaltedor.app;

import android.view.View;

public final class SearchClickListener implements View.OnClickListener {

    public final int type;
    public final SearchActivity activity;

    public SearchClickListener(SearchActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                SearchActivity.onCloseClick(activity, view);
                return;
            default:
                SearchActivity.onClearClick(activity, view);
                return;
        }
    }
}
