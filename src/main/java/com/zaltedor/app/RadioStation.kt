package com.zaltedor.app

import org.json.JSONException
import org.json.JSONObject

/**
 * A curated Indian radio station. `key` identifies the station.
 */
data class RadioStation(
    val key: String,
    val name: String,
    val language: String,     // Hindi / Punjabi / Indie
    val tagline: String,
    val hue: Int,
    val icon: String          // theme key — mapped to a glyph by RadioArtwork.glyph
) {
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject().apply {
        put("key", key); put("name", name); put("language", language)
        put("tagline", tagline); put("hue", hue); put("icon", icon)
    }
    companion object {
        /**
         * Missing key or name become "" via optString. hue 200 and icon "music" match RadioState's
         * defaults.
         */
        fun fromJson(o: JSONObject) = RadioStation(
            key = o.optString("key"), name = o.optString("name"),
            language = o.optString("language", ""), tagline = o.optString("tagline", ""),
            hue = o.optInt("hue", 200), icon = o.optString("icon", "music")
        )
    }
}
