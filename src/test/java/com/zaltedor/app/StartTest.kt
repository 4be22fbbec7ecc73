/*
 * Robolectric tests of SplashActivity's routing on launch. Each test seeds a cached remote config
 * with an age, sends the launcher intent and inspects the intent splash starts. Counts from the
 * stub's request log show whether config, device-registration and heartbeat calls were made. A
 * cache an hour old makes splash fetch; one a second old does not. The @After step drops the
 * config override and clears settings.
 */
package com.zaltedor.app

import android.content.Intent
import android.net.Uri
import com.zaltedor.app.TestSupport.context
import com.zaltedor.app.TestSupport.requests
import com.zaltedor.app.TestSupport.waitFor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val settings get() = AppSettings.get(context)

    @After
    fun defaultConfig() {
        TestSupport.removeStubFile("config.json")
        settings.clear()
    }

    /**
     * The log keeps growing across tests, so tests compare counts taken before and after a launch
     * rather than absolute numbers.
     */
    private fun sent(path: String) = requests().count { it.getString("path") == "/api/app/$path" }

    /**
     * Caches [cached] as fetched [ageMs] ago, sends the launcher intent (plus [extra]) to
     * SplashActivity and returns the intent it routes with.
     */
    private fun launch(cached: String, ageMs: Long, extra: Intent.() -> Unit = {}): Intent {
        settings.remoteJson = cached
        val fetched = System.currentTimeMillis() - ageMs
        settings.remoteFetchedAt = fetched
        // Baseline, so the wait below can see a registration that follows a failed fetch.
        val devices = sent("register_device.php")
        // The package's real launcher intent; extra lets a test add a push URL or a deep link.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.apply(extra)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Splash routes anyway after 1.2 s of looper time: let a stale cache's fetch (saved, or
        // failed and followed by the device registration) land first, in real time.
        val end = System.currentTimeMillis() + 15_000
        // Only caches older than ten minutes wait: 3_600_000 ms does, 1_000 ms skips the loop. The
        // loop ends when the fetch time moves, when registrations rise, or after 15 s.
        while (ageMs > 600_000 && settings.remoteFetchedAt == fetched && sent("register_device.php") == devices &&
            System.currentTimeMillis() < end) Thread.sleep(20)
        // Peeked first, so the intent stays queued for the pop on return.
        assertTrue(waitFor { shadowOf(splash).peekNextStartedActivity() != null })
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    private fun launchWithConfig(config: String): Intent {
        TestSupport.writeStubFile("config.json", config)
        // An empty cache an hour old, so splash fetches the overriding config and routes on it.
        return launch("{}", 3_600_000)
    }

    @Test
    fun staleCacheFetchesConfigRegistersAndRoutesThePushUrl() {
        val config = sent("config.php"); val devices = sent("register_device.php"); val beats = sent("heartbeat.php")
        // The push URL rides on the launch intent and must reach MainActivity unchanged.
        val go = launch("""{"banner_text":"old"}""", 3_600_000) { putExtra("gn_push_url", "https://tunebox.example/song/x-101") }
        assertEquals(MainActivity::class.java.name, go.component!!.className)
        assertEquals("https://tunebox.example/song/x-101", go.getStringExtra("gn_push_url"))
        assertTrue(waitFor { sent("config.php") > config })
        val saved = JSONObject(settings.remoteJson!!)
        // The fetched config replaced the cached one, so the cached "old" banner text is gone.
        assertEquals("", saved.getString("banner_text"))
        // Registration and heartbeat both follow the fetch, each waited for by its count.
        assertTrue(waitFor { sent("register_device.php") > devices && sent("heartbeat.php") > beats })
    }

    @Test
    fun disabledAppOrForcedUpdateRoutesToMaintenance() {
        val off = launchWithConfig("""{"app_enabled":false,"maintenance_message":"Back at noon"}""")
        assertEquals(MaintenanceActivity::class.java.name, off.component!!.className)
        assertEquals("Back at noon", off.getStringExtra("message"))
        // Maintenance for a disabled app carries no update code, so the default 0 comes back.
        assertEquals(0, off.getIntExtra("update_code", 0))

        val update = launchWithConfig("""{"force_update_code":87,"force_update_message":"Please update"}""")
        assertEquals(MaintenanceActivity::class.java.name, update.component!!.className)
        assertEquals("Please update", update.getStringExtra("message"))
        assertEquals(87, update.getIntExtra("update_code", 0))
        assertEquals("https://tunesite.example/app/", update.getStringExtra("update_url"))

        // 87 forces the update and 86 does not, so the threshold lies between these two codes.
        val current = launchWithConfig("""{"force_update_code":86}""")
        assertEquals(MainActivity::class.java.name, current.component!!.className)
    }

    @Test
    fun failedFetchKeepsTheCachedConfig() {
        // The stub answers the config fetch with an error body.
        TestSupport.writeStubFile("config.json", """{"ok":false,"error":"server_down"}""")
        val cached = """{"app_enabled":false,"maintenance_message":"cached"}"""
        val config = sent("config.php")
        val go = launch(cached, 3_600_000)
        assertTrue(waitFor { sent("config.php") > config })
        // The failed fetch leaves the cached JSON untouched, byte for byte.
        assertEquals(cached, settings.remoteJson)
        // Routing then follows the cached config, so its maintenance message reaches the intent.
        assertEquals("cached", go.getStringExtra("message"))
    }

    @Test
    fun freshCacheRoutesTheDeepLinkWithoutARequest() {
        val before = sent("config.php") + sent("register_device.php")
        val link = Uri.parse("https://tunebox.example/album/city-lights-5")
        val go = launch("{}", 1_000) { action = Intent.ACTION_VIEW; data = link }
        assertEquals(MainActivity::class.java.name, go.component!!.className)
        assertEquals(link, go.data)
        assertEquals(Intent.ACTION_VIEW, go.action)
        // A fresh cache makes neither a config fetch nor a device registration.
        assertEquals(before, sent("config.php") + sent("register_device.php"))
    }
}
