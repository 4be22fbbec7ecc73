/*
 * Tests that call WebAppInterface methods directly and read what reaches its listener. Each
 * callback is recorded in calls as a name paired with its argument. The next helper runs a block,
 * waits until a new entry lands and returns it. Most tests log in a fresh stub user so the
 * API-backed actions succeed, then check server state through AppApi. The @After step clears auth
 * and settings.
 */
package com.zaltedor.app

import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CopyOnWriteArrayList

/** The home page's bridge, called as the page's script calls it, on an activity with a recording listener. */
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private val ctx get() = TestSupport.context
    /**
     * A thread-safe list, so callbacks from any thread can append while the test thread reads it.
     */
    private val calls = CopyOnWriteArrayList<Pair<String, Any>>()
    /**
     * Lazy, so the activity is built inside the running test's application.
     */
    private val host by lazy { Robolectric.buildActivity(AboutActivity::class.java).setup().get() }
    /**
     * Callbacks without arguments record 0, so every entry fits Pair<String, Any>.
     */
    private val web by lazy { WebAppInterface(host, object : WebAppInterface.Listener {
        override fun onPlayTracks(tracks: List<Track>, index: Int) { calls += "play" to (tracks to index) }
        override fun onAddToQueue(track: Track) { calls += "queue" to track }
        override fun onToast(message: String) { calls += "toast" to message }
        override fun onMediaPause() { calls += "pause" to 0 }
        override fun onMediaResume() { calls += "resume" to 0 }
        override fun onMediaStop() { calls += "stop" to 0 }
        override fun onMediaNext() { calls += "next" to 0 }
        override fun onMediaPrev() { calls += "prev" to 0 }
    }) }

    @After
    fun reset() {
        AuthStore.get(ctx).clear()
        AppSettings.get(ctx).clear()
    }

    /** The next call the listener gets after the [seen] first ones. */
    private fun next(seen: Int = calls.size, block: () -> Unit): Pair<String, Any> {
        // seen defaults to the size read at call time, before block runs, so the returned entry is
        // the first one block caused.
        block()
        assertTrue(TestSupport.waitFor { calls.size > seen })
        return calls[seen]
    }

    /**
     * Pops the next started intent and returns its target class.
     */
    private fun started() = shadowOf(host).nextStartedActivity.component!!.className
    private fun songUrl(id: Int) = "https://musicapp.example/api/audio_stream.php?id=$id"

    @Suppress("UNCHECKED_CAST")
    private fun played(call: Pair<String, Any>) = (call.second as Pair<List<Track>, Int>).also { assertEquals("play", call.first) }

    @Test
    fun loginPromptHistoryPlaybackAndQueue() {
        web.toggleFavorite("song", 101)
        // Logged out, a favorite toggle opens LoginActivity instead.
        assertEquals(LoginActivity::class.java.name, started())
        TestSupport.loginNewUser()
        web.logHistory(104, 2)
        // The user is new, so exactly one recent play means this log landed.
        assertTrue(TestSupport.waitFor { AppApi(ctx).recentPlays().body!!.getJSONArray("items").length() == 1 })

        var (tracks, index) = played(next { web.playSong(songUrl(101), null, null, null) })
        // Without a title, the track takes the URL's last segment with its query,
        // "audio_stream.php?id=101".
        assertEquals("audio_stream.php?id=101" to 0, tracks.single().title to index)
        tracks = played(next { web.playSongWithId(songUrl(104), "", "", "", 104) }).first
        val t = tracks.single()
        // An empty title and album are filled from the catalog entry for song 104, cover path
        // included.
        assertEquals(listOf("Dil Ki Raahein", "Dil Ki Raahein", "/covers/song-104.png", 104),
            listOf(t.title, t.album, t.coverUrl, t.songId))
        val all = """[{"url": "${songUrl(101)}", "id": 101}, {"url": "${songUrl(102)}", "id": 102}]"""
        index = played(next { web.playAll(all, 5) }).second
        // Start index 5 in a two-song list comes back as 1, the last song.
        assertEquals(1, index)
        // Malformed JSON plays nothing and toasts the queue error.
        assertEquals("toast" to ctx.getString(R.string.player_queue_error), next { web.playAll("{oops", 0) })
        assertEquals(103, (next { web.addToQueue(songUrl(103), "Kaagaz", "", null, 103) }.second as Track).songId)
    }

    private fun pick(which: Int) {
        // The picker opens after an async load, so the test waits for it to show.
        assertTrue(TestSupport.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, which, which.toLong())
    }

    private fun name(playlist: String) {
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        (d.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(playlist)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun playlistSongs(): List<Int> {
        val api = AppApi(ctx)
        // Reads the first playlist in the list; after each new playlist, the tests below expect it
        // to be that one.
        val id = api.listPlaylists().body!!.getJSONArray("items").getJSONObject(0).getInt("id")
        val songs = api.getPlaylist(id).body!!.getJSONArray("songs")
        return List(songs.length()) { songs.getJSONObject(it).getInt("id") }
    }

    @Test
    fun playlistPickersAddToAPickedOrNewPlaylist() {
        TestSupport.loginNewUser()
        assertEquals("toast" to ctx.getString(R.string.fav_unknown_song), next { web.showPlaylistPicker(0) })
        // With no playlists, position 0 starts a new playlist, named "Mix" here.
        assertEquals("toast" to ctx.getString(R.string.playlist_added), next { web.showPlaylistPicker(101); pick(0); name("Mix") })
        assertEquals(listOf(101), playlistSongs())
        // Now position 0 is Mix, which already holds 101.
        assertEquals("toast" to "Already in playlist", next { web.showPlaylistPicker(101); pick(0) })

        assertEquals("toast" to "No songs found in album", next { web.showPlaylistPickerForAlbum(99) })
        // Album 1 has songs 101 to 103; 101 is already there, so 2 are added.
        assertEquals("toast" to "Added 2 songs to playlist", next { web.showPlaylistPickerForAlbum(1); pick(0) })
        assertEquals(listOf(101, 102, 103), playlistSongs())
        assertEquals("toast" to "All 3 songs already in playlist", next { web.showPlaylistPickerForAlbum(1); pick(0) })
        // Position 1 follows the one playlist, so it creates "Album", which gets songs 104 to 106.
        assertEquals("toast" to "Added 3 songs to playlist", next { web.showPlaylistPickerForAlbum(2); pick(1); name("Album") })
        assertEquals(listOf(104, 105, 106), playlistSongs())
    }

    @Test
    fun toggleFavoriteFlipsASongAndEachSongOfAnAlbum() {
        TestSupport.loginNewUser()
        assertEquals("toast" to ctx.getString(R.string.fav_added), next { web.toggleFavorite("song", 101) })
        assertEquals("toast" to ctx.getString(R.string.fav_removed), next { web.toggleFavorite("song", 101) })
        // An unknown song id fails and toasts the load error.
        assertEquals("toast" to ctx.getString(R.string.list_load_failed), next { web.toggleFavorite("song", 999) })
        next { web.toggleFavorite("song", 101) }
        // 101 is a favorite again, so album 1 flips it off and adds 102 and 103: 2 added, 1
        // removed.
        assertEquals("toast" to "2 songs added, 1 removed from favorites", next { web.toggleFavorite("album", 1) })
        val items = AppApi(ctx).listFavorites().body!!.getJSONArray("items")
        // The favorites now hold exactly 102 and 103.
        assertEquals(setOf(102, 103), List(items.length()) { items.getJSONObject(it).getInt("id") }.toSet())
        assertEquals("toast" to "No songs found in album", next { web.toggleFavorite("album", 99) })
    }
}
