/*
 * Holds the system splash screen while choosing where the app opens, then starts one activity and
 * finishes. One shared flag keeps the splash up until routing begins. A second flag lets routing
 * happen only once, whichever trigger comes first: the 1200 ms timeout, a fresh cached config, or
 * the background config fetch posting back to the main looper. Routing reads the stored settings
 * to choose maintenance, a forced update or the main screen.
 */
package com.zaltedor.app

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import kotlin.jvm.internal.Ref
import java.util.concurrent.Executors

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // System splash screen, kept on screen until routing starts.
        val splash = installSplashScreen()
        // Starts true so the splash stays visible, and only routeOnce clears it.
        val done = Ref.BooleanRef()
        done.element = true
        splash.setKeepOnScreenCondition { isHeld(done) }

        super.onCreate(savedInstanceState)
        val settings = AppSettings.get(this)
        val api = AppApi(this)
        val io = Executors.newSingleThreadExecutor()

        // Example: a config fetched 10 minutes ago with a 5 minute TTL is stale, and a fetch time
        // of 0 makes nearly any TTL stale.
        val stale = (System.currentTimeMillis() - settings.remoteFetchedAt) > settings.cacheTtlMs()
        val ui = Handler(Looper.getMainLooper())
        val routed = Ref.BooleanRef()
        val safeRoute = Runnable { routeOnce(routed, done, this) }
        // This is the fallback, which routes after 1200 ms even if the fetch is slow or throws
        // before posting; whichever post runs second returns early in routeOnce.
        ui.postDelayed(safeRoute, 1200)

        if (!stale && settings.remoteJson != null) {
            io.shutdown()
            ui.post(safeRoute)
            return
        }

        // The network call runs on the executor. Its completion is posted back to the main looper.
        // Shut down after it, the executor's thread ends once the call is done.
        io.execute { fetchConfigAndRegister(api, this, settings, ui, safeRoute) }
        io.shutdown()
    }

    private fun route() {
        val settings = AppSettings.get(this)
        when {
            !settings.isEnabled() -> {
                val i = Intent(this, MaintenanceActivity::class.java)
                i.putExtra(MaintenanceActivity.EXTRA_MESSAGE, settings.maintenanceMessage())
                startActivity(i)
            }
            else -> {
                val minCode = settings.forceUpdateCode()
                // Example: a minimum of 90 shows the update screen, while 0 or any value up to 86
                // goes on to the main screen.
                if (minCode > 0 && 86 < minCode) {
                    val i = Intent(this, MaintenanceActivity::class.java)
                    i.putExtra(MaintenanceActivity.EXTRA_MESSAGE, settings.forceUpdateMessage())
                    i.putExtra(MaintenanceActivity.EXTRA_UPDATE_CODE, minCode)
                    i.putExtra(MaintenanceActivity.EXTRA_UPDATE_URL, "https://tunesite.example/app/")
                    startActivity(i)
                } else {
                    // A push URL from either extra key wins, and a blank one falls through to the
                    // incoming deep link data, which is forwarded as a view intent.
                    val push = intent?.getStringExtra(MainActivity.EXTRA_PUSH_URL)
                        ?: intent?.getStringExtra("url")
                    val go = Intent(this, MainActivity::class.java)
                    if (!push.isNullOrBlank()) {
                        go.putExtra(MainActivity.EXTRA_PUSH_URL, push)
                    } else if (intent?.data != null) {
                        go.data = intent.data
                        go.action = Intent.ACTION_VIEW
                    }
                    startActivity(go)
                    @Suppress("DEPRECATION")
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
        }
        // Reached after every branch, so back does not return to the splash.
        finish()
    }

    companion object {
        private fun fetchConfigAndRegister(
            api: AppApi,
            activity: SplashActivity,
            settings: AppSettings,
            ui: Handler,
            done: Runnable
        ) {
            // Runs on the executor thread, and a failed or empty response leaves the stored config
            // as it was for routing.
            val r = api.config()
            if (r.ok) {
                r.body?.let { settings.saveRemote(it) }
            }
            DeviceTelemetry.registerDevice(activity.applicationContext)
            if (settings.analyticsEnabled()) {
                DeviceTelemetry.heartbeat(activity.applicationContext, settings.heartbeatIntervalMin())
            }
            // Posted last so routing reads any config saved above.
            ui.post(done)
        }

        fun isHeld(done: Ref.BooleanRef): Boolean = done.element

        /**
         * Called only from main looper posts, so both flags are touched on one thread; clearing
         * done releases the splash.
         */
        private fun routeOnce(routed: Ref.BooleanRef, done: Ref.BooleanRef, activity: SplashActivity) {
            if (routed.element) return
            routed.element = true
            done.element = false
            activity.route()
        }
    }
}
