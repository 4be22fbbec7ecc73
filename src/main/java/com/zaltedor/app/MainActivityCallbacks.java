package com.zaltedor.app;

/**
 * Implements NavigationView.OnNavigationItemSelectedListener and SwipeRefreshLayout.OnRefreshListener
 * and holds the MainActivity it was built with.
 */
public final class MainActivityCallbacks implements com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener,
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {

    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity activity) {
        this.activity = activity;
    }
}
