/*
 * Connects a MediaBrowser to a freshly started PlaybackService before each test and checks the
 * library it serves. That covers the root folders, radio languages and stations, the user's
 * favorites, recents and playlists, paged search, and how play requests resolve into songs. hits
 * counts only requests made after the test began, so tests can assert that a folder was served
 * from cache or that one search request fed several pages. await polls a future until it is done.
 * After each test the browser is released, the service destroyed, and the shared cache, radio
 * state, login and auto-queue setting reset.
 */
package com.zaltedor.app

import android.content.ComponentName
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaItem.RequestMetadata
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaLibraryService.LibraryParams
import androidx.media3.session.SessionToken
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.ListenableFuture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** PlaybackService as Android Auto sees it: the browse tree, search, voice play and item resolution. */
@RunWith(RobolectricTestRunner::class)
class PlaybackBrowseTest {
    private val ctx get() = TestSupport.context
    private lateinit var service: ServiceController<PlaybackService>
    private lateinit var browser: MediaBrowser
    private val searchCounts = mutableMapOf<String, Int>()
    private var logged = 0

    @Before
    fun connect() {
        // The request count at the start lets hits and later filters skip traffic from earlier
        // tests.
        logged = TestSupport.requests().size
        service = TestSupport.startPlaybackService()
        val token = SessionToken(ctx, ComponentName(ctx, PlaybackService::class.java))
        browser = await(MediaBrowser.Builder(ctx, token).setListener(object : MediaBrowser.Listener {
            // Records the item count each search reports, which the search test waits on.
            override fun onSearchResultChanged(b: MediaBrowser, query: String, itemCount: Int, params: LibraryParams?) {
                searchCounts[query] = itemCount
            }
        }).buildAsync())
    }

    @After
    fun stop() {
        browser.release()
        service.destroy()
        MusicCache.release()
        RadioState.clear(ctx)
        AuthStore.get(ctx).clear()
        AppSettings.get(ctx).autoQueueEnabled = true
    }

    private fun <T> await(f: ListenableFuture<T>): T {
        // check throws if the wait times out, so the test fails instead of blocking on get.
        check(TestSupport.waitFor { f.isDone })
        return f.get()
    }

    /**
     * Asks for page 0 with up to 100 items, enough for every folder these tests read.
     */
    private fun children(id: String): ImmutableList<MediaItem> = await(browser.getChildren(id, 0, 100, null)).value!!

    private fun ids(items: List<MediaItem>) = items.map { it.mediaId }

    private fun hits(path: String) = TestSupport.requests().drop(logged).count { it.getString("path").endsWith(path) }

    @Test
    fun browseTreeComesFromTheCatalogAndTheUsersListsAndIsCached() {
        TestSupport.loginNewUser("auto")
        val api = AppApi(ctx)
        // Each list is seeded with one distinct song so its folder can be checked by id: favorite
        // 105, played 108 and playlist song 113.
        api.addFavorite("song", 105)
        api.logPlay(108)
        val pid = api.createPlaylist("Drive").body!!.getJSONObject("playlist").getInt("id")
        api.playlistAddSong(pid, 113)

        assertEquals("root", await(browser.getLibraryRoot(null)).value!!.mediaId)
        assertEquals(listOf("root/recents", "root/favorites", "root/playlists", "root/radio", "root/trending"),
            ids(children("root")))
        assertEquals(listOf("Hindi 36 stations", "Punjabi 5 stations", "Indie 2 stations"),
            children("root/radio").map { "${it.mediaMetadata.title} ${it.mediaMetadata.subtitle}" })
        assertEquals(listOf("punjabi", "punjabi_romance", "punjabi_sad", "punjabi_bhangra", "gurbani").map { "radio/station/$it" },
            ids(children("radio/lang/Punjabi")))

        val favorites = children("root/favorites")
        assertEquals(listOf("song:105"), ids(favorites))
        assertEquals("Tere Bina", favorites[0].mediaMetadata.title)
        assertEquals(listOf("song:108"), ids(children("root/recents")))
        val playlists = children("root/playlists")
        // Playlists appear as playlist/<id>, with their song count as the subtitle.
        assertEquals(listOf("playlist/$pid 1 song"), playlists.map { "${it.mediaId} ${it.mediaMetadata.subtitle}" })
        assertEquals(listOf("song:113"), ids(children("playlist/$pid")))

        // Within 60 s the same folder is served again without asking the server.
        val before = hits("/favorites.php")
        assertEquals(listOf("song:105"), ids(children("root/favorites")))
        // No new favorites.php request was made for the repeated folder.
        assertEquals(before, hits("/favorites.php"))
    }

    @Test
    fun searchIsPagedFromOneRequest() {
        await(browser.search("monsoon", null))
        // The search callback must report three results before any page is read.
        check(TestSupport.waitFor { searchCounts["monsoon"] == 3 })
        // Page 0 of size 2 holds the first two hits and page 1 the third, all from a single
        // search_suggest request.
        assertEquals(listOf("song:101", "song:102"), ids(await(browser.getSearchResult("monsoon", 0, 2, null)).value!!))
        assertEquals(listOf("song:103"), ids(await(browser.getSearchResult("monsoon", 1, 2, null)).value!!))
        assertEquals(1, hits("/search_suggest.php"))
    }

    @Test
    fun playRequestsResolveIntoSongs() {
        // Auto-queue is off, so the queue holds only what each request resolves to.
        AppSettings.get(ctx).autoQueueEnabled = false
        // Reads which activity the session would open, so radio and normal playback can be told
        // apart.
        fun activity() = shadowOf(service.get().sessions.single().sessionActivity).savedIntent.component!!.shortClassName

        // A station id switches to radio mode, queues the station's songs and opens the radio player.
        browser.setMediaItem(MediaItem.Builder().setMediaId("radio/station/punjabi").build())
        // The punjabi station resolves to four songs, each tagged with radio as its source.
        check(TestSupport.waitFor { browser.mediaItemCount == 4 })
        assertEquals("punjabi", RadioState.stationKey(ctx))
        assertEquals(listOf("song:107", "song:108", "song:109", "song:112"), (0 until 4).map { browser.getMediaItemAt(it).mediaId })
        assertEquals("radio", browser.getMediaItemAt(0).mediaMetadata.extras!!.getString("gn_source"))
        assertEquals(".RadioPlayerActivity", activity())

        // A voice request carries only the spoken text: it ends radio mode and is searched without the filler words.
        browser.setMediaItem(MediaItem.Builder()
            .setRequestMetadata(RequestMetadata.Builder().setSearchQuery("play Monsoon Letters on tunevale").build()).build())
        check(TestSupport.waitFor { browser.mediaItemCount == 3 })
        assertEquals("song:101", browser.getMediaItemAt(0).mediaId)
        // The leading play and the trailing on-app-name words are dropped and the rest is
        // lowercased before searching.
        assertEquals("monsoon letters", TestSupport.requests().last { it.getString("path").endsWith("/search_suggest.php") }
            .getJSONObject("params").getString("q"))
        assertNull(RadioState.stationKey(ctx))
        assertEquals(".FullPlayerActivity", activity())

        // A bare song id takes its title from song_cover.php, or from a list browsed within 60 s.
        browser.setMediaItem(MediaItem.Builder().setMediaId("song:104").build())
        check(TestSupport.waitFor { browser.currentMediaItem?.mediaMetadata?.title == "Dil Ki Raahein" })
        val trending = children("root/trending").first { it.mediaId != "song:104" }
        browser.setMediaItem(MediaItem.Builder().setMediaId(trending.mediaId).build())
        check(TestSupport.waitFor { browser.currentMediaItem?.mediaMetadata?.title == trending.mediaMetadata.title })
        // Only song 104 triggered a song_cover.php lookup; the trending song took its title from
        // the list browsed just before.
        assertEquals(listOf("104"), TestSupport.requests().drop(logged)
            .filter { it.getString("path").endsWith("/song_cover.php") }.map { it.getJSONObject("params").getString("id") })

        // Item lookup: a station by id; an unknown id is a bad value.
        assertEquals("Punjabi Tadka", await(browser.getItem("radio/station/punjabi")).value!!.mediaMetadata.title)
        // An unrecognized id yields RESULT_ERROR_BAD_VALUE rather than an empty item.
        assertEquals(LibraryResult.RESULT_ERROR_BAD_VALUE, await(browser.getItem("nothing/here")).resultCode)
    }
}
