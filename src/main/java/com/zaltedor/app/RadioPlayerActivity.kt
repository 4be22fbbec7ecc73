/*
 * Shows the radio station being played and lets the user control playback and switch or stop
 * stations. The screen binds to the playback service through a media controller while visible: it
 * connects in onStart, releases in onStop, and the listener keeps the play icon, now-playing text
 * and shared queue index in step with the player. Station changes update the shared station state
 * first. The header and artwork redraw from that state, then a worker thread fetches the station's
 * songs and posts them back to the main thread to replace the queue. Holding the skip buttons
 * repeats a 5-second seek until the finger lifts.
 */
package com.zaltedor.app

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken

import com.google.android.material.button.MaterialButton
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors

import org.json.JSONArray

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.jvm.internal.Ref

/** Full-feature radio player. */
class RadioPlayerActivity : AppCompatActivity() {

    private lateinit var rootView: View
    private lateinit var hueBackground: View
    private lateinit var headerTitle: TextView
    private lateinit var stationName: TextView
    private lateinit var stationLanguage: TextView
    private lateinit var nowPlaying: TextView
    private lateinit var stationArt: ImageView
    private lateinit var btnClose: ImageButton
    private lateinit var btnBrowse: ImageButton
    private lateinit var btnPlay: ImageButton
    private lateinit var btnPrev: ImageButton
    private lateinit var btnNext: ImageButton
    private lateinit var btnStationPrev: MaterialButton
    private lateinit var btnStationNext: MaterialButton
    private lateinit var btnStationStop: MaterialButton
    private lateinit var qualityBadge: TextView

    /**
     * Internal so the companion's long-press and touch helpers can post and cancel the seek
     * runnable on the main thread.
     */
    internal val main = Handler(Looper.getMainLooper())
    /**
     * A single thread runs station fetches one at a time in submission order; it is shut down with
     * the activity in onDestroy.
     */
    private val worker: ExecutorService = Executors.newSingleThreadExecutor()
    private val api by lazy { AppApi(this) }
    private val settings by lazy { AppSettings.get(this) }
    internal var controller: MediaController? = null
    private var controllerFuture: ListenableFuture<MediaController>? = null
    /**
     * Key of the station whose header, colours and art were last drawn, so renderStationChrome can
     * skip redrawing when the station has not changed.
     */
    private var lastBoundStationKey: String? = null
    /**
     * Request to start playback once the controller connects; it is consumed by the first
     * connection that finds queued tracks.
     */
    private var pendingInitialPlay = false

    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) = refreshPlayIcon()
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Stores the player's current index in the shared queue so it stays in step with skips
            // made here, in notifications or by auto-advance.
            controller?.let { PlayerQueue.setIndex(it.currentMediaItemIndex) }
            refreshNowPlaying()
        }

        override fun onMediaMetadataChanged(metadata: MediaMetadata) = refreshNowPlaying()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_Zaltedor)
        setContentView(R.layout.activity_radio_player)
        rootView = findViewById(R.id.rpRoot)
        hueBackground = findViewById(R.id.rpHueBackground)
        headerTitle = findViewById(R.id.rpHeaderTitle)
        stationName = findViewById(R.id.rpStationName)
        stationLanguage = findViewById(R.id.rpStationLanguage)
        nowPlaying = findViewById(R.id.rpNowPlaying)
        stationArt = findViewById(R.id.rpStationArt)
        btnClose = findViewById(R.id.rpClose)
        btnBrowse = findViewById(R.id.rpBrowseStations)
        btnPlay = findViewById(R.id.rpPlay)
        btnPrev = findViewById(R.id.rpPrev)
        btnNext = findViewById(R.id.rpNext)
        btnStationPrev = findViewById(R.id.rpStationPrev)
        btnStationNext = findViewById(R.id.rpStationNext)
        btnStationStop = findViewById(R.id.rpStationStop)
        qualityBadge = findViewById(R.id.rpQualityBadge)
        // The badge opens the quality picker; the same label is refreshed there after a choice.
        qualityBadge.text = settings.qualityLabel(this)
        qualityBadge.setOnClickListener { showQualityPicker() }
        btnClose.setOnClickListener { finish() }
        btnBrowse.setOnClickListener {
            startActivity(Intent(this, RadioActivity::class.java))
        }
        btnPlay.setOnClickListener {
            val c = controller ?: return@setOnClickListener
            if (c.isPlaying) c.pause() else c.play()
        }
        btnPrev.setOnClickListener { controller?.seekToPrevious() }
        btnNext.setOnClickListener { controller?.seekToNext() }
        // A long press seeks 5 seconds forward on next and 5 seconds back on previous, in addition
        // to the normal tap skip.
        setupLongPressSeek(btnNext, 5000L)
        setupLongPressSeek(btnPrev, -5000L)
        btnStationPrev.setOnClickListener { switchStation(-1) }
        btnStationNext.setOnClickListener { switchStation(1) }
        btnStationStop.setOnClickListener { stopRadio() }
        // Read before renderStationChrome, which may finish the activity when no station is set.
        pendingInitialPlay = intent.getBooleanExtra(EXTRA_INITIAL_PLAY, false)
        renderStationChrome()
    }

    override fun onDestroy() {
        worker.shutdownNow()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // OR-ed so a new intent without the extra cannot cancel a play request that is still
        // waiting for the controller.
        pendingInitialPlay = pendingInitialPlay || intent.getBooleanExtra(EXTRA_INITIAL_PLAY, false)
        // With the same station key this only refreshes the now-playing text; a different station
        // redraws the header.
        renderStationChrome()
    }

    override fun onStart() {
        super.onStart()
        connectController()
    }

    override fun onStop() {
        controller?.removeListener(playerListener)
        // Releasing the future releases the connected controller, or cancels the build if it has
        // not finished, so a controller is never left bound after the screen stops.
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controller = null
        controllerFuture = null
        super.onStop()
    }

    private fun showQualityPicker() {
        val labels = arrayOf(
                getString(R.string.quality_auto),
                getString(R.string.quality_low),
                getString(R.string.quality_high)
        )
        // Dialog positions 0, 1 and 2 match the label order auto, low, high; any other quality
        // value preselects auto.
        val current = when (settings.quality) {
            AppSettings.Quality.LOW -> 1
            AppSettings.Quality.HIGH -> 2
            else -> 0
        }
        AlertDialog.Builder(this)
                .setTitle(R.string.quality_picker_title)
                .setSingleChoiceItems(labels, current, DialogInterface.OnClickListener { dialog, which ->
                    settings.quality =
                        when (which) {
                            1 -> AppSettings.Quality.LOW
                            2 -> AppSettings.Quality.HIGH
                            else -> AppSettings.Quality.AUTO
                        }
                    qualityBadge.text = settings.qualityLabel(this)
                    // The new quality is only read when the next station list is fetched, because
                    // stationTracks bakes it into each stream URL.
                    Toast.makeText(this, R.string.quality_changed_next, Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    private fun connectController() {
        // Starts the service so it keeps running beyond this binding before the controller
        // connects to its session.
        startService(Intent(this, PlaybackService::class.java))
        val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        val future = MediaController.Builder(this, token).buildAsync()
        controllerFuture = future
        // The callback runs directly on whichever thread completes the future, with no executor
        // hop.
        future.addListener(
            {
                // A failed connection leaves controller null; the refresh calls below still run,
                // showing the buffering text and the play icon.
                controller = try {
                    future.get()
                } catch (e: Exception) {
                    null
                }
                controller?.addListener(playerListener)
                controller?.let { c ->
                    val station = RadioState.station(this)
                    // Two cases: a pending play request with queued tracks rebuilds the player's
                    // items and starts playing. An empty player with queued tracks restores them
                    // without playing. Otherwise the items the player already holds are kept.
                    val needStartRadio = pendingInitialPlay && PlayerQueue.tracks.isNotEmpty()
                    when {
                        needStartRadio -> {
                            pendingInitialPlay = false
                            val mediaItems = PlayerQueue.tracks.map { track ->
                                TrackMediaItems.buildRadio(this, track, station)
                            }
                            // A currentIndex of -1 (no selection) falls back to the first track,
                            // starting at position 0 ms.
                            val start = PlayerQueue.currentIndex.takeIf { it >= 0 } ?: 0
                            c.setMediaItems(mediaItems, start, 0L)
                            c.prepare()
                            c.play()
                        }
                        c.mediaItemCount == 0 && PlayerQueue.tracks.isNotEmpty() -> {
                            val mediaItems = PlayerQueue.tracks.map { track ->
                                TrackMediaItems.buildRadio(this, track, station)
                            }
                            val start = PlayerQueue.currentIndex.takeIf { it >= 0 } ?: 0
                            c.setMediaItems(mediaItems, start, 0L)
                            c.prepare()
                        }
                    }
                }
                refreshNowPlaying()
                refreshPlayIcon()
            },
            MoreExecutors.directExecutor()
        )
    }

    /**
     * Prefers the controller's live metadata, which stream updates can change, and falls back to
     * the current item's own metadata.
     */
    private fun refreshNowPlaying() {
        val mediaItem = controller?.currentMediaItem
        val metadata = mediaItem?.mediaMetadata
        val mediaMetadata = controller?.mediaMetadata
        val title = mediaMetadata?.title ?: metadata?.title
        val artist = mediaMetadata?.artist ?: metadata?.artist
        // For example, title "Song" with a blank artist shows "Song"; with artist "A" it shows
        // "Song  -  A"; a null or blank title shows the buffering string.
        nowPlaying.text = when {
            title.isNullOrBlank() -> getString(R.string.radio_buffering)
            artist.isNullOrBlank() -> title.toString()
            else -> "$title  -  $artist"
        }
    }

    private fun refreshPlayIcon() {
        btnPlay.setImageResource(
            if (controller?.isPlaying == true) R.drawable.ic_player_pause
            else R.drawable.ic_player_play
        )
    }

    private fun renderStationChrome() {
        // With no station selected there is nothing to show, so the screen closes and opens the
        // station list instead.
        val station = RadioState.station(this) ?: run {
            finish()
            startActivity(Intent(this, RadioActivity::class.java))
            return
        }
        // Same station as last drawn: only the now-playing text can have changed.
        if (lastBoundStationKey == station.key) {
            refreshNowPlaying()
            return
        }
        lastBoundStationKey = station.key
        headerTitle.text = station.name
        stationName.text = station.name
        stationLanguage.text = if (station.language.isBlank()) {
            getString(R.string.radio_top_pill)
        } else {
            getString(R.string.radio_lang_radio, station.language)
        }

        // The station's hue sets the colour with fixed saturation 0.62 and value 0.55. The
        // gradient runs from that colour lightened 10% with white, through the colour itself, to
        // the colour darkened 35% with black.
        val color = Color.HSVToColor(floatArrayOf(station.hue.toFloat(), 0.62f, 0.55f))
        val dark = ColorUtils.blendARGB(color, Color.BLACK, 0.35f)
        hueBackground.background = GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(ColorUtils.blendARGB(color, Color.WHITE, 0.1f), color, dark)
        ).apply { shape = GradientDrawable.RECTANGLE }

        stationArt.setImageBitmap(RadioArtwork.renderForPlayer(station))
        // The station switch buttons get a 30% lighter outline of the same hue.
        val stroke = ColorUtils.blendARGB(color, Color.WHITE, 0.3f)
        btnStationPrev.strokeColor = ColorStateList.valueOf(stroke)
        btnStationNext.strokeColor = ColorStateList.valueOf(stroke)
        refreshNowPlaying()
    }

    private fun switchStation(direction: Int) {
        val stations = RadioCatalog.load(this)
        if (stations.isEmpty()) return
        // Unknown or missing current key falls back to the first station, so a step then moves
        // relative to index 0.
        val currentKey = RadioState.stationKey(this) ?: stations[0].key
        val index = stations.indexOfFirst { it.key == currentKey }.takeIf { it >= 0 } ?: 0
        // Kotlin's % keeps the sign, so the size is added before a second modulo. With 5 stations
        // at index 0 and direction -1: (0 - 1) % 5 = -1, then (5 - 1) % 5 = 4. At index 4 with +1:
        // 5 % 5 = 0, then 5 % 5 = 0.
        val next = stations[(stations.size + (index + direction) % stations.size) % stations.size]
        Toast.makeText(this, getString(R.string.radio_switching, next.name), Toast.LENGTH_SHORT).show()
        // The station state changes before the fetch, so the header shows the new station even if
        // its songs fail to load.
        RadioState.set(this, next)
        renderStationChrome()
        worker.execute {
            val res = api.get("radio.php?station=${next.key}&limit=40")
            if (!res.ok || res.body == null) {
                main.post { Toast.makeText(this, R.string.radio_load_failed, Toast.LENGTH_SHORT).show() }
                return@execute
            }
            val items = res.body.optJSONArray("items") ?: JSONArray()
            // An empty list leaves the old queue playing under the new station's header, with no
            // message.
            if (items.length() == 0) return@execute
            val tracks = stationTracks(items, settings.qualityKbps(this))
            // Queue and controller changes are posted to the main thread, since the fetch runs on
            // the worker.
            // Without a controller (the screen let it go) the queue is left as the player holds it.
            main.post {
                val c = controller ?: return@post
                // The queue restarts at the first fetched song and is saved before the player gets
                // the matching items.
                PlayerQueue.setQueue(tracks, 0)
                PlayerQueue.save(this)
                val mediaItems = tracks.map { track -> TrackMediaItems.buildRadio(this, track, next) }
                c.setMediaItems(mediaItems, 0, 0L)
                c.prepare()
                c.play()
                refreshNowPlaying()
            }
        }
    }

    /**
     * Clears station state and stops the service's radio mode before emptying the player and the
     * saved queue, then closes the screen.
     */
    private fun stopRadio() {
        RadioState.clear(this)
        PlaybackService.liveAutoQueue?.stopRadioMode()
        controller?.stop()
        controller?.clearMediaItems()
        PlayerQueue.clear()
        PlayerQueue.save(this)
        Toast.makeText(this, R.string.radio_stopped, Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun setupLongPressSeek(btn: ImageButton, stepMs: Long) {
        val seeking = Ref.BooleanRef()
        // Repeats the seek step every 200 ms while the button is held down.
        val seekRunnable = object : Runnable {
            override fun run() {
                // The flag is cleared on finger release, which ends the repeat chain at its next
                // run.
                if (!seeking.element) return
                controller?.let {
                    // A null controller or an unknown duration (0 or less) skips the seek and the
                    // reschedule, which also ends the repeat.
                    val duration = it.duration.takeIf { d -> d > 0 } ?: return
                    // Forward steps stop at the track's duration.
                    it.seekTo((it.currentPosition + stepMs).coerceAtMost(duration))
                    main.postDelayed(this, 200)
                }
            }
        }
        btn.setOnLongClickListener(LongPressSeekListener(seeking, this, seekRunnable, 1))
        btn.setOnTouchListener(TouchSeekListener(seeking, this, seekRunnable, 1))
    }

    companion object {
        const val EXTRA_INITIAL_PLAY = "initial_play"

        /** A station's songs from radio.php's items, each streamed at [quality]. */
        @JvmStatic
        fun stationTracks(items: JSONArray, quality: Int): List<Track> {
            val tracks = ArrayList<Track>(items.length())
            for (i in 0 until items.length()) {
                val item = items.optJSONObject(i) ?: continue
                val id = item.optInt("id", 0)
                if (id <= 0) continue
                var cover = item.optString("cover", "")
                if (cover.startsWith("/")) cover = "https://music.example$cover"
                val artist = item.optString("artist", "")
                val album = item.optString("album", item.optString("category", "")).trim()
                tracks.add(Track(
                    "https://music.example/api/audio_stream.php?id=$id&quality=$quality",
                    item.optString("title", "Song"),
                    artist.ifBlank { album },
                    cover,
                    id,
                    album,
                    item.optString("page_url", ""),
                    item.optString("album_url", "")
                ))
            }
            return tracks
        }

        @JvmStatic
        fun onSeekLongPress(seeking: Ref.BooleanRef, activity: RadioPlayerActivity, seekRunnable: Runnable, v: View): Boolean {
            seeking.element = true
            activity.main.post(seekRunnable)
            return true
        }

        @JvmStatic
        fun onSeekTouch(seeking: Ref.BooleanRef, activity: RadioPlayerActivity, seekRunnable: Runnable, v: View, e: MotionEvent): Boolean {
            if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
                seeking.element = false
                activity.main.removeCallbacks(seekRunnable)
            }
            return false
        }
    }
}
