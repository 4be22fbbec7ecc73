/*
 * Runs one of two deferred jobs, chosen by constructor overload. Type 0 reports a favourite-toggle
 * result on FullPlayerActivity. Type 1 switches the app's notification delegate to Google Play
 * services on or off. For type 1 the flag sets the direction, a shared preference records that
 * proxy setup has run, and a TaskCompletionSource is completed so a caller waiting on its Task can
 * continue.
 */
package com.zaltedor.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class NotificationDelegateRunnable implements Runnable {

    public final int type;
    public final Object source;
    public final boolean flag;
    public final Object target;

    /**
     * Sets type 0; flag is handed to showFavToggleResult unchanged.
     */
    public NotificationDelegateRunnable(AppApi.ApiResult source, FullPlayerActivity target, boolean flag) {
        this.type = 0;
        this.source = source;
        this.target = target;
        this.flag = flag;
    }

    /**
     * Sets type 1; here flag true enables the delegate and false disables it.
     */
    public NotificationDelegateRunnable(Context source, boolean flag, TaskCompletionSource<Void> target) {
        this.type = 1;
        this.source = source;
        this.flag = flag;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                FullPlayerActivity.showFavToggleResult((AppApi.ApiResult) source, (FullPlayerActivity) target, flag);
                return;
            default: {
                Context context = (Context) source;
                TaskCompletionSource<Void> completion = (TaskCompletionSource<Void>) target;
                // The finally block calls completion.setResult(null) on every path, including a uid
                // mismatch or a thrown exception, so the waiter is always released.
                try {
                    // Only the app itself may switch proxying of notifications through Play services.
                    if (Binder.getCallingUid() == context.getApplicationInfo().uid) {
                        // getApplicationContext may return null; the passed context then supplies
                        // the preferences.
                        Context applicationContext = context.getApplicationContext();
                        // apply writes in the background without blocking.
                        SharedPreferences.Editor editor = (applicationContext == null ? context : applicationContext)
                                .getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
                                .edit();
                        // Written as true whether proxying was turned on or off, so it marks that
                        // setup ran, not which way.
                        editor.putBoolean("proxy_notification_initialized", true);
                        editor.apply();
                        // The notification delegate methods exist only from API level 29.
                        NotificationManager manager = context.getSystemService(NotificationManager.class);
                        if (flag) {
                            manager.setNotificationDelegate("com.google.android.gms");
                        } else if ("com.google.android.gms".equals(manager.getNotificationDelegate())) {
                            manager.setNotificationDelegate(null);
                        }
                    } else {
                        // A call from another uid changes nothing and only logs.
                        Log.e("FirebaseMessaging",
                                "error configuring notification delegate for package " + context.getPackageName());
                    }
                } finally {
                    completion.setResult(null);
                }
                return;
            }
        }
    }
}
