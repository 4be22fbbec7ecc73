/*
 * Shows a server-backed list of favorite songs, recent plays or playlists, and lets the user open
 * a playlist in place, play songs, remove songs and create or delete playlists. load() picks a
 * request from source, isPlaylistDetail and playlistDetailId, runs it on the IO dispatcher, then
 * builds either a PlaylistAdapter over the raw JSON or Track objects in loadedTracks shown by a
 * SongAdapter. Every successful remove, delete or create calls load() again to refresh. Playback
 * hands the tracks to PlayerQueue, saves it and brings MainActivity forward, closing this screen.
 */
package com.zaltedor.app

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class ItemListActivity : AppCompatActivity() {
    /**
     * Intent key for the list to show; "history" and "playlists" are matched, and any other value
     * or none falls back to favorites.
     */
    companion object { const val EXTRA_SOURCE = "source" }

    private lateinit var api: AppApi
    private lateinit var progress: ProgressBar
    private lateinit var emptyView: TextView
    private lateinit var titleView: TextView
    private lateinit var recycler: RecyclerView
    private lateinit var source: String
    /**
     * Shown only on the top-level playlists list; every use goes through a safe call.
     */
    private var fabCreate: FloatingActionButton? = null
    private var playAllBar: View? = null

    // Inline playlist drill-in state
    private var isPlaylistDetail = false
    /**
     * Zero means no playlist is open; load() requests a playlist only when this is above zero.
     */
    private var playlistDetailId = 0
    private var playlistDetailName = ""

    // Song tracks from the last load, used for playback and removal
    private val loadedTracks = ArrayList<Track>()
    // Cancelled in onDestroy, so no result lands on a destroyed screen
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    // The running load, cancelled by the next one so a late answer never renders
    private var loadJob: Job? = null
    // The swipe helper of the shown song list, detached before the next load
    private var swipeHelper: ItemTouchHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView so the layout inflates with this theme.
        setTheme(R.style.Theme_Zaltedor)
        setContentView(R.layout.activity_item_list)

        api = AppApi(this)
        progress = findViewById(R.id.listProgress)
        emptyView = findViewById(R.id.listEmpty)
        titleView = findViewById(R.id.listTitle)
        recycler = findViewById(R.id.listRecycler)
        recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        fabCreate = findViewById(R.id.fabCreate)

        // Close leaves an open playlist first, otherwise the screen
        findViewById<View>(R.id.listClose).setOnClickListener {
            if (isPlaylistDetail) {
                isPlaylistDetail = false
                playlistDetailId = 0
                // Drilling in only happens from the playlists list, so this returns to that same
                // list and refetches it.
                source = "playlists"
                titleView.setText(R.string.nav_playlists)
                fabCreate?.visibility = View.VISIBLE
                load()
            } else {
                finish()
            }
        }

        // A missing extra falls back to favorites.
        source = intent.getStringExtra(EXTRA_SOURCE) ?: "favorites"
        titleView.setText(when (source) {
            "history" -> R.string.nav_history
            "playlists" -> R.string.nav_playlists
            else -> R.string.nav_favorites
        })

        // FAB only for top-level playlists list
        if (source == "playlists") {
            fabCreate?.visibility = View.VISIBLE
            fabCreate?.setOnClickListener { showCreatePlaylistDialog() }
        } else {
            fabCreate?.visibility = View.GONE
        }

        load()
    }

    override fun onDestroy() {
        // Cancels the load and any remove, delete or create request still running.
        scope.cancel()
        super.onDestroy()
    }

    private fun load() {
        progress.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        // Cleared before every fetch so rows from an earlier source or playlist never mix with the
        // new ones; the adapter that still shows the list is told.
        loadedTracks.clear()
        recycler.adapter?.notifyDataSetChanged()
        // Detached so a playlist list, an empty result or a failed load keeps no swipe-to-remove
        // from the previous song list.
        swipeHelper?.attachToRecyclerView(null)
        loadJob?.cancel()
        loadJob = scope.launch {
            val res = withContext(Dispatchers.IO) {
                // An open playlist takes priority over source.
                if (isPlaylistDetail && playlistDetailId > 0) {
                    api.getPlaylist(playlistDetailId)
                } else when (source) {
                    "favorites" -> api.listFavorites("song")
                    "history" -> api.recentPlays()
                    "playlists" -> api.listPlaylists()
                    else -> api.listFavorites("song")
                }
            }
            progress.visibility = View.GONE
            // A failed request or a missing body leaves the list cleared and shows the failure
            // text.
            if (!res.ok || res.body == null) {
                emptyView.setText(R.string.list_load_failed)
                emptyView.visibility = View.VISIBLE
                return@launch
            }
            // Keys are tried in order items, playlists, songs; a body holding both "items" and
            // "songs" uses "items", and a body with none of them counts as empty.
            val arr = res.body.optJSONArray("items")
                ?: res.body.optJSONArray("playlists")
                ?: res.body.optJSONArray("songs")
                ?: JSONArray()
            if (arr.length() == 0) {
                // An open playlist with no songs reuses the empty-playlists text.
                val emptyRes = if (isPlaylistDetail) R.string.empty_playlists
                else when (source) {
                    "favorites" -> R.string.empty_favorites
                    "history" -> R.string.empty_history
                    "playlists" -> R.string.empty_playlists
                    else -> R.string.empty_favorites
                }
                emptyView.setText(emptyRes)
                emptyView.visibility = View.VISIBLE
                return@launch
            }

            // Playlist rows appear only at the top level; an open playlist shows its songs with
            // the song adapter.
            if (source == "playlists" && !isPlaylistDetail) {
                recycler.adapter = PlaylistAdapter(arr,
                    onClick = { item ->
                        val id = item.optInt("id", 0)
                        val name = item.optString("name", "Playlist")
                        if (id > 0) {
                            // Drill into playlist inside this same screen
                            isPlaylistDetail = true
                            playlistDetailId = id
                            playlistDetailName = name
                            titleView.text = name
                            fabCreate?.visibility = View.GONE
                            load()
                        }
                    },
                    onLongClick = { item ->
                        val id = item.optInt("id", 0)
                        val name = item.optString("name", "Playlist")
                        if (id > 0) confirmDeletePlaylist(id, name)
                    }
                )
            } else {
                // The quality is read once per load and written into each stream URL, so a changed
                // setting applies from the next load.
                val qual = AppSettings.get(this@ItemListActivity).qualityKbps(this@ItemListActivity)
                // An alias, not a copy: the adapter, the play callbacks and confirmDeleteSong all
                // index this same list.
                val tracks = loadedTracks
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    // Falls back to song_id. Rows with no positive id are skipped, so track
                    // indexes can differ from JSON indexes: [id 0, id 7] gives one track, at index
                    // 0.
                    val id = o.optInt("id", o.optInt("song_id", 0))
                    if (id <= 0) continue
                    val url = "https://zaltedor.com/api/audio_stream.php?id=$id&quality=$qual"
                    var cover = o.optString("cover", "")
                    // A path beginning with a slash is made absolute with the site host.
                    if (cover.startsWith("/")) cover = "https://zaltedor.com$cover"
                    val rawTitle = o.optString("title", o.optString("name", "Song"))
                    // Strips a trailing audio extension in any case, plus trailing whitespace:
                    // "Intro.M4A " gives "Intro", while "a.mp3.x" stays as it is.
                    val title = rawTitle
                        .replace(Regex("(?i)\\.(mp3|m4a|wav|flac)\\s*\$"), "")
                        .trim()
                    val album = o.optString("album", "")
                    val artist = o.optString("artist", "")
                    var pageUrl = o.optString("page_url", "")
                    var albumUrl = o.optString("album_url", "")
                    // Only the page URL gets a fallback; the album URL stays empty when absent.
                    if (pageUrl.isBlank()) pageUrl = TrackExtrasJson.songPageUrl(o)
                    tracks.add(Track(url, title, artist, cover, id, album, pageUrl, albumUrl))
                }

                // Removal applies to favorites and to an open playlist; history rows get neither
                // the long-press nor the swipe.
                val isFavorites = source == "favorites" || isPlaylistDetail
                val songAdapter = SongAdapter(
                    tracks,
                    onPlayAll = { shuffle ->
                        if (tracks.isNotEmpty()) {
                            // Shuffling a copy keeps loadedTracks in its loaded order, so
                            // positions passed to confirmDeleteSong stay valid.
                            val playList = if (shuffle) tracks.toMutableList().also { it.shuffle() } else tracks
                            playTracksViaMain(playList, 0)
                        }
                    },
                    onSongClick = { pos ->
                        playTracksViaMain(tracks, pos)
                    },
                    onSongDelete = if (isFavorites) { pos -> confirmDeleteSong(pos) } else null
                )
                recycler.adapter = songAdapter

                if (isFavorites) {
                    // Swipe to remove a song from favorites or the open playlist
                    val swipeCallback = object : ItemTouchHelper.SimpleCallback(
                        0, ItemTouchHelper.LEFT
                    ) {
                        // Adapter position 0 is the Play All header.
                        override fun getSwipeDirs(rv: RecyclerView, vh: RecyclerView.ViewHolder): Int {
                            // Don't allow swipe on header
                            return if (vh.bindingAdapterPosition == 0) 0
                            else super.getSwipeDirs(rv, vh)
                        }
                        override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, t: RecyclerView.ViewHolder) = false
                        override fun onSwiped(vh: RecyclerView.ViewHolder, dir: Int) {
                            // Adapter position 1 is track 0, so the header offset is subtracted
                            // before looking up the track.
                            val pos = vh.bindingAdapterPosition
                            if (pos > 0) { // offset for header
                                confirmDeleteSong(pos - 1)
                                // Removal waits for the dialog, so the swiped row is redrawn back
                                // in place; on cancel it simply stays.
                                songAdapter.notifyItemChanged(pos)
                            }
                        }
                        // Paints only for a leftward swipe: the rectangle covers the strip
                        // uncovered by dX from the right edge, and the label is centred in that
                        // strip, 12 pixels below the row's middle.
                        override fun onChildDraw(c: Canvas, rv: RecyclerView, vh: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                            if (dX < 0) {
                                val paint = Paint().apply { color = Color.parseColor("#e11d48") }
                                c.drawRect(RectF(vh.itemView.right + dX, vh.itemView.top.toFloat(), vh.itemView.right.toFloat(), vh.itemView.bottom.toFloat()), paint)
                                paint.color = Color.WHITE
                                paint.textSize = 36f
                                paint.textAlign = Paint.Align.CENTER
                                c.drawText("✖ Remove", vh.itemView.right + dX / 2, vh.itemView.top.toFloat() + vh.itemView.height / 2f + 12, paint)
                            }
                            super.onChildDraw(c, rv, vh, dX, dY, actionState, isCurrentlyActive)
                        }
                    }
                    // Kept so the next load() can detach it.
                    swipeHelper = ItemTouchHelper(swipeCallback).also { it.attachToRecyclerView(recycler) }
                }
            }
        }
    }

    /**
     * Does nothing for an empty list. The queue is set before it is saved so the saved copy is the
     * new one; CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
     * stacking a new one, and the extra tells it to play the queue.
     */
    private fun playTracksViaMain(tracks: List<Track>, start: Int) {
        if (tracks.isEmpty()) return
        PlayerQueue.setQueue(tracks, start)
        PlayerQueue.save(this@ItemListActivity)
        startActivity(Intent(this@ItemListActivity, MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_PLAY_QUEUE, true)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        finish()
    }

    /**
     * position is a track index with the header already excluded; getOrNull returns quietly if the
     * list was reloaded since.
     */
    private fun confirmDeleteSong(position: Int) {
        val track = loadedTracks.getOrNull(position) ?: return
        val message = if (isPlaylistDetail) "Remove from playlist" else "Remove from favorites"
        AlertDialog.Builder(this)
            .setTitle(track.title)
            .setMessage("$message?")
            .setPositiveButton("Remove") { _, _ ->
                scope.launch {
                    val res = withContext(Dispatchers.IO) {
                        // isPlaylistDetail and playlistDetailId are read when the request runs,
                        // not when the dialog opened.
                        if (isPlaylistDetail) {
                            api.playlistRemoveSong(playlistDetailId, track.songId)
                        } else {
                            api.removeFavorite("song", track.songId)
                        }
                    }
                    if (res.ok) {
                        Toast.makeText(this@ItemListActivity, "Removed!", Toast.LENGTH_SHORT).show()
                        // A success refetches the current list; a failure leaves the list as shown
                        // and only shows a toast.
                        load()
                    } else {
                        Toast.makeText(this@ItemListActivity, R.string.list_load_failed, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Deletes the playlist by id after confirmation, then reloads the top-level list on success.
     */
    private fun confirmDeletePlaylist(playlistId: Int, name: String) {
        AlertDialog.Builder(this)
            .setTitle("Delete \"$name\"?")
            .setMessage("This will permanently delete this playlist and all its songs.")
            .setPositiveButton("Delete") { _, _ ->
                scope.launch {
                    val res = withContext(Dispatchers.IO) { api.deletePlaylist(playlistId) }
                    if (res.ok) {
                        Toast.makeText(this@ItemListActivity, R.string.playlist_deleted, Toast.LENGTH_SHORT).show()
                        load()
                    } else {
                        Toast.makeText(this@ItemListActivity, R.string.list_load_failed, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun showCreatePlaylistDialog() {
        val edit = EditText(this).apply {
            hint = getString(R.string.playlist_create_hint)
            // Padding values are in pixels.
            setPadding(48, 32, 48, 32)
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.playlist_new)
            .setView(edit)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val name = edit.text.toString().trim()
                // A blank or all-space name closes the dialog without any request.
                if (name.isBlank()) return@setPositiveButton
                scope.launch {
                    val res = withContext(Dispatchers.IO) { api.createPlaylist(name) }
                    if (res.ok) {
                        Toast.makeText(this@ItemListActivity, R.string.playlist_created, Toast.LENGTH_SHORT).show()
                        load()
                    } else {
                        Toast.makeText(this@ItemListActivity, R.string.list_load_failed, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    // ── SongAdapter with Play All header ──────────────────────────────────────

    private class SongAdapter(
        private val tracks: List<Track>,
        private val onPlayAll: (shuffle: Boolean) -> Unit,
        private val onSongClick: (Int) -> Unit,
        private val onSongDelete: ((Int) -> Unit)? = null
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * View types: the header at position 0, songs everywhere else.
         */
        private val TYPE_HEADER = 0
        private val TYPE_SONG = 1

        /**
         * One extra row for the header, so every song sits one position after its index in tracks.
         */
        override fun getItemCount() = tracks.size + 1
        override fun getItemViewType(position: Int) = if (position == 0) TYPE_HEADER else TYPE_SONG

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == TYPE_HEADER) {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_play_all_header, parent, false)
                return HeaderVH(v)
            }
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_list_row, parent, false)
            return SongVH(v)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderVH) {
                val root = holder.itemView
                val btnPlayAll = root.findViewById<View>(R.id.btnPlayAll)
                val btnShuffle = root.findViewById<View>(R.id.btnShuffle)
                val songCount = root.findViewById<TextView>(R.id.tvSongCount)
                // Counts tracks, which can be fewer than the rows in the response after skipped
                // ids.
                songCount.text = "${tracks.size} songs"
                btnPlayAll.setOnClickListener { onPlayAll(false) }
                btnShuffle.setOnClickListener { onPlayAll(true) }
                return
            }
            val vh = holder as SongVH
            // Converts the adapter position to a track index; the getOrNull below guards
            // out-of-range positions.
            val i = position - 1
            val t = tracks.getOrNull(i) ?: return
            vh.title.text = t.title
            // Artist "A" with album "B" gives "A · B"; only one of them gives that one; neither
            // gives the fixed app name.
            vh.sub.text = when {
                t.artist.isNotBlank() && t.album.isNotBlank() -> "${t.artist} · ${t.album}"
                t.artist.isNotBlank() -> t.artist
                t.album.isNotBlank() -> t.album
                else -> "Zaltedor"
            }
            // Only absolute http(s) URLs are fetched; anything else shows the placeholder.
            if (t.coverUrl.isNotBlank() && t.coverUrl.startsWith("http")) {
                ImageLoader.load(t.coverUrl, vh.cover)
            } else {
                vh.cover.setImageResource(R.drawable.ic_placeholder_song)
            }
            vh.itemView.setOnClickListener { onSongClick(i) }
            // Long-press to remove the song
            if (onSongDelete != null) {
                vh.itemView.setOnLongClickListener {
                    onSongDelete.invoke(i)
                    true
                }
            }
        }

        class HeaderVH(v: View) : RecyclerView.ViewHolder(v)
        class SongVH(v: View) : RecyclerView.ViewHolder(v) {
            val cover: ImageView = v.findViewById(R.id.itemCover)
            val title: TextView = v.findViewById(R.id.itemTitle)
            val sub: TextView = v.findViewById(R.id.itemSubtitle)
        }
    }

    // ── Playlist adapter ──────────────────────────────────────────────────────
    private class PlaylistAdapter(
        private val items: JSONArray,
        private val onClick: (JSONObject) -> Unit,
        private val onLongClick: (JSONObject) -> Unit
    ) : RecyclerView.Adapter<PlaylistAdapter.VH>() {
        /**
         * Counts every entry, including any that are not objects.
         */
        override fun getItemCount(): Int = items.length()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_list_row, parent, false)
            return VH(v)
        }
        override fun onBindViewHolder(holder: VH, position: Int) {
            // A non-object entry binds as an empty object: title "Playlist", subtitle "Empty", and
            // an id of 0 that the click handlers ignore.
            val o = items.optJSONObject(position) ?: JSONObject()
            holder.title.text = o.optString("name", "Playlist")
            val count = o.optInt("item_count", 0)
            holder.sub.text = if (count > 0) "$count songs" else "Empty"
            // Set first so a recycled row never keeps the previous playlist's cover when this one
            // has none.
            holder.cover.setImageResource(R.drawable.ic_placeholder_song)
            var cover = o.optString("cover")
            // A cover path beginning with a slash is made absolute with the site host, as for
            // songs.
            if (cover.startsWith("/")) cover = "https://zaltedor.com$cover"
            if (cover.isNotBlank() && cover.startsWith("http")) {
                ImageLoader.load(cover, holder.cover)
            }
            holder.itemView.setOnClickListener { onClick(o) }
            holder.itemView.setOnLongClickListener { onLongClick(o); true }
        }
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val cover: ImageView = v.findViewById(R.id.itemCover)
            val title: TextView = v.findViewById(R.id.itemTitle)
            val sub: TextView = v.findViewById(R.id.itemSubtitle)
        }
    }
}
