/*
 * Drives the platform audio effects of one audio session and keeps their state in AppSettings.
 * bind creates the Equalizer, BassBoost, LoudnessEnhancer and Virtualizer for a session and
 * restores the stored band levels, strengths and gain; release disables and frees them. The
 * master, strength and gain setters store the setting before touching any effect, so those values
 * persist even while nothing is bound. Each sub-effect turns on only when the master flag is set
 * and its own strength or gain is above zero. Each effect's calls are guarded separately, so a
 * throwing effect does not stop the others.
 */
package com.zaltedor.app

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.media.audiofx.Virtualizer
import android.util.Log
import androidx.media3.common.C

/**
 * Global Equalizer / BassBoost / Loudness / Virtualizer for the player's audio session id.
 *
 *  - Master enabled flag gates the entire chain (one toggle).
 *  - Per-band band-level offsets in millibels persisted to settings.
 *  - 9 built-in presets.
 *  - BassBoost, Loudness and Virtualizer are sub-effects of the same enabled state.
 */
class EqualizerEngine(private val settings: AppSettings) {

    data class Preset(val name: String, val bandsMb: IntArray) {
        // Band arrays are compared by content, not by reference.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Preset) return false
            return name == other.name && bandsMb.contentEquals(other.bandsMb)
        }

        /**
         * Combines the name with the band contents, so presets that are equal under equals also
         * hash alike.
         */
        override fun hashCode(): Int = name.hashCode() * 31 + bandsMb.contentHashCode()
    }

    /**
     * Each field stays null until bind manages to create that effect, so any mix of them can be
     * present at once.
     */
    private var equalizer: Equalizer? = null
    private var bassBoost: BassBoost? = null
    private var loudness: LoudnessEnhancer? = null
    private var virtualizer: Virtualizer? = null

    /**
     * Yields 0 when unbound or when the call throws, so the band loops in applyBands and
     * applyPreset then do nothing.
     */
    fun numberOfBands(): Int = try { equalizer?.numberOfBands?.toInt() ?: 0 } catch (_: Throwable) { 0 }
    /**
     * Falls back to -1500..1500 mB while no equalizer is bound.
     */
    fun bandRange(): ShortArray = equalizer?.bandLevelRange ?: shortArrayOf(-1500, 1500)
    fun bandCenterHz(bandIdx: Int): Int {
        val eq = equalizer ?: return 0
        // The platform reports milliHertz, so dividing by 1000 gives Hz; 60000 becomes 60.
        return try { eq.getCenterFreq(bandIdx.toShort()) / 1000 } catch (_: Throwable) { 0 }
    }
    fun bandLevels(): ShortArray {
        val eq = equalizer ?: return ShortArray(0)
        val n = try { eq.numberOfBands.toInt() } catch (_: Throwable) { 0 }
        return ShortArray(n) { i ->
            try { eq.getBandLevel(i.toShort()) } catch (_: Throwable) { 0 }
        }
    }

    fun setBandLevel(bandIdx: Int, levelMb: Short) {
        val eq = equalizer ?: return
        try { eq.setBandLevel(bandIdx.toShort(), levelMb) } catch (_: Throwable) {}
        // Reads every band back from the effect instead of storing the requested value, so
        // settings keep what the effect actually holds; if the write threw, the old levels are
        // stored again.
        val n = numberOfBands()
        val levels = ShortArray(n) { i ->
            try { eq.getBandLevel(i.toShort()) } catch (_: Throwable) { 0 }
        }
        settings.equalizerBandsMb = levels
    }

    fun applyBands() {
        val eq = equalizer ?: return
        val n = numberOfBands()
        val stored = settings.equalizerBandsMb
        for (i in 0 until n) {
            // A stored array shorter than the band count sets the missing bands to 0 and extra
            // stored values are ignored; with 5 stored values and 8 bands, bands 5 to 7 get 0.
            val v = if (i < stored.size) stored[i].toInt() else 0
            try { eq.setBandLevel(i.toShort(), v.toShort()) } catch (_: Throwable) {}
        }
    }

    /**
     * Presets carry 10 values, spread over the device's bands: band i takes the value at the
     * middle of its share, so a 5-band device takes values 1, 3, 5, 7 and 9 (Rock gives 400, 100,
     * 0, 300, 500). The preset levels are stored even if a write to the effect throws.
     */
    fun applyPreset(preset: Preset) {
        val eq = equalizer ?: return
        val n = numberOfBands()
        val levels = ShortArray(n)
        for (i in 0 until n) {
            // Integer division picks the value; for 3 bands the indices are 10/6=1, 30/6=5 and
            // 50/6=8, and for 10 bands index i maps to itself.
            val v = preset.bandsMb[(2 * i + 1) * preset.bandsMb.size / (2 * n)]
            try { eq.setBandLevel(i.toShort(), v.toShort()) } catch (_: Throwable) {}
            levels[i] = v.toShort()
        }
        settings.equalizerBandsMb = levels
        settings.equalizerPresetName = preset.name
    }

    fun setMasterEnabled(enabled: Boolean) {
        settings.equalizerEnabled = enabled
        // Each effect has its own try, so one failing effect still lets the rest follow the flag.
        try { equalizer?.enabled = enabled } catch (_: Throwable) {}
        try { bassBoost?.enabled = enabled && settings.bassBoostStrength > 0 } catch (_: Throwable) {}
        try { loudness?.enabled = enabled && settings.loudnessGainMb > 0 } catch (_: Throwable) {}
        try { virtualizer?.enabled = enabled && settings.virtualizerStrength > 0 } catch (_: Throwable) {}
    }

    fun setBassBoostStrength(value: Int) {
        // Clamped to 0..1000 and stored first; 0 keeps the effect disabled even when the master
        // flag is on.
        settings.bassBoostStrength = value.coerceIn(0, 1000)
        try {
            bassBoost?.apply {
                // Devices without strength support skip setStrength but still get the enabled
                // state.
                if (strengthSupported) setStrength(settings.bassBoostStrength.toShort())
                enabled = settings.equalizerEnabled && settings.bassBoostStrength > 0
            }
        } catch (_: Throwable) {}
    }

    fun setVirtualizerStrength(value: Int) {
        settings.virtualizerStrength = value.coerceIn(0, 1000)
        try {
            virtualizer?.apply {
                if (strengthSupported) setStrength(settings.virtualizerStrength.toShort())
                enabled = settings.equalizerEnabled && settings.virtualizerStrength > 0
            }
        } catch (_: Throwable) {}
    }

    fun setLoudnessGain(value: Int) {
        // The gain is in millibels and capped at 2000, so 2500 is stored as 2000.
        settings.loudnessGainMb = value.coerceIn(0, 2000)
        try {
            loudness?.apply {
                setTargetGain(settings.loudnessGainMb)
                enabled = settings.equalizerEnabled && settings.loudnessGainMb > 0
            }
        } catch (_: Throwable) {}
    }

    /** Binds all effects to the given platform audio session id. */
    fun bind(sessionId: Int) {
        // Releasing first means a rebind never leaves the previous session's effects attached, and
        // an invalid id leaves the engine unbound.
        release()
        if (sessionId == -1 || sessionId == C.AUDIO_SESSION_ID_UNSET) return
        try {
            // applyBands runs only after the field is set, because it reads the equalizer field
            // and returns early while it is null.
            equalizer = Equalizer(0, sessionId).apply {
                enabled = settings.equalizerEnabled
            }
            applyBands()
        } catch (e: Exception) {
            Log.w(TAG, "Equalizer not available", e)
        }
        try {
            bassBoost = BassBoost(0, sessionId).apply {
                if (strengthSupported) setStrength(settings.bassBoostStrength.toShort())
                enabled = settings.equalizerEnabled && settings.bassBoostStrength > 0
            }
        } catch (e: Exception) {
            Log.w(TAG, "BassBoost not available", e)
        }
        try {
            loudness = LoudnessEnhancer(sessionId).apply {
                setTargetGain(settings.loudnessGainMb)
                enabled = settings.equalizerEnabled && settings.loudnessGainMb > 0
            }
        } catch (e: Exception) {
            Log.w(TAG, "LoudnessEnhancer not available", e)
        }
        try {
            virtualizer = Virtualizer(0, sessionId).apply {
                if (strengthSupported) setStrength(settings.virtualizerStrength.toShort())
                enabled = settings.equalizerEnabled && settings.virtualizerStrength > 0
            }
        } catch (e: Exception) {
            Log.w(TAG, "Virtualizer not available", e)
        }
    }

    fun release() {
        // Each effect is disabled before release, in its own try, so one failure still lets the
        // rest be freed.
        try { equalizer?.enabled = false; equalizer?.release() } catch (_: Throwable) {}
        try { bassBoost?.enabled = false; bassBoost?.release() } catch (_: Throwable) {}
        try { loudness?.enabled = false; loudness?.release() } catch (_: Throwable) {}
        try { virtualizer?.enabled = false; virtualizer?.release() } catch (_: Throwable) {}
        // Clearing the fields sends the getters back to their unbound fallbacks.
        equalizer = null; bassBoost = null; loudness = null; virtualizer = null
    }

    companion object {
        private const val TAG = "EqualizerEngine"
    }

    /**
     * Every preset holds 10 values, which applyPreset spreads over however many bands the device
     * reports.
     */
    val customPresets: List<Preset> = listOf(
        Preset("Flat",         intArrayOf(   0,    0,    0,    0,    0,    0,    0,    0,    0,    0)),
        Preset("Bass Boost",   intArrayOf( 600,  500,  300,  100,    0,    0,    0,    0,  100,  200)),
        Preset("Treble Boost", intArrayOf(   0,    0,    0,    0,  100,  200,  400,  500,  600,  700)),
        Preset("Pop",          intArrayOf( 200,  100,    0,    0,  100,  200,  300,  300,  200,  100)),
        Preset("Rock",         intArrayOf( 500,  400,  300,  100,    0,    0,  100,  300,  400,  500)),
        Preset("Jazz",         intArrayOf( 400,  300,  100,    0,    0,    0,    0,  200,  300,  400)),
        Preset("Classical",    intArrayOf( 300,  200,    0,    0,    0,    0,    0,  200,  300,  400)),
        Preset("Vocal",        intArrayOf(-200, -100,    0,  200,  400,  500,  400,  200,    0, -100)),
        Preset("Dance",        intArrayOf( 600,  400,  100,    0, -100,    0,  200,  400,  500,  500))
    )
}
