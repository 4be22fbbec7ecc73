package com.zaltedor.app

import org.json.JSONObject

/** Optional keys on playback tracks; empty when absent. */
object TrackExtrasJson {

    /** If page_url is blank, fall back to the playback URL unless it is an audio_stream.php link. */
    fun songPageUrl(o: JSONObject): String {
        // A whitespace-only page URL counts as absent.
        val explicit = o.optString("page_url", "").trim()
        if (explicit.isNotEmpty()) return explicit
        val play = o.optString("url", "")
        // Stream endpoints are not song pages, so none is reported.
        if (play.contains("audio_stream.php", ignoreCase = true)) return ""
        return play
    }

    fun albumPageUrl(o: JSONObject): String = o.optString("album_url", "").trim()
}
