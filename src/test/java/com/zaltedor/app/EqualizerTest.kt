/*
 * Checks EqualizerActivity against two things: the engine PlaybackService publishes as
 * liveEqualizer, and AppSettings, where each control stores its value. The first test starts the
 * service and uses reflection to reach the ExoPlayer behind the session's ForwardingPlayer and
 * confirm it has an audio session. It then gives the platform Equalizer a level range and drives
 * the presets, master switch and sliders. The second test opens the screen with no service
 * running. AppSettings persists across tests, so both tests put back every setting they touched.
 */
package com.zaltedor.app

import android.media.audiofx.Equalizer
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import com.google.android.material.chip.Chip
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class EqualizerTest {

    /**
     * Reads a private field by reflection. Neither the service's mediaSession nor the engine's
     * equalizer is exposed otherwise.
     */
    private fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    @Test
    fun presetsSwitchAndSlidersStoreOnTheBoundEngine() {
        val service = TestSupport.startPlaybackService()
        val settings = AppSettings.get(TestSupport.context)
        try {
            val engine = PlaybackService.liveEqualizer!!
            // The session's player is a ForwardingPlayer, and the real ExoPlayer is its wrapped
            // player.
            val exo = ((field(service.get(), "mediaSession") as MediaSession).player as ForwardingPlayer).wrappedPlayer as ExoPlayer
            // Without an audio session id the engine would have nothing to attach its effects to.
            assertNotEquals(C.AUDIO_SESSION_ID_UNSET, exo.audioSessionId)
            // Robolectric's ShadowEqualizer reports 5 bands but no level range (0..0): the host's
            // device gets one here, as a phone's effect reports it.
            val eq = field(engine, "equalizer") as Equalizer
            // The two shorts -1500 and 1500 are written in native byte order into a 4-byte array,
            // the byte form Equalizer.setParameter takes.
            eq.setParameter(1, ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort(-1500).putShort(1500).array())
            assertEquals(5, engine.numberOfBands())
            val activity = Robolectric.buildActivity(EqualizerActivity::class.java).setup().get()
            // With a live engine the hint stays hidden.
            assertEquals(View.GONE, activity.findViewById<View>(R.id.eqHint).visibility)

            val presets = activity.findViewById<LinearLayout>(R.id.eqPresets)
            // There must be one chip per custom preset, labelled in the same order as
            // engine.customPresets.
            assertEquals(engine.customPresets.map { it.name }, (0 until presets.childCount).map { (presets.getChildAt(it) as Chip).text.toString() })
            // Child 4 is the fifth chip, which here must be Rock.
            presets.getChildAt(4).performClick()
            assertEquals("Rock", settings.equalizerPresetName)
            // The 10 preset values spread over the 5 bands: Rock's 1st, 3rd, 5th, 7th and 9th.
            assertArrayEquals(shortArrayOf(400, 100, 0, 300, 500), settings.equalizerBandsMb)
            assertTrue((presets.getChildAt(4) as Chip).isChecked)

            val master = activity.findViewById<CompoundButton>(R.id.eqMasterSwitch)
            master.performClick()
            // The stored flag and the platform effect must both follow the switch, whichever state
            // the click left it in.
            assertEquals(listOf(master.isChecked, master.isChecked), listOf(settings.equalizerEnabled, eq.enabled))

            val bands = activity.findViewById<LinearLayout>(R.id.eqBands)
            // The 5 bands give 10 children, two per band. Child 1 is the first band's SeekBar.
            assertEquals(10, bands.childCount)
            (bands.getChildAt(1) as SeekBar).progress = 3000
            assertArrayEquals(shortArrayOf(1500, 100, 0, 300, 500), settings.equalizerBandsMb)
            activity.findViewById<SeekBar>(R.id.eqBassBoost).progress = 500
            activity.findViewById<SeekBar>(R.id.eqVirtualizer).progress = 300
            activity.findViewById<SeekBar>(R.id.eqLoudness).progress = 1200
            // These three sliders store their progress unchanged.
            assertEquals(listOf(500, 300, 1200), listOf(settings.bassBoostStrength, settings.virtualizerStrength, settings.loudnessGainMb))
        } finally {
            // The finally block destroys the service and resets every setting this test changed,
            // even when an assertion fails.
            service.destroy()
            settings.equalizerEnabled = false
            settings.equalizerPresetName = "Flat"
            settings.equalizerBandsMb = ShortArray(0)
            settings.bassBoostStrength = 0
            settings.virtualizerStrength = 0
            settings.loudnessGainMb = 0
        }
    }

    @Test
    fun withoutASessionTheHintShowsAndTheSwitchStillStores() {
        val settings = AppSettings.get(TestSupport.context)
        val activity = Robolectric.buildActivity(EqualizerActivity::class.java).setup().get()
        // With no session, the hint shows and no band rows are built.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.eqHint).visibility)
        assertEquals(0, activity.findViewById<LinearLayout>(R.id.eqBands).childCount)
        val master = activity.findViewById<CompoundButton>(R.id.eqMasterSwitch)
        master.performClick()
        assertEquals(master.isChecked, settings.equalizerEnabled)
        // The setting is reset by hand because AppSettings outlives the test.
        settings.equalizerEnabled = false
    }
}
