package com.zaltedor.app;

/**
 * Implements w5.e_2 and q3.j_2 and holds the MainActivity it was built with.
 */
public final class MainActivityCallbacks implements w5.e_2, q3.j_2 {

    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity activity) {
        this.activity = activity;
    }
}
