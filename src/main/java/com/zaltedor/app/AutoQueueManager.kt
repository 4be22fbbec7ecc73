package com.zaltedor.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import org.json.JSONArray
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Automatically extends the currently-playing queue so playback never silently
 * stops at the end:
 *
 *  • Normal mode  – appends "recommendations.php" tracks when the queue
 *                   gets close to its end AND the auto-queue option in
 *                   Settings is on.
 *  • Radio mode   – when a radio station is active
 *                   (see [startRadioMode]), fetches more tracks from
 *                   "radio.php?station=<key>" via [AppApi].
 *
 * Listens to the player and checks on every media item transition and
 * whenever playback ends.
 */
class AutoQueueManager(
    private val context: Context,
    private val playerProvider: () -> Player?,
    private val onAppended: (Int) -> Unit = {}
) : Player.Listener {
    // Posted blocks run on the main looper, so all player calls after a fetch happen on that
    // thread.
    private val main = Handler(Looper.getMainLooper())
    private val worker: ExecutorService = Executors.newSingleThreadExecutor()
    // Set before a fetch is submitted and cleared in the worker's finally, or when no player
    // exists, so triggers that overlap submit only one request.
    private val fetching = AtomicBoolean(false)
    private val settings by lazy { AppSettings.get(context) }
    private val api by lazy { AppApi(context) }

    // Joins the song ids of all queue items with commas and skips items that don't parse. For
    // example, "song:12", "x", "song:7" gives "12,7", and an empty queue gives "".
    private fun collectIds(p: Player): String {
        val sb = StringBuilder()
        val n = p.mediaItemCount
        for (i in 0 until n) {
            // An item that fails to read counts as an empty id and is skipped, so the scan still
            // finishes.
            val mediaId = runCatching { p.getMediaItemAt(i).mediaId }.getOrDefault("")
            val id = extractSongId(mediaId)
            if (id > 0) {
                if (sb.isNotEmpty()) sb.append(',')
                sb.append(id)
            }
        }
        return sb.toString()
    }

    // Only "song:<int>" counts. Any other prefix or a non-numeric suffix yields 0, which callers
    // treat as no song.
    private fun extractSongId(mediaId: String): Int {
        if (!mediaId.startsWith(MediaLibraryRoot.Ids.SONG_PREFIX)) return 0
        return mediaId.removePrefix(MediaLibraryRoot.Ids.SONG_PREFIX).toIntOrNull() ?: 0
    }

    private fun fetchRecommendations(seedId: Int, excludeIds: String): List<Track> {
        val path = buildString {
            append("recommendations.php?limit=20&lang_only=1")
            // Seed 0 means the current item is not a song, so the id parameter is left out.
            if (seedId > 0) append("&id=").append(seedId)
            if (excludeIds.isNotEmpty()) append("&exclude=").append(excludeIds)
        }
        val res = api.get(path)
        if (!res.ok) return emptyList()
        val items = res.body?.optJSONArray("items") ?: JSONArray()
        return parseTracks(items)
    }

    private fun fetchRadio(stationKey: String, excludeIds: String): List<Track> {
        // This request carries no exclude list, so songs already queued are filtered out below.
        val res = api.get("radio.php?station=$stationKey&limit=30")
        if (!res.ok) return emptyList()
        // An empty excludeIds splits to a single "", which toIntOrNull drops, leaving an empty
        // set.
        val excludeSet = excludeIds.split(',')
            .mapNotNull { it.toIntOrNull() }
            .toHashSet()
        val arr = res.body?.optJSONArray("items") ?: JSONArray()
        return parseTracks(arr).filter { it.songId !in excludeSet }
    }

    private fun parseTracks(arr: JSONArray): List<Track> {
        // Read once per call, so every track in a batch shares the same stream quality.
        val q = settings.qualityKbps(context)
        val out = mutableListOf<Track>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // Entries without a positive id are dropped, because the id builds the stream URL.
            val id = o.optInt("id", 0); if (id <= 0) continue
            val t = o.optString("title", "Song")
            var thumb = o.optString("cover", "")
            if (thumb.startsWith("/")) thumb = "https://music.example$thumb"
            val url = "https://music.example/api/audio_stream.php?id=$id&quality=$q"
            val artist = o.optString("artist", "")
            // "album" wins over "category". The trimmed value becomes the artist when the artist
            // is blank.
            val category = o.optString("album", o.optString("category", "")).trim()
            val pageUrl = o.optString("page_url", "")
            val albumUrl = o.optString("album_url", "")
            out += Track(
                url,
                t,
                if (artist.isNotBlank()) artist else category,
                thumb, id, category,
                pageUrl.ifBlank { TrackExtrasJson.songPageUrl(o) },
                albumUrl
            )
        }
        return out
    }

    // Player state is read here on the calling thread. The worker only fetches and parses.
    private fun tryFetchAndAppend(radioMode: Boolean) {
        // Returns if a fetch is already pending. Every early exit after this must clear the flag.
        if (!fetching.compareAndSet(false, true)) return
        val player = playerProvider() ?: run {
            fetching.set(false)
            return
        }
        val currentSongId = runCatching {
            // The index is clamped to 0, and any failure falls back to seed 0.
            val idx = player.getCurrentMediaItemIndex().coerceAtLeast(0)
            extractSongId(player.getMediaItemAt(idx).mediaId)
        }.getOrDefault(0)
        val excludeIds = collectIds(player)
        val stationKey = RadioState.stationKey(context)
        // Resolved before the fetch. Falls back to the stored station when the catalog lacks the
        // key.
        val radioStation = if (radioMode && stationKey != null)
            RadioCatalog.load(context).firstOrNull { it.key == stationKey }
                ?: RadioState.station(context)
        else null
        worker.execute {
            try {
                val appendedTracks = when {
                    radioMode && stationKey != null -> fetchRadio(stationKey, excludeIds)
                    else -> fetchRecommendations(currentSongId, excludeIds)
                }
                if (appendedTracks.isNotEmpty()) {
                    main.post {
                        val p = playerProvider() ?: return@post
                        // Checked again because the queue may have moved while the fetch ran. With
                        // 10 items at index 3, remaining is 7, so the batch is dropped.
                        val remaining = p.mediaItemCount - p.currentMediaItemIndex
                        if (remaining > 5) return@post
                        val items = appendedTracks.map {
                            if (radioStation != null) TrackMediaItems.buildRadio(context, it, radioStation)
                            else TrackMediaItems.build(context, it)
                        }
                        val wasAtEnd = p.playbackState == Player.STATE_ENDED
                        val wasIdle = p.playbackState == Player.STATE_IDLE
                        // State was read before adding, so the check below reflects whether
                        // playback had already stopped.
                        p.addMediaItems(items)
                        // Also mirror the tracks into PlayerQueue and persist it.
                        appendedTracks.forEach { PlayerQueue.addToQueue(it) }
                        PlayerQueue.save(context)
                        // Only stopped playback is resumed, and only an ended one is advanced into
                        // the new items; an idle one starts its current item. Ongoing playback is
                        // left as is.
                        if ((wasAtEnd || wasIdle) && p.hasNextMediaItem()) {
                            if (wasAtEnd) p.seekToNextMediaItem()
                            p.prepare(); p.play()
                        }
                        onAppended(appendedTracks.size)
                    }
                }
            } catch (e: Exception) {
                // Errors are logged and swallowed, and the finally still clears the flag so a
                // later trigger can retry.
                Log.w("AutoQueue", "fetch failed: ${e.message}")
            } finally { fetching.set(false) }
        }
    }

    // maybeExtend reads the key live, so radio mode applies from its next check.
    fun startRadioMode(station: RadioStation) {
        RadioState.set(context, station)
    }

    /**
     * Convenience overload — accepts the station key string and display name
     * and resolves the full [RadioStation] object via [RadioCatalog]. Falls
     * back to a synthesized station record if the key isn't in the catalog.
     */
    fun startRadioMode(key: String, displayName: String) {
        val station = RadioCatalog.load(context).firstOrNull { it.key == key }
            ?: RadioStation(
                key, displayName, "",
                "", 200, "music"
            )
        RadioState.set(context, station)
    }

    // With the key cleared, extension again depends on the auto-queue setting.
    fun stopRadioMode() { RadioState.clear(context) }

    fun restoreRadioMode() {
        // No-op: the station is always read live from RadioState.
    }

    val radioStationKey: String? get() = RadioState.stationKey(context)
    val radioStationName: String? get() = RadioState.stationName(context)

    // Remaining counts the current item. With 10 items at index 8, remaining is 2, which triggers
    // a fetch in both modes.
    fun maybeExtend() {
        val player = playerProvider() ?: return
        val total = player.mediaItemCount
        if (total == 0) return
        val idx = player.currentMediaItemIndex
        // Radio mode ignores the auto-queue setting.
        val radioMode = !radioStationKey.isNullOrBlank()
        if (!radioMode && !settings.autoQueueEnabled) return
        // Almost at the end?
        val remaining = total - idx
        val threshold = if (radioMode) 3 else 2
        if (remaining <= threshold) tryFetchAndAppend(radioMode = radioMode)
    }

    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_ENDED) maybeExtend()
    }

    override fun onMediaItemTransition(item: MediaItem?, reason: Int) {
        // Also check on transitions so we top up before reaching the end.
        maybeExtend()
    }

    fun attach() {
        playerProvider()?.addListener(this)
    }
    fun detach() {
        playerProvider()?.removeListener(this)
        // The executor is never recreated, so detach is final for this instance.
        worker.shutdownNow()
    }
}
