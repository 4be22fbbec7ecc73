/*
 * Tests the radio browser and radio player screens with the stub catalog and a running playback
 * service. reset() destroys any service, removes the stub catalog override, and clears radio
 * state, the queue and settings after each test. player() sets up the player screen: it starts the
 * service, caches three stations, makes hindi the active station, queues its five songs, then
 * waits until the controller holds all five with playWhenReady matching the flag. Helpers tap grid
 * rows once their view holders exist and wait on toasts and queue contents, because results come
 * from the service or the stub after a delay.
 */
package com.zaltedor.app

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RadioTest {
    private val ctx get() = TestSupport.context
    /** The stub's seed stations in its order, which differs from the fallback's. */
    private val stubKeys = JSONObject(File("stubs/data/catalog.json").readText()).getJSONArray("stations")
        .let { s -> (0 until s.length()).map { s.getJSONObject(it).getString("key") } }
    private val hindi = RadioStation("hindi_superhits", "Hindi Superhits", "Hindi", "", 8, "fire")
    /**
     * The songs of hindi_superhits in queue order, as the station tap queues them.
     */
    private val hindiSongs = listOf(105, 101, 104, 102, 106)

    private var service: ServiceController<PlaybackService>? = null

    @After
    fun reset() {
        service?.destroy()
        TestSupport.removeStubFile("catalog.json")
        RadioState.clear(ctx)
        PlayerQueue.clear()
        // Settings are cleared because the quality test changes them.
        AppSettings.get(ctx).clear()
    }

    /**
     * Formats the resource with args before comparing, for messages that name a station.
     */
    private fun toastIs(res: Int, vararg args: Any) =
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == ctx.getString(res, *args) }

    /**
     * A holder is null until the row is laid out and bound, so the tap waits for it.
     */
    private fun tap(grid: RecyclerView, pos: Int) {
        assertTrue(TestSupport.waitFor { grid.findViewHolderForAdapterPosition(pos) != null })
        grid.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }

    @Test
    fun catalogFromTheStubIsCachedFilteredAndKeptWhenARefreshFails() {
        val a = Robolectric.buildActivity(RadioActivity::class.java).setup().get()
        val grid = a.findViewById<RecyclerView>(R.id.radioRecycler)
        // Before the stub answers, the grid shows the built-in fallback list.
        assertEquals(RadioCatalog.fallback.size, grid.adapter!!.itemCount)
        assertTrue(TestSupport.waitFor { RadioCatalog.load(a).map { it.key } == stubKeys })
        assertEquals(stubKeys.size, grid.adapter!!.itemCount)
        fun chip(lang: String) = a.findViewById<ChipGroup>(R.id.radioLangChips).let { g ->
            (0 until g.childCount).map { g.getChildAt(it) as Chip }.first { it.text == lang }
        }
        // Filtering by Punjabi leaves the stub's five Punjabi stations.
        chip("Punjabi").performClick()
        assertEquals(5, grid.adapter!!.itemCount)

        // A server error: the refresh says so and the grid stays; a station pick says so too.
        TestSupport.writeStubFile("catalog.json", """{"stations": null}""")
        a.findViewById<View>(R.id.radioRefresh).performClick()
        assertTrue(toastIs(R.string.radio_catalog_failed))
        assertEquals(5, grid.adapter!!.itemCount)
        // With the stub catalog now broken, picking a station reports a load failure.
        tap(grid, 0)
        assertTrue(toastIs(R.string.radio_load_failed))

        // A refreshed catalog without the chosen language leaves the grid empty; its station has no songs.
        TestSupport.writeStubFile("catalog.json", """{"stations": [{"key": "quiet", "name": "Quiet", "language": "Indie"}]}""")
        a.findViewById<View>(R.id.radioRefresh).performClick()
        val empty = a.findViewById<TextView>(R.id.radioEmpty)
        assertTrue(TestSupport.waitFor { empty.visibility == View.VISIBLE })
        assertEquals(a.getString(R.string.radio_empty), empty.text.toString())
        // Under All, the quiet station shows; it has no songs, so no player is opened.
        chip("All").performClick()
        tap(grid, 0)
        assertTrue(toastIs(R.string.radio_empty_station))
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }

    @Test
    fun aStationTapSetsRadioModeQueuesItsSongsAndOpensThePlayer() {
        // Started first, because the tap sets up radio mode on the live service.
        service = TestSupport.startPlaybackService()
        val a = Robolectric.buildActivity(RadioActivity::class.java).setup().get()
        val grid = a.findViewById<RecyclerView>(R.id.radioRecycler)
        tap(grid, 0)
        assertTrue(TestSupport.waitFor { shadowOf(a).peekNextStartedActivity() != null })
        val next = shadowOf(a).nextStartedActivity
        assertEquals(RadioPlayerActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(RadioPlayerActivity.EXTRA_INITIAL_PLAY, false))
        // The service's auto-queue is now bound to the tapped station.
        assertEquals("hindi_superhits", PlaybackService.liveAutoQueue!!.radioStationKey)
        assertEquals(hindiSongs, PlayerQueue.tracks.map { it.songId })
        assertTrue(toastIs(R.string.radio_now_playing, "Hindi Superhits"))
    }

    /** The player on [hindi] with its songs queued, started with [play] or not, three stub stations cached. */
    private fun player(play: Boolean): Pair<RadioPlayerActivity, MediaController> {
        service = TestSupport.startPlaybackService()
        RadioCatalog.cache(ctx, listOf(hindi, RadioStation("monsoon_mood", "Monsoon Mood", "Hindi", "", 195, "leaf"),
            RadioStation("punjabi", "Punjabi Tadka", "Punjabi", "", 14, "drum")))
        RadioState.set(ctx, hindi)
        PlayerQueue.setQueue(hindiSongs.map { Track("https://musicapp.example/api/audio_stream.php?id=$it&quality=128", "Song $it", "Artist", songId = it) })
        val a = Robolectric.buildActivity(RadioPlayerActivity::class.java,
            Intent().putExtra(RadioPlayerActivity.EXTRA_INITIAL_PLAY, play)).setup().get()
        // Waits for both conditions, so tests start only once all five items are loaded and
        // playback matches play.
        assertTrue(TestSupport.waitFor { a.controller?.let { it.mediaItemCount == 5 && it.playWhenReady == play } == true })
        return a to a.controller!!
    }

    /** Songs from the cache can play through between two polls, so an ended queue counts as played. */
    private fun playsOrPlayed(c: MediaController) = c.isPlaying || c.playbackState == Player.STATE_ENDED

    /** PlayerQueue and the player hold the songs [ids]. */
    private fun queued(c: MediaController, ids: List<Int>) = assertTrue(TestSupport.waitFor {
        // Both sides must match: the app's PlayerQueue and the controller's items as "song:<id>".
        PlayerQueue.tracks.map { it.songId } == ids && (0 until c.mediaItemCount).map { c.getMediaItemAt(it).mediaId } == ids.map { "song:$it" }
    })

    @Test
    fun playerFillsThePausedSessionAndItsControlsWork() {
        // Songs play through in a few ms of Robolectric time, so the moves are checked paused.
        val (a, c) = player(false)
        fun click(id: Int) = a.findViewById<View>(id).performClick()
        fun shown(id: Int) = a.findViewById<TextView>(id).text.toString()
        assertEquals("Hindi Superhits" to "Hindi radio", shown(R.id.rpStationName) to shown(R.id.rpStationLanguage))
        queued(c, hindiSongs)
        click(R.id.rpNext)
        // Next moves the controller and PlayerQueue together.
        assertEquals(1 to 1, c.currentMediaItemIndex to PlayerQueue.currentIndex)
        click(R.id.rpPrev)
        assertEquals(0, c.currentMediaItemIndex)
        // The now-playing text is title, two spaces, a dash, two spaces, then artist.
        assertEquals("Song 105  -  Artist", shown(R.id.rpNowPlaying))

        // Holding next seeks 5 s forward each 200 ms until released.
        assertTrue(TestSupport.waitFor { c.duration > 0 })
        val next = a.findViewById<View>(R.id.rpNext)
        // After the long click and one idle of the main looper, exactly one 5 s step has run.
        next.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5000L, c.currentPosition)
        // After release, 500 ms more idle time passes, enough for two more 200 ms steps, yet the
        // position stays at 5000, so seeking stopped.
        next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(0 to 5000L, c.currentMediaItemIndex to c.currentPosition)
        // The play button toggles: the first click starts playback and the second pauses it.
        click(R.id.rpPlay)
        assertTrue(TestSupport.waitFor { c.isPlaying })
        click(R.id.rpPlay)
        assertFalse(c.isPlaying || c.playWhenReady)

        click(R.id.rpQualityBadge)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        assertEquals(AppSettings.Quality.HIGH, AppSettings.get(a).quality)
        assertEquals("320 kbps", shown(R.id.rpQualityBadge))
        assertTrue(toastIs(R.string.quality_changed_next))
    }

    @Test
    fun firstStartPlaysTheStationPrevNextRequeueAndStopClearsTheRadio() {
        val (a, c) = player(true)
        assertTrue(TestSupport.waitFor { playsOrPlayed(c) })
        // Lets any refill started during playback finish before the queue is replaced.
        TestSupport.settle(c, service!!.get())
        // The cached order is hindi, monsoon_mood, punjabi; going back from hindi at index 0 wraps
        // to punjabi at index 2.
        a.findViewById<View>(R.id.rpStationPrev).performClick()
        assertTrue(toastIs(R.string.radio_switching, "Punjabi Tadka"))
        // Punjabi Tadka's songs from the stub replace hindi's in both queues.
        queued(c, listOf(107, 108, 109, 112))
        assertEquals("punjabi", RadioState.stationKey(a))
        assertEquals("Punjabi Tadka", a.findViewById<TextView>(R.id.rpStationName).text.toString())
        assertTrue(TestSupport.waitFor { playsOrPlayed(c) })
        TestSupport.settle(c, service!!.get())
        // Going forward from punjabi, the last station, wraps back to hindi.
        a.findViewById<View>(R.id.rpStationNext).performClick()
        queued(c, hindiSongs)
        assertEquals("hindi_superhits", RadioState.stationKey(a))

        // Stop finishes the screen, ends radio mode and empties both queues.
        a.findViewById<View>(R.id.rpStationStop).performClick()
        assertTrue(a.isFinishing)
        assertFalse(RadioState.isActive())
        assertTrue(PlayerQueue.tracks.isEmpty())
        assertTrue(TestSupport.waitFor { c.mediaItemCount == 0 && !c.isPlaying })
        assertTrue(toastIs(R.string.radio_stopped))
    }

    @Test
    fun noStationOpensTheStationBrowserInstead() {
        RadioState.clear(ctx)
        // Only create() runs; with no active station, the screen finishes there and opens the
        // station browser.
        val a = Robolectric.buildActivity(RadioPlayerActivity::class.java).create().get()
        assertTrue(a.isFinishing)
        assertEquals(RadioActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
