/*
 * Drives MainActivity under Robolectric with a bound PlaybackService. It checks the WebView and
 * JavaScript bridge, the mini player, history logging, deep links, the drawer menu, logout, the
 * sleep timer and the offline view. start builds the service once per test and a new activity on
 * each call. startQueue first stores a queue so the activity must restore it. Server traffic is
 * checked through TestSupport.requests(), filtered by path, query or token header. tearDown
 * resumes any paused looper, then destroys the activity and service and clears the queue and
 * login, so no state carries into the next test.
 */
package com.zaltedor.app

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSession
import com.google.android.material.navigation.NavigationView
import org.json.JSONArray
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Created on the first start call and reused by later calls in the same test, so a second
     * activity binds to the same service.
     */
    private var service: ServiceController<PlaybackService>? = null
    private var screen: ActivityController<MainActivity>? = null
    private val titles = listOf("One", "Two", "Three")
    private val tracks = titles.mapIndexed { i, t ->
        Track("https://musicapp.example/api/audio_stream.php?id=10${i + 1}", t, "Artist", songId = 101 + i)
    }
    /**
     * Set only by the history test, which pauses the player's looper; tearDown must resume it.
     */
    private var frozen: Looper? = null

    @After
    fun tearDown() {
        // Resumed first, so the paused player thread runs again before the activity and service
        // are destroyed.
        frozen?.let { shadowOf(it).unPause() }
        screen?.pause()?.stop()?.destroy()
        service?.destroy()
        PlayerQueue.clear()
        AuthStore.get(TestSupport.context).clear()
    }

    /**
     * Starts MainActivity with PlaybackService bindable, as its controller needs here. Robolectric's
     * AudioTrack takes audio as fast as it comes, so a song here ends in a fraction of its length:
     * the service's player repeats its item until the app moves it.
     */
    private fun start(intent: Intent = Intent()): MainActivity {
        // mediaSession is private, so it is read by reflection from the started service instance.
        if (service == null) service = TestSupport.startPlaybackService().also {
            val session = PlaybackService::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }
            (session.get(it.get()) as MediaSession).player.repeatMode = Player.REPEAT_MODE_ONE
        }
        screen = Robolectric.buildActivity(MainActivity::class.java,
            intent.setClass(TestSupport.context, MainActivity::class.java)).setup()
        return screen!!.get()
    }

    /** Saves the three tracks as PlayerQueue at [index] and starts MainActivity as ItemListActivity does. */
    private fun startQueue(index: Int): MainActivity {
        PlayerQueue.setQueue(tracks, index)
        PlayerQueue.save(TestSupport.context)
        // The in-memory queue is cleared after saving, so the activity can only play it by
        // restoring from storage when it sees the play_queue extra.
        PlayerQueue.clear()
        return start(Intent().putExtra("play_queue", true))
    }

    private fun web(a: MainActivity) = shadowOf(a.findViewById<WebView>(R.id.webView))

    /**
     * Returns null until the activity has connected to the session, so callers poll rather than
     * read it once.
     */
    private fun controller(a: MainActivity) = MainActivity::class.java.getDeclaredField("controller")
        .apply { isAccessible = true }.get(a) as MediaController?

    /** Waits until the controller plays the catalog song [songId]. */
    private fun waitPlaying(a: MainActivity, songId: Int) = assertTrue(TestSupport.waitFor {
        // Media ids take the form song:<id>, so catalog song 101 is song:101. Playing and the
        // matching id must hold together.
        controller(a)?.let { it.isPlaying && it.currentMediaItem?.mediaId == "song:$songId" } == true
    })

    private fun miniTitle(a: MainActivity) = a.findViewById<TextView>(R.id.miniTitle).text.toString()

    @Test
    fun webViewLoadsHomeWithTheBridgeAndTheUpdateCheckRuns() {
        // requests() also holds earlier traffic, so the count is taken before start and the test
        // waits for it to grow.
        val checks = { TestSupport.requests().count { it.getString("path") == "/app/version.json" } }
        val before = checks()
        val web = web(start())
        assertEquals(BuildConfig.HOME_URL, web.lastLoadedUrl)
        assertTrue(web.getJavascriptInterface(MainActivity.JS_BRIDGE) is WebAppInterface)
        assertTrue(TestSupport.waitFor { checks() > before })
    }

    @Test
    fun playAllFromTheBridgePlaysTheAskedTrackInTheMiniPlayer() {
        val a = start()
        // Builds the page's track list as JSON objects with url, title and id. Index 1 picks the
        // second entry, so song 102 titled Two should play and its stream URL should be requested
        // with id=102.
        val json = JSONArray(tracks.map { JSONObject().put("url", it.url).put("title", it.title).put("id", it.songId) })
        (web(a).getJavascriptInterface(MainActivity.JS_BRIDGE) as WebAppInterface).playAll(json.toString(), 1)
        waitPlaying(a, 102)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.miniPlayerCard).visibility)
        assertEquals("Two", miniTitle(a))
        assertTrue(TestSupport.requests().any { it.getString("path") == "/api/audio_stream.php" && it.getString("query") == "id=102" })
    }

    @Test
    fun miniPlayerNextMovesToTheNextTrack() {
        // The queue starts at index 0, so Next should move to index 1 and song 102.
        val a = startQueue(0)
        waitPlaying(a, 101)
        a.findViewById<View>(R.id.miniNext).performClick()
        waitPlaying(a, 102)
        assertTrue(TestSupport.waitFor { miniTitle(a) == "Two" })
        assertEquals(1, PlayerQueue.currentIndex)
    }

    @Test
    fun miniPlayerCardOpensThePlayerAndCloseHidesIt() {
        val a = startQueue(0)
        waitPlaying(a, 101)
        a.findViewById<View>(R.id.miniPlayerCard).performClick()
        assertEquals(FullPlayerActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.findViewById<View>(R.id.miniClose).performClick()
        assertTrue(TestSupport.waitFor { a.findViewById<View>(R.id.miniPlayerCard).visibility == View.GONE })
        // Closing empties both the controller's item list and PlayerQueue; it does more than hide
        // the card.
        assertEquals(0, controller(a)!!.mediaItemCount)
        assertTrue(PlayerQueue.tracks.isEmpty())
    }

    @Test
    fun aPlayedSongIsLoggedToHistoryOnceHalfPlayed() {
        TestSupport.loginNewUser()
        val token = AuthStore.get(TestSupport.context).token
        // Only history requests that carry this user's token count, so other traffic is ignored.
        val logged = {
            TestSupport.requests().filter {
                it.getString("path") == "/api/app/history.php" && it.getJSONObject("headers").optString("X-App-Token") == token
            }
        }
        val a = startQueue(0)
        waitPlaying(a, 101)
        // Holds the player where it is (playing song 101) while the app's clock runs on.
        frozen = ShadowLooper.getAllLoopers().single { it.thread.name == "ExoPlayer:Playback" && it.thread.isAlive }
            .also { shadowOf(it).pause() }
        // Song 101 lasts 8 s: it counts as played after 4 s of playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // 3 s is under the 4 s half mark, so nothing is logged yet.
        assertTrue(logged().isEmpty())
        // Another 2 s brings the total to 5 s, past the half mark, so exactly one log entry, for
        // song 101, is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(TestSupport.waitFor { logged().isNotEmpty() })
        assertEquals(101, JSONObject(logged().single().getString("body")).getInt("song_id"))
    }

    @Test
    fun deepLinkAndPushUrlOpenTheirPaths() {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("https://musicapp.example/song/saawan-aaya-102"))
        assertEquals("https://musicapp.example/song/saawan-aaya-102", web(start(view)).lastLoadedUrl)
        // The first activity is destroyed so that start builds a fresh one for the push intent.
        screen!!.pause().stop().destroy()
        val push = Intent().putExtra(MainActivity.EXTRA_PUSH_URL, "/category/punjabi")
        // A push URL given as a bare path is resolved against the site's base URL.
        assertEquals("https://musicapp.example/category/punjabi", web(start(push)).lastLoadedUrl)
    }

    @Test
    fun eachDrawerItemOpensItsScreen() {
        val name = TestSupport.loginNewUser()
        val a = start()
        val menu = a.findViewById<NavigationView>(R.id.navigationView).menu
        assertEquals(name, a.findViewById<TextView>(R.id.drawerUserName).text.toString())
        // A new account on the stub has its two welcome notifications unread.
        assertTrue(TestSupport.waitFor { menu.findItem(R.id.nav_notifications).title.toString() == "Notifications (2)" })
        // Each drawer item mapped to the activity it should start. The favorites, history and
        // playlists items share ItemListActivity and differ only by EXTRA_SOURCE.
        val screens = mapOf(
            R.id.nav_search to SearchActivity::class, R.id.nav_radio to RadioActivity::class,
            R.id.nav_local_music to LocalMusicActivity::class, R.id.nav_favorites to ItemListActivity::class,
            R.id.nav_history to ItemListActivity::class, R.id.nav_playlists to ItemListActivity::class,
            R.id.nav_notifications to NotificationsActivity::class, R.id.nav_profile to ProfileActivity::class,
            R.id.nav_login to LoginActivity::class, R.id.nav_register to RegisterActivity::class,
            R.id.nav_settings to SettingsActivity::class, R.id.nav_about to AboutActivity::class,
        )
        val sources = mapOf(R.id.nav_favorites to "favorites", R.id.nav_history to "history", R.id.nav_playlists to "playlists")
        for ((id, cls) in screens) {
            // performIdentifierAction fires the item as a tap would. nextStartedActivity consumes
            // the recorded intent, so each check sees only its own item's launch.
            menu.performIdentifierAction(id, 0)
            val started = shadowOf(a).nextStartedActivity
            // The item's resource name is the failure message, so a mismatch names the drawer
            // entry.
            assertEquals(a.resources.getResourceEntryName(id), cls.java.name, started.component!!.className)
            sources[id]?.let { assertEquals(it, started.getStringExtra(ItemListActivity.EXTRA_SOURCE)) }
        }
        menu.performIdentifierAction(R.id.nav_share, 0)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).nextStartedActivity.action)
        menu.performIdentifierAction(R.id.nav_cat_bollywood, 0)
        // Category items load a path under HOME_URL in the WebView instead of starting an
        // activity.
        assertEquals(BuildConfig.HOME_URL + "category/bollywood", web(a).lastLoadedUrl)
        for (id in listOf(R.id.nav_sleep, R.id.nav_logout)) {
            menu.performIdentifierAction(id, 0)
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            ShadowDialog.getLatestDialog().dismiss()
        }
    }

    @Test
    fun logoutClearsTheUserAfterTheServerCall() {
        TestSupport.loginNewUser()
        val token = AuthStore.get(TestSupport.context).token!!
        val a = start()
        a.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_logout, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(TestSupport.waitFor { !AuthStore.get(a).isLoggedIn })
        // The logout request must carry the token held before logout, because the token is cleared
        // afterwards.
        assertTrue(TestSupport.requests().any {
            it.getString("path") == "/api/app/logout.php" && it.getJSONObject("headers").optString("X-App-Token") == token
        })
        val menu = a.findViewById<NavigationView>(R.id.navigationView).menu
        assertTrue(TestSupport.waitFor { menu.findItem(R.id.nav_login).isVisible && !menu.findItem(R.id.nav_logout).isVisible })
        // A guest asking for an account's list gets the login.
        menu.performIdentifierAction(R.id.nav_favorites, 0)
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun sleepTimerOf15MinutesPausesPlayback() {
        val a = startQueue(0)
        waitPlaying(a, 101)
        a.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_sleep, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 of the sleep list is the 15-minute choice this test expects. Picking it
        // closes the dialog.
        dialog.listView.performItemClick(null, 1, 1)
        assertFalse(dialog.isShowing)
        val looper = shadowOf(Looper.getMainLooper())
        // At 14 minutes the timer has not fired; one more minute reaches 15, which pauses playback
        // and shows the toast.
        looper.idleFor(Duration.ofMinutes(14))
        assertTrue(controller(a)!!.playWhenReady)
        looper.idleFor(Duration.ofMinutes(1))
        assertFalse(controller(a)!!.playWhenReady)
        assertEquals(a.getString(R.string.sleep_triggered), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun offlineShowsTheOfflineViewAndRetryRecovers() {
        val cm = shadowOf(TestSupport.context.getSystemService(ConnectivityManager::class.java))
        val network = TestSupport.context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        val a = start()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.offlineView).visibility)
        assertEquals(null, web(a).lastLoadedUrl)
        cm.setActiveNetworkInfo(network)
        a.findViewById<View>(R.id.retryBtn).performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.offlineView).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.webView).visibility)
        assertEquals(BuildConfig.HOME_URL, web(a).lastLoadedUrl)
        // A failed image leaves the page; the page itself failing shows the offline view.
        failLoad(a, "https://musicapp.example/covers/x.png", false)
        assertEquals(View.GONE, a.findViewById<View>(R.id.offlineView).visibility)
        failLoad(a, "https://musicapp.example/latest", true)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.offlineView).visibility)
        a.findViewById<View>(R.id.retryBtn).performClick()
        // Retry reloads the page that failed rather than going back to the home URL.
        assertEquals("https://musicapp.example/latest", web(a).lastLoadedUrl)
    }

    /**
     * Calls the activity's own WebViewClient.onReceivedError with a hand-built GET request and a
     * host-lookup error. mainFrame chooses between a failed page and a failed subresource.
     */
    private fun failLoad(a: MainActivity, url: String, mainFrame: Boolean) {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        val view = a.findViewById<WebView>(R.id.webView)
        view.webViewClient.onReceivedError(view, request, error)
    }
}
