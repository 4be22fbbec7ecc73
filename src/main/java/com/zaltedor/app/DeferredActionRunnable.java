/*
 * Wraps one of five deferred actions as a Runnable. run switches on the constructor's type and
 * passes the stored target, cast to what that action needs, to a static method.
 */
package com.zaltedor.app;

import kotlin.jvm.functions.Function0;

public final class DeferredActionRunnable implements Runnable {

    public final int type;
    public final Object target;

    public DeferredActionRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            // Type 0 takes a Function0 rather than an object instance.
            case 0:
                DeviceTelemetry.runOnMain((Function0) target);
                return;
            case 1:
                FadeController.fadeStep((FadeController) target);
                return;
            case 2:
                LocalMusicActivity.scanTracks((LocalMusicActivity) target);
                return;
            case 3:
                RadioPlayerActivity.showLoadFailed((RadioPlayerActivity) target);
                return;
            // Types outside 0 to 3 fall here and need a SearchActivity target.
            default:
                SearchActivity.showKeyboard((SearchActivity) target);
                return;
        }
    }
}
