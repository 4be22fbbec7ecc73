/*
 * Provides the station list from a JSON array cached in the "gn_radio" preferences, or falls back
 * to a built-in list. load parses each cached object with RadioStation.fromJson, and cache writes
 * the reverse with toJson under the same file and key, so whatever cache stores is what the next
 * load reads. If there is no cached string, the cached array is empty, or parsing throws anything,
 * load returns fallback instead.
 */
package com.zaltedor.app

import android.content.Context
import org.json.JSONArray

/**
 * Hardcoded fallback catalog — used when no cached catalog is stored in
 * SharedPreferences or the cached one is empty or unreadable.
 */
object RadioCatalog {

    /**
     * There are 43 stations with unique keys. Every icon key here has an entry in RadioArtwork's
     * glyph map, and every hue lies between 0 and 350. The devotional and kids entries are filed
     * under "Hindi", so the languages used are exactly the three after "All" in languageOrder.
     */
    val fallback: List<RadioStation> = listOf(
        // ===== pre-seeded stations =====
        RadioStation("hindi_superhits", "Hindi Superhits", "Hindi",
            "Top Bollywood hits", 8, "fire"),
        RadioStation("unlimited_khushi", "Unlimited Khushiyan", "Hindi",
            "Feel-good Bollywood", 48, "star"),
        RadioStation("bollywood_90s", "90s Nostalgia", "Hindi",
            "Bollywood 90s classics", 220, "cassette"),

        // ===== Bollywood stations =====
        RadioStation("bollywood_2000s", "Bollywood 2000s", "Hindi",
            "Y2K Bollywood vibes", 280, "cassette"),
        RadioStation("bollywood_retro", "Retro 70s-80s", "Hindi",
            "Disco era classics", 35, "disc"),
        RadioStation("bollywood_oldies", "Bollywood Oldies", "Hindi",
            "50s-60s golden era", 42, "star"),
        RadioStation("classics_30s_40s", "Classics 30s-40s", "Hindi",
            "Pre-independence vintage", 24, "star"),
        RadioStation("pyaar_safar", "Pyaar Ka Safar", "Hindi",
            "Romance non-stop", 340, "heart"),
        RadioStation("dukhi_mann", "Dukhi Mann", "Hindi",
            "Sad songs feels", 210, "tear"),
        RadioStation("sufiyana_safar", "Sufiyana Safar", "Hindi",
            "Sufi & ghazal soul", 30, "sitar"),
        RadioStation("party_karlo", "Party Karlo", "Hindi",
            "Party anthems", 320, "party"),
        RadioStation("workout_karo", "Workout Karo", "Hindi",
            "High-energy workout mix", 100, "bolt"),
        RadioStation("chill_karo", "Chill Karo", "Hindi",
            "Easy listening chill", 180, "leaf"),
        RadioStation("remix_dhamaal", "Remix Dhamaal", "Hindi",
            "DJ remix bangers", 295, "disc"),
        RadioStation("jhankar_beats", "Hindi Jhankar Beats", "Hindi",
            "Jhankar beats remixes", 305, "disc"),
        RadioStation("covers", "Hindi Musical Covers", "Hindi",
            "Reimagined favourites", 195, "mic"),
        RadioStation("desi_hiphop", "Desi Hip Hop", "Hindi",
            "Indian rap & hip hop", 270, "mic"),
        RadioStation("classical", "Hindustani Sangeet", "Hindi",
            "Classical raga & ghazal", 268, "sitar"),
        RadioStation("item_numbers", "Item Numbers", "Hindi",
            "Bollywood item-song fire", 350, "fire"),
        RadioStation("monsoon_mood", "Monsoon Mood", "Hindi",
            "Saawan / barish anthems", 195, "leaf"),
        RadioStation("travel_drive", "Long Drive", "Hindi",
            "Roadtrip Bollywood", 165, "bolt"),
        RadioStation("wedding_band", "Shaadi Special", "Hindi",
            "Sangeet & baraat songs", 0, "party"),

        // ===== Punjabi =====
        RadioStation("punjabi", "Punjabi Tadka", "Punjabi",
            "Punjabi pop & bhangra", 14, "drum"),
        RadioStation("punjabi_romance", "Punjabi Romance", "Punjabi",
            "Soft Punjabi love songs", 338, "heart"),
        RadioStation("punjabi_sad", "Punjabi Dard", "Punjabi",
            "Punjabi heartbreak", 215, "tear"),
        RadioStation("punjabi_bhangra", "Bhangra Beats", "Punjabi",
            "Dhol-driven bhangra", 24, "drum"),
        RadioStation("gurbani", "Gurbani / Shabad", "Punjabi",
            "Sikh shabad kirtan", 32, "lotus"),

        // ===== Indie =====
        RadioStation("indie_pop", "Indie Pop", "Indie",
            "New Indian indie / pop", 200, "mic"),
        RadioStation("acoustic_chill", "Acoustic Chill", "Indie",
            "Soft acoustic listening", 175, "leaf"),

        // ===== Devotional =====
        RadioStation("bhajan_sagar", "Bhajan Sagar", "Hindi",
            "Devotional bhajans", 50, "lotus"),
        RadioStation("bhakti_rachna", "Bhakti Rachna", "Hindi",
            "Soulful bhakti compositions", 46, "lotus"),
        RadioStation("madhur_kirtan", "Madhur Kirtan", "Hindi",
            "Sweet kirtan dhamaka", 56, "lotus"),
        RadioStation("jai_shri_krishna", "Jai Shri Krishna", "Hindi",
            "Krishna bhajans", 200, "flute"),
        RadioStation("jai_shiv_shankar", "Jai Shiv Shankar", "Hindi",
            "Shiv bhakti", 230, "trishul"),
        RadioStation("jai_ganesh_deva", "Jai Ganesh Deva", "Hindi",
            "Ganesha aarti", 18, "lotus"),
        RadioStation("jai_ambe_mata", "Jai Ambe Mata", "Hindi",
            "Maa ki bhakti", 350, "lotus"),
        RadioStation("jai_hanuman", "Jai Hanuman", "Hindi",
            "Hanuman chalisa & bhajan", 14, "lotus"),
        RadioStation("sai_baba", "Shri Sai Baba", "Hindi",
            "Sai bhakti dhun", 30, "lotus"),
        RadioStation("hari_narayan", "Shri Hari Narayan", "Hindi",
            "Vishnu / Ram bhakti", 198, "lotus"),
        RadioStation("nirgun_bhakti", "Nirgun Bhakti", "Hindi",
            "Saint songs", 256, "lotus"),
        RadioStation("jai_jinendra", "Jai Jinendra", "Hindi",
            "Jain stavan", 38, "lotus"),
        RadioStation("yeshu_masih", "Yeshu Masih", "Hindi",
            "Christian worship", 210, "cross"),

        // ===== Kids =====
        RadioStation("baal_geet", "Baal Geet", "Hindi",
            "Kids songs & rhymes", 60, "star"),
    )

    /**
     * "All" comes first, followed by the three language values the fallback stations use. This
     * list does not check whether a cached catalog uses other languages.
     */
    val languageOrder = listOf("All", "Hindi", "Punjabi", "Indie")

    /**
     * The result is either the whole parsed cache or the whole fallback list; the two are never
     * mixed. A partly parsed list is thrown away when an exception occurs.
     */
    fun load(ctx: Context): List<RadioStation> {
        return try {
            val sp = ctx.getSharedPreferences("gn_radio", Context.MODE_PRIVATE)
            val cached = sp.getString("catalog", null)
            if (cached != null) {
                // A malformed string makes JSONArray throw, and the catch below turns that into
                // the fallback.
                val arr = JSONArray(cached)
                val list = ArrayList<RadioStation>(arr.length())
                // getJSONObject throws if an element is not an object, so one bad entry discards
                // the whole cache. Missing fields do not throw: fromJson fills them with defaults,
                // an empty key or name, hue 200 and icon "music".
                for (i in 0 until arr.length()) list.add(RadioStation.fromJson(arr.getJSONObject(i)))
                // An empty cached array counts as absent, so caching an empty list brings back the
                // fallback on the next load.
                if (list.isNotEmpty()) list else fallback
            } else fallback
        } catch (_: Exception) { fallback }
    }

    /**
     * The write is asynchronous through apply, and any exception while building or storing the
     * JSON is swallowed, so the caller cannot tell whether caching succeeded.
     */
    fun cache(ctx: Context, stations: List<RadioStation>) {
        try {
            val arr = JSONArray()
            stations.forEach { arr.put(it.toJson()) }
            // The preferences name and the "catalog" key must match the ones load reads, or cached
            // data is never found.
            ctx.getSharedPreferences("gn_radio", Context.MODE_PRIVATE)
                .edit().putString("catalog", arr.toString()).apply()
        } catch (_: Exception) { /* ignore */ }
    }
}
