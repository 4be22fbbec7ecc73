package com.zaltedor.app

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle

import g1.a1_2

import i3.a2_2
import i3.b2_2
import i3.d3_2
import i3.f3_2
import i3.i3_2
import i3.n2_2
import i3.u1_2
import i3.x2_2

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import l6.s1_2

import m1.r_2

/**
 * Media library service owning the single player and session shared by the
 * app and Android Auto's media browser.
 */
class PlaybackService : b2_2() {

    /**
     * Null until onCreate builds the session and again after onDestroy, so every reader checks for
     * null first.
     */
    private var mediaSession: a2_2? = null
    private val settings: AppSettings by lazy { AppSettings.get(this) }
    internal val libraryRoot: MediaLibraryRoot by lazy { MediaLibraryRoot(this) }

    /**
     * An unbounded cached pool shared by item resolution and search. It is shut down in onDestroy,
     * so tasks submitted after that are rejected.
     */
    internal val resolveExecutor: ExecutorService = Executors.newCachedThreadPool()

    private val libraryCallback = PlaybackLibraryCallback(this)

    /**
     * Keyed by the raw query string. Nothing here removes entries, so a repeated query overwrites
     * its entry and each distinct query stays for the service's lifetime.
     */
    internal val searchResults = ConcurrentHashMap<String, List<g1.m0_2>>()

    private var equalizerEngine: EqualizerEngine? = null
    private var fade: FadeController? = null
    private var autoQueue: AutoQueueManager? = null

    /**
     * Does nothing before the session exists. An empty command list leaves the previous layout in
     * place. Failures inside the update are swallowed.
     */
    internal fun pushCustomLayoutButtons() {
        val session: f3_2 = mediaSession ?: return
        val commands = AutoCustomLayout.commandsFor(session.c())
        if (commands.isNotEmpty()) {
            // Replace the session's custom layout with the current buttons.
            runCatching {
                val layout = l6.u0_2.j(commands)
                h7.a_2.i(layout, "layout must not be null")
                val impl: n2_2 = session.a
                // The same copy is stored in both fields and passed to i3_2, so all three see one
                // layout.
                val layoutCopy = l6.u0_2.j(layout)
                impl.A = layoutCopy
                impl.s.d = layoutCopy
                impl.c(i3_2(layoutCopy))
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        val httpFactory = r_2()
        httpFactory.b = "MusicPlayerApp/2.8.6"
        httpFactory.e = true
        httpFactory.c = 15000
        httpFactory.d = 30000
        httpFactory.f = true
        // Under the lock, the request properties are cleared and replaced wholesale, so Referer is
        // the only default header.
        val headers = Collections.singletonMap("Referer", "https://musicplayer.example/")
        val requestProperties: m1.e0_2 = httpFactory.a
        synchronized(requestProperties) {
            requestProperties.b = null
            requestProperties.a.clear()
            requestProperties.a.putAll(headers)
        }
        val dataSourceFactory = CookieAwareDataSourceFactory(httpFactory)
        val defaultFactory: m1.g_2 = m1.p_2(this, dataSourceFactory)
        // The cache setting is read once here, so changing it only takes effect on the next
        // service start.
        val upstreamFactory: m1.g_2 = if (settings.getStreamCacheEnabled()) {
            MusicCache.cachedFactory(this, defaultFactory)
        } else {
            defaultFactory
        }
        val mediaSourceFactory = w1.o_2(m1.p_2(this), c2.o_2())
        mediaSourceFactory.b = upstreamFactory
        val delegateFactory: w1.m_2 = mediaSourceFactory.a
        // Reassigning only when the instance differs avoids clearing b and c when the factory is
        // unchanged.
        if (upstreamFactory !== delegateFactory.d) {
            delegateFactory.d = upstreamFactory
            delegateFactory.b.clear()
            delegateFactory.c.clear()
        }

        val playerBuilder = p1.r_2(this)
        h7.a_2.m(!playerBuilder.x)
        playerBuilder.d = p1.q_2(0, mediaSourceFactory)
        // Music playback audio attributes.
        val audioAttributes = g1.f_2(2, 0, 1, 1, 0)
        h7.a_2.m(!playerBuilder.x)
        playerBuilder.k = audioAttributes
        playerBuilder.l = true
        // 10 s seek increments.
        h7.a_2.m(!playerBuilder.x)
        playerBuilder.r = 10000L
        h7.a_2.m(!playerBuilder.x)
        playerBuilder.q = 10000L
        h7.a_2.m(!playerBuilder.x)
        playerBuilder.m = true
        h7.a_2.m(!playerBuilder.x)
        playerBuilder.x = true
        val player = p1.m0_2(playerBuilder)

        // The session and the fade controller get the wrapper, while the equalizer binding below
        // reads the raw player.
        val wrapped = MetadataMergingPlayer(player)
        val callback = libraryCallback
        h7.a_2.d(wrapped.canAdvertiseSession())
        // The initial target is MainActivity; the listener below switches it once items play.
        val sessionActivity = buildSessionActivityPi(MainActivity::class.java)
        if (j1.e0_2.a >= 31) {
            h7.a_2.d(x2_2.a(sessionActivity))
        }
        mediaSession = a2_2(
            this,
            "",
            wrapped,
            sessionActivity,
            s1_2.m,
            callback,
            Bundle.EMPTY,
            Bundle.EMPTY,
            i3.a_2(m1.k_2(this)),
            true,
            true,
            1,
        )
        // Keep the previous/next slots reserved in system media controls.
        val sessionExtras = Bundle().apply {
            putBoolean("android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true)
            putBoolean("android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true)
        }
        val session: f3_2? = mediaSession
        if (session != null) {
            val impl: n2_2 = session.a
            impl.B = sessionExtras
            impl.c(u1_2(sessionExtras))
        }

        // Re-derive the Android Auto custom layout when repeat or shuffle changes.
        //
        // The session activity follows what is playing: radio opens
        // RadioPlayerActivity, music opens FullPlayerActivity. The "gn_source"
        // extra decides per track on every transition, RadioState on playback
        // becoming ready.
        wrapped.addListener(object : a1_2 {
            override fun onRepeatModeChanged(repeatMode: Int) { pushCustomLayoutButtons() }
            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) { pushCustomLayoutButtons() }

            // A radio-tagged item or an active RadioState picks RadioPlayerActivity. An item with
            // no extras falls back to the RadioState check alone.
            override fun onMediaItemTransition(mediaItem: g1.m0_2?, reason: Int) {
                val isRadioTrack = mediaItem?.d?.I?.getString("gn_source") == "radio"
                val targetClass: Class<*> = if (isRadioTrack || RadioState.isActive()) {
                    RadioPlayerActivity::class.java
                } else {
                    FullPlayerActivity::class.java
                }
                // Errors are swallowed so a failed PendingIntent update never escapes the player
                // callback.
                runCatching {
                    val current: f3_2? = mediaSession
                    if (current != null) {
                        val activity = buildSessionActivityPi(targetClass)
                        if (j1.e0_2.a >= 31) {
                            h7.a_2.d(x2_2.a(activity))
                        }
                        current.a.x(activity)
                    }
                }
            }

            override fun onPlaybackStateChanged(state: Int) {
                // STATE_READY
                if (state == 3) {
                    val targetClass: Class<*> = if (RadioState.isActive()) {
                        RadioPlayerActivity::class.java
                    } else {
                        FullPlayerActivity::class.java
                    }
                    runCatching {
                        val current: f3_2? = mediaSession
                        if (current != null) {
                            val activity = buildSessionActivityPi(targetClass)
                            if (j1.e0_2.a >= 31) {
                                h7.a_2.d(x2_2.a(activity))
                            }
                            current.a.x(activity)
                        }
                    }
                }
            }
        })
        // Pushes the initial layout now that the session exists; before this point the call would
        // return early.
        pushCustomLayoutButtons()

        // Audio pipeline: equalizer, fade and auto-queue.
        equalizerEngine = EqualizerEngine(settings).also { liveEqualizer = it }
        // Rebinds the equalizer whenever the player reports a new audio session id.
        player.l.a(object : a1_2 {
            override fun onAudioSessionIdChanged(audioSessionId: Int) {
                equalizerEngine?.bind(audioSessionId)
            }
        })
        // Binds to an id assigned before the listener existed. Failures are ignored because the
        // listener still rebinds later.
        runCatching {
            equalizerEngine?.let { engine ->
                player.D()
                engine.bind(player.X)
            }
        }
        // The fade setting is read once, so toggling it needs a service restart.
        if (settings.getFadeEnabled()) {
            fade = FadeController(wrapped).also { it.attach() }
        }
        // The session is looked up through a lambda, so the manager sees null once onDestroy
        // clears mediaSession.
        autoQueue = AutoQueueManager(this, { mediaSession?.c() }).also {
            it.restoreRadioMode()
            it.attach()
        }
        // Published only after restoreRadioMode and attach have run.
        liveAutoQueue = autoQueue
    }

    /**
     * Helpers are detached before the session is released. Each step is isolated so that one
     * failure does not skip the rest.
     */
    override fun onDestroy() {
        runCatching { fade?.detach() }
        runCatching { autoQueue?.detach() }
        runCatching { equalizerEngine?.release() }
        equalizerEngine = null
        liveEqualizer = null
        liveAutoQueue = null
        fade = null
        autoQueue = null
        val session: f3_2? = mediaSession
        if (session != null) {
            // The player is released first, then the session is removed from f3_2.c while holding
            // f3_2.b.
            session.c().release()
            try {
                synchronized(f3_2.b) {
                    f3_2.c.remove(session.a.i)
                }
                session.a.u()
            } catch (ignored: Exception) {
                // Failures while releasing the session are ignored.
            }
            mediaSession = null
        }
        // shutdownNow drops queued tasks without running them, so their result futures are never
        // completed.
        resolveExecutor.shutdownNow()
        super.onDestroy()
    }

    /**
     * Every controller gets the same session, or null outside onCreate..onDestroy.
     */
    override fun onGetSession(controllerInfo: d3_2): a2_2? = mediaSession

    /**
     * When the app is swiped away in Recents, stops the service unless
     * something is playing.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        val session: f3_2? = mediaSession
        val player = session?.c()
        // The service keeps running only if playWhenReady is set and the queue is non-empty, so a
        // paused queue still stops.
        if (player == null || !player.playWhenReady || player.mediaItemCount == 0) {
            stopSelf()
        }
        super.onTaskRemoved(rootIntent)
    }

    /**
     * The request code is always 0. Different target classes still yield distinct PendingIntents
     * because the component differs, while repeated calls for one class update the same one.
     */
    private fun buildSessionActivityPi(target: Class<*>): PendingIntent {
        val intent = Intent(this, target).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        return PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    companion object {
        /**
         * Live handles to the running service's equalizer and auto-queue;
         * null while the service is not running.
         */
        @Volatile var liveEqualizer: EqualizerEngine? = null
            private set
        @Volatile var liveAutoQueue: AutoQueueManager? = null
            private set
    }
}
