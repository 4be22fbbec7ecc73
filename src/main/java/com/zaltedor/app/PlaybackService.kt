/*
 * Runs the media library service. onCreate builds one ExoPlayer over a layered network data
 * source, wraps it in MetadataMergingPlayer, and builds the library session around that wrapper,
 * with PlaybackLibraryCallback answering controllers. Listeners on the wrapper keep the
 * custom-layout buttons and the session activity in step with repeat, shuffle, track changes and
 * readiness, while the equalizer, an optional fade and the auto-queue hang off the player. The
 * callback reaches back into this class for libraryRoot, resolveExecutor, searchResults and
 * pushCustomLayoutButtons. onDestroy detaches those helpers, releases the player and the session,
 * and stops the executor.
 */
package com.zaltedor.app

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

import androidx.media3.extractor.DefaultExtractorsFactory

import androidx.media3.session.MediaConstants
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Media library service owning the single player and session shared by the
 * app and Android Auto's media browser.
 */
class PlaybackService : MediaLibraryService() {

    /**
     * Null until onCreate builds the session and again after onDestroy. Each reader takes a local
     * copy and handles null.
     */
    private var mediaSession: MediaLibrarySession? = null
    /**
     * Because these are lazy, their constructors, which take this service, run on first read
     * rather than during construction.
     */
    private val settings: AppSettings by lazy { AppSettings.get(this) }
    internal val libraryRoot: MediaLibraryRoot by lazy { MediaLibraryRoot(this) }

    /**
     * An unbounded cached pool for the blocking resolve and search work in the callback. onDestroy
     * calls shutdownNow on it, which interrupts tasks still running.
     */
    internal val resolveExecutor: ExecutorService = Executors.newCachedThreadPool()

    private val libraryCallback = PlaybackLibraryCallback(this)

    /**
     * Search results keyed by the exact query string. They are written from executor and callback
     * threads and read by onGetSearchResult, so the map is concurrent.
     */
    internal val searchResults = ConcurrentHashMap<String, List<MediaItem>>()

    private var equalizerEngine: EqualizerEngine? = null
    private var fade: FadeController? = null
    private var autoQueue: AutoQueueManager? = null

    internal fun pushCustomLayoutButtons() {
        // Has no effect before onCreate creates a session or after onDestroy. An empty command
        // list also leaves the current layout in place.
        val session: MediaSession = mediaSession ?: return
        val commands = AutoCustomLayout.commandsFor(this, session.player)
        if (commands.isNotEmpty()) {
            // Replace the session's custom layout with the current buttons.
            runCatching {
                session.setCustomLayout(commands)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Network reads use a 15 s connect timeout and a 30 s read timeout, allow redirects
        // between http and https, keep POST on a 302, and send a fixed user agent and Referer on
        // every request.
        val httpFactory = DefaultHttpDataSource.Factory()
        httpFactory.setUserAgent("MusicPlayerApp/2.8.6")
        httpFactory.setAllowCrossProtocolRedirects(true)
        httpFactory.setConnectTimeoutMs(15000)
        httpFactory.setReadTimeoutMs(30000)
        httpFactory.setKeepPostFor302Redirects(true)
        val headers = Collections.singletonMap("Referer", "https://musicplayer.example/")
        httpFactory.setDefaultRequestProperties(headers)
        // The HTTP factory is wrapped for cookies, then DefaultDataSource sends file, asset and
        // content URIs to local sources and the rest to it. MusicCache wraps the whole stack only
        // when streamCacheEnabled is true at creation.
        val dataSourceFactory = CookieAwareDataSourceFactory(httpFactory)
        val defaultFactory: DataSource.Factory = DefaultDataSource.Factory(this, dataSourceFactory)
        val upstreamFactory: DataSource.Factory = if (settings.streamCacheEnabled) {
            MusicCache.cachedFactory(this, defaultFactory)
        } else {
            defaultFactory
        }
        val mediaSourceFactory = DefaultMediaSourceFactory(DefaultDataSource.Factory(this), DefaultExtractorsFactory())
        // The per-type media source factories built so far are dropped only when the instance
        // differs, so they are kept when the factory is unchanged.
        mediaSourceFactory.setDataSourceFactory(upstreamFactory)

        val playerBuilder = ExoPlayer.Builder(this)
        playerBuilder.setMediaSourceFactory(mediaSourceFactory)
        // Music playback audio attributes.
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build()
        // Passing true makes the player request and give up audio focus itself.
        playerBuilder.setAudioAttributes(audioAttributes, true)
        // 10 s seek increments.
        playerBuilder.setSeekForwardIncrementMs(10000L)
        playerBuilder.setSeekBackIncrementMs(10000L)
        // Playback pauses when audio output becomes noisy, for example when headphones are
        // unplugged.
        playerBuilder.setHandleAudioBecomingNoisy(true)
        val player = playerBuilder.build()

        // The session and its controllers see the wrapper, not the raw player. Listeners that must
        // follow what controllers see are therefore added to the wrapper.
        val wrapped = MetadataMergingPlayer(player)
        val sessionActivity = buildSessionActivityPi(MainActivity::class.java)
        mediaSession = MediaLibrarySession.Builder(this, wrapped, libraryCallback)
            .setSessionActivity(sessionActivity)
            .build()
        // Keep the previous/next slots reserved in system media controls.
        val sessionExtras = Bundle().apply {
            putBoolean(MediaConstants.EXTRAS_KEY_SLOT_RESERVATION_SEEK_TO_PREV, true)
            putBoolean(MediaConstants.EXTRAS_KEY_SLOT_RESERVATION_SEEK_TO_NEXT, true)
        }
        val session: MediaSession? = mediaSession
        if (session != null) {
            session.setSessionExtras(sessionExtras)
        }

        // Re-derive the Android Auto custom layout when repeat or shuffle changes.
        //
        // The session activity follows what is playing: radio opens
        // RadioPlayerActivity, music opens FullPlayerActivity. The "gn_source"
        // extra decides per track on every transition, RadioState on playback
        // becoming ready.
        wrapped.addListener(object : Player.Listener {
            override fun onRepeatModeChanged(repeatMode: Int) { pushCustomLayoutButtons() }
            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) { pushCustomLayoutButtons() }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                val isRadioTrack = mediaItem?.mediaMetadata?.extras
                    ?.getString(TrackMediaItems.EXTRA_SOURCE) == TrackMediaItems.SOURCE_RADIO
                // A null mediaItem counts as non-radio, so RadioState alone decides.
                val targetClass: Class<*> = if (isRadioTrack || RadioState.isActive()) {
                    RadioPlayerActivity::class.java
                } else {
                    FullPlayerActivity::class.java
                }
                runCatching {
                    val current: MediaSession? = mediaSession
                    if (current != null) {
                        current.setSessionActivity(buildSessionActivityPi(targetClass))
                    }
                }
            }

            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_READY) {
                    // On becoming ready only RadioState is checked, so it can override the choice
                    // made from the track extra at the last transition.
                    val targetClass: Class<*> = if (RadioState.isActive()) {
                        RadioPlayerActivity::class.java
                    } else {
                        FullPlayerActivity::class.java
                    }
                    runCatching {
                        val current: MediaSession? = mediaSession
                        if (current != null) {
                            current.setSessionActivity(buildSessionActivityPi(targetClass))
                        }
                    }
                }
            }
        })
        // Publishes the first buttons now that the session exists. Controllers that connect later
        // get them from onConnect.
        pushCustomLayoutButtons()

        // Audio pipeline: equalizer, fade and auto-queue.
        equalizerEngine = EqualizerEngine(settings).also { liveEqualizer = it }
        // The equalizer follows the raw player's audio session id and rebinds whenever it changes.
        // It is also bound once now to the id the player already has.
        player.addListener(object : Player.Listener {
            override fun onAudioSessionIdChanged(audioSessionId: Int) {
                equalizerEngine?.bind(audioSessionId)
            }
        })
        runCatching {
            equalizerEngine?.let { engine ->
                engine.bind(player.audioSessionId)
            }
        }
        // Fade is decided once, from settings at creation.
        if (settings.fadeEnabled) {
            fade = FadeController(wrapped).also { it.attach() }
        }
        // AutoQueueManager gets a lambda rather than the player, so it reads the session's current
        // wrapped player and gets null once onDestroy clears mediaSession. Radio mode is restored
        // before attach.
        autoQueue = AutoQueueManager(this, { mediaSession?.player }).also {
            it.restoreRadioMode()
            it.attach()
        }
        liveAutoQueue = autoQueue
    }

    override fun onDestroy() {
        // Helpers are detached and released before the player goes, each inside runCatching so one
        // failure does not stop the rest of the teardown.
        runCatching { fade?.detach() }
        runCatching { autoQueue?.detach() }
        runCatching { equalizerEngine?.release() }
        equalizerEngine = null
        liveEqualizer = null
        liveAutoQueue = null
        fade = null
        autoQueue = null
        val session: MediaSession? = mediaSession
        if (session != null) {
            // The player is released first, then the session.
            session.player.release()
            try {
                session.release()
            } catch (ignored: Exception) {
                // Failures while releasing the session are ignored.
            }
            mediaSession = null
        }
        // shutdownNow interrupts running resolve and search tasks, and queued tasks never run.
        resolveExecutor.shutdownNow()
        super.onDestroy()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? = mediaSession

    /**
     * When the app is swiped away in Recents, stops the service unless
     * something is playing.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        val session: MediaSession? = mediaSession
        val player = session?.player
        // Example: paused with tracks queued, playWhenReady is false, so the service stops;
        // playing with a queue, it keeps running.
        if (player == null || !player.playWhenReady || player.mediaItemCount == 0) {
            stopSelf()
        }
        super.onTaskRemoved(rootIntent)
    }

    private fun buildSessionActivityPi(target: Class<*>): PendingIntent {
        val intent = Intent(this, target).apply {
            // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target
            // activity to the front instead of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 0 is shared, but the intents differ by target class, so the radio and
        // full-player intents stay separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the
        // matching one.
        return PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * The Volatile fields let other threads see the handles set in onCreate and cleared in
     * onDestroy, and their private setters keep writes inside the service.
     */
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
