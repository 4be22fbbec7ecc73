/*
 * Keeps app settings in one private SharedPreferences file behind a process-wide singleton from
 * get. User preferences are plain properties, and each setter commits in the background with
 * apply. saveRemote stores a remote JSON config as a raw string with a timestamp. Every remote
 * accessor reparses that string through remote() on each call and falls back to a fixed default
 * when nothing is cached or the text fails to parse. Stream quality combines three things: the
 * local Quality choice, the remote default and the current network's capabilities.
 */
package com.zaltedor.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.json.JSONObject

/**
 * Persisted app settings: local user preferences plus a cached remote JSON config
 * ([saveRemote]) that the accessors below read with fallback defaults.
 */
class AppSettings private constructor(ctx: Context) {
    /**
     * The application context is kept instead of the caller's, so the singleton does not hold an
     * Activity alive.
     */
    private val app = ctx.applicationContext
    private val prefs = app.getSharedPreferences("gn_settings", Context.MODE_PRIVATE)

    // ── Local, user-controlled ────────────────────────────────────────────────
    enum class Quality { AUTO, LOW, HIGH }
    /**
     * Stored as the enum name; a missing or unrecognised string makes valueOf throw, and it then
     * reads back as AUTO.
     */
    var quality: Quality
        get() = try { Quality.valueOf(prefs.getString(K_QUALITY, "AUTO") ?: "AUTO") } catch (_: Exception) { Quality.AUTO }
        set(v) { prefs.edit().putString(K_QUALITY, v.name).apply() }

    /** Fade toggle. Default on. */
    var fadeEnabled: Boolean
        get() = prefs.getBoolean(K_FADE, true)
        set(v) { prefs.edit().putBoolean(K_FADE, v).apply() }

    /** Stream cache toggle. Default on. */
    var streamCacheEnabled: Boolean
        get() = prefs.getBoolean(K_STREAM_CACHE, true)
        set(v) { prefs.edit().putBoolean(K_STREAM_CACHE, v).apply() }

    /** Auto-queue toggle. Default on. */
    var autoQueueEnabled: Boolean
        get() = prefs.getBoolean(K_AUTO_QUEUE, true)
        set(v) { prefs.edit().putBoolean(K_AUTO_QUEUE, v).apply() }

    // ── Equalizer / audio effects ─────────────────────────────────────────────
    /** Master on/off for the equalizer. Default off. */
    var equalizerEnabled: Boolean
        get() = prefs.getBoolean(K_EQ, false)
        set(v) { prefs.edit().putBoolean(K_EQ, v).apply() }

    /** Selected equalizer preset index. */
    var equalizerPreset: Int
        get() = prefs.getInt(K_EQ_PRESET, 0)
        set(v) { prefs.edit().putInt(K_EQ_PRESET, v).apply() }

    /** Display name of the selected preset; "Flat" by default. */
    var equalizerPresetName: String
        get() = prefs.getString(K_EQ_PRESET_NAME, "Flat") ?: "Flat"
        set(v) { prefs.edit().putString(K_EQ_PRESET_NAME, v).apply() }

    /** Per-band gains in millibels, stored comma-separated. Empty when unset. */
    var equalizerBandsMb: ShortArray
        get() {
            val s = prefs.getString(K_EQ_BANDS, "") ?: ""
            if (s.isBlank()) return ShortArray(0)
            // Parses the comma-joined string the setter writes and drops entries that are not
            // integers or fall outside the Short range, so "100,abc,40000,-200" reads as [100,
            // -200]; an unset or blank value yields an empty array.
            return runCatching { s.split(",").mapNotNull { it.toIntOrNull()?.takeIf { b -> b in Short.MIN_VALUE..Short.MAX_VALUE }?.toShort() }.toShortArray() }
                .getOrElse { ShortArray(0) }
        }
        set(v) { prefs.edit().putString(K_EQ_BANDS, v.joinToString(",")).apply() }

    /** Clamped to 0..1000. */
    var bassBoostStrength: Int
        get() = prefs.getInt(K_BASS_BOOST, 0).coerceIn(0, 1000)
        set(v) { prefs.edit().putInt(K_BASS_BOOST, v.coerceIn(0, 1000)).apply() }

    /** Clamped to 0..1000. */
    var virtualizerStrength: Int
        get() = prefs.getInt(K_VIRTUALIZER, 0).coerceIn(0, 1000)
        set(v) { prefs.edit().putInt(K_VIRTUALIZER, v.coerceIn(0, 1000)).apply() }

    /** Loudness gain in millibels, clamped to 0..2000. */
    var loudnessGainMb: Int
        get() = prefs.getInt(K_LOUDNESS, 0).coerceIn(0, 2000)
        set(v) { prefs.edit().putInt(K_LOUDNESS, v.coerceIn(0, 2000)).apply() }

    // ── Cached remote config ─────────────────────────────────────────────────
    /** Raw remote config JSON; null when none is cached. */
    var remoteJson: String?
        get() = prefs.getString(K_REMOTE, null)
        set(v) { prefs.edit().putString(K_REMOTE, v).apply() }

    /** Epoch millis when the remote config was last saved. */
    var remoteFetchedAt: Long
        get() = prefs.getLong(K_REMOTE_AT, 0)
        set(v) { prefs.edit().putLong(K_REMOTE_AT, v).apply() }

    /**
     * Removes every key in this file, including the cached remote config and its timestamp, so all
     * remote accessors return their defaults afterwards.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }

    /**
     * Parses the cached string on each call and returns null both when nothing is cached and when
     * the stored text is not valid JSON, so callers cannot tell these apart.
     */
    fun remote(): JSONObject? = runCatching { remoteJson?.let { JSONObject(it) } }.getOrNull()

    // ── Accessors reading the remote config with defaults ──

    /** Bitrate label of the resolved tier, e.g. "320 kbps". */
    fun qualityLabel(context: Context): String {
        val eff = effectiveQuality(context)
        val low = remote()?.optInt("stream_low_kbps", 128) ?: 128
        val high = remote()?.optInt("stream_high_kbps", 320) ?: 320
        // Any tier other than "high" uses the low bitrate; with no cached config and a high tier
        // this reads "320 kbps".
        return "${if (eff == "high") high else low} kbps"
    }

    /** Resolved tier ("low"/"high"); in AUTO mode a remote default wins, else connection speed decides. */
    fun effectiveQuality(context: Context): String {
        // Only AUTO consults the remote default. Any value other than "low" or "high", including
        // the "auto" fallback, defers to isFastConnection.
        val remoteDefault = remote()?.optString("stream_quality_default", "auto") ?: "auto"
        return when (quality) {
            Quality.LOW -> "low"
            Quality.HIGH -> "high"
            Quality.AUTO -> when (remoteDefault) {
                "low" -> "low"; "high" -> "high"
                else -> if (isFastConnection(context)) "high" else "low"
            }
        }
    }

    /** Bitrate (kbps) of the resolved tier. */
    fun qualityKbps(context: Context): Int {
        // Uses the same key and default pairing as qualityLabel but returns a number; a cached
        // stream_low_kbps of 96 gives 96 when the tier is low.
        val high = effectiveQuality(context) == "high"
        val def = if (high) 320 else 128
        val key = if (high) "stream_high_kbps" else "stream_low_kbps"
        return remote()?.optInt(key, def) ?: def
    }

    /**
     * The seconds are widened to Long before scaling, so the 600-second default yields 600000 ms.
     */
    fun cacheTtlMs(): Long = (remote()?.optInt("cache_ttl_seconds", 600) ?: 600) * 1000L
    /**
     * Clamped to between 5 minutes and one day (1440); a remote value of 2 becomes 5 and 5000
     * becomes 1440.
     */
    fun heartbeatIntervalMin(): Int = (remote()?.optInt("heartbeat_interval_min", 30) ?: 30).coerceIn(5, 1440)
    fun notifPollIntervalMin(): Int = (remote()?.optInt("notif_poll_interval_min", 15) ?: 15).coerceIn(5, 1440)
    fun minVersionCode(): Int = remote()?.optInt("min_version_code", 1) ?: 1
    fun forceUpdateCode(): Int = remote()?.optInt("force_update_code", 0) ?: 0
    fun forceUpdateMessage(): String = remote()?.optString("force_update_message", "") ?: ""
    /**
     * Defaults to true, so the app stays enabled when no config has been cached.
     */
    fun isEnabled(): Boolean = remote()?.optBoolean("app_enabled", true) ?: true
    fun maintenanceMessage(): String = remote()?.optString("maintenance_message", "") ?: ""
    fun analyticsEnabled(): Boolean = remote()?.optBoolean("analytics_enabled", true) ?: true
    /** Banner text ("" when unset). */
    fun bannerText(): String = remote()?.optString("banner_text", "") ?: ""

    fun privacyUrl(): String = remote()?.optString("privacy_url", "") ?: ""
    fun termsUrl(): String = remote()?.optString("terms_url", "") ?: ""
    fun supportEmail(): String = remote()?.optString("support_email", "") ?: ""

    /** Default sleep-timer minutes (0 by default). */
    var sleepDefaultMin: Int
        get() = prefs.getInt(K_SLEEP, 0)
        set(v) { prefs.edit().putInt(K_SLEEP, v).apply() }

    /** Feature flag: falls back to the given default when no features object is cached. */
    fun feature(name: String, legacyDefault: Boolean = true): Boolean {
        // A missing config, an unparsable one or one without a features object returns
        // legacyDefault; a features object that lacks the name also gives legacyDefault.
        val f = remote()?.optJSONObject("features") ?: return legacyDefault
        return f.optBoolean(name, legacyDefault)
    }

    fun saveRemote(json: JSONObject) {
        // Stores the serialised JSON and the current wall-clock time with two separate apply
        // calls.
        remoteJson = json.toString(); remoteFetchedAt = System.currentTimeMillis()
    }

    /**
     * No connectivity service or no capabilities gives "Unknown", and no active network gives
     * "Offline". When several transports are present, WiFi is checked before Ethernet and Ethernet
     * before cellular.
     */
    fun networkType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "Unknown"
        val net = cm.activeNetwork ?: return "Offline"
        val caps = cm.getNetworkCapabilities(net) ?: return "Unknown"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Mobile Data"
            else -> "Connected"
        }
    }

    /**
     * A missing ConnectivityManager counts as fast, but no active network or no capabilities
     * counts as slow. WiFi, Ethernet or unmetered links are fast; otherwise the estimated
     * downstream bandwidth must reach 1500 kbps, so a 1000 kbps cellular link picks low.
     */
    private fun isFastConnection(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
        val net = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(net) ?: return false
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return true
        if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) return true
        return caps.linkDownstreamBandwidthKbps >= 1500
    }

    companion object {
        @Volatile private var INSTANCE: AppSettings? = null
        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized stops two racing threads from both constructing
         * one. Only the first caller's context is ever used.
         */
        fun get(ctx: Context) = INSTANCE ?: synchronized(this) {
            INSTANCE ?: AppSettings(ctx).also { INSTANCE = it }
        }
        /**
         * Preference keys; renaming one leaves values already stored under the old key unread.
         */
        private const val K_QUALITY = "quality"
        private const val K_FADE = "fade_enabled"
        private const val K_STREAM_CACHE = "stream_cache_enabled"
        private const val K_AUTO_QUEUE = "auto_queue_enabled"
        private const val K_EQ = "eq_on"
        private const val K_EQ_PRESET = "eq_preset"
        private const val K_EQ_PRESET_NAME = "eq_preset_name"
        private const val K_EQ_BANDS = "eq_bands_mb"
        private const val K_BASS_BOOST = "eq_bass_boost"
        private const val K_VIRTUALIZER = "eq_virtualizer"
        private const val K_LOUDNESS = "eq_loudness_mb"
        private const val K_REMOTE = "remote_json"
        private const val K_REMOTE_AT = "remote_at"
        private const val K_SLEEP = "sleep_min"
    }
}
