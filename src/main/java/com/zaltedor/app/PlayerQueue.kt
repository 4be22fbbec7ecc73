/*
 * Holds one process-wide track list and current position, and persists both to SharedPreferences.
 * Mutators assign a new list rather than editing the old one in place, then shift currentIndex so
 * it follows the same track; save writes a JSON array plus the index, which restore reads back.
 */
package com.zaltedor.app

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * In-memory playback queue, persisted to SharedPreferences.
 */
object PlayerQueue {

    private const val PREFS      = "gn_player_queue"
    private const val KEY_TRACKS = "tracks_json"
    private const val KEY_INDEX  = "current_index"

    @Volatile var tracks: List<Track> = emptyList()
        private set

    @Volatile var currentIndex: Int = 0
        private set

    val current: Track?
        get() = tracks.getOrNull(currentIndex)

    fun setQueue(list: List<Track>, startIndex: Int = 0) {
        tracks = list
        // Clamps the start into the list's range; an empty list gives coerceIn(0, 0), so the index
        // is 0 and current is null.
        currentIndex = startIndex.coerceIn(0, (list.size - 1).coerceAtLeast(0))
    }

    fun addToQueue(track: Track) {
        tracks = tracks + track
    }

    fun setIndex(index: Int) {
        if (index in tracks.indices) currentIndex = index
    }

    /** Reorder a queue item. If [to] crosses [currentIndex], keep the same track as current (index shifts). */
    fun move(from: Int, to: Int) {
        if (from !in tracks.indices || to !in tracks.indices) return
        val mutable = tracks.toMutableList()
        val item = mutable.removeAt(from)
        mutable.add(to, item)
        tracks = mutable
        // Example: [A,B,C,D] with current 1 (B); move(0, 2) gives [B,C,A,D], and the second branch
        // sets current to 0, which is still B.
        currentIndex = when {
            from == currentIndex -> to
            from < currentIndex && to >= currentIndex -> currentIndex - 1
            from > currentIndex && to <= currentIndex -> currentIndex + 1
            else -> currentIndex
        }
    }

    /** Remove a queue entry, shifting [currentIndex] so it keeps pointing at the same track where possible. */
    fun removeAt(index: Int) {
        if (index !in tracks.indices) return
        val mutable = tracks.toMutableList()
        mutable.removeAt(index)
        tracks = mutable
        // Example: [A,B,C] with current 2; removeAt(2) leaves [A,B], and the third branch clamps
        // current to 1, so the previous track becomes current.
        currentIndex = when {
            mutable.isEmpty() -> 0
            index < currentIndex -> currentIndex - 1
            index == currentIndex -> currentIndex.coerceAtMost((mutable.size - 1).coerceAtLeast(0))
            else -> currentIndex
        }
    }

    /** Replace queue item in place. */
    fun replaceTrackAt(index: Int, track: Track) {
        if (index !in tracks.indices) return
        val mutable = tracks.toMutableList()
        mutable[index] = track
        tracks = mutable.toList()
    }

    fun clear() {
        tracks = emptyList()
        currentIndex = 0
    }

    fun save(context: Context) {
        try {
            val arr = JSONArray().apply {
                // Each track is written by its own toJson, and restore reads entries back with
                // Track.fromJson.
                tracks.forEach { put(it.toJson()) }
            }
            // commit writes synchronously on the calling thread, so the data is stored by the time
            // save returns.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_TRACKS, arr.toString())
                .putInt(KEY_INDEX, currentIndex)
                .commit()
        } catch (e: Exception) {
        }
    }

    fun restore(context: Context): Boolean {
        // Returns false if nothing was saved, the saved array is empty, or parsing throws; tracks
        // is replaced only after every entry has parsed.
        return try {
            val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val raw = p.getString(KEY_TRACKS, null) ?: return false
            val arr = JSONArray(raw)
            if (arr.length() == 0) return false
            val list = ArrayList<Track>(arr.length())
            for (i in 0 until arr.length()) {
                list.add(Track.fromJson(arr.getJSONObject(i)))
            }
            tracks = list
            // The empty-array return above makes size - 1 at least 0, so this clamp never gets an
            // inverted range.
            currentIndex = p.getInt(KEY_INDEX, 0).coerceIn(0, list.size - 1)
            true
        } catch (e: Exception) {
            false
        }
    }
}
