package com.zaltedor.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Device registration, heartbeat and the unread notification badge. Network calls run on one
 * background thread through DeviceTelemetryTask; results reach the main thread through runOnMain.
 */
object DeviceTelemetry {

    private const val PREFS = "device_telemetry"
    /** A registration is repeated after a day, or at once when forced (a new push token). */
    private const val REGISTER_INTERVAL_MS = 24 * 60 * 60 * 1000L

    private val io = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** A random id made on first use and kept, so the server sees one device across launches. */
    private fun deviceId(prefs: SharedPreferences): String =
        prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }

    @JvmStatic
    fun registerDevice(context: Context, force: Boolean = false) {
        val prefs = prefs(context)
        val now = System.currentTimeMillis()
        if (!force && now - prefs.getLong("registered_at", 0L) < REGISTER_INTERVAL_MS) return
        io.execute(DeviceTelemetryTask(context.applicationContext, deviceId(prefs), prefs, now))
    }

    @JvmStatic
    fun registerDeviceNow(context: Context, deviceId: String, prefs: SharedPreferences, time: Long) {
        // Firebase gives no token when it is not set up; the device is registered without one.
        val token = runCatching {
            Tasks.await(FirebaseMessaging.getInstance().token, 5, TimeUnit.SECONDS)
        }.getOrNull()
        if (AppApi(context).registerDevice(deviceId, token).ok) {
            prefs.edit().putLong("registered_at", time).apply()
        }
    }

    /** Sends the heartbeat at most once per interval. */
    @JvmStatic
    fun heartbeat(context: Context, intervalMin: Int) {
        val prefs = prefs(context)
        val now = System.currentTimeMillis()
        if (now - prefs.getLong("heartbeat_at", 0L) < intervalMin * 60_000L) return
        prefs.edit().putLong("heartbeat_at", now).apply()
        val app = context.applicationContext
        io.execute { AppApi(app).heartbeat() }
    }

    /**
     * Asks the server for the unread count when the last ask is older than the interval, or when
     * forced; otherwise hands the stored count to onCount at once.
     */
    @JvmStatic
    fun refreshUnreadBadge(context: Context, minIntervalMin: Int, force: Boolean, onCount: (Int) -> Unit = {}) {
        val prefs = prefs(context)
        val now = System.currentTimeMillis()
        if (!force && now - prefs.getLong("unread_at", 0L) < minIntervalMin * 60_000L) {
            onCount(prefs.getInt("unread", 0))
            return
        }
        io.execute(DeviceTelemetryTask(context.applicationContext, prefs, now, onCount))
    }

    @JvmStatic
    fun refreshUnreadBadgeNow(context: Context, prefs: SharedPreferences, time: Long, callback: (Int) -> Unit) {
        val r = AppApi(context).unreadNotificationsCount()
        // A failed request keeps the stored count.
        if (r.ok) {
            prefs.edit().putInt("unread", r.body?.optInt("count", 0) ?: 0).putLong("unread_at", time).apply()
        }
        val count = prefs.getInt("unread", 0)
        main.post { runOnMain { callback(count) } }
    }

    @JvmStatic
    fun clearUnread(context: Context) {
        prefs(context).edit().putInt("unread", 0).apply()
    }

    @JvmStatic
    fun runOnMain(block: () -> Unit) {
        block()
    }
}
