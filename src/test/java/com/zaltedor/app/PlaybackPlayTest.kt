/*
 * Drives the playback service end to end from a MediaController. connect() starts the service
 * through TestSupport, builds a controller on the service's session token and waits for it, and
 * first records how many requests the stub has logged, so requests(path) sees only this test's
 * traffic. Tests then issue player calls, custom commands and media keys, and wait on controller
 * state, the request log, the music cache size and the queue. stop() runs after each test and is
 * also called mid-test; it releases the controller, destroys the service, releases the cache,
 * clears radio and queue state, and puts back the settings that tests change.
 */
package com.zaltedor.app

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.CookieManager
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaController
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController

/** PlaybackService's player through a connected controller: streaming, cache, commands, auto-queue, fade, equalizer. */
@RunWith(RobolectricTestRunner::class)
class PlaybackPlayTest {
    private val ctx get() = TestSupport.context
    /**
     * A getter rather than a stored value, so each access goes through AppSettings.get(ctx) again.
     */
    private val settings get() = AppSettings.get(ctx)
    /**
     * Both kept so stop() can release and destroy them; they stay null when a test never connects.
     */
    private var service: ServiceController<PlaybackService>? = null
    private var controller: MediaController? = null
    /**
     * Count of stub log entries to skip: requests() drops this many, so traffic from earlier tests
     * and from before connect() is ignored.
     */
    private var logged = 0

    private fun connect(): MediaController {
        // Taken before the service starts, so any request the service makes while starting counts
        // as this test's.
        logged = TestSupport.requests().size
        service = TestSupport.startPlaybackService()
        val f = MediaController.Builder(ctx, SessionToken(ctx, ComponentName(ctx, PlaybackService::class.java))).buildAsync()
        // buildAsync returns a future; check fails the test if it is not done within waitFor's
        // wait, so the get() below returns at once.
        check(TestSupport.waitFor { f.isDone })
        return f.get().also { controller = it }
    }

    @After
    fun stop() {
        controller?.release()
        service?.destroy()
        MusicCache.release()
        RadioState.clear(ctx)
        PlayerQueue.clear()
        // Tests switch these off or change them; resetting here keeps one test's choice from
        // reaching the next.
        settings.fadeEnabled = true
        settings.autoQueueEnabled = true
        settings.equalizerPresetName = "Flat"
        settings.equalizerBandsMb = ShortArray(0)
    }

    /**
     * The item has only a "song:<id>" media id and metadata, with no URI; the stream requests
     * checked below are made by the service from that id.
     */
    private fun song(id: Int) = MediaItem.Builder().setMediaId("song:$id")
        .setMediaMetadata(MediaMetadata.Builder().setTitle("Song $id").setArtist("Artist").build()).build()

    /**
     * Matches on the path's ending, so "/audio_stream.php" counts requests under any host or
     * prefix.
     */
    private fun requests(path: String) = TestSupport.requests().drop(logged).filter { it.getString("path").endsWith(path) }

    /**
     * Media ids from index from to the end; for example, ids(c, 2) lists what was appended after a
     * two-song queue.
     */
    private fun ids(c: Player, from: Int = 0) = (from until c.mediaItemCount).map { c.getMediaItemAt(it).mediaId }

    @Test
    fun playStreamsWithRefererAndCookieThenFromTheCache() {
        // With auto-queue off, nothing else is fetched, so the single audio_stream request below
        // belongs to song 102.
        settings.autoQueueEnabled = false
        CookieManager.getInstance().setCookie("https://tunevale.example/", "k=v")
        val c = connect()
        // Cache size before playing; growth after the first play shows that the stream was written
        // to the cache.
        val cached = MusicCache.sizeBytes(ctx)
        // Here a song can play through between two polls, so isPlaying may never be seen: each
        // play is checked by its end, which stays.
        c.setMediaItem(song(102))
        c.prepare()
        c.play()
        // The first play streams over the stub and gets a longer wait; the second play uses the
        // default wait.
        check(TestSupport.waitFor(30_000) { c.playbackState == Player.STATE_ENDED })
        val stream = requests("/audio_stream.php").single().getJSONObject("headers")
        assertEquals("https://musicplayer.example/", stream.getString("Referer"))
        assertEquals("k=v", stream.getString("Cookie"))
        assertTrue(MusicCache.sizeBytes(ctx) > cached)

        // The same song again must play from the cache: the stream request count stays at one.
        c.setMediaItem(song(102))
        c.prepare()
        c.play()
        check(TestSupport.waitFor { c.playbackState == Player.STATE_ENDED })
        assertEquals(1, requests("/audio_stream.php").size)
    }

    @Test
    fun aReopenedSourceSendsNoCookieOfAnEarlierUrl() {
        CookieManager.getInstance().setCookie("https://tunevale.example/", "k=v")
        logged = TestSupport.requests().size
        // One data source instance is opened twice, first on the host that has the cookie and then
        // on another host, to show that a header from the first open does not stick.
        val source = CookieAwareDataSourceFactory(DefaultHttpDataSource.Factory()).createDataSource()
        for (host in listOf("tunevale.example", "music.example")) {
            source.open(DataSpec(Uri.parse("https://$host/api/audio_stream.php?id=101")))
            source.close()
        }
        // The stub logs a request once its answer is sent.
        check(TestSupport.waitFor { requests("/audio_stream.php").size == 2 })
        // Log order matches open order here, because each open and close finishes before the next
        // one starts.
        val (first, second) = requests("/audio_stream.php").map { it.getJSONObject("headers") }
        assertEquals("k=v", first.getString("Cookie"))
        assertFalse(second.has("Cookie"))
    }

    @Test
    fun repeatAndShuffleCommandsCycleAndPushTheLayout() {
        val c = connect()
        fun names() = c.customLayout.map { it.displayName.toString() }
        // Before any command, both buttons show their off state.
        assertEquals(listOf("Shuffle off", "Repeat off"), names())
        // Each ACTION_REPEAT steps off → all → one → off; each step waits for the layout's repeat
        // name and then checks the controller's repeat mode.
        for ((mode, name) in listOf(Player.REPEAT_MODE_ALL to "Repeat all", Player.REPEAT_MODE_ONE to "Repeat one",
                Player.REPEAT_MODE_OFF to "Repeat off")) {
            c.sendCustomCommand(SessionCommand("ACTION_REPEAT", Bundle.EMPTY), Bundle.EMPTY)
            check(TestSupport.waitFor { names() == listOf("Shuffle off", name) })
            assertEquals(mode, c.repeatMode)
        }
        // After the full cycle, repeat is off again, so only the shuffle name may change.
        c.sendCustomCommand(SessionCommand("ACTION_SHUFFLE", Bundle.EMPTY), Bundle.EMPTY)
        check(TestSupport.waitFor { names() == listOf("Shuffle on", "Repeat off") })
        assertTrue(c.shuffleModeEnabled)
    }

    @Test
    fun longPressedSkipKeysSeekAndShortOnesSkip() {
        settings.autoQueueEnabled = false
        val c = connect()
        c.setMediaItems(listOf(song(101), song(102)))
        c.prepare()
        // Keys are sent only once the two-song queue is prepared and ready.
        check(TestSupport.waitFor { c.playbackState == Player.STATE_READY })
        fun press(code: Int, long: Boolean) {
            // Arguments are downTime, eventTime, action, code, repeat count, metaState, deviceId,
            // scanCode and flags; a long press gets repeat 1 and FLAG_LONG_PRESS.
            val event = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, if (long) 1 else 0, 0, -1, 0,
                if (long) KeyEvent.FLAG_LONG_PRESS else 0)
            // The key reaches the service as an ACTION_MEDIA_BUTTON start command.
            service!!.withIntent(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event)).startCommand(0, 1)
        }
        // A long next seeks forward inside song 0: the position moves past 0 and the index stays
        // 0.
        press(KeyEvent.KEYCODE_MEDIA_NEXT, long = true)
        check(TestSupport.waitFor { c.currentPosition > 0 })
        assertEquals(0, c.currentMediaItemIndex)
        press(KeyEvent.KEYCODE_MEDIA_NEXT, long = false)
        check(TestSupport.waitFor { c.currentMediaItemIndex == 1 })
        // Starting 2000 ms into song 1 gives the long previous something to seek back from; it
        // must reach 0 without leaving index 1.
        c.seekTo(1, 2000)
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, long = true)
        check(TestSupport.waitFor { c.currentPosition == 0L })
        assertEquals(1, c.currentMediaItemIndex)
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, long = false)
        check(TestSupport.waitFor { c.currentMediaItemIndex == 0 })
    }

    @Test
    fun nearTheEndTheQueueGrowsFromRecommendationsOrTheStation() {
        val c = connect()
        // Playback here outruns the clock: a top-up started while it ran must end before the
        // queue changes, or it lands on the new queue or drops the next trigger as overlapping.
        fun settle() = TestSupport.settle(c, service!!.get())
        // Endless playback on: songs like the current one, none already queued.
        c.setMediaItems(listOf(song(103), song(104)))
        // Waits for the queue to grow beyond the two songs just set.
        check(TestSupport.waitFor { c.mediaItemCount > 2 })
        // The appended songs leave out 103 and 104, which are already queued; the request names
        // the current song as id and every queued id as exclude.
        assertEquals(listOf("song:101", "song:102", "song:105", "song:106"), ids(c, 2))
        val asked = requests("/recommendations.php").single().getJSONObject("params")
        assertEquals("103" to "103,104", asked.getString("id") to asked.getString("exclude"))

        // Endless playback off: nothing is asked for.
        settings.autoQueueEnabled = false
        c.setMediaItems(listOf(song(101), song(102)))

        // Radio mode, whatever the setting: the station's songs not queued yet, tagged as radio.
        settle()
        // A "radio/station/<key>" media id replaces the queue with the station's songs, even
        // though auto-queue is now off.
        c.setMediaItem(MediaItem.Builder().setMediaId("radio/station/punjabi").build())
        check(TestSupport.waitFor { ids(c) == listOf("song:107", "song:108", "song:109", "song:112") })
        settle()
        // Removing items 2 and 3 leaves 107 and 108; seeking to the last item brings the end near,
        // so the station refills to four and adds 109 and 112 again, since they are no longer
        // queued.
        c.removeMediaItems(2, 4)
        c.seekTo(1, 0)
        check(TestSupport.waitFor { c.mediaItemCount == 4 })
        assertEquals(listOf("song:109", "song:112"), ids(c, 2))
        assertEquals("radio", c.getMediaItemAt(3).mediaMetadata.extras!!.getString("gn_source"))
        assertEquals("30", requests("/radio.php").last().getJSONObject("params").getString("limit"))
        // Still the one request from the first part: neither the setting-off step nor radio mode
        // asked for recommendations.
        assertEquals(1, requests("/recommendations.php").size)
    }

    @Test
    fun fadeOnRampsTheVolumeUpFromSilence() {
        // With fade off, the player starts at full volume; stop() then resets everything and turns
        // fade back on for the second connect.
        settings.fadeEnabled = false
        assertEquals(1f, connect().volume)
        stop()

        settings.autoQueueEnabled = false
        val c = connect()
        // With fade on, the volume sits at 0 before playing.
        assertEquals(0f, c.volume)
        // Every volume change is recorded, so the ramp can be told apart from a single jump: more
        // than three values strictly between 0 and 1.
        val volumes = mutableListOf<Float>()
        c.addListener(object : Player.Listener {
            override fun onVolumeChanged(volume: Float) { volumes += volume }
        })
        c.setMediaItem(song(105))
        c.prepare()
        c.play()
        check(TestSupport.waitFor { c.volume == 1f })
        assertTrue(volumes.toString(), volumes.count { it > 0f && it < 1f } > 3)
    }

    @Test
    fun equalizerFollowsThePlayersAudioSession() {
        connect()
        // Set by the running service; the !! fails the test if no equalizer is live.
        val engine = PlaybackService.liveEqualizer!!
        // A new audio session on the player rebinds the effects, which take the stored bands.
        settings.equalizerBandsMb = shortArrayOf(100, 200, 300, 400, 500)
        // The session's player is a ForwardingPlayer around the ExoPlayer, and the session id is
        // set on the inner player.
        val exo = (service!!.get().sessions.single().player as ForwardingPlayer).wrappedPlayer as ExoPlayer
        // Adding 1 only guarantees an id that differs from the current one.
        exo.audioSessionId = exo.audioSessionId + 1
        assertEquals(listOf<Short>(100, 200, 300, 400, 500), engine.bandLevels().toList())
    }
}
