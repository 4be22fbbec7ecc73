/*
 * Lists the device's music from MediaStore, narrows it by the search text and plays the chosen
 * list through the media controller of PlaybackService. A granted permission leads to scanTracks,
 * which reads the cursor on the io thread, sorts the rows and posts them to onTracksLoaded.
 * onTracksLoaded stores them in allTracks and redraws through applyFilter. play saves the queue to
 * PlayerQueue and then hands it to the controller. While no controller is connected, the request
 * waits in pendingPlay, and onControllerConnected replays it once the async build finishes.
 */
package com.zaltedor.app

import android.Manifest
import android.content.ComponentName
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.common.util.concurrent.ListenableFuture
import com.zaltedor.app.databinding.ActivityLocalMusicBinding
import com.zaltedor.app.databinding.ItemLocalSongBinding
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Songs stored on the device (MediaStore), filtered by the search field and played through the service. */
class LocalMusicActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLocalMusicBinding
    /**
     * Scan starts and scan results are posted here, so allTracks and the views change only on the
     * UI thread.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * One thread, so scans run one after another and never overlap.
     */
    private val io: ExecutorService = Executors.newSingleThreadExecutor()
    private val adapter = LocalSongAdapter(this)
    /**
     * The whole sorted scan result; the adapter only gets the filtered list built from it. It
     * stays empty until a scan ends or the permission is denied.
     */
    private var allTracks: List<LocalTrack> = emptyList()
    private var controller: MediaController? = null
    /**
     * Non-null while a connection is pending or held; play checks it so only one build starts at a
     * time.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null
    /** Tracks and start index waiting for the controller to connect. */
    private var pendingPlay: Pair<List<LocalTrack>, Int>? = null

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), ActivityCallback(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_Zaltedor)
        binding = ActivityLocalMusicBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The theme already has an action bar, so the toolbar is used as a plain view.
        binding.localToolbar.setNavigationOnClickListener(LocalMusicClickDispatcher(this, 0))
        binding.localPlayAll.setOnClickListener(LocalMusicClickDispatcher(this, 1))
        binding.localRecycler.layoutManager = LinearLayoutManager(this)
        binding.localRecycler.adapter = adapter
        binding.localSearch.doAfterTextChanged { applyFilter() }

        // READ_MEDIA_AUDIO on Android 13 (TIRAMISU) and up, the older storage permission below
        // that.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_MEDIA_AUDIO
        else Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            // Posted, so the scan is submitted only after onCreate has returned.
            main.post { scanTracks(this) }
        } else {
            permissionLauncher.launch(permission)
        }
    }

    override fun onDestroy() {
        io.shutdownNow()
        // releaseFuture releases a connected controller or cancels a build still in progress.
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controllerFuture = null
        controller = null
        super.onDestroy()
    }

    /** The rows matching the search field (title, artist or album), in list order. */
    private fun shownTracks(): List<LocalTrack> {
        // Trimmed, so a query of only spaces counts as empty and shows every track.
        val q = binding.localSearch.text?.toString()?.trim().orEmpty()
        if (q.isEmpty()) return allTracks
        // Case-insensitive substring match: "love" matches the title "Lovesong" or the album "Love
        // Songs".
        return allTracks.filter {
            it.cleanTitle.contains(q, true) || it.cleanArtist.contains(q, true) || it.album.contains(q, true)
        }
    }

    private fun applyFilter() {
        val shown = shownTracks()
        // The whole list is replaced, so every row is rebound.
        adapter.items = shown
        adapter.notifyDataSetChanged()
        // With 3 matches out of 120 tracks, this passes 3 and 120 to player_track_of.
        binding.localStats.text = getString(R.string.player_track_of, shown.size, allTracks.size)
        binding.localEmpty.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun play(tracks: List<LocalTrack>, start: Int) {
        // Play all with a filter that matches nothing does nothing.
        if (tracks.isEmpty()) return
        val queue = tracks.map { it.toTrack() }
        // The queue is set and saved before the controller check, so it is stored even when
        // playback has to wait; the replay later sets and saves it again.
        PlayerQueue.setQueue(queue, start)
        PlayerQueue.save(this)
        val c = controller
        if (c == null) {
            // Played once the controller connects (onControllerConnected).
            pendingPlay = tracks to start
            // A second play while connecting only replaces pendingPlay; the last request wins.
            if (controllerFuture == null) connectController()
            return
        }
        // Starts at PlayerQueue.currentIndex, the index as PlayerQueue holds it after setQueue,
        // from position 0.
        c.setMediaItems(queue.map { TrackMediaItems.build(this, it) }, PlayerQueue.currentIndex, 0L)
        c.prepare()
        c.play()
    }

    private fun connectController() {
        // The service is started explicitly before the session token is built for it.
        startService(Intent(this, PlaybackService::class.java))
        val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        val future = MediaController.Builder(this, token).buildAsync()
        controllerFuture = future
        // The main executor runs onControllerConnected on the UI thread, where the other fields
        // are read.
        future.addListener({ onControllerConnected(this, future) }, ContextCompat.getMainExecutor(this))
    }

    /** Rows of item_local_song; a tap plays the shown list from that row. */
    class LocalSongAdapter(private val activity: LocalMusicActivity) : RecyclerView.Adapter<LocalSongAdapter.VH>() {
        var items: List<LocalTrack> = emptyList()

        class VH(val b: ItemLocalSongBinding) : RecyclerView.ViewHolder(b.root)

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(ItemLocalSongBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val t = items[position]
            val b = holder.b
            b.localSongTitle.text = t.cleanTitle
            b.localSongArtist.text = t.cleanArtist.ifEmpty { activity.getString(R.string.player_artist_placeholder) }
            b.localSongAlbum.text = t.album
            b.localDuration.text = t.formattedDuration
            // position is fixed at bind time, and the click plays the current items from that row:
            // row 4 of ten shown starts at the fifth shown track.
            b.root.setOnClickListener { onItemClick(this, position, it) }
            val uri = t.albumArtUri
            // The placeholder is set whenever there is no art URI, so a recycled row does not keep
            // another song's cover.
            if (uri != null) b.localArt.setImageURI(uri) else b.localArt.setImageResource(R.drawable.ic_placeholder_song)
        }

        companion object {
            @JvmStatic
            fun onItemClick(adapter: LocalSongAdapter, position: Int, view: View) {
                adapter.activity.play(adapter.items, position)
            }
        }
    }

    companion object {
        private val PROJECTION = arrayOf(
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.SIZE,
        )

        @JvmStatic
        fun onNavigateBackClick(activity: LocalMusicActivity, view: View) = activity.finish()

        @JvmStatic
        fun onPlayAllClick(activity: LocalMusicActivity, view: View) = activity.play(activity.shownTracks(), 0)

        /** A denial shows the empty view, as an empty library does. */
        @JvmStatic
        fun onPermissionResult(activity: LocalMusicActivity, granted: Boolean) {
            // A denial delivers an empty list, so applyFilter shows the empty view and counts 0 of
            // 0.
            if (granted) activity.main.post { scanTracks(activity) } else onTracksLoaded(activity, emptyList())
        }

        /** Reads MediaStore's music on the io thread and hands the rows back on the main thread. */
        @JvmStatic
        fun scanTracks(activity: LocalMusicActivity) {
            val resolver = activity.contentResolver
            activity.io.execute {
                val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                val out = ArrayList<LocalTrack>()
                // A failing query or read is swallowed; the rows read before the failure are still
                // sorted and delivered.
                runCatching {
                    // Only rows with IS_MUSIC set are read, in no requested order; sorting happens
                    // below.
                    resolver.query(uri, PROJECTION, "${MediaStore.Audio.Media.IS_MUSIC} != 0", null, null)?.use { c ->
                        fun str(col: String) = c.getColumnIndex(col).takeIf { it >= 0 }?.let { c.getString(it) }.orEmpty()
                        fun num(col: String) = c.getColumnIndex(col).takeIf { it >= 0 }?.let { c.getLong(it) } ?: 0L
                        while (c.moveToNext()) {
                            val id = num(MediaStore.Audio.Media._ID)
                            out.add(LocalTrack(
                                id = id,
                                title = str(MediaStore.Audio.Media.TITLE),
                                artist = str(MediaStore.Audio.Media.ARTIST),
                                album = str(MediaStore.Audio.Media.ALBUM),
                                duration = num(MediaStore.Audio.Media.DURATION),
                                filePath = str(MediaStore.Audio.Media.DATA),
                                contentUri = ContentUris.withAppendedId(uri, id),
                                albumId = num(MediaStore.Audio.Media.ALBUM_ID),
                                size = num(MediaStore.Audio.Media.SIZE),
                            ))
                        }
                    }
                }
                // Sorting by lowercased clean title keeps case from splitting the order, so
                // "apple" comes before "Banana".
                val sorted = out.sortedBy { it.cleanTitle.lowercase() }
                activity.main.post { onTracksLoaded(activity, sorted) }
            }
        }

        @JvmStatic
        fun onTracksLoaded(activity: LocalMusicActivity, tracks: List<LocalTrack>) {
            activity.allTracks = tracks
            activity.applyFilter()
        }

        /** Keeps the connected controller and plays what was asked for while it connected. */
        @JvmStatic
        fun onControllerConnected(activity: LocalMusicActivity, future: ListenableFuture<MediaController>) {
            // A result from a future that is no longer the current one is ignored.
            if (future != activity.controllerFuture) return
            activity.controller = runCatching { future.get() }.getOrNull()
            // After a failed connect the future is cleared, so the next play starts a fresh
            // attempt.
            if (activity.controller == null) activity.controllerFuture = null
            val pending = activity.pendingPlay ?: return
            activity.pendingPlay = null
            // pendingPlay is cleared first; if the connect failed, the request is dropped and the
            // user has to tap again, which reconnects.
            if (activity.controller != null) activity.play(pending.first, pending.second)
        }
    }
}
