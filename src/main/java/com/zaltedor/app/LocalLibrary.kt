package com.zaltedor.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.util.Log
import org.json.JSONObject
import java.io.File

/**
 * Bookkeeping of downloaded songs.
 *
 * Keeps a store of `{ songId → absolute file path }` as a JSON blob in
 * SharedPreferences, so a song id can be resolved to a local file.
 */
class LocalLibrary private constructor(context: Context) {

    private val app: Context = context.applicationContext
    private val prefs = app.getSharedPreferences("gn_local_library", Context.MODE_PRIVATE)

    /**
     * A missing or unparsable blob reads as an empty map, and the next write replaces it.
     */
    private fun readAll(): JSONObject {
        val raw = prefs.getString(KEY_MAP, "") ?: ""
        if (raw.isBlank()) return JSONObject()
        return runCatching { JSONObject(raw) }.getOrElse { JSONObject() }
    }

    fun count(): Int {
        val all = readAll()
        // Defensive: only count entries whose backing file still exists.
        var n = 0
        val stale = ArrayList<String>()
        // Keys are copied to a list first, since entries are removed while looping.
        all.keys().asSequence().toList().forEach { k ->
            val obj = all.optJSONObject(k)
            val path = obj?.optString("path", "") ?: ""
            // A missing path or a missing file marks the entry stale; count also prunes such
            // entries.
            if (path.isBlank() || !File(path).exists()) stale.add(k) else n++
        }
        if (stale.isNotEmpty()) {
            stale.forEach { all.remove(it) }
            prefs.edit().putString(KEY_MAP, all.toString()).apply()
        }
        return n
    }

    fun isDownloaded(songId: Int): Boolean = lookup(songId) != null

    /** Resolve a song id to a readable local path, or null if not downloaded. */
    fun lookup(songId: Int): String? {
        // Ids of zero or below are never stored, because register rejects them.
        if (songId <= 0) return null
        val all = readAll()
        val obj = all.optJSONObject(songId.toString()) ?: return null
        val path = obj.optString("path", "")
        if (path.isBlank()) return null
        val f = File(path)
        // An empty or unreadable file counts as not downloaded, and its entry is removed.
        return if (f.exists() && f.canRead() && f.length() > 0) path else {
            // Stale entry — drop it so we don't keep re-checking.
            all.remove(songId.toString()); prefs.edit().putString(KEY_MAP, all.toString()).apply()
            null
        }
    }

    /** Record a successfully completed download. */
    fun register(songId: Int, filePath: String, title: String? = null) {
        if (songId <= 0 || filePath.isBlank()) return
        val obj = JSONObject().apply {
            put("path", filePath)
            put("title", title ?: "")
            put("at", System.currentTimeMillis())
        }
        val all = readAll()
        // Registering an id again replaces its earlier entry.
        all.put(songId.toString(), obj)
        prefs.edit().putString(KEY_MAP, all.toString()).apply()
    }

    /** If the download folder exists, drops map entries whose files no
     *  longer exist. */
    fun rescanDownloads() {
        try {
            val dir = File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Zaltedor/Songs")
            // If the download folder is missing, nothing is pruned.
            if (!dir.exists()) return
            val all = readAll()
            all.keys().asSequence().toList().forEach { k ->
                val path = all.optJSONObject(k)?.optString("path", "") ?: ""
                if (path.isBlank() || !File(path).exists()) all.remove(k)
            }
            prefs.edit().putString(KEY_MAP, all.toString()).apply()
        } catch (e: Exception) {
            Log.w(TAG, "rescan failed", e)
        }
    }

    companion object {
        private const val TAG = "LocalLibrary"
        private const val KEY_MAP = "downloaded_map"

        @Volatile private var INSTANCE: LocalLibrary? = null
        /**
         * Double-checked locking. The first caller's application context is kept, so no activity
         * is held.
         */
        fun get(ctx: Context): LocalLibrary =
            INSTANCE ?: synchronized(this) { INSTANCE ?: LocalLibrary(ctx).also { INSTANCE = it } }
    }
}
