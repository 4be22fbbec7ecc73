/*
 * Holds the arguments for one of two DeviceTelemetry calls so they can run later as a Runnable.
 * Each constructor fixes the type itself, so callers choose the call by the overload they use. run
 * then forwards the shared context, preferences and time, plus the payload cast back to Function1
 * or String.
 */
package com.zaltedor.app;

import android.content.Context;
import android.content.SharedPreferences;
import kotlin.jvm.functions.Function1;

public final class DeviceTelemetryTask implements Runnable {

    public final int type;
    public final Context context;
    public final SharedPreferences prefs;
    public final long time;
    public final Object payload;

    /**
     * Type 0 refreshes the unread badge and takes a kotlin.jvm.functions.Function1 payload.
     */
    public DeviceTelemetryTask(Context context, SharedPreferences prefs, long time, Function1 payload) {
        this.type = 0;
        this.context = context;
        this.prefs = prefs;
        this.time = time;
        this.payload = payload;
    }

    /**
     * Sets type 1, which run sends to registerDeviceNow with the String payload in place of a
     * callback.
     */
    public DeviceTelemetryTask(Context context, String payload, SharedPreferences prefs, long time) {
        this.type = 1;
        this.context = context;
        this.payload = payload;
        this.prefs = prefs;
        this.time = time;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                DeviceTelemetry.refreshUnreadBadgeNow(context, prefs, time, (Function1) payload);
                return;
            default:
                DeviceTelemetry.registerDeviceNow(context, (String) payload, prefs, time);
                return;
        }
    }
}
