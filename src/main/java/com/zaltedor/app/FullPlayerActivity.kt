/*
 * The now-playing screen connects to PlaybackService through a MediaController built on each start
 * and released on each stop, and redraws itself from the controller's state, falling back to
 * PlayerQueue while no controller is connected. Player events, the 500 ms progress tick and the
 * buttons all go through refresh and refreshProgress. Server work (favorites, playlists, share
 * data, download links, radio stations) runs one task at a time on the io thread, and its results
 * are posted back to the main thread through handler. Companion functions are static entry points
 * that take the activity explicitly, so the listeners and runnables can reach its private members.
 */
package com.zaltedor.app

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.zaltedor.app.databinding.ActivityFullPlayerBinding
import com.zaltedor.app.databinding.DialogQueueBinding

import org.json.JSONArray

import java.io.File
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.jvm.internal.Ref

/** The now-playing screen for songs: controls, queue sheet, favorite, playlist, share, download, radio bar. */
class FullPlayerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFullPlayerBinding
    /**
     * The main-thread handler. Results from io tasks are posted back through it, and the progress
     * tick and long-press seek repeat on it.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * A single thread, so server calls run one after another in the order they were queued. It is
     * shut down in onDestroy.
     */
    private val io: ExecutorService = Executors.newSingleThreadExecutor()
    private val api by lazy { AppApi(this) }
    private val settings by lazy { AppSettings.get(this) }
    /**
     * Null until onControllerReady and again after onStop, so every use checks for null.
     */
    var controller: MediaController? = null
    /**
     * Kept so that onStop can release the connection even when the build has not finished yet.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null
    // The media id last shown, so the cover and favorite state reload only when the track changes.
    private var shownKey: String? = null
    /**
     * True from touch start to touch release on the seek bar. While it is set, refreshProgress
     * leaves the thumb and the left time alone, so the user's drag is not overwritten.
     */
    private var dragging = false
    /**
     * Reschedules itself through refreshProgress only while playing, so a paused player stops the
     * ticks.
     */
    private val progressTick = Runnable { refreshProgress() }

    /**
     * Added in onControllerReady and removed in onStop, so it only listens while the screen is
     * visible.
     */
    private val playerListener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Keeps PlayerQueue's saved index in step with the player when it moves to another
            // item, including auto-advance and skips made from other controllers.
            controller?.let { PlayerQueue.setIndex(it.currentMediaItemIndex) }
        }

        // Any batch of player events redraws the whole screen.
        override fun onEvents(player: Player, events: Player.Events) = refresh()
    }

    /**
     * Everything here is wiring; the controller does not exist yet and is connected in onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_Zaltedor)
        binding = ActivityFullPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The numbers are FullPlayerClickListener's types.
        binding.fpRadioPrev.setOnClickListener(FullPlayerClickListener(this, 0))
        binding.fpDownload.setOnClickListener(FullPlayerClickListener(this, 1))
        binding.fpQueue.setOnClickListener(FullPlayerClickListener(this, 2))
        binding.fpShuffle.setOnClickListener(FullPlayerClickListener(this, 3))
        binding.fpRepeat.setOnClickListener(FullPlayerClickListener(this, 4))
        binding.fpQualityBadge.setOnClickListener(FullPlayerClickListener(this, 5))
        binding.fpRadioNext.setOnClickListener(FullPlayerClickListener(this, 6))
        binding.fpRadioStop.setOnClickListener(FullPlayerClickListener(this, 7))
        binding.fpClose.setOnClickListener(FullPlayerClickListener(this, 8))
        binding.fpPlay.setOnClickListener(FullPlayerClickListener(this, 9))
        binding.fpPrev.setOnClickListener(FullPlayerClickListener(this, 10))
        binding.fpNext.setOnClickListener(FullPlayerClickListener(this, 11))
        binding.fpFav.setOnClickListener(FullPlayerClickListener(this, 12))
        binding.fpPlaylist.setOnClickListener(FullPlayerClickListener(this, 13))
        binding.fpShare.setOnClickListener(FullPlayerClickListener(this, 14))
        // Holding next seeks forward 5 s per step and holding previous seeks back 5 s, instead of
        // skipping a track.
        setupLongPressSeek(binding.fpNext, 5000L)
        setupLongPressSeek(binding.fpPrev, -5000L)
        binding.fpSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // refreshProgress sets progress in code, which also fires this callback; the
                // fromUser check keeps those calls from seeking the player to where it already is.
                if (!fromUser) return
                // The left time follows the thumb during a drag, because refreshProgress skips it
                // while dragging is set.
                binding.fpTimeLeft.text = formatTime(progress.toLong())
                // A drag seeks once, on release; keyboard and accessibility changes seek at once.
                if (!dragging) controller?.seekTo(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Starting a touch pauses thumb updates and defers the seek until release.
                dragging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // dragging is cleared before the seek, so the next tick may move the thumb again.
                dragging = false
                controller?.seekTo(seekBar.progress.toLong())
            }
        })
        // With no controller yet, this shows PlayerQueue's track or the loading placeholders.
        refresh()
    }

    /**
     * The controller is connected again on every start, because onStop releases it.
     */
    override fun onStart() {
        super.onStart()
        // Started explicitly so the service keeps running after the controller is released in onStop.
        startService(Intent(this, PlaybackService::class.java))
        // The session token names the service, so the controller binds to that service's media
        // session.
        val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        // buildAsync connects in the background; directExecutor runs onControllerReady on
        // whichever thread completes the future.
        val future = MediaController.Builder(this, token).buildAsync()
        controllerFuture = future
        future.addListener({ onControllerReady(this, future) }, MoreExecutors.directExecutor())
    }

    /**
     * Order matters here: the tick is stopped and the listener removed before the controller is
     * released, so neither touches a released controller.
     */
    override fun onStop() {
        handler.removeCallbacks(progressTick)
        controller?.removeListener(playerListener)
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controller = null
        controllerFuture = null
        super.onStop()
    }

    override fun onDestroy() {
        // shutdownNow also interrupts a running task. refresh checks isShutdown before queuing
        // more work.
        io.shutdownNow()
        super.onDestroy()
    }

    /** The playing track: the queue entry at the player's index, when it holds the playing song. */
    private fun currentTrack(): Track? {
        // When the controller has no current item, or there is no controller, the saved queue's
        // current track is used.
        val c = controller
        val item = c?.currentMediaItem ?: return PlayerQueue.current
        // For example, a mediaId of SONG_PREFIX followed by "42" gives 42. An id without the
        // prefix gives an empty string, which toIntOrNull turns into null and then 0.
        val id = item.mediaId.substringAfter(MediaLibraryRoot.Ids.SONG_PREFIX, "").toIntOrNull() ?: 0
        // An id of 0 accepts whatever entry sits at the player's index; any other id must equal
        // that entry's songId, otherwise the result is null.
        return PlayerQueue.tracks.getOrNull(c.currentMediaItemIndex)?.takeIf { id == 0 || it.songId == id }
    }

    /**
     * Session metadata wins over the queue entry, and blank values fall through to the next source
     * and finally to a placeholder text.
     */
    private fun refresh() {
        val c = controller
        val track = currentTrack()
        val meta = c?.mediaMetadata
        binding.fpTitle.text = meta?.title?.takeIf { it.isNotBlank() } ?: track?.title?.ifBlank { null }
            ?: getString(R.string.player_loading)
        binding.fpArtist.text = meta?.artist?.takeIf { it.isNotBlank() } ?: track?.artist?.ifBlank { null }
            ?: getString(R.string.player_artist_placeholder)
        val count = c?.mediaItemCount ?: 0
        // For index 2 in a 10-item session, the string gets 3 and 10; it is empty while
        // disconnected or while the session is empty.
        binding.fpTrackOf.text =
            if (c != null && count > 0) getString(R.string.player_track_of, c.currentMediaItemIndex + 1, count) else ""
        binding.fpPlay.setImageResource(if (c?.isPlaying == true) R.drawable.ic_player_pause else R.drawable.ic_player_play)
        // Off is shown dimmed.
        binding.fpShuffle.alpha = if (c?.shuffleModeEnabled == true) 1f else 0.4f
        // Without a controller, repeat shows as off, in the dimmed state.
        val repeat = c?.repeatMode ?: Player.REPEAT_MODE_OFF
        // Repeat one has its own icon; all and off share one icon and differ only by alpha.
        binding.fpRepeat.setImageResource(if (repeat == Player.REPEAT_MODE_ONE) R.drawable.ic_repeat_one else R.drawable.ic_repeat)
        binding.fpRepeat.alpha = if (repeat == Player.REPEAT_MODE_OFF) 0.4f else 1f
        binding.fpQualityBadge.text = settings.qualityLabel(this)
        // The radio bar is only visible while RadioState has a station.
        val station = RadioState.station(this)
        binding.fpRadioBar.visibility = if (station != null) View.VISIBLE else View.GONE
        binding.fpRadioLabel.text = station?.name ?: getString(R.string.radio_mode_badge)
        // The media id keys the screen, or the queue entry's url when there is no controller item;
        // a null key equals the initial shownKey, so nothing reloads.
        val key = c?.currentMediaItem?.mediaId ?: track?.url
        if (key != shownKey) {
            shownKey = key
            // The session's artwork wins over the track's cover. An http(s) address goes to
            // ImageLoader, a content address is set directly, and anything else, including an
            // empty one, shows the placeholder.
            val art = meta?.artworkUri?.toString() ?: track?.coverUrl ?: ""
            when {
                art.startsWith("http") -> ImageLoader.load(art, binding.fpCover)
                art.startsWith("content://") -> binding.fpCover.setImageURI(Uri.parse(art))
                else -> binding.fpCover.setImageResource(R.drawable.ic_placeholder_song)
            }
            // The favorite icon starts as outline for each new track, until a server check sets
            // it.
            binding.fpFav.setImageResource(R.drawable.ic_fav_outline)
            // The task is only queued when there is a queue track and io is still running.
            if (track != null && !io.isShutdown) io.execute(FullPlayerTrackRunnable(this, track, 1))
        }
        // The progress is redrawn on every refresh, which also restarts or stops the tick.
        refreshProgress()
    }

    /**
     * Example: a duration of 200000 ms and a position of 65000 ms show "1:05" on the left and
     * "-2:15" on the right.
     */
    private fun refreshProgress() {
        val c = controller
        // An unknown duration (C.TIME_UNSET is negative) shows as 0.
        val duration = c?.duration?.takeIf { it > 0 } ?: 0L
        // A position past the duration, or below 0, is clamped, so the remaining time is never
        // negative.
        val position = (c?.currentPosition ?: 0L).coerceIn(0L, duration)
        if (!dragging) {
            // The bar's max is the duration in ms, so progress and seekTo share the same units.
            binding.fpSeek.max = duration.toInt()
            binding.fpSeek.progress = position.toInt()
            binding.fpTimeLeft.text = formatTime(position)
        }
        binding.fpTimeRight.text = "-" + formatTime(duration - position)
        // Any pending tick is removed before posting again, so repeated refreshes keep only one
        // tick queued.
        handler.removeCallbacks(progressTick)
        if (c?.isPlaying == true) handler.postDelayed(progressTick, 500L)
    }

    /**
     * Minutes do not roll over into hours: 3725000 ms gives "62:05", and a negative value gives
     * "0:00".
     */
    private fun formatTime(ms: Long): String {
        val s = ms.coerceAtLeast(0L) / 1000
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60)
    }

    /**
     * Each button gets its own flag, shared by the long-click listener, the touch listener and the
     * repeating runnable. The long click sets it and starts the runnable; a finger release or
     * cancel clears it and removes the runnable.
     */
    private fun setupLongPressSeek(btn: ImageButton, stepMs: Long) {
        val seeking = Ref.BooleanRef()
        val seekRunnable = SeekRunnable(seeking, this, stepMs)
        btn.setOnLongClickListener(LongPressSeekListener(seeking, this, seekRunnable, 0))
        btn.setOnTouchListener(TouchSeekListener(seeking, this, seekRunnable, 0))
    }

    /**
     * Toast for text that is already built.
     */
    private fun toast(text: CharSequence) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    /**
     * Toast for a string resource.
     */
    private fun toast(res: Int) = Toast.makeText(this, res, Toast.LENGTH_SHORT).show()

    /** For a guest: says why, then opens the login screen. Returns true when logged in. */
    private fun requireLogin(messageRes: Int): Boolean {
        // A logged-in user passes without any message.
        if (AuthStore.get(this).isLoggedIn) return true
        toast(messageRes)
        startActivity(Intent(this, LoginActivity::class.java))
        return false
    }

    /** The current track with a catalog id, or null after telling the user it has none. */
    private fun catalogTrack(messageRes: Int): Track? {
        // A songId of 0 or below means the track has no catalog id, so favorite, playlist and
        // download cannot address it on the server.
        val track = currentTrack()
        if (track == null || track.songId <= 0) {
            toast(messageRes)
            return null
        }
        return track
    }

    /**
     * direction is -1 or +1. A missing stored key means the first station, and a key not in the
     * catalog also falls back to index 0.
     */
    private fun switchStation(direction: Int) {
        val stations = RadioCatalog.load(this)
        if (stations.isEmpty()) return
        val currentKey = RadioState.stationKey(this) ?: stations[0].key
        val index = stations.indexOfFirst { it.key == currentKey }.takeIf { it >= 0 } ?: 0
        // Wraps both ways: adding size before the second % turns a step below 0 into the last station.
        val next = stations[(stations.size + (index + direction) % stations.size) % stations.size]
        toast(getString(R.string.radio_switching, next.name))
        // The new station is stored and the bar redrawn before the fetch, so the label changes at
        // once even when loading fails.
        RadioState.set(this, next)
        refresh()
        io.execute {
            // Up to 40 items for the chosen station's key.
            val res = api.get("radio.php?station=${next.key}&limit=40")
            if (!res.ok || res.body == null) {
                // A failed request leaves the queue and playback untouched; only a main-thread
                // message follows.
                handler.post(FullPlayerRunnable(this, 0))
                return@execute
            }
            val items = res.body.optJSONArray("items") ?: JSONArray()
            // An empty station keeps the current queue playing.
            if (items.length() == 0) return@execute
            // Tracks are built at the bitrate that the current quality setting maps to.
            val tracks = RadioPlayerActivity.stationTracks(items, settings.qualityKbps(this))
            handler.post {
                // The queue is replaced and saved first, then the controller gets the same list as
                // radio items, starting at item 0 from 0 ms.
                PlayerQueue.setQueue(tracks, 0)
                PlayerQueue.save(this)
                controller?.setMediaItems(tracks.map { TrackMediaItems.buildRadio(this, it, next) }, 0, 0L)
                controller?.prepare()
                controller?.play()
                refresh()
            }
        }
    }

    private fun startDownload(track: Track, url: String, fileName: String) {
        // Replaces \ / : * ? " < > | with underscores, so "AC/DC: Live?.mp3" becomes "AC_DC_
        // Live_.mp3".
        val name = fileName.replace(Regex("[\\\\/:*?\"<>|]"), "_")
        // With no DownloadManager, the toast's Unit is returned and nothing is queued.
        val dm = getSystemService(DownloadManager::class.java) ?: return toast(R.string.download_failed)
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(track.title)
            .setDescription(getString(R.string.download_description))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The public Downloads folder that LocalLibrary rescans.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Zaltedor/Songs/$name")
        // The expected file path, used when the finished download's local URI is not a file URI.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Zaltedor/Songs/$name")
        // The id lets the receiver tell this download's completion apart from others.
        val id = dm.enqueue(request)
        toast(R.string.download_started)
        // On the application context, so the download is registered even after this screen closes.
        val app = applicationContext
        // One receiver per download, and it unregisters itself on the first completion that
        // matches.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                // Completions of other downloads are ignored.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != id) return
                // runCatching covers a receiver that was already unregistered.
                runCatching { app.unregisterReceiver(this) }
                var path: String? = null
                // Only a successful status sets path; a failed or missing row leaves it null, and
                // the failure toast follows.
                dm.query(DownloadManager.Query().setFilterById(id))?.use { c ->
                    if (c.moveToFirst() &&
                        c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                    ) {
                        val local = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                        // A file URI gives its path; a content URI or a missing value falls back
                        // to the expected public Downloads path.
                        path = local?.let { Uri.parse(it) }?.takeIf { it.scheme == "file" }?.path ?: file.path
                    }
                }
                // The finished file is recorded under the song's catalog id.
                path?.let { LocalLibrary.get(app).register(track.songId, it, track.title) }
                Toast.makeText(app, if (path != null) R.string.download_completed else R.string.download_failed,
                    Toast.LENGTH_SHORT).show()
            }
        }
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // Android 13 and later need an export flag for receivers registered at run time. Exported
        // lets the completion broadcast, which the system's download service sends, reach the
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            app.registerReceiver(receiver, filter)
        }
    }

    /**
     * Static entry points that take the activity as their first argument; the comment rules below
     * group them by feature.
     */
    companion object {

        // --------------------------------------- buttons (FullPlayerClickListener)

        @JvmStatic
        fun onPrevStationClick(activity: FullPlayerActivity, view: View) = activity.switchStation(-1)

        /**
         * +1 and -1 step through RadioCatalog's order with wraparound.
         */
        @JvmStatic
        fun onNextStationClick(activity: FullPlayerActivity, view: View) = activity.switchStation(1)

        /** Stops radio as RadioPlayerActivity does: radio mode off, playback stopped, queue emptied, screen closed. */
        @JvmStatic
        fun onExitRadioClick(activity: FullPlayerActivity, view: View) {
            // Clearing RadioState hides the radio bar. Clearing and saving the queue leaves
            // onControllerReady nothing to restore next time.
            RadioState.clear(activity)
            PlaybackService.liveAutoQueue?.stopRadioMode()
            activity.controller?.stop()
            activity.controller?.clearMediaItems()
            PlayerQueue.clear()
            PlayerQueue.save(activity)
            activity.toast(R.string.radio_stopped)
            activity.finish()
        }

        @JvmStatic
        fun onCloseClick(activity: FullPlayerActivity, view: View) = activity.finish()

        @JvmStatic
        fun onPlayPauseClick(activity: FullPlayerActivity, view: View) {
            // Nothing happens while disconnected.
            val c = activity.controller ?: return
            if (c.isPlaying) c.pause() else c.play()
        }

        @JvmStatic
        fun onPreviousClick(activity: FullPlayerActivity, view: View) {
            // This is Media3's seekToPrevious: near the start it goes to the previous item,
            // otherwise it restarts the current one.
            activity.controller?.seekToPrevious()
        }

        @JvmStatic
        fun onNextClick(activity: FullPlayerActivity, view: View) {
            // The next item in the player's order, which follows shuffle and repeat.
            activity.controller?.seekToNext()
        }

        @JvmStatic
        fun onShuffleClick(activity: FullPlayerActivity, view: View) {
            val c = activity.controller ?: return
            // The toast reads the value just set.
            c.shuffleModeEnabled = !c.shuffleModeEnabled
            activity.toast(if (c.shuffleModeEnabled) R.string.player_shuffle_on else R.string.player_shuffle_off)
            // Redrawn at once; onEvents redraws again when the player reports the change.
            activity.refresh()
        }

        /** Off, then all, then one, then off again. */
        @JvmStatic
        fun onRepeatClick(activity: FullPlayerActivity, view: View) {
            // Disconnected, the button does nothing.
            val c = activity.controller ?: return
            c.repeatMode = when (c.repeatMode) {
                Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
                Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                else -> Player.REPEAT_MODE_OFF
            }
            // The toast names the new mode.
            activity.toast(when (c.repeatMode) {
                Player.REPEAT_MODE_ALL -> R.string.player_repeat
                Player.REPEAT_MODE_ONE -> R.string.player_repeat_one
                else -> R.string.player_repeat_off
            })
            activity.refresh()
        }

        @JvmStatic
        fun onQualityClick(activity: FullPlayerActivity, view: View) {
            // Index 0 is auto, 1 low and 2 high.
            val labels = arrayOf(
                activity.getString(R.string.quality_auto),
                activity.getString(R.string.quality_low),
                activity.getString(R.string.quality_high)
            )
            // The same order as labels and applyQualityChoice.
            val current = when (activity.settings.quality) {
                // Any quality other than low or high marks auto.
                AppSettings.Quality.LOW -> 1
                AppSettings.Quality.HIGH -> 2
                else -> 0
            }
            AlertDialog.Builder(activity)
                .setTitle(R.string.quality_picker_title)
                .setSingleChoiceItems(labels, current) { dialog, which -> applyQualityChoice(activity, dialog, which) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }

        @JvmStatic
        fun applyQualityChoice(activity: FullPlayerActivity, dialog: DialogInterface, which: Int) {
            // Maps the picked row back in the same order as labels.
            activity.settings.quality = when (which) {
                1 -> AppSettings.Quality.LOW
                2 -> AppSettings.Quality.HIGH
                else -> AppSettings.Quality.AUTO
            }
            // The badge is set directly, because no refresh is triggered here.
            activity.binding.fpQualityBadge.text = activity.settings.qualityLabel(activity)
            // Queued items keep the quality they were built with.
            activity.toast(R.string.quality_changed_next)
            dialog.dismiss()
        }

        // ------------------------------------------------------------- queue sheet

        @JvmStatic
        fun openQueue(activity: FullPlayerActivity, view: View) {
            // The sheet lists PlayerQueue's tracks, not the controller's items.
            val sheet = DialogQueueBinding.inflate(activity.layoutInflater)
            val dialog = BottomSheetDialog(activity)
            dialog.setContentView(sheet.root)
            val tracks = PlayerQueue.tracks
            // Example: with index 2 of 10 tracks, the label gets 3 and 10.
            val current = activity.controller?.currentMediaItemIndex ?: PlayerQueue.currentIndex
            // The same texts QueueRemoveHandler writes after a removal.
            sheet.queueCount.text = "(${tracks.size} songs)"
            sheet.queueNowPlayingLabel.text =
                "NOW PLAYING • " + activity.getString(R.string.player_track_of, current + 1, tracks.size)
            sheet.queueRecycler.layoutManager = LinearLayoutManager(activity)
            // The first lambda plays the tapped row from 0 ms and closes the sheet; the second
            // removes a row through QueueRemoveHandler.
            sheet.queueRecycler.adapter = QueueAdapter(
                tracks, current,
                { position ->
                    activity.controller?.seekTo(position, 0L)
                    // The saved index is set directly as well, so it changes even when there is no
                    // controller to seek.
                    PlayerQueue.setIndex(position)
                    dialog.dismiss()
                },
                { position ->
                    // Built per tap, so the playing index it refuses is the one playing now.
                    val playing = activity.controller?.currentMediaItemIndex ?: PlayerQueue.currentIndex
                    QueueRemoveHandler(playing, activity, sheet.queueRecycler, sheet.queueCount, sheet.queueNowPlayingLabel)(position)
                }
            )
            // The sheet's close button only dismisses it.
            sheet.queueClose.setOnClickListener { dismissDialog(dialog, it) }
            dialog.show()
            // The scroll is posted so that it runs after show; an empty queue or an index out of
            // range skips it.
            if (current in tracks.indices) activity.handler.post(RecyclerScrollRunnable(sheet.queueRecycler, current, 0))
        }

        @JvmStatic
        fun scrollQueueTo(recycler: RecyclerView, position: Int) = recycler.scrollToPosition(position)

        @JvmStatic
        fun dismissDialog(dialog: BottomSheetDialog, view: View) = dialog.dismiss()

        // ------- long-press seek (LongPressSeekListener, TouchSeekListener kind 0)

        @JvmStatic
        fun onLongPressStart(seeking: Ref.BooleanRef, activity: FullPlayerActivity, seekRunnable: SeekRunnable, v: View): Boolean {
            // Sets the shared flag that the seek runnable checks, then starts it on the main
            // thread.
            seeking.element = true
            activity.handler.post(seekRunnable)
            // Consumed, so the click does not also skip the track.
            return true
        }

        @JvmStatic
        fun onLongPressTouch(
            seeking: Ref.BooleanRef, activity: FullPlayerActivity, seekRunnable: SeekRunnable, v: View, e: MotionEvent
        ): Boolean {
            // Only lifting the finger or a cancelled gesture stops seeking; moves keep it going.
            if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
                seeking.element = false
                activity.handler.removeCallbacks(seekRunnable)
            }
            // Not consumed, so clicks and long clicks are still detected.
            return false
        }

        // -------------------------------------------------------------- controller

        @JvmStatic
        fun onControllerReady(activity: FullPlayerActivity, future: ListenableFuture<MediaController>) {
            // A failed or cancelled build leaves the screen without a controller.
            val c = try {
                // The listener only runs once the future is done, so get returns at once or
                // throws.
                future.get()
            } catch (e: Exception) {
                null
            }
            activity.controller = c
            // Player events reach the screen only from here on.
            c?.addListener(activity.playerListener)
            // An empty session is filled from the saved queue without starting playback.
            if (c != null && c.mediaItemCount == 0 && (PlayerQueue.tracks.isNotEmpty() || PlayerQueue.restore(activity))) {
                // The session is filled at the saved index, from 0 ms, and prepared but not
                // played.
                c.setMediaItems(PlayerQueue.tracks.map { TrackMediaItems.build(activity, it) }, PlayerQueue.currentIndex, 0L)
                c.prepare()
            }
            // shownKey is reset so the next refresh reloads the cover and the favorite state even
            // if the key is the same.
            activity.shownKey = null
            activity.refresh()
        }

        // ---------------------------------------------------------------- favorite

        @JvmStatic
        fun onFavClick(activity: FullPlayerActivity, view: View) {
            // The login check comes before the catalog check, so a guest only sees the login
            // message.
            if (!activity.requireLogin(R.string.fav_login_needed)) return
            val track = activity.catalogTrack(R.string.fav_unknown_song) ?: return
            activity.io.execute(FullPlayerTrackRunnable(activity, track, 0))
        }

        /** On the io thread: asks the server whether the song is a favorite, then flips it. */
        @JvmStatic
        fun checkAndToggleFav(activity: FullPlayerActivity, track: Track) {
            // Two requests in order on the io thread: the current state, then the opposite action.
            val api = activity.api
            val favorited = api.isFavorite("song", track.songId).body?.optBoolean("favorited") == true
            val result = if (favorited) api.removeFavorite("song", track.songId) else api.addFavorite("song", track.songId)
            activity.handler.post(NotificationDelegateRunnable(result, activity, !favorited))
        }

        /** On the main thread; favorited is the favorite state the toggle asked for. */
        @JvmStatic
        fun showFavToggleResult(result: AppApi.ApiResult, activity: FullPlayerActivity, favorited: Boolean) {
            // On failure the icon stays as it was.
            if (!result.ok) return activity.toast(R.string.list_load_failed)
            activity.binding.fpFav.setImageResource(if (favorited) R.drawable.ic_fav_solid else R.drawable.ic_fav_outline)
            activity.toast(if (favorited) R.string.fav_added else R.string.fav_removed)
        }

        /** On the io thread: shows the server's favorite state for a logged-in user. */
        @JvmStatic
        fun checkFavoriteStatus(activity: FullPlayerActivity, track: Track) {
            // For a guest or a track without a catalog id, no request is made and the icon stays
            // outline from refresh.
            if (track.songId <= 0 || !AuthStore.get(activity).isLoggedIn) return
            val favorited = activity.api.isFavorite("song", track.songId).body?.optBoolean("favorited") == true
            activity.handler.post {
                // Skipped when playback moved on while the check ran.
                if (activity.currentTrack()?.songId == track.songId) {
                    activity.binding.fpFav.setImageResource(if (favorited) R.drawable.ic_fav_solid else R.drawable.ic_fav_outline)
                }
            }
        }

        // --------------------------------------------------------- add to playlist

        @JvmStatic
        fun onAddToPlaylistClick(activity: FullPlayerActivity, view: View) {
            // Guests are sent to log in before they pick a playlist.
            if (!activity.requireLogin(R.string.nav_login)) return
            val track = activity.catalogTrack(R.string.fav_unknown_song) ?: return
            activity.io.execute(FullPlayerTrackRunnable(activity, track, 4))
        }

        /** On the io thread: lists the user's playlists, then offers them and a new one. */
        @JvmStatic
        fun loadPlaylistsForDialog(activity: FullPlayerActivity, track: Track) {
            // A failed listing offers only the new playlist.
            val items = activity.api.listPlaylists().body?.optJSONArray("items") ?: JSONArray()
            // names and ids are filled in step and rows that are not objects are skipped in both,
            // so one index points to the same playlist in each. Example: two playlists give names
            // [A, B, new] and ids of size 2, and row 2 means a new playlist.
            val names = ArrayList<String>()
            val ids = ArrayList<Int>()
            for (i in 0 until items.length()) {
                val p = items.optJSONObject(i) ?: continue
                names.add(p.optString("name"))
                ids.add(p.optInt("id"))
            }
            // The last row creates a playlist.
            names.add(activity.getString(R.string.playlist_new))
            activity.handler.post {
                // No dialog is shown on a screen that is closing.
                if (activity.isFinishing) return@post
                AlertDialog.Builder(activity)
                    .setTitle(R.string.playlist_pick)
                    .setItems(names.toTypedArray()) { dialog, which -> onPlaylistPicked(names, activity, track, ids, dialog, which) }
                    .show()
            }
        }

        @JvmStatic
        fun onPlaylistPicked(
            names: ArrayList<String>, activity: FullPlayerActivity, track: Track, ids: ArrayList<Int>,
            dialog: DialogInterface, which: Int
        ) {
            dialog.dismiss()
            // Only the extra last row has an index at or past ids.size.
            if (which >= ids.size) {
                val input = EditText(activity)
                input.hint = activity.getString(R.string.playlist_create_hint)
                // The padding is in raw pixels.
                input.setPadding(48, 32, 48, 32)
                AlertDialog.Builder(activity)
                    .setTitle(R.string.playlist_new)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok) { d, w -> onCreatePlaylistConfirmed(input, activity, track.songId, d, w) }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
                return
            }
            // A row below ids.size picks that playlist's id.
            val playlistId = ids[which]
            activity.io.execute {
                val result = activity.api.playlistAddSong(playlistId, track.songId)
                activity.handler.post { showAddResultToast(activity, result) }
            }
        }

        /** [songId] is the song to add to the new playlist. */
        @JvmStatic
        fun onCreatePlaylistConfirmed(input: EditText?, activity: FullPlayerActivity, songId: Int, dialog: DialogInterface, which: Int) {
            // A blank name closes the dialog and does nothing.
            val name = input?.text?.toString()?.trim().orEmpty()
            if (name.isEmpty()) return
            activity.io.execute {
                val created = activity.api.createPlaylist(name)
                // The new id comes from body.playlist.id; 0 when it is missing.
                val playlistId = created.body?.optJSONObject("playlist")?.optInt("id") ?: 0
                // A failed creation reports the creation result; otherwise the add result is
                // reported.
                val result = if (created.ok && playlistId > 0) activity.api.playlistAddSong(playlistId, songId) else created
                if (result.ok) activity.handler.post(FullPlayerRunnable(activity, 1))
                else activity.handler.post { showAddResultToast(activity, result) }
            }
        }

        /**
         * The checks run in order: a failed request, then a duplicate, then success. A body
         * without "added" counts as added.
         */
        @JvmStatic
        fun showAddResultToast(activity: FullPlayerActivity, result: AppApi.ApiResult) = when {
            !result.ok -> activity.toast(R.string.list_load_failed)
            // "added": false means the song was already in the playlist.
            result.body?.optBoolean("added", true) == false -> activity.toast("Already in playlist")
            else -> showPlaylistAddedToast(activity)
        }

        @JvmStatic
        fun showPlaylistAddedToast(activity: FullPlayerActivity) = activity.toast(R.string.playlist_added)

        // ------------------------------------------------------------------- share

        @JvmStatic
        fun onShareClick(activity: FullPlayerActivity, view: View) {
            // With no current track, nothing is shared.
            val track = activity.currentTrack() ?: return
            // Without a page URL the song row is fetched first, for its page and album links.
            if (track.songPageUrl.isBlank() && track.songId > 0) {
                activity.io.execute(FullPlayerTrackRunnable(activity, track, 5))
            } else {
                shareTrackNow(activity, track)
            }
        }

        /** On the io thread: song_cover.php answers the song row at top level. */
        @JvmStatic
        fun fetchMergedTrackAndShare(activity: FullPlayerActivity, track: Track) {
            // Runs on io; a failed request still posts a main-thread step with the unchanged
            // track.
            val res = activity.api.get("song_cover.php?id=${track.songId}")
            val row = res.body
            if (!res.ok || row == null) {
                activity.handler.post(FullPlayerTrackRunnable(activity, track, 3))
                return
            }
            // The server's page URL wins when it is not blank. The album URL, cover and album keep
            // the track's own values and use the server's only where those are blank.
            val merged = track.copy(
                songPageUrl = row.optString("page_url", "").ifBlank { track.songPageUrl },
                albumPageUrl = track.albumPageUrl.ifBlank { row.optString("album_url", "") },
                coverUrl = track.coverUrl.ifBlank { row.optString("cover", "") },
                album = track.album.ifBlank { row.optString("album", "") }
            )
            activity.handler.post(FullPlayerTrackRunnable(activity, merged, 2))
        }

        /** On the main thread: keeps the merged track in the queue, then shares it. */
        @JvmStatic
        fun shareMergedTrack(activity: FullPlayerActivity, track: Track) {
            // Matched by both songId and url, and only the first match is replaced; a track not in
            // the queue is just shared.
            val index = PlayerQueue.tracks.indexOfFirst { it.songId == track.songId && it.url == track.url }
            if (index >= 0) PlayerQueue.replaceTrackAt(index, track)
            shareTrackNow(activity, track)
        }

        @JvmStatic
        fun shareTrackNow(activity: FullPlayerActivity, track: Track) {
            // Plain text with the title as subject, sent through the system chooser.
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, track.title)
                .putExtra(Intent.EXTRA_TEXT, TrackSharing.shareText(track))
            try {
                // When no app can take the share, a toast says so.
                activity.startActivity(Intent.createChooser(send, activity.getString(R.string.nav_share)))
            } catch (e: Exception) {
                activity.toast(R.string.no_app_to_open)
            }
        }

        // ---------------------------------------------------------------- download

        @JvmStatic
        fun onDownloadClick(activity: FullPlayerActivity, view: View) {
            // Downloads need a catalog id; otherwise the download-failed message is shown.
            val track = activity.catalogTrack(R.string.download_failed) ?: return
            val remote = activity.settings.remote()
            // Bitrates come from the remote settings, with 128 and 320 kbps when a key or the
            // whole object is missing.
            val low = remote?.optInt("stream_low_kbps", 128) ?: 128
            val high = remote?.optInt("stream_high_kbps", 320) ?: 320
            val labels = arrayOf(
                "${activity.getString(R.string.quality_low)} · $low kbps",
                "${activity.getString(R.string.quality_high)} · $high kbps"
            )
            AlertDialog.Builder(activity)
                .setTitle(R.string.nav_download)
                .setItems(labels) { dialog, which -> onDownloadQualityPicked(activity, track, dialog, which) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }

        /** which 0 is the low bitrate, 1 the high one; download.php answers the file's "url". */
        @JvmStatic
        fun onDownloadQualityPicked(activity: FullPlayerActivity, track: Track, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            val remote = activity.settings.remote()
            // Uses the same defaults as the labels, so the bitrate shown is the one requested.
            val kbps = if (which == 1) remote?.optInt("stream_high_kbps", 320) ?: 320 else remote?.optInt("stream_low_kbps", 128) ?: 128
            activity.io.execute {
                val res = activity.api.getDownloadUrl(track.songId, kbps)
                val url = res.body?.optString("url", "").orEmpty()
                // A missing filename becomes the title, songId and .mp3, such as "Song-42.mp3",
                // which startDownload then sanitises.
                val fileName = res.body?.optString("filename", "").orEmpty().ifBlank { "${track.title}-${track.songId}.mp3" }
                activity.handler.post {
                    // A failed request or a blank URL shows the failure toast instead of queuing a
                    // download.
                    if (!res.ok || url.isBlank()) activity.toast(R.string.download_failed)
                    else activity.startDownload(track, url, fileName)
                }
            }
        }

        // ------------------------------------------------------------------- radio

        @JvmStatic
        fun showRadioLoadFailed(activity: FullPlayerActivity) = activity.toast(R.string.radio_load_failed)
    }
}
