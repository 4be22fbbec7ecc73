package com.zaltedor.app

import android.content.Context

/** Currently playing radio station (persisted). */
object RadioState {
    private const val PREFS = "gn_radio_state"

    // Volatile in-memory copies of the persisted state, loaded lazily once.
    // The set/clear methods keep the cache in sync.
    @Volatile private var cachedKey: String? = null
    @Volatile private var cachedName: String? = null
    @Volatile private var cachedLang: String? = null
    /**
     * 200 must match the defaults used in ensureHydrated and clear.
     */
    @Volatile private var cachedHue: Int = 200
    @Volatile private var cachedIcon: String? = null
    @Volatile private var hydrated = false

    /**
     * Double-checked: the volatile flag lets later calls skip the lock. The second check stops two
     * threads from both reading prefs.
     */
    private fun ensureHydrated(ctx: Context) {
        if (hydrated) return
        synchronized(this) {
            if (hydrated) return
            val sp = ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // Blank strings are treated as absent.
            cachedKey  = sp.getString("station_key",  null)?.ifBlank { null }
            cachedName = sp.getString("station_name", null)?.ifBlank { null }
            cachedLang = sp.getString("station_lang", null)?.ifBlank { null }
            cachedHue  = sp.getInt   ("station_hue",  200)
            cachedIcon = sp.getString("station_icon", null)?.ifBlank { null }
            hydrated = true
        }
    }

    /**
     * Memory is updated before the asynchronous apply, so reads right after see the new station.
     * Setting hydrated stops a later ensureHydrated from overwriting it with older prefs, and the
     * lock makes a load that is running wait.
     */
    @Synchronized fun set(ctx: Context, station: RadioStation) {
        cachedKey = station.key; cachedName = station.name; cachedLang = station.language
        cachedHue = station.hue; cachedIcon = station.icon; hydrated = true
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString("station_key",  station.key)
            .putString("station_name", station.name)
            .putString("station_lang", station.language)
            .putInt   ("station_hue",  station.hue)
            .putString("station_icon", station.icon)
            .apply()
    }

    @Synchronized fun clear(ctx: Context) {
        cachedKey = null; cachedName = null; cachedLang = null
        cachedHue = 200; cachedIcon = null; hydrated = true
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().clear().apply()
    }

    /**
     * This doesn't hydrate, so it returns false until set, clear or a getter has run in this
     * process.
     */
    fun isActive(): Boolean = !cachedKey.isNullOrBlank()
    fun stationKey(ctx: Context): String? { ensureHydrated(ctx); return cachedKey }
    fun stationName(ctx: Context): String? { ensureHydrated(ctx); return cachedName }
    fun stationLanguage(ctx: Context): String? { ensureHydrated(ctx); return cachedLang }
    fun stationHue(ctx: Context): Int { ensureHydrated(ctx); return cachedHue }
    fun stationIcon(ctx: Context): String? { ensureHydrated(ctx); return cachedIcon }

    fun station(ctx: Context): RadioStation? {
        ensureHydrated(ctx)
        val k = cachedKey ?: return null
        val n = cachedName ?: return null
        // The tagline isn't persisted, so the rebuilt station always has an empty one.
        return RadioStation(k, n, cachedLang ?: "", "", cachedHue, cachedIcon ?: "music")
    }
}
