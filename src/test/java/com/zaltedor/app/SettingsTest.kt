/*
 * Robolectric tests that drive SettingsActivity's rows and check that each one changes
 * AppSettings, the playback service or the music cache, or starts the activity or intent it names.
 * A second test saves a remote config with the equalizer feature off and checks that the row
 * hides. Both tests share the AppSettings store fetched from the test application. The @After step
 * destroys any started service, resets the default night mode and clears the settings, so no test
 * sees another's choices.
 */
package com.zaltedor.app

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * A getter, so each use fetches the settings for the application of the test now running.
     */
    private val settings get() = AppSettings.get(TestSupport.context)
    /**
     * Held so reset can destroy the service; it stays null in the test that never starts one,
     * hence the safe call there.
     */
    private var service: ServiceController<PlaybackService>? = null

    @Test
    fun everyRowStoresOrRunsWhatItNames() {
        // Started before the activity, so the equalizer switch below has a running PlaybackService
        // whose liveEqualizer the test can check.
        service = TestSupport.startPlaybackService()
        settings.clear()
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        fun <T : View> v(id: Int) = a.findViewById<T>(id)
        fun text(id: Int) = v<TextView>(id).text.toString()
        // Read from the same call the activity uses, so the expected text matches whatever network
        // Robolectric reports.
        val net = settings.networkType(a)
        assertEquals("▸ Streaming at ${settings.qualityLabel(a)} · $net", text(R.id.qualityInfo))
        v<View>(R.id.rbQualityHigh).performClick()
        assertEquals(AppSettings.Quality.HIGH, settings.quality)
        assertEquals("▸ Streaming at 320 kbps · $net", text(R.id.qualityInfo))

        v<Switch>(R.id.swEqualizer).performClick()
        assertTrue(settings.equalizerEnabled && PlaybackService.liveEqualizer != null)
        assertEquals(a.getString(R.string.eq_on), ShadowToast.getTextOfLatestToast())
        for (id in listOf(R.id.swFade, R.id.swStreamCache, R.id.swAutoQueue)) v<Switch>(id).performClick()
        assertFalse(settings.fadeEnabled || settings.streamCacheEnabled || settings.autoQueueEnabled)

        // A song cached from the stub shows on resume and goes on clear.
        MusicCache.clear(a)
        // The stub's stream URL for song 101 at 128 kbps; CacheWriter pulls it over HTTP through
        // CacheDataSource into MusicCache, so the cache becomes non-empty.
        val song = DataSpec(Uri.parse("https://musicapp.example/api/audio_stream.php?id=101&quality=128"))
        CacheWriter(CacheDataSource(MusicCache.get(a), DefaultHttpDataSource.Factory().createDataSource()), song, null, null).cache()
        // One decimal place in KB, e.g. 2048 bytes gives "2.0 KB".
        val kb = "%.1f KB".format(MusicCache.sizeBytes(a) / 1024.0)
        // A fresh activity, because the first one read the cache size at setup, before the song
        // was cached.
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().let {
            assertEquals(it.getString(R.string.stream_cache_size, kb), it.findViewById<TextView>(R.id.tvStreamCacheSize).text.toString())
        }
        v<View>(R.id.btnClearStreamCache).performClick()
        assertEquals(0L, MusicCache.sizeBytes(a))
        // The label updates in place on clear, without a rebuild, and shows "0 B" for an empty
        // cache.
        assertEquals(a.getString(R.string.stream_cache_size, "0 B"), text(R.id.tvStreamCacheSize))

        // A file in the app cache dir shows whether the clear-cache button wipes more than the
        // music cache.
        val junk = File(a.cacheDir, "junk").apply { writeText("x") }
        v<View>(R.id.btnClearCache).performClick()
        assertFalse(junk.exists())
        assertEquals(a.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast())

        v<View>(R.id.btnOpenAbout).performClick()
        // nextStartedActivity pops intents in start order, so each click is checked against its
        // own intent.
        assertEquals(AboutActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        v<View>(R.id.btnOpenEqualizer).performClick()
        assertEquals(EqualizerActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        v<View>(R.id.btnRateApp).performClick()
        val rate = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://musicapp.example/app/"), rate.action to rate.data)
        v<View>(R.id.btnCheckUpdate).performClick()
        // The update check answers asynchronously, so the test waits for its toast.
        assertTrue(TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.settings_up_to_date) })

        v<View>(R.id.rbThemeLight).performClick()
        // The choice is stored as "light" under theme_mode in the gn_settings prefs and is applied
        // as MODE_NIGHT_NO.
        assertEquals("light", a.getSharedPreferences("gn_settings", 0).getString("theme_mode", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @After
    fun reset() {
        service?.destroy()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        settings.clear()
    }

    @Test
    fun equalizerRowHiddenWhenTheRemoteFlagIsOff() {
        // The override makes the stub serve this config; finally removes it even if the fetch
        // throws, so later tests get the default one.
        TestSupport.writeStubFile("config.json", """{"features": {"equalizer": false}}""")
        try {
            // Saved before the activity is built, since the row's visibility is checked right
            // after setup.
            settings.saveRemote(AppApi(TestSupport.context).config().body!!)
        } finally {
            TestSupport.removeStubFile("config.json")
        }
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(View.GONE, a.findViewById<View>(R.id.rowEqualizer).visibility)
        assertFalse(a.findViewById<Switch>(R.id.swEqualizer).isEnabled)
    }
}
