package com.zaltedor.app

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.zaltedor.app.databinding.ActivityMainBinding
import com.zaltedor.app.databinding.DrawerHeaderBinding
import java.net.URI
import java.util.concurrent.Executors

/**
 * Home screen: the site in a WebView with WebAppInterface as its bridge, the drawer, and the mini
 * player over the MediaController of PlaybackService. Everything on views and the controller runs
 * on the main thread; network calls run on [io].
 */
class MainActivity : AppCompatActivity(), WebAppInterface.Listener {

    private lateinit var binding: ActivityMainBinding
    private lateinit var header: DrawerHeaderBinding
    private val handler = Handler(Looper.getMainLooper())
    private val io = Executors.newSingleThreadExecutor()
    private var controllerFuture: ListenableFuture<MediaController>? = null
    private var controller: MediaController? = null
    /** Set when a queue should start before the controller is connected; it starts once it is. */
    private var pendingStart = false
    /** The page shown or last asked for; retry and refresh load it again. */
    private var lastUrl = BuildConfig.HOME_URL
    /** Login state the drawer was last drawn for; a change seen in onResume reloads the page. */
    private var shownLoggedIn: Boolean? = null
    private var coverKey: String? = null
    // Play logging: time really played (counted by the progress tick) of the current item.
    private var countedMediaId: String? = null
    private var playedMs = 0L
    private var playLogged = false
    // Sleep timer: the chosen entry of SLEEP_MINUTES (0 = off), and the end-of-track mode.
    private var sleepChoice = 0
    private var sleepAtEndOfTrack = false
    private val sleepRunnable = MainActivityRunnable(this, 6)

    /** Runs every second while playing: mini player progress and the played time. */
    private val progressTick = object : Runnable {
        override fun run() {
            val c = controller ?: return
            updateProgress(c)
            if (!c.isPlaying) return
            countPlayTime(c)
            handler.postDelayed(this, TICK_MS)
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) = updateMiniPlayer()

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            handler.removeCallbacks(progressTick)
            if (isPlaying) handler.postDelayed(progressTick, TICK_MS)
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            controller?.let { PlayerQueue.setIndex(it.currentMediaItemIndex) }
            // A new item (or the same one repeated) counts its played time from zero.
            countedMediaId = null
            if (sleepAtEndOfTrack && (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO ||
                    reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT)) {
                handler.post(MainActivityRunnable(this@MainActivity, 5))
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // The last item ended: nothing follows it, so the end-of-track timer is done too.
            if (sleepAtEndOfTrack && playbackState == Player.STATE_ENDED) {
                handler.post(MainActivityRunnable(this@MainActivity, 5))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_Zaltedor)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The floating menu button stands in for the action bar on this screen.
        supportActionBar?.hide()
        header = DrawerHeaderBinding.bind(binding.navigationView.getHeaderView(0))
        val callbacks = MainActivityCallbacks(this)
        binding.navigationView.setNavigationItemSelectedListener(callbacks)
        binding.navigationView.setCheckedItem(R.id.nav_home)
        binding.swipeRefresh.setOnRefreshListener(callbacks)
        binding.menuFab.setOnClickListener(MainClickListener(this, 0))
        val mini = binding.miniPlayerCard
        mini.miniPlayPause.setOnClickListener(MainClickListener(this, 1))
        mini.miniPrev.setOnClickListener(MainClickListener(this, 2))
        mini.miniNext.setOnClickListener(MainClickListener(this, 3))
        mini.miniClose.setOnClickListener(MainClickListener(this, 4))
        mini.root.setOnClickListener(MainClickListener(this, 5))
        mini.miniProgress.max = 1000
        binding.retryBtn.setOnClickListener(MainClickListener(this, 6))
        setupWebView()
        connectController()
        loadPage(deepLinkUrl(intent) ?: BuildConfig.HOME_URL)
        takePlayQueue(intent)
        UpdateChecker(this).checkAsync(false)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        deepLinkUrl(intent)?.let { loadPage(it) }
        takePlayQueue(intent)
    }

    override fun onResume() {
        super.onResume()
        val before = shownLoggedIn
        refreshDrawer()
        // Logged in or out on another screen: the page asks the bridge again.
        if (before != null && before != shownLoggedIn) loadPage(lastUrl)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        controller?.removeListener(playerListener)
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controller = null
        controllerFuture = null
        // Queued calls (a logout) still finish; their UI steps check isDestroyed.
        io.shutdown()
        super.onDestroy()
    }

    // WebAppInterface.Listener: called on the bridge or worker thread, so everything hops to main.
    override fun onPlayTracks(tracks: List<Track>, index: Int) = runOnUiThread { playTracks(tracks, index) }
    override fun onAddToQueue(track: Track) = runOnUiThread { addTrackToQueue(this, track) }
    override fun onToast(message: String) = runOnUiThread { showToast(this, message) }
    override fun onMediaPause() = runOnUiThread(MainActivityRunnable(this, 3))
    override fun onMediaResume() = runOnUiThread(MainActivityRunnable(this, 4))
    override fun onMediaStop() = runOnUiThread(MainActivityRunnable(this, 1))
    override fun onMediaNext() = runOnUiThread(MainActivityRunnable(this, 2))
    override fun onMediaPrev() = runOnUiThread(MainActivityRunnable(this, 0))

    private fun setupWebView() {
        val web = binding.webView
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.settings.userAgentString = "${web.settings.userAgentString.orEmpty()} ${BuildConfig.APP_UA_SUFFIX}".trim()
        web.addJavascriptInterface(WebAppInterface(this, this), JS_BRIDGE)
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                if (url != null) lastUrl = url
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only the page itself failing means offline; a missing image or script does not.
                if (request.isForMainFrame) {
                    lastUrl = request.url.toString()
                    showOffline(true)
                }
            }
        }
        web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                binding.progressBar.progress = newProgress
                binding.progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }
    }

    /** Loads [url] in the WebView, or shows the offline view when there is no network. */
    private fun loadPage(url: String) {
        lastUrl = url
        if (!isOnline()) {
            showOffline(true)
            return
        }
        showOffline(false)
        binding.webView.loadUrl(url)
    }

    private fun showOffline(offline: Boolean) {
        binding.offlineView.visibility = if (offline) View.VISIBLE else View.GONE
        binding.webView.visibility = if (offline) View.GONE else View.VISIBLE
        binding.swipeRefresh.isRefreshing = false
    }

    private fun isOnline(): Boolean {
        val cm = getSystemService(ConnectivityManager::class.java) ?: return true
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    /**
     * The page a push URL ("gn_push_url") or VIEW data names, resolved against the site: "/news/5"
     * and "news/5" become HOME_URL's host + "/news/5"; a full http(s) URL stays; anything else
     * (another scheme, a malformed link) gives the home page. Null when the intent names none.
     */
    private fun deepLinkUrl(i: Intent): String? {
        val raw = i.getStringExtra(EXTRA_PUSH_URL)?.takeIf { it.isNotBlank() }
            ?: i.data?.takeIf { i.action == Intent.ACTION_VIEW }?.toString()
            ?: return null
        val url = runCatching { URI(BuildConfig.HOME_URL).resolve(raw.trim()) }.getOrNull()
        return url?.takeIf { it.scheme == "http" || it.scheme == "https" }?.toString() ?: BuildConfig.HOME_URL
    }

    /** "play_queue" (ItemListActivity): plays the saved PlayerQueue from its index, once. */
    private fun takePlayQueue(i: Intent) {
        if (!i.getBooleanExtra(EXTRA_PLAY_QUEUE, false)) return
        // Removed so that a recreated activity does not start the queue again.
        i.removeExtra(EXTRA_PLAY_QUEUE)
        PlayerQueue.restore(this)
        if (PlayerQueue.tracks.isEmpty()) return
        leaveRadioMode()
        startQueue()
    }

    private fun connectController() {
        // Started explicitly, as in RadioPlayerActivity, so playback outlives this controller.
        startService(Intent(this, PlaybackService::class.java))
        val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        val future = MediaController.Builder(this, token).buildAsync()
        controllerFuture = future
        future.addListener({ onControllerReady(this, future) }, MoreExecutors.directExecutor())
    }

    private fun playTracks(tracks: List<Track>, index: Int) {
        if (tracks.isEmpty()) return
        leaveRadioMode()
        PlayerQueue.setQueue(tracks, index)
        PlayerQueue.save(this)
        startQueue()
    }

    /** Puts PlayerQueue on the controller and plays from its index (later, if not connected yet). */
    private fun startQueue() {
        val c = controller ?: run { pendingStart = true; return }
        pendingStart = false
        val tracks = PlayerQueue.tracks
        if (tracks.isEmpty()) return
        c.setMediaItems(tracks.map { TrackMediaItems.build(this, it) }, PlayerQueue.currentIndex, 0L)
        c.prepare()
        c.play()
    }

    /** Songs and radio do not mix: playing songs from here ends radio mode. */
    private fun leaveRadioMode() {
        if (RadioState.stationKey(this) != null) {
            RadioState.clear(this)
            PlaybackService.liveAutoQueue?.stopRadioMode()
        }
    }

    private fun isRadio(item: MediaItem): Boolean =
        item.mediaMetadata.extras?.getString(TrackMediaItems.EXTRA_SOURCE) == TrackMediaItems.SOURCE_RADIO ||
            RadioState.stationKey(this) != null

    /** Play/pause state as the user sees it: asked to play and not finished or stopped. */
    private fun wantsPlay(c: Player): Boolean =
        c.playWhenReady && c.playbackState != Player.STATE_ENDED && c.playbackState != Player.STATE_IDLE

    private fun updateMiniPlayer() {
        val mini = binding.miniPlayerCard
        val c = controller
        val item = c?.currentMediaItem
        if (c == null || item == null) {
            mini.root.visibility = View.GONE
            coverKey = null
            return
        }
        mini.root.visibility = View.VISIBLE
        val meta = c.mediaMetadata
        mini.miniTitle.text = meta.title ?: item.mediaMetadata.title ?: getString(R.string.player_ready)
        mini.miniArtist.text = meta.artist ?: item.mediaMetadata.artist ?: ""
        mini.miniRadioBadge.visibility = if (isRadio(item)) View.VISIBLE else View.GONE
        mini.miniPlayPause.setImageResource(if (wantsPlay(c)) R.drawable.ic_player_pause else R.drawable.ic_player_play)
        // The cover changes with the item: a URL through ImageLoader, else embedded bytes (radio).
        val artUri = (meta.artworkUri ?: item.mediaMetadata.artworkUri)?.toString()
        val artData = meta.artworkData ?: item.mediaMetadata.artworkData
        val key = artUri ?: "${item.mediaId}#${artData?.size ?: 0}"
        if (key != coverKey) {
            coverKey = key
            if (artUri == null && artData != null) {
                mini.miniCover.tag = null
                mini.miniCover.setImageBitmap(BitmapFactory.decodeByteArray(artData, 0, artData.size))
            } else {
                ImageLoader.load(artUri.orEmpty(), mini.miniCover)
            }
        }
        updateProgress(c)
    }

    private fun updateProgress(c: Player) {
        val duration = c.duration
        binding.miniPlayerCard.miniProgress.progress =
            if (duration > 0) (c.currentPosition * 1000 / duration).toInt() else 0
    }

    /**
     * Adds one tick of play time to the current item. A catalog song ("song:<id>") is logged once
     * it has played 30 s, or half its length when that is shorter.
     */
    private fun countPlayTime(c: Player) {
        val item = c.currentMediaItem ?: return
        if (item.mediaId != countedMediaId) {
            countedMediaId = item.mediaId
            playedMs = 0L
            playLogged = false
        }
        playedMs += TICK_MS
        val songId = if (item.mediaId.startsWith(MediaLibraryRoot.Ids.SONG_PREFIX)) {
            item.mediaId.substring(MediaLibraryRoot.Ids.SONG_PREFIX.length).toIntOrNull() ?: 0
        } else {
            0
        }
        val threshold = if (c.duration > 0) minOf(LOG_AFTER_MS, c.duration / 2) else LOG_AFTER_MS
        if (songId > 0 && !playLogged && playedMs >= threshold) {
            playLogged = true
            handler.post(RecyclerScrollRunnable(this, songId, 1))
        }
    }

    private fun refreshDrawer() {
        val auth = AuthStore.get(this)
        val loggedIn = auth.isLoggedIn
        shownLoggedIn = loggedIn
        header.drawerUserName.text = if (loggedIn) {
            auth.displayName?.takeIf { it.isNotBlank() } ?: auth.username.orEmpty()
        } else {
            getString(R.string.nav_guest_hello)
        }
        header.drawerVersion.text = getString(R.string.version_label, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
        val menu = binding.navigationView.menu
        menu.findItem(R.id.nav_profile).isVisible = loggedIn
        menu.findItem(R.id.nav_logout).isVisible = loggedIn
        menu.findItem(R.id.nav_login).isVisible = !loggedIn
        menu.findItem(R.id.nav_register).isVisible = !loggedIn
        // Notifications belong to an account, so a guest has no badge.
        if (!loggedIn) {
            showUnread(0)
            return
        }
        DeviceTelemetry.refreshUnreadBadge(this, AppSettings.get(this).notifPollIntervalMin(), false) { count ->
            if (!isDestroyed) showUnread(count)
        }
    }

    private fun showUnread(count: Int) {
        val title = getString(R.string.nav_notifications)
        binding.navigationView.menu.findItem(R.id.nav_notifications).title =
            if (count > 0) "$title ($count)" else title
    }

    private fun open(screen: Class<*>) = startActivity(Intent(this, screen))

    /** Favorites, history, playlists and notifications need an account: a guest gets the login. */
    private fun openForUser(intent: Intent) =
        startActivity(if (AuthStore.get(this).isLoggedIn) intent else Intent(this, LoginActivity::class.java))

    private fun openList(source: String) =
        openForUser(Intent(this, ItemListActivity::class.java).putExtra(ItemListActivity.EXTRA_SOURCE, source))

    private fun shareApp() {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_subject))
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text))
        startActivity(Intent.createChooser(send, getString(R.string.nav_share)))
    }

    private fun showSleepTimerDialog() {
        val labels = SLEEP_LABELS.map { getString(it) }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle(R.string.nav_sleep_timer)
            .setSingleChoiceItems(labels, sleepChoice) { dialog, which ->
                onSleepTimerChosen(this, SLEEP_MINUTES, labels, dialog, which)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun confirmLogout() {
        AlertDialog.Builder(this)
            .setTitle(R.string.nav_logout)
            .setMessage(R.string.profile_logout_confirm)
            .setPositiveButton(R.string.nav_logout) { dialog, which -> onLogoutConfirmed(this, dialog, which) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    companion object {
        const val EXTRA_PUSH_URL = "gn_push_url"
        const val EXTRA_PLAY_QUEUE = "play_queue"
        /** Name of the bridge object in the page's JavaScript (window.Android). */
        const val JS_BRIDGE = "Android"
        private const val TICK_MS = 1000L
        private const val LOG_AFTER_MS = 30_000L

        /** Sleep timer entries: minutes, 0 = off, -1 = end of the current track. */
        private val SLEEP_MINUTES = intArrayOf(0, 15, 30, 45, 60, -1)
        private val SLEEP_LABELS = intArrayOf(
            R.string.sleep_off, R.string.sleep_15, R.string.sleep_30, R.string.sleep_45,
            R.string.sleep_60, R.string.sleep_end_track,
        )

        /** Drawer items that show a page of the site, by path under HOME_URL. */
        private val WEB_PATHS = mapOf(
            R.id.nav_home to "",
            R.id.nav_trending to "trending",
            R.id.nav_latest to "latest",
            R.id.nav_artists to "artists",
            R.id.nav_cat_bollywood to "category/bollywood",
            R.id.nav_cat_punjabi to "category/punjabi",
            R.id.nav_cat_english to "category/english",
            R.id.nav_cat_indian_pop to "category/indian-pop",
            R.id.nav_cat_devotional to "category/devotional",
        )

        @JvmStatic
        fun openDrawer(activity: MainActivity, view: View) {
            activity.binding.drawerLayout.openDrawer(GravityCompat.START)
        }

        @JvmStatic
        fun onMiniPlayPauseClick(activity: MainActivity, view: View) {
            val c = activity.controller ?: return
            if (activity.wantsPlay(c)) requestPause(activity) else requestResume(activity)
        }

        @JvmStatic
        fun onMiniPrevClick(activity: MainActivity, view: View) = requestPrevious(activity)

        @JvmStatic
        fun onMiniNextClick(activity: MainActivity, view: View) = requestNext(activity)

        @JvmStatic
        fun onMiniCloseClick(activity: MainActivity, view: View) = stopPlayback(activity)

        @JvmStatic
        fun onMiniCardClick(activity: MainActivity, view: View) {
            val radio = activity.controller?.currentMediaItem?.let { activity.isRadio(it) } ?: false
            activity.open(if (radio) RadioPlayerActivity::class.java else FullPlayerActivity::class.java)
        }

        @JvmStatic
        fun onRetryClick(activity: MainActivity, view: View) {
            if (!activity.isOnline()) showToast(activity, activity.getString(R.string.still_offline))
            activity.loadPage(activity.lastUrl)
        }

        @JvmStatic
        fun requestPrevious(activity: MainActivity) {
            activity.controller?.seekToPrevious()
        }

        @JvmStatic
        fun requestNext(activity: MainActivity) {
            activity.controller?.seekToNext()
        }

        @JvmStatic
        fun requestPause(activity: MainActivity) {
            activity.controller?.pause()
        }

        @JvmStatic
        fun requestResume(activity: MainActivity) {
            val c = activity.controller ?: return
            when (c.playbackState) {
                Player.STATE_IDLE -> c.prepare()
                Player.STATE_ENDED -> c.seekToDefaultPosition()
            }
            c.play()
        }

        /** Stops playback, empties the queue (player and PlayerQueue) and hides the mini player. */
        @JvmStatic
        fun stopPlayback(activity: MainActivity) {
            activity.controller?.run {
                stop()
                clearMediaItems()
            }
            PlayerQueue.clear()
            PlayerQueue.save(activity)
            activity.leaveRadioMode()
            activity.updateMiniPlayer()
        }

        /** The timed sleep timer is due. */
        @JvmStatic
        fun triggerSleepTimer(activity: MainActivity) = pauseForSleepTimer(activity)

        /** Ends any sleep timer, pauses and says so. */
        @JvmStatic
        fun pauseForSleepTimer(activity: MainActivity) {
            activity.handler.removeCallbacks(activity.sleepRunnable)
            activity.sleepAtEndOfTrack = false
            activity.sleepChoice = 0
            requestPause(activity)
            showToast(activity, activity.getString(R.string.sleep_triggered))
        }

        /** Runs on the io thread: server logout first (it needs the token), then local sign-out. */
        @JvmStatic
        fun logoutFromServer(activity: MainActivity) {
            runCatching { AppApi(activity).logout() }
            AuthStore.get(activity).clear()
            DeviceTelemetry.clearUnread(activity)
            activity.runOnUiThread {
                if (!activity.isDestroyed) {
                    activity.refreshDrawer()
                    activity.loadPage(activity.lastUrl)
                }
            }
        }

        /** Logs a catalog song to the user's history; [songId] is the song id. */
        @JvmStatic
        fun logPlayCount(activity: MainActivity, songId: Int) {
            if (songId <= 0 || !AuthStore.get(activity).isLoggedIn) return
            val duration = activity.controller?.duration ?: 0L
            val seconds = if (duration > 0) (duration / 1000).toInt() else 0
            activity.io.execute { AppApi(activity).logPlay(songId, seconds) }
        }

        @JvmStatic
        fun showToast(activity: MainActivity, message: String) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }

        /**
         * Appends [track] to the playing queue, on the player and in PlayerQueue alike so both keep
         * the same order; with nothing queued it plays the track.
         */
        @JvmStatic
        fun addTrackToQueue(activity: MainActivity, track: Track) {
            val c = activity.controller
            if (c == null || c.mediaItemCount == 0) {
                activity.playTracks(listOf(track), 0)
                return
            }
            PlayerQueue.addToQueue(track)
            PlayerQueue.save(activity)
            c.addMediaItem(TrackMediaItems.build(activity, track))
            showToast(activity, activity.getString(R.string.player_added_queue))
        }

        @JvmStatic
        fun onControllerReady(activity: MainActivity, future: ListenableFuture<MediaController>) {
            // A failed or cancelled build (released in onDestroy) leaves the mini player hidden.
            val c = runCatching { future.get() }.getOrNull() ?: return
            if (activity.isDestroyed) {
                c.release()
                return
            }
            activity.controller = c
            c.addListener(activity.playerListener)
            if (activity.pendingStart) activity.startQueue()
            if (c.isPlaying) activity.handler.postDelayed(activity.progressTick, TICK_MS)
            activity.updateMiniPlayer()
        }

        @JvmStatic
        fun onLogoutConfirmed(activity: MainActivity, dialog: DialogInterface, which: Int) {
            activity.io.execute(MainActivityRunnable(activity, 7))
        }

        @JvmStatic
        fun onSleepTimerChosen(
            activity: MainActivity,
            minutes: IntArray,
            labels: Array<String>,
            dialog: DialogInterface,
            which: Int,
        ) {
            dialog.dismiss()
            val m = minutes[which]
            activity.handler.removeCallbacks(activity.sleepRunnable)
            activity.sleepChoice = which
            activity.sleepAtEndOfTrack = m < 0
            if (m > 0) activity.handler.postDelayed(activity.sleepRunnable, m * 60_000L)
            showToast(
                activity,
                if (m == 0) activity.getString(R.string.sleep_cancelled)
                else activity.getString(R.string.sleep_set) + ": " + labels[which],
            )
        }

        /** The drawer's item: returns true for the site's pages, which stay selected. */
        @JvmStatic
        fun onDrawerItemSelected(activity: MainActivity, item: MenuItem): Boolean {
            activity.binding.drawerLayout.closeDrawer(GravityCompat.START)
            when (val id = item.itemId) {
                R.id.nav_search -> activity.open(SearchActivity::class.java)
                R.id.nav_radio -> activity.open(RadioActivity::class.java)
                R.id.nav_local_music -> activity.open(LocalMusicActivity::class.java)
                R.id.nav_favorites -> activity.openList("favorites")
                R.id.nav_history -> activity.openList("history")
                R.id.nav_playlists -> activity.openList("playlists")
                R.id.nav_notifications -> activity.openForUser(Intent(activity, NotificationsActivity::class.java))
                R.id.nav_profile -> activity.open(ProfileActivity::class.java)
                R.id.nav_login -> activity.open(LoginActivity::class.java)
                R.id.nav_register -> activity.open(RegisterActivity::class.java)
                R.id.nav_settings -> activity.open(SettingsActivity::class.java)
                R.id.nav_about -> activity.open(AboutActivity::class.java)
                R.id.nav_share -> activity.shareApp()
                R.id.nav_sleep -> activity.showSleepTimerDialog()
                R.id.nav_logout -> activity.confirmLogout()
                else -> {
                    val path = WEB_PATHS[id] ?: return false
                    activity.loadPage(BuildConfig.HOME_URL + path)
                    return true
                }
            }
            return false
        }

        /** Pull to refresh: the current page again. */
        @JvmStatic
        fun onSwipeRefresh(activity: MainActivity) {
            activity.loadPage(activity.lastUrl)
        }
    }
}
