/*
 * Exercises FullPlayerActivity end to end. Each test saves a queue of catalog songs with
 * PlayerQueue and starts PlaybackService. It then opens the screen and waits until its
 * MediaController holds every item and knows a duration. Clicks on the controls are then checked
 * against the controller, the screen's labels, the server through AppApi, and Robolectric shadows
 * for toasts, dialogs, started activities and downloads. Titles and page URLs are read from
 * song_cover.php rather than written into the tests. tearDown resets the queue, radio, login and
 * settings, because these singletons outlive one test.
 */
package com.zaltedor.app

import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FullPlayerTest {
    /**
     * Getters, so each use reads the current context and builds a fresh AppApi.
     */
    private val ctx get() = TestSupport.context
    private val api get() = AppApi(ctx)
    /**
     * Kept so tearDown can stop whatever open() started. Both stay null in a test that never opens
     * the player.
     */
    private var service: ServiceController<PlaybackService>? = null
    private var screen: ActivityController<FullPlayerActivity>? = null

    @After
    fun tearDown() {
        // The screen is taken down in lifecycle order (pause, stop, destroy) before the service it
        // is bound to.
        screen?.pause()?.stop()?.destroy()
        service?.destroy()
        PlayerQueue.clear()
        RadioState.clear(ctx)
        AuthStore.get(ctx).clear()
        // Puts back the autoQueue setting that open() switches off.
        AppSettings.get(ctx).autoQueueEnabled = true
        AppSettings.get(ctx).quality = AppSettings.Quality.AUTO
    }

    /** A catalog song as a queue entry, without its page URL (share fetches it). */
    private fun song(id: Int): Track {
        // The !! fails the test at once if the server has no row for the id.
        val row = api.get("song_cover.php?id=$id").body!!
        // The track keeps the song id, which later checks compare against.
        return Track("https://musicapp.example/api/audio_stream.php?id=$id", row.getString("title"), row.getString("artist"), songId = id)
    }

    /** Saves the queue as the app does, then opens the player, which loads it into the empty session. */
    private fun open(vararg ids: Int): FullPlayerActivity {
        // Endless playback (its own job) would append recommendations to a short queue.
        AppSettings.get(ctx).autoQueueEnabled = false
        service = TestSupport.startPlaybackService()
        // The queue starts at index 0 and is saved, because the activity loads the saved queue
        // into the empty session.
        PlayerQueue.setQueue(ids.map(::song), 0)
        PlayerQueue.save(ctx)
        screen = Robolectric.buildActivity(FullPlayerActivity::class.java).setup()
        val a = screen!!.get()
        // The test waits for both the full item count and a positive duration. The seek test, for
        // example, needs the duration as the bar's max.
        assertTrue(TestSupport.waitFor { a.controller?.mediaItemCount == ids.size && a.controller!!.duration > 0 })
        return a
    }

    private fun FullPlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The assertion checks that the view had a click listener to run.
     */
    private fun FullPlayerActivity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())
    private fun toastIs(text: String) = TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == text }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Taps list row [which], passing it as both position and id, as a real tap would.
     */
    private fun pickItem(which: Int) = dialog().listView.run { performItemClick(null, which, which.toLong()) }
    /**
     * A depth-first search that returns the first view of class c, the root included, or null if
     * there is none.
     */
    private fun <T : View> View.find(c: Class<T>): T? =
        if (c.isInstance(this)) c.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(c) } }

    @Test
    fun playPauseNextAndPreviousMoveThePlayerAndLabels() {
        // Titles are fetched before open() so they can be compared with the fpTitle label.
        val (first, second) = listOf(song(101).title, song(102).title)
        val a = open(101, 102, 103)
        val c = a.controller!!
        assertFalse(c.isPlaying)
        assertEquals(first, a.text(R.id.fpTitle))
        // The label is the 1-based position over the queue size.
        assertEquals("1 of 3", a.text(R.id.fpTrackOf))
        // Paused, so previous goes back a track (it restarts one played past 3 s).
        a.click(R.id.fpNext)
        assertTrue(TestSupport.waitFor { c.currentMediaItemIndex == 1 && a.text(R.id.fpTrackOf) == "2 of 3" })
        assertEquals(second, a.text(R.id.fpTitle))
        // PlayerQueue's index follows the controller after the skip.
        assertEquals(1, PlayerQueue.currentIndex)
        a.click(R.id.fpPrev)
        assertTrue(TestSupport.waitFor { c.currentMediaItemIndex == 0 && a.text(R.id.fpTitle) == first })
        assertEquals("1 of 3", a.text(R.id.fpTrackOf))
        // The play button toggles: the first click plays and the second pauses.
        a.click(R.id.fpPlay)
        assertTrue(TestSupport.waitFor { c.isPlaying })
        a.click(R.id.fpPlay)
        assertTrue(TestSupport.waitFor { !c.isPlaying })
    }

    @Test
    fun seekBarDragAndHeldNextSeek() {
        val a = open(104, 105)
        val c = a.controller!!
        val bar = a.findViewById<SeekBar>(R.id.fpSeek)
        // The bar's max is the duration in milliseconds as an Int.
        assertEquals(c.duration.toInt(), bar.max)
        // The drag is simulated through the bar's listener: start tracking, move to 3000, stop.
        // Only the stop seeks the player.
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        bar.progress = 3000
        drag.onStopTrackingTouch(bar)
        assertTrue(TestSupport.waitFor { c.currentPosition == 3000L })
        // Held next: one 5 s step at once, then every 200 ms until the finger lifts.
        val next = a.findViewById<View>(R.id.fpNext)
        // A long press seeks 5 s at once, and the idle runs it: 3000 + 5000 = 8000 ms.
        assertTrue(next.performLongClick())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(8000L, c.currentPosition)
        // After ACTION_UP, a further second of looper time adds no more steps. The index stays 0,
        // so holding next seeks within the track instead of skipping.
        next.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(8000L, c.currentPosition)
        assertEquals(0, c.currentMediaItemIndex)
    }

    @Test
    fun shuffleAndRepeatChangeThePlayersModes() {
        val a = open(101, 102)
        val player = a.controller!!
        a.click(R.id.fpShuffle)
        // Alpha 1f is how the button marks shuffle as on.
        assertTrue(TestSupport.waitFor { player.shuffleModeEnabled && a.findViewById<View>(R.id.fpShuffle).alpha == 1f })
        a.click(R.id.fpShuffle)
        assertTrue(TestSupport.waitFor { !player.shuffleModeEnabled })
        // Each click moves repeat on in the cycle OFF, ALL, ONE, OFF.
        for (mode in listOf(Player.REPEAT_MODE_ALL, Player.REPEAT_MODE_ONE, Player.REPEAT_MODE_OFF)) {
            a.click(R.id.fpRepeat)
            assertTrue(TestSupport.waitFor { player.repeatMode == mode })
        }
    }

    @Test
    fun queueSheetJumpsRemovesAndRefusesThePlayingTrack() {
        val second = song(102).title
        val a = open(101, 102, 103)
        a.click(R.id.fpQueue)
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<RecyclerView>(R.id.queue_recycler)
        fun row(i: Int): View {
            // The list is measured and laid out at 1080x1920 on every call. This makes view
            // holders exist for the asked position, including after a removal changes the rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        // The row's more button removes song 103 from both the controller and PlayerQueue.
        row(2).findViewById<View>(R.id.queue_more).performClick()
        assertTrue(TestSupport.waitFor { a.controller!!.mediaItemCount == 2 })
        assertEquals(listOf(101, 102), PlayerQueue.tracks.map { it.songId })
        assertEquals("(2 songs)", sheet.findViewById<TextView>(R.id.queue_count).text.toString())
        // Row 0 is the playing track, so removing it is refused with a toast and the queue keeps 2
        // songs.
        row(0).findViewById<View>(R.id.queue_more).performClick()
        assertTrue(toastIs("Can't remove currently playing track"))
        assertEquals(2, PlayerQueue.tracks.size)
        // Tapping a row jumps the player to that track and closes the sheet.
        row(1).performClick()
        assertTrue(TestSupport.waitFor { a.controller!!.currentMediaItemIndex == 1 && a.text(R.id.fpTitle) == second })
        assertFalse(sheet.isShowing)
    }

    @Test
    fun favoriteAsksAGuestToLogInAndTogglesBothWaysForAUser() {
        val a = open(106)
        // A guest gets a toast and LoginActivity is started. Nothing is sent to the server.
        a.click(R.id.fpFav)
        assertEquals(ctx.getString(R.string.fav_login_needed), ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        TestSupport.loginNewUser("fav")
        // Reads the server's favorite state, not the button icon.
        fun favorited() = api.isFavorite("song", 106).body!!.getBoolean("favorited")
        a.click(R.id.fpFav)
        assertTrue(toastIs(ctx.getString(R.string.fav_added)))
        assertTrue(favorited())
        a.click(R.id.fpFav)
        assertTrue(toastIs(ctx.getString(R.string.fav_removed)))
        assertFalse(favorited())
    }

    @Test
    fun favoriteButtonShowsTheServersStateOnOpen() {
        TestSupport.loginNewUser("shown")
        // The favorite is added before the screen opens, so the icon can only come from the
        // server's answer.
        assertTrue(api.addFavorite("song", 110).ok)
        val a = open(110)
        val fav = a.findViewById<ImageView>(R.id.fpFav)
        // createdFromResId tells which drawable resource the button now shows.
        assertTrue(TestSupport.waitFor { shadowOf(fav.drawable).createdFromResId == R.drawable.ic_fav_solid })
    }

    @Test
    fun qualityBadgePicksHighAndLow() {
        val a = open(111)
        val settings = AppSettings.get(ctx)
        // List item 2 picks HIGH and item 1 picks LOW. Each pick updates the setting and the badge
        // label, and closes the dialog.
        for ((which, quality) in listOf(2 to AppSettings.Quality.HIGH, 1 to AppSettings.Quality.LOW)) {
            a.click(R.id.fpQualityBadge)
            pickItem(which)
            assertEquals(quality, settings.quality)
            assertEquals(settings.qualityLabel(ctx), a.text(R.id.fpQualityBadge))
            assertFalse(dialog().isShowing)
        }
    }

    @Test
    fun addToPlaylistAddsToAnExistingAndToANewPlaylist() {
        val a = open(107)
        TestSupport.loginNewUser("pl")
        // The playlist is created through the API after the screen is already open.
        val existing = api.createPlaylist("Road").body!!.getJSONObject("playlist").getInt("id")
        a.click(R.id.fpPlaylist)
        // The dialog appears only after the playlist list arrives, so the test waits for it.
        assertTrue(TestSupport.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        // Item 0 is the existing playlist "Road".
        pickItem(0)
        assertTrue(toastIs(ctx.getString(R.string.playlist_added)))
        assertEquals(107, api.getPlaylist(existing).body!!.getJSONArray("songs").getJSONObject(0).getInt("id"))
        ShadowToast.reset()
        a.click(R.id.fpPlaylist)
        // The second time there are two entries. Item 1 opens a name field in the same dialog.
        assertTrue(TestSupport.waitFor { dialog().isShowing && dialog().listView?.count == 2 })
        pickItem(1)
        dialog().window!!.decorView.find(EditText::class.java)!!.setText("Night Drive")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(toastIs(ctx.getString(R.string.playlist_added)))
        // The new playlist is expected first in the server's list, holding just this song.
        val created = api.listPlaylists().body!!.getJSONArray("items").getJSONObject(0)
        assertEquals("Night Drive", created.getString("name"))
        assertEquals(1, created.getInt("item_count"))
    }

    @Test
    fun shareTextHoldsTheTitleAndTheFetchedSongPage() {
        val a = open(108)
        a.click(R.id.fpShare)
        var chooser: Intent? = null
        // The intent is captured inside the lambda, because reading nextStartedActivity consumes
        // it.
        assertTrue(TestSupport.waitFor { shadowOf(a).nextStartedActivity?.also { chooser = it } != null })
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The shared text sits in the chooser's wrapped intent under EXTRA_TEXT.
        val text = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains(song(108).title))
        // The queue track has no page URL, so the text can only contain it if the share fetched it
        // from song_cover.php.
        assertTrue(text, text.contains(api.get("song_cover.php?id=108").body!!.getString("page_url")))
    }

    @Test
    fun downloadEndsRegisteredInLocalLibrary() {
        val a = open(109)
        a.click(R.id.fpDownload)
        pickItem(1)
        val dm = shadowOf(ctx.getSystemService(DownloadManager::class.java))
        // The download request is queued asynchronously.
        assertTrue(TestSupport.waitFor { dm.requestCount == 1 })
        val request = shadowOf(dm.getRequest(0))
        assertTrue(request.uri.toString(), request.uri.toString().contains("audio_stream.php?id=109"))
        // Completion is simulated: status set to successful, 64 bytes written to the request's
        // destination, and ACTION_DOWNLOAD_COMPLETE broadcast with id 0. The looper is then idled
        // so the receiver runs and LocalLibrary can map song 109 to that file.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        val file = File(request.destination.path!!).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        ctx.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(file.path, LocalLibrary.get(ctx).lookup(109))
    }

    @Test
    fun radioBarNextStationQueuesItsSongsAndStopLeavesRadio() {
        // The radio starts on the fallback catalog's indie_pop station before the player opens, so
        // the radio bar shows.
        RadioState.set(ctx, RadioCatalog.fallback.first { it.key == "indie_pop" })
        val a = open(113, 114, 115)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.fpRadioBar).visibility)
        a.click(R.id.fpRadioNext)
        // Next station replaces the queue with that station's songs, in this order.
        assertTrue(TestSupport.waitFor { PlayerQueue.tracks.map { it.songId } == listOf(116, 117, 118, 103) })
        val c = a.controller!!
        assertTrue(TestSupport.waitFor { c.mediaItemCount == 4 })
        // The controller's items use media ids of the form "song:<id>".
        assertEquals(listOf(116, 117, 118, 103).map { "song:$it" }, (0 until 4).map { c.getMediaItemAt(it).mediaId })
        assertEquals("Acoustic Chill", a.text(R.id.fpRadioLabel))
        assertEquals("acoustic_chill", RadioState.stationKey(ctx))
        // Stop clears the radio state at once, then empties the player and finishes the screen.
        a.click(R.id.fpRadioStop)
        assertEquals(null, RadioState.station(ctx))
        assertTrue(TestSupport.waitFor { a.controller?.mediaItemCount ?: 0 == 0 })
        assertTrue(a.isFinishing)
    }
}
