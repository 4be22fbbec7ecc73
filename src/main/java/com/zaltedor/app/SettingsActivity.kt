/*
 * Runs the settings screen. Each control is seeded from AppSettings and writes its change straight
 * back, sometimes with a toast explaining when the change takes effect. The remote config
 * (settings.remote and settings.feature) supplies the bitrate numbers in the quality hint and can
 * switch the equalizer off entirely. The theme choice is kept in its own SharedPreferences file
 * and applied at once through AppCompatDelegate. The stream-cache size label is recomputed in
 * onResume and after clearing, so it stays current after returning from other screens.
 */
package com.zaltedor.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

/** Native Settings — playback (quality/EQ/cache/endless), cache, rate us, update check. */
class SettingsActivity : AppCompatActivity() {

    private lateinit var settings: AppSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_Zaltedor)
        setContentView(R.layout.activity_settings)
        settings = AppSettings.get(this)

        findViewById<ImageView>(R.id.setClose).setOnClickListener { finish() }

        // Streaming quality
        val rg = findViewById<RadioGroup>(R.id.rgQuality)
        // Any quality other than LOW or HIGH, including AUTO, selects the Auto radio button.
        rg.check(when (settings.quality) {
            AppSettings.Quality.LOW -> R.id.rbQualityLow
            AppSettings.Quality.HIGH -> R.id.rbQualityHigh
            else -> R.id.rbQualityAuto
        })
        // The listener is attached after check(), so setting the initial selection does not write
        // the setting back or refresh the info line.
        rg.setOnCheckedChangeListener { _, id ->
            settings.quality = when (id) {
                R.id.rbQualityLow -> AppSettings.Quality.LOW
                R.id.rbQualityHigh -> AppSettings.Quality.HIGH
                else -> AppSettings.Quality.AUTO
            }
            refreshQualityInfo()
        }

        // Equalizer master toggle + open button
        val sw = findViewById<Switch>(R.id.swEqualizer)
        sw.isChecked = settings.equalizerEnabled
        // The equalizer flag defaults to true when the remote config does not mention it. When it
        // is false, the switch is disabled here and the whole row is hidden further down.
        sw.isEnabled = settings.feature("equalizer", true)
        sw.setOnCheckedChangeListener { _, on ->
            settings.equalizerEnabled = on
            // liveEqualizer is nullable. When it is null, only the stored preference changes and
            // nothing is applied live.
            PlaybackService.liveEqualizer?.setMasterEnabled(on)
            Toast.makeText(this, if (on) R.string.eq_on else R.string.eq_off,
                Toast.LENGTH_SHORT).show()
        }
        findViewById<Button>(R.id.btnOpenEqualizer).setOnClickListener {
            startActivity(Intent(this, EqualizerActivity::class.java))
        }

        // Fade toggle
        val swFade = findViewById<Switch>(R.id.swFade)
        swFade.isChecked = settings.fadeEnabled
        swFade.setOnCheckedChangeListener { _, on ->
            settings.fadeEnabled = on
            // The new fade value is only saved here. The toast tells the user that playback must
            // restart before it takes effect.
            Toast.makeText(this, if (on) "Fade enabled — restart playback to apply" else "Fade disabled — restart playback to apply", Toast.LENGTH_SHORT).show()
        }

        // Streaming audio cache
        val swCache = findViewById<Switch>(R.id.swStreamCache)
        swCache.isChecked = settings.streamCacheEnabled
        swCache.setOnCheckedChangeListener { _, on ->
            settings.streamCacheEnabled = on
            Toast.makeText(
                this,
                if (on) "Streaming cache on — saves data on replays" else "Streaming cache off",
                Toast.LENGTH_SHORT
            ).show()
        }
        findViewById<Button>(R.id.btnClearStreamCache).setOnClickListener {
            // The size label is refreshed right away rather than waiting for the next onResume.
            MusicCache.clear(this)
            refreshStreamCacheSize()
            Toast.makeText(this, R.string.stream_cache_cleared, Toast.LENGTH_SHORT).show()
        }

        // Endless playback
        val swQ = findViewById<Switch>(R.id.swAutoQueue)
        swQ.isChecked = settings.autoQueueEnabled
        swQ.setOnCheckedChangeListener { _, on ->
            settings.autoQueueEnabled = on
            Toast.makeText(this, if (on) "Endless playback on — songs keep coming"
                else "Endless playback off — playback stops at queue end",
                Toast.LENGTH_SHORT).show()
        }

        // Cache, rate, update
        findViewById<Button>(R.id.btnClearCache).setOnClickListener { clearAppCache() }
        findViewById<Button>(R.id.btnOpenAbout).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }
        findViewById<Button>(R.id.btnRateApp).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://musicapp.example/app/")))
        }
        findViewById<Button>(R.id.btnCheckUpdate).setOnClickListener {
            Toast.makeText(this, R.string.update_downloading, Toast.LENGTH_SHORT).show()
            UpdateChecker(this).checkAsync(true)
        }

        // Hint + version
        val low = settings.remote()?.optInt("stream_low_kbps", 128) ?: 128
        val high = settings.remote()?.optInt("stream_high_kbps", 320) ?: 320
        findViewById<TextView>(R.id.qualityHint).text = getString(R.string.quality_hint, low, high)
        findViewById<TextView>(R.id.tvVersion).text =
            getString(R.string.version_label, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)

        // Fills the info line once at startup. After that it is refreshed only when the quality
        // radio changes.
        refreshQualityInfo()
        if (!settings.feature("equalizer", true)) {
            findViewById<View>(R.id.rowEqualizer).visibility = View.GONE
        }

        // Theme toggle (Dark / Light / Auto)
        val prefs = getSharedPreferences("gn_settings", MODE_PRIVATE)
        val rgTheme = findViewById<RadioGroup>(R.id.rgTheme)
        val curMode = prefs.getString("theme_mode", "dark") ?: "dark"
        rgTheme.check(when (curMode) {
            "light" -> R.id.rbThemeLight
            "auto" -> R.id.rbThemeAuto
            else -> R.id.rbThemeDark
        })
        // As with quality, check() runs before this listener is attached, so opening the screen
        // does not re-save the theme or re-apply the night mode.
        rgTheme.setOnCheckedChangeListener { _, id ->
            val mode = when (id) {
                R.id.rbThemeLight -> "light"
                R.id.rbThemeAuto -> "auto"
                else -> "dark"
            }
            prefs.edit().putString("theme_mode", mode).apply()
            // The default night mode applies app-wide, and AppCompat recreates running activities
            // whose mode changes, including this one.
            AppCompatDelegate.setDefaultNightMode(
                when (mode) {
                    "light" -> AppCompatDelegate.MODE_NIGHT_NO
                    "auto" -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    else -> AppCompatDelegate.MODE_NIGHT_YES
                }
            )
            Toast.makeText(this, "Theme applied!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshStreamCacheSize()
    }

    /**
     * Repeatedly divides by 1024 until the value drops below 1024 or the unit reaches GB. For
     * example, 1536 gives "1.5 KB", 5,000,000 gives "4.8 MB", and zero or negative gives "0 B".
     * The format uses the default locale, so the decimal separator can differ between devices.
     */
    private fun formatBytes(b: Long): String {
        if (b <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB")
        var v = b.toDouble(); var i = 0
        while (v >= 1024 && i < units.lastIndex) { v /= 1024; i++ }
        return "%.1f %s".format(v, units[i])
    }

    private fun refreshStreamCacheSize() {
        findViewById<TextView>(R.id.tvStreamCacheSize)?.text =
            getString(R.string.stream_cache_size, formatBytes(MusicCache.sizeBytes(this)))
    }

    /**
     * The quality label and network type are read fresh on every call, so the line reflects the
     * current setting and connection at the moment it is refreshed.
     */
    private fun refreshQualityInfo() {
        findViewById<TextView>(R.id.qualityInfo).text =
            "▸ Streaming at ${settings.qualityLabel(this)} · ${settings.networkType(this)}"
    }

    private fun clearAppCache() {
        // runCatching swallows any exception. If one step throws, the remaining steps are skipped,
        // but the cleared toast below still appears.
        runCatching {
            cacheDir.deleteRecursively()
            deleteDatabase("webview.db")
            WebStorage.getInstance().deleteAllData()
            CookieManager.getInstance().flush()
        }
        Toast.makeText(this, R.string.cache_cleared, Toast.LENGTH_SHORT).show()
    }
}
