/*
 * Queues one of eight MainActivity playback or session actions as a Runnable. The type chooses the
 * static method, and the stored activity is its only argument.
 */
package com.zaltedor.app;

public final class MainActivityRunnable implements Runnable {

    public final int type;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                MainActivity.requestPrevious(activity);
                return;
            case 1:
                MainActivity.stopPlayback(activity);
                return;
            case 2:
                MainActivity.requestNext(activity);
                return;
            case 3:
                MainActivity.requestPause(activity);
                return;
            case 4:
                MainActivity.requestResume(activity);
                return;
            case 5:
                MainActivity.pauseForSleepTimer(activity);
                return;
            case 6:
                MainActivity.triggerSleepTimer(activity);
                return;
            // Type 7 and any value outside 0 to 6 call logoutFromServer, so an unknown type ends
            // the session instead of throwing.
            default:
                MainActivity.logoutFromServer(activity);
                return;
        }
    }
}
