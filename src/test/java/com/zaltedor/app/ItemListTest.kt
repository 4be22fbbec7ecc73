/*
 * Exercises ItemListActivity for the "source" extras favorites, history and playlists. Data is
 * seeded on the server through AppApi as a freshly logged-in user, then rows, labels and dialogs
 * are read from the screen. Playing hands over to MainActivity with the "play_queue" flag and a
 * filled PlayerQueue. Removals go through a confirmation dialog and a toast, then reload the list.
 * The last test uses ImageLoader alone: a view rebound to a cached cover must keep it when an
 * older download for that view ends later.
 */
package com.zaltedor.app

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ItemListTest {
    private val ctx get() = TestSupport.context
    private val api get() = AppApi(ctx)

    @After
    fun reset() {
        AuthStore.get(ctx).clear()
        PlayerQueue.clear()
    }

    /**
     * The open helper waits for the first load to end, so callers can read rows at once.
     */
    private fun open(source: String) =
        Robolectric.buildActivity(ItemListActivity::class.java, Intent().putExtra("source", source)).setup().get().also { loaded(it) }

    /**
     * A load has ended once the progress view is GONE.
     */
    private fun loaded(a: ItemListActivity) =
        assertTrue(TestSupport.waitFor { a.findViewById<View>(R.id.listProgress).visibility == View.GONE })

    private fun row(a: ItemListActivity, pos: Int): View {
        val list = a.findViewById<RecyclerView>(R.id.listRecycler)
        // The test waits because a row's view holder may not be bound right after the load.
        assertTrue(TestSupport.waitFor { list.findViewHolderForAdapterPosition(pos) != null })
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun count(a: ItemListActivity) = a.findViewById<RecyclerView>(R.id.listRecycler).adapter!!.itemCount
    /** A swipe helper attaches to the list as an item decoration. */
    private fun swipeHelpers(a: ItemListActivity) = a.findViewById<RecyclerView>(R.id.listRecycler).itemDecorationCount
    private fun text(a: ItemListActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Clicks the dialog's positive button, then waits for the toast the server answer brings.
     */
    private fun confirm(toast: String) {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == toast })
    }

    /** MainActivity is started with "play_queue" and PlayerQueue holds [ids] from [index]. */
    private fun handedOver(a: ItemListActivity, ids: List<Int>, index: Int) {
        // Reading nextStartedActivity consumes it, so each handover is checked once.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("play_queue", false) && a.isFinishing)
        assertEquals(ids, PlayerQueue.tracks.map { it.songId })
        assertEquals(index, PlayerQueue.currentIndex)
    }

    @Test
    fun favoritesPlayAllShuffledOrFromATappedSongInMainActivity() {
        TestSupport.loginNewUser()
        listOf(101, 102, 103).forEach { api.addFavorite("song", it) }
        var a = open("favorites")
        assertEquals(ctx.getString(R.string.nav_favorites), text(a, R.id.listTitle))
        // Three songs give 4 rows: row 0 holds the Play all and Shuffle buttons.
        assertEquals(4, count(a))
        // Songs are listed newest first (103, 102, 101), so row 2 is song 102.
        assertEquals("Saawan Aaya", row(a, 2).findViewById<TextView>(R.id.itemTitle).text.toString())
        row(a, 0).findViewById<View>(R.id.btnPlayAll).performClick()
        handedOver(a, listOf(103, 102, 101), 0)

        a = open("favorites")
        row(a, 0).findViewById<View>(R.id.btnShuffle).performClick()
        // Shuffle order is random, so only the set of ids is compared.
        assertEquals(listOf(101, 102, 103), PlayerQueue.tracks.map { it.songId }.sorted())
        a = open("favorites")
        row(a, 2).performClick()
        // Row 2 is the second song, so playback starts at index 1 of the same list.
        handedOver(a, listOf(103, 102, 101), 1)
    }

    @Test
    fun aFavoriteIsRemovedAfterConfirmingHistoryIsNotAndEmptyOrFailedShowTheirTexts() {
        TestSupport.loginNewUser()
        var a = open("favorites")
        assertEquals(ctx.getString(R.string.empty_favorites), text(a, R.id.listEmpty))
        // Each song is both favorited and logged as played, so history has rows too.
        listOf(101, 102).forEach { api.addFavorite("song", it); api.logPlay(it) }
        a = open("favorites")
        // Row 1 is the newest favorite, 102, so only 101 remains afterwards.
        row(a, 1).performLongClick()
        assertEquals("Remove from favorites?", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm("Removed!")
        loaded(a)
        // Header plus one song gives 2 rows. The favorites list has one swipe helper.
        assertEquals(2, count(a))
        assertEquals(1, swipeHelpers(a))
        assertEquals(listOf(101), api.listFavorites().body!!.getJSONArray("items").let { j -> List(j.length()) { j.getJSONObject(it).getInt("id") } })

        a = open("history")
        // History shows 3 rows for the 2 played songs.
        assertEquals(3, count(a))
        val shown = ShadowDialog.getLatestDialog()
        row(a, 1).performLongClick()
        // A long press in history opens no dialog: the latest dialog is still the one from before.
        assertSame(shown, ShadowDialog.getLatestDialog())

        AuthStore.get(ctx).clear()
        // Logged out, the favorites request fails and the failure text replaces the list.
        assertEquals(ctx.getString(R.string.list_load_failed), text(open("favorites"), R.id.listEmpty))
    }

    @Test
    fun playlistsCreateDrillInRemoveASongComeBackAndDelete() {
        TestSupport.loginNewUser()
        val a = open("playlists")
        assertEquals(ctx.getString(R.string.empty_playlists), text(a, R.id.listEmpty))
        a.findViewById<View>(R.id.fabCreate).performClick()
        // The name field is the first child of the dialog's custom view.
        dialog().findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.let { (it.getChildAt(0) as EditText).setText("Road") }
        confirm(ctx.getString(R.string.playlist_created))
        loaded(a)
        assertEquals("Road", row(a, 0).findViewById<TextView>(R.id.itemTitle).text.toString())
        val id = api.listPlaylists().body!!.getJSONArray("items").getJSONObject(0).getInt("id")
        listOf(101, 102).forEach { api.playlistAddSong(id, it) }

        // Tapping a playlist drills into it. The title becomes the playlist name, the create
        // button hides, and the two songs plus the header give 3 rows.
        row(a, 0).performClick()
        loaded(a)
        assertEquals("Road", text(a, R.id.listTitle))
        assertEquals(View.GONE, a.findViewById<View>(R.id.fabCreate).visibility)
        assertEquals(3, count(a))
        row(a, 1).performLongClick()
        assertEquals("Remove from playlist?", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm("Removed!")
        loaded(a)
        assertEquals(1, api.getPlaylist(id).body!!.getJSONArray("songs").length())

        // Close goes back to the playlist list instead of finishing, and that level has no swipe
        // helper.
        a.findViewById<View>(R.id.listClose).performClick()
        loaded(a)
        assertFalse(a.isFinishing)
        assertEquals(0, swipeHelpers(a))

        // Close again before the playlist's songs are handled: their late answer does not render.
        val list = a.findViewById<RecyclerView>(R.id.listRecycler)
        val shown = list.adapter
        // This part checks for a race. It first waits up to 15 s for the server to log the request
        // for this playlist, then 300 ms more so the answer can arrive. It then closes before the
        // main looper handles that answer. Tasks run one at a time and every adapter in use is
        // recorded. Each must be the one shown before or the final one, so the late playlist
        // answer is never rendered.
        val before = TestSupport.requests().size
        row(a, 0).performClick()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val end = System.currentTimeMillis() + 15_000
        while (TestSupport.requests().drop(before).none { it.getString("query") == "id=$id" } && System.currentTimeMillis() < end) Thread.sleep(10)
        Thread.sleep(300)
        a.findViewById<View>(R.id.listClose).performClick()
        val seen = mutableListOf(list.adapter)
        while (!looper.isIdle) { looper.runOneTask(); seen += list.adapter }
        loaded(a)
        assertTrue(seen.all { it === shown || it === list.adapter })
        assertEquals(ctx.getString(R.string.nav_playlists), text(a, R.id.listTitle))
        // The subtitle is the item count followed by "songs", so 1 gives "1 songs".
        assertEquals("1 songs", row(a, 0).findViewById<TextView>(R.id.itemSubtitle).text.toString())
        // A long press on a playlist deletes it once confirmed, leaving the empty text and no
        // playlists on the server.
        row(a, 0).performLongClick()
        confirm(ctx.getString(R.string.playlist_deleted))
        loaded(a)
        assertEquals(ctx.getString(R.string.empty_playlists), text(a, R.id.listEmpty))
        assertEquals(0, api.listPlaylists().body!!.getJSONArray("items").length())
    }

    @Test
    fun aRowRecycledOntoACachedCoverKeepsItWhenItsOlderDownloadEnds() {
        // The nanoTime suffix gives each URL a fresh cache entry.
        fun cover(name: String) = "https://zaltedor.com/covers/$name-${System.nanoTime()}.png"
        val cached = cover("cached")
        val older = cover("older")
        // A separate view loads the cover and the test waits until it leaves the placeholder, so
        // that cover is cached afterwards.
        val probe = ImageView(ctx).also { ImageLoader.load(cached, it) }
        val placeholder = probe.drawable
        assertTrue(TestSupport.waitFor { probe.drawable !== placeholder })
        val row = ImageView(ctx)
        // The row asks for the uncached cover first, then for the cached one. The cached cover is
        // read right away, so it is set without waiting.
        ImageLoader.load(older, row)
        ImageLoader.load(cached, row)
        val shown = (row.drawable as BitmapDrawable).bitmap
        // Another view loads the older cover and waits for it, so that download has finished
        // before the check.
        val late = ImageView(ctx).also { ImageLoader.load(older, it) }
        val waiting = late.drawable
        assertTrue(TestSupport.waitFor { late.drawable !== waiting })
        // 300 ms more lets any late callback reach the row. The row must still show the cached
        // bitmap.
        TestSupport.waitFor(300) { false }
        assertSame(shown, (row.drawable as BitmapDrawable).bitmap)
    }
}
