/*
 * Connects a web page's JavaScript to native playback, account, favorites and playlist actions.
 * Each @JavascriptInterface method is called from the page, on a thread that is not the UI thread.
 * Playback requests are turned into Track objects and handed to the Listener. Network calls run in
 * order on one background executor, and dialogs are posted to the UI thread. Some Listener
 * callbacks come from the JavaScript calling thread and others from the executor thread, so
 * implementers must not assume the main thread.
 */
package com.zaltedor.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * Dialogs appear only when context is an Activity. With any other Context, the picker methods
 * still fetch data but show nothing.
 */
class WebAppInterface(
    private val context: Context,
    private val listener: Listener,
) {
    /**
     * Receives every playback, queue and toast request the page makes. onPlayTracks and onToast
     * are often called from the background executor.
     */
    interface Listener {
        fun onPlayTracks(tracks: List<Track>, index: Int)
        fun onAddToQueue(track: Track)
        fun onToast(message: String)
        fun onMediaPause()
        fun onMediaResume()
        fun onMediaStop()
        fun onMediaNext()
        fun onMediaPrev()
    }

    /**
     * A single thread runs all tasks in submission order, so a task queued from inside another
     * task waits until that task finishes. The thread is created lazily, only when the first
     * background task is submitted.
     */
    private val bgExec by lazy { Executors.newSingleThreadExecutor() }
    private val api by lazy { AppApi(context) }
    private val auth by lazy { AuthStore.get(context) }

    /**
     * A missing username becomes an empty string, so the page always receives a string.
     */
    @JavascriptInterface
    fun getUsername(): String = auth.username ?: ""

    @JavascriptInterface
    fun isLoggedIn(): Boolean = auth.isLoggedIn

    @JavascriptInterface
    fun logHistory(songId: Int, albumId: Int) {
        // The call is ignored when logged out or when the song id is not positive. albumId is
        // passed through without any check.
        if (!auth.isLoggedIn || songId <= 0) return
        bgExec.execute {
            api.logPlay(songId, albumId)
        }
    }

    @JavascriptInterface
    fun appVersion(): String = BuildConfig.VERSION_NAME

    /** Effective stream quality. */
    @JavascriptInterface
    fun getStreamQuality(): String = AppSettings.get(context).effectiveQuality(context)

    @JavascriptInterface
    fun getStreamQualityLabel(): String = AppSettings.get(context).qualityLabel(context)

    @JavascriptInterface
    fun pause() = listener.onMediaPause()

    @JavascriptInterface
    fun resume() = listener.onMediaResume()

    @JavascriptInterface
    fun stop() = listener.onMediaStop()

    @JavascriptInterface
    fun next() = listener.onMediaNext()

    @JavascriptInterface
    fun prev() = listener.onMediaPrev()

    /**
     * Reads the shared PlayerQueue directly on the JavaScript calling thread.
     */
    @JavascriptInterface
    fun getQueueCount(): Int = PlayerQueue.tracks.size

    @JavascriptInterface
    fun openFavorites() {
        // FLAG_ACTIVITY_NEW_TASK is required because the Context may not be an Activity.
        context.startActivity(
            Intent(context, ItemListActivity::class.java)
                .putExtra(ItemListActivity.EXTRA_SOURCE, "favorites")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }

    /**
     * Takes one of two paths. A positive songId enriches metadata from the server on the executor
     * before playing. Any other id builds the track at once on the calling thread.
     */
    @JavascriptInterface
    fun playSongWithId(
        streamUrl: String,
        title: String?,
        artist: String?,
        coverUrl: String?,
        songId: Int,
        pageUrl: String? = null,
    ) {
        val safeCover = coverUrl ?: ""
        if (songId > 0) {
            bgExec.execute {
                var resolvedTitle = title ?: ""
                var resolvedArtist = artist ?: ""
                var resolvedPage = pageUrl ?: ""
                var resolvedCover = safeCover
                var album = ""
                var resolvedAlbumUrl = ""
                // Fill in missing metadata from the server; keep what is already known on failure.
                try {
                    val result = api.get("song_cover.php?id=$songId")
                    // Non-blank server title and artist replace the caller's values. The cover is
                    // replaced only when the caller sent none. Album and album URL always come
                    // from the server and are empty if absent. The page URL is replaced only when
                    // it is blank or fails the reliability check, and optString's fallback keeps
                    // the current value when the server omits page_url.
                    if (result.ok) result.body?.let { meta ->
                        if (safeCover.isBlank()) {
                            resolvedCover = meta.optString("cover", "")
                        }
                        album = meta.optString("album", "")
                        val serverTitle = meta.optString("title", "")
                        if (serverTitle.isNotBlank()) resolvedTitle = serverTitle
                        val serverArtist = meta.optString("artist", "")
                        if (serverArtist.isNotBlank()) resolvedArtist = serverArtist
                        if (resolvedPage.isBlank() || !TrackSharing.isReliableSongPageUrl(resolvedPage)) {
                            resolvedPage = meta.optString("page_url", resolvedPage)
                        }
                        resolvedAlbumUrl = meta.optString("album_url", "")
                    }
                } catch (e: Exception) {}
                val displayTitle = resolvedTitle.ifBlank { streamUrl.substringAfterLast('/', streamUrl) }
                if (resolvedPage.isBlank()) {
                    // A page URL is derived from the stream URL only when neither the caller nor
                    // the server supplied one.
                    resolvedPage = TrackExtrasJson.songPageUrl(JSONObject().put("url", streamUrl))
                }
                listener.onPlayTracks(
                    listOf(
                        Track(
                            streamUrl,
                            displayTitle,
                            resolvedArtist,
                            resolvedCover,
                            songId,
                            album,
                            resolvedPage,
                            resolvedAlbumUrl,
                        ),
                    ),
                    0,
                )
            }
            // Returning here keeps the synchronous path below limited to songId <= 0.
            return
        }
        // Because songId is not positive, trackFromWeb adds no id, and a null title becomes
        // "Song".
        val extras = JSONObject().put("url", streamUrl).put("page_url", pageUrl ?: "")
        val track = trackFromWeb(
            streamUrl,
            title,
            artist,
            safeCover,
            songId,
            "",
            extras,
        )
        listener.onPlayTracks(listOf(track), 0)
    }

    @JavascriptInterface
    fun playSong(
        streamUrl: String,
        title: String?,
        artist: String?,
        coverUrl: String?,
        pageUrl: String? = null,
    ) {
        // Unlike trackFromWeb, a null title falls back to the file name rather than "Song". The
        // track always has songId 0.
        val safeTitle = title ?: streamUrl.substringAfterLast('/', streamUrl)
        val safeArtist = artist ?: ""
        val safeCover = coverUrl ?: ""
        // A blank pageUrl is treated like null, and the page URL is derived from the stream URL
        // instead.
        val resolvedPage = pageUrl
            ?.takeIf { it.isNotBlank() }
            ?: TrackExtrasJson.songPageUrl(JSONObject().put("url", streamUrl))
        val track = Track(
            streamUrl, safeTitle, safeArtist, safeCover, 0, "",
            songPageUrl = resolvedPage,
            albumPageUrl = "",
        )
        listener.onPlayTracks(listOf(track), 0)
    }

    @JavascriptInterface
    fun addToQueue(
        streamUrl: String,
        title: String?,
        artist: String?,
        coverUrl: String?,
        songId: Int,
    ) {
        val safeCover = coverUrl ?: ""
        // No page_url is supplied, so the song page is derived only from the url and, when
        // positive, the id that trackFromWeb adds.
        val extras = JSONObject()
            .put("url", streamUrl)
        val track = trackFromWeb(streamUrl, title, artist, safeCover, songId, "", extras)
        listener.onAddToQueue(track)
    }

    /**
     * Expects a JSON array of objects with the keys url, title, artist, cover, id and album.
     * Malformed JSON or a non-object element aborts the whole call with an error toast, and
     * nothing plays.
     */
    @JavascriptInterface
    fun playAll(tracksJson: String, startIndex: Int) {
        try {
            val arr = JSONArray(tracksJson)
            val list = ArrayList<Track>(arr.length())
            for (i in 0 until arr.length()) {
                val t = arr.getJSONObject(i)
                list.add(
                    Track(
                        url = t.optString("url"),
                        title = t.optString("title"),
                        artist = t.optString("artist", "").trim(),
                        coverUrl = t.optString("cover", ""),
                        songId = t.optInt("id", 0),
                        album = t.optString("album", "").trim(),
                        songPageUrl = TrackExtrasJson.songPageUrl(t),
                        albumPageUrl = TrackExtrasJson.albumPageUrl(t),
                    ),
                )
            }
            if (list.isNotEmpty()) {
                // Clamps the start index into range: startIndex 7 with 3 tracks gives 2, and -1
                // gives 0. An empty array plays nothing and shows no toast.
                val idx = startIndex.coerceIn(0, list.size - 1)
                listener.onPlayTracks(list, idx)
            }
        } catch (e: Exception) {
            listener.onToast(context.getString(R.string.player_queue_error))
        }
    }

    @JavascriptInterface
    fun toast(msg: String) = listener.onToast(msg)

    /**
     * Adds the songs one request at a time inside a single executor task. A response without an
     * "added" flag counts as added, and failed requests count toward neither total.
     */
    private fun addAlbumSongsToPlaylist(playlistId: Int, songs: JSONArray) {
        bgExec.execute {
            if (playlistId <= 0) return@execute
            var added = 0
            var alreadyPresent = 0
            for (i in 0 until songs.length()) {
                val songId = parseSongId(songs.optJSONObject(i))
                if (songId > 0) {
                    val result = api.playlistAddSong(playlistId, songId)
                    if (result.ok) {
                        if (result.body?.optBoolean("added", true) == false) {
                            alreadyPresent++
                        } else {
                            added++
                        }
                    }
                }
            }
            // The added count takes priority. For 5 songs with 3 new and 2 present, the toast
            // reads "Added 3 songs to playlist", and the "already" message appears only when
            // nothing was added.
            val message = when {
                added > 0 -> "Added $added songs to playlist"
                alreadyPresent > 0 -> "All $alreadyPresent songs already in playlist"
                else -> "Failed to add songs"
            }
            listener.onToast(message)
        }
    }

    /**
     * Accepts the id as a string or a number. "42" parses directly. A double such as 42.0 becomes
     * "42.0", fails toIntOrNull, and optInt then gives 42. A null object yields 0, which callers
     * skip.
     */
    private fun parseSongId(song: JSONObject?): Int {
        if (song == null) return 0
        val idStr = song.optString("id", "0")
        return idStr.toIntOrNull() ?: song.optInt("id", 0)
    }

    /**
     * Checks login and the song id first. It then fetches playlists on the executor and shows a
     * picker on the UI thread, where names and ids share indexes for every real playlist.
     */
    @JavascriptInterface
    fun showPlaylistPicker(songId: Int) {
        if (!auth.isLoggedIn) {
            promptLogin()
            return
        }
        if (songId <= 0) {
            listener.onToast(context.getString(R.string.fav_unknown_song))
            return
        }
        bgExec.execute {
            val result = api.listPlaylists()
            // Either response key is accepted. A failed call or a missing list leaves only the
            // new-playlist entry.
            val playlists = result.body?.optJSONArray("items")
                ?: result.body?.optJSONArray("playlists")
                ?: JSONArray()
            val names = ArrayList<String>()
            val ids = ArrayList<Int>()
            for (i in 0 until playlists.length()) {
                val playlist = playlists.getJSONObject(i)
                names.add(playlist.optString("name"))
                ids.add(playlist.optInt("id"))
            }
            // Last entry opens the new-playlist dialog.
            names.add(context.getString(R.string.playlist_new))
            (context as? Activity)?.runOnUiThread {
                AlertDialog.Builder(context)
                    .setTitle(R.string.playlist_pick)
                    .setItems(names.toTypedArray()) { _, which ->
                        if (which == names.size - 1) {
                            showCreatePlaylistDialog(songId)
                        } else {
                            // The click handler runs on the UI thread, so the network add is sent
                            // back to the executor.
                            bgExec.execute {
                                val addResult = api.playlistAddSong(ids[which], songId)
                                val message = if (addResult.ok) {
                                    // A response without an "added" flag is reported as a
                                    // successful add.
                                    if (addResult.body?.optBoolean("added", true) == false) {
                                        "Already in playlist"
                                    } else {
                                        context.getString(R.string.playlist_added)
                                    }
                                } else {
                                    context.getString(R.string.list_load_failed)
                                }
                                listener.onToast(message)
                            }
                        }
                    }
                    .show()
            }
        }
    }

    /**
     * Fetches the album's songs before listing playlists. An empty or failed fetch shows a toast
     * and no dialog. The fetched array is reused by both dialog branches.
     */
    @JavascriptInterface
    fun showPlaylistPickerForAlbum(albumId: Int) {
        if (!auth.isLoggedIn) {
            promptLogin()
            return
        }
        if (albumId <= 0) {
            listener.onToast("Invalid album")
            return
        }
        bgExec.execute {
            val songs = api.get("album_songs.php?id=$albumId").body?.optJSONArray("songs") ?: JSONArray()
            if (songs.length() == 0) {
                listener.onToast("No songs found in album")
                return@execute
            }
            val result = api.listPlaylists()
            val playlists = result.body?.optJSONArray("items")
                ?: result.body?.optJSONArray("playlists")
                ?: JSONArray()
            val names = ArrayList<String>()
            val ids = ArrayList<Int>()
            for (i in 0 until playlists.length()) {
                val playlist = playlists.getJSONObject(i)
                names.add(playlist.optString("name"))
                ids.add(playlist.optInt("id"))
            }
            // Last entry opens the new-playlist dialog.
            names.add(context.getString(R.string.playlist_new))
            (context as? Activity)?.runOnUiThread {
                AlertDialog.Builder(context)
                    .setTitle("Add ${songs.length()} songs to playlist")
                    .setItems(names.toTypedArray()) { _, which ->
                        if (which == names.size - 1) {
                            showCreatePlaylistDialogForAlbum(songs)
                        } else {
                            addAlbumSongsToPlaylist(ids[which], songs)
                        }
                    }
                    .show()
            }
        }
    }

    /**
     * An album is handled by toggling each of its songs separately according to that song's
     * current state. Any other type toggles the single item, and its id is not checked.
     */
    @JavascriptInterface
    fun toggleFavorite(type: String, id: Int) {
        if (!auth.isLoggedIn) {
            promptLogin()
            return
        }
        bgExec.execute {
            val message: String
            if (type == "album") {
                // Toggle every song of the album individually.
                val songs = api.get("album_songs.php?id=$id").body?.optJSONArray("songs") ?: JSONArray()
                if (songs.length() == 0) {
                    listener.onToast("No songs found in album")
                    return@execute
                }
                var added = 0
                var removed = 0
                for (i in 0 until songs.length()) {
                    val song = songs.optJSONObject(i)
                    val songId = if (song != null) {
                        // Parses the id the same way as parseSongId.
                        song.optString("id", "0").toIntOrNull() ?: song.optInt("id", 0)
                    } else {
                        0
                    }
                    if (songId > 0) {
                        // A failed or missing favorite check counts as not favorited, so the song
                        // is added.
                        val favorited = api.isFavorite("song", songId).body?.optBoolean("favorited") == true
                        val result = if (favorited) {
                            api.removeFavorite("song", songId)
                        } else {
                            api.addFavorite("song", songId)
                        }
                        if (result.ok) {
                            if (favorited) removed++ else added++
                        }
                    }
                }
                // With 4 songs, 3 not yet favorited and 1 favorited, and every call succeeding,
                // the toast reads "3 songs added, 1 removed from favorites".
                message = when {
                    added > 0 && removed > 0 -> "$added songs added, $removed removed from favorites"
                    added > 0 -> "$added songs added to favorites"
                    removed > 0 -> "$removed songs removed from favorites"
                    else -> "No changes made"
                }
            } else {
                val favorited = api.isFavorite(type, id).body?.optBoolean("favorited") == true
                val result = if (favorited) api.removeFavorite(type, id) else api.addFavorite(type, id)
                message = context.getString(
                    if (result.ok) {
                        if (favorited) R.string.fav_removed else R.string.fav_added
                    } else {
                        R.string.list_load_failed
                    },
                )
            }
            listener.onToast(message)
        }
    }

    /**
     * Shows a name prompt on the UI thread. A blank name just closes the dialog.
     */
    private fun showCreatePlaylistDialogForAlbum(songs: JSONArray) {
        (context as? Activity)?.runOnUiThread {
            val input = EditText(context)
            input.hint = input.context.getString(R.string.playlist_create_hint)
            input.setPadding(48, 32, 48, 32)
            AlertDialog.Builder(context)
                .setTitle(R.string.playlist_new)
                .setView(input)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val name = input.text.toString().trim()
                    if (name.isBlank()) return@setPositiveButton
                    bgExec.execute {
                        // The new id is read from body.playlist.id. If that id is missing, it
                        // becomes 0 and the failure toast is shown.
                        val playlistId = api.createPlaylist(name).body?.optJSONObject("playlist")?.optInt("id") ?: 0
                        if (playlistId > 0) {
                            // This queues a second executor task, which runs after the current one
                            // finishes because the executor has one thread.
                            addAlbumSongsToPlaylist(playlistId, songs)
                        } else {
                            listener.onToast("Failed to create playlist")
                        }
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    /**
     * The single-song version adds the song within the same task that created the playlist.
     */
    private fun showCreatePlaylistDialog(songId: Int) {
        (context as? Activity)?.runOnUiThread {
            val input = EditText(context)
            input.hint = input.context.getString(R.string.playlist_create_hint)
            input.setPadding(48, 32, 48, 32)
            AlertDialog.Builder(context)
                .setTitle(R.string.playlist_new)
                .setView(input)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val name = input.text.toString().trim()
                    if (name.isBlank()) return@setPositiveButton
                    bgExec.execute {
                        val playlistId = api.createPlaylist(name).body?.optJSONObject("playlist")?.optInt("id") ?: 0
                        if (playlistId > 0) {
                            val added = api.playlistAddSong(playlistId, songId).ok
                            listener.onToast(context.getString(if (added) R.string.playlist_added else R.string.list_load_failed))
                        } else {
                            listener.onToast("Failed to create playlist")
                        }
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    private fun trackFromWeb(
        streamUrl: String,
        title: String?,
        artist: String?,
        coverUrl: String,
        songId: Int,
        album: String,
        extras: JSONObject,
    ): Track {
        // Copying through toString leaves the caller's extras untouched. url is always
        // overwritten, and id is added only when positive so that the page-URL helpers never see a
        // zero id.
        val merged = JSONObject(extras.toString()).apply {
            put("url", streamUrl)
            if (songId > 0) put("id", songId)
        }
        return Track(
            url = streamUrl,
            title = title ?: "Song",
            artist = artist ?: "",
            coverUrl = coverUrl,
            songId = songId,
            album = album,
            songPageUrl = TrackExtrasJson.songPageUrl(merged),
            albumPageUrl = TrackExtrasJson.albumPageUrl(merged),
        )
    }

    /**
     * Also callable from the page. NEW_TASK is set because the Context may not be an Activity.
     */
    @JavascriptInterface
    fun promptLogin() {
        context.startActivity(
            Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}
