/*
 * Holds one track's playback and display fields and converts them to and from a JSON object, where
 * some keys differ from property names (cover, id). Reading fills absent keys with defaults, and a
 * blank page_url falls back through TrackExtrasJson.songPageUrl to the playback URL unless that
 * URL is a stream link.
 */
package com.zaltedor.app

import org.json.JSONObject

data class Track(
    val url: String,
    val title: String,
    val artist: String = "",
    val coverUrl: String = "",
    val songId: Int = 0,
    val album: String = "",
    val songPageUrl: String = "",
    val albumPageUrl: String = ""
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("url", url)
        put("title", title)
        put("artist", artist)
        put("album", album)
        put("cover", coverUrl)
        put("id", songId)
        put("page_url", songPageUrl)
        put("album_url", albumPageUrl)
    }

    companion object {
        fun fromJson(o: JSONObject): Track = Track(
            url = o.optString("url", ""),
            title = o.optString("title", "Song"),
            artist = o.optString("artist", ""),
            coverUrl = o.optString("cover", ""),
            songId = o.optInt("id", 0),
            album = o.optString("album", ""),
            songPageUrl = o.optString("page_url", "").ifBlank {
                TrackExtrasJson.songPageUrl(o)
            },
            albumPageUrl = TrackExtrasJson.albumPageUrl(o)
        )
    }
}
