/*
 * Lets one object act as both the drawer navigation listener and the swipe-to-refresh listener for
 * a MainActivity, forwarding each callback to a static MainActivity method.
 */
package com.zaltedor.app;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Implements NavigationView.OnNavigationItemSelectedListener and SwipeRefreshLayout.OnRefreshListener
 * and holds the MainActivity it was built with.
 */
public final class MainActivityCallbacks implements NavigationView.OnNavigationItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener {

    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // NavigationView reads a true result as showing the item as selected, so this value
        // decides the highlight.
        return MainActivity.onDrawerItemSelected(activity, item);
    }

    @Override
    public final void onRefresh() {
        MainActivity.onSwipeRefresh(activity);
    }
}
