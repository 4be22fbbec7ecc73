/*
 * Builds the Android Auto browse tree and turns browse, lookup and voice-search requests into
 * playable media items. Fixed folders, radio languages and radio stations are built straight away
 * from string resources and RadioCatalog. Folders backed by the network (recents, favorites,
 * playlists, trending, single playlists) are fetched on a thread pool and kept for 60 seconds in a
 * cache. resolveForPlayback reads that same cache to fill in song metadata when a request carries
 * only an id. It also switches radio mode through RadioState and PlaybackService.liveAutoQueue,
 * depending on whether songs or a station were requested. Song items are built by songMediaItem
 * and station items by stationToMediaItem.
 */
package com.zaltedor.app

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.MediaConstants
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Browse tree for Android Auto.
 */
class MediaLibraryRoot(private val context: Context) {
    /**
     * Created on first use, so building this class sets up no API client until a network-backed
     * folder, a search or a song lookup needs one.
     */
    private val api by lazy { AppApi(context) }
    /**
     * Runs the blocking network work of asyncChildren and search off the caller's thread; a cached
     * pool starts threads on demand and reuses idle ones.
     */
    private val executor = Executors.newCachedThreadPool()

    /**
     * Media ids double as routing keys. Exact ids name the fixed folders, and prefixed ids carry a
     * payload after the prefix (a station key, a language, or a numeric song or playlist id). For
     * example, "playlist/12" routes to playlistSongs(12) and "song:7" to a song with id 7.
     */
    object Ids {
        const val ROOT = "root"
        const val RECENTS = "root/recents"
        const val FAVORITES = "root/favorites"
        const val PLAYLISTS = "root/playlists"
        const val RADIO = "root/radio"
        const val TRENDING = "root/trending"
        const val RADIO_STATION_PREFIX = "radio/station/"
        const val RADIO_LANG_PREFIX = "radio/lang/"
        const val SONG_PREFIX = "song:"
        const val PLAYLIST_PREFIX = "playlist/"
    }

    /**
     * Keyed by parent id. Only asyncChildren writes to it, but children() checks it before any
     * other routing.
     */
    private val cache = SimpleCache()

    /**
     * The two content-style extras set here land in the same bundle that browseable then extends
     * with the single-item style.
     */
    fun rootItem(): MediaItem {
        val extras = Bundle().apply {
            // Android Auto content style: browsable children show as category lists, playable
            // children as a list.
            putInt(
                MediaConstants.EXTRAS_KEY_CONTENT_STYLE_BROWSABLE,
                MediaConstants.EXTRAS_VALUE_CONTENT_STYLE_CATEGORY_LIST_ITEM,
            )
            putInt(
                MediaConstants.EXTRAS_KEY_CONTENT_STYLE_PLAYABLE,
                MediaConstants.EXTRAS_VALUE_CONTENT_STYLE_LIST_ITEM,
            )
        }
        return browseable(Ids.ROOT, context.getString(R.string.auto_browse_root), extras = extras)
    }

    /**
     * Cheap, local folders resolve at once; network-backed folders return a future that completes
     * on the executor. Ids that match no rule, such as a station or song id, get an empty list.
     */
    fun children(parentId: String): ListenableFuture<List<MediaItem>> {
        val cached = cache.get(parentId)
        // A fresh cache hit short-circuits every branch below, including for the fixed folders.
        if (cached != null) return Futures.immediateFuture(cached)

        if (parentId == Ids.ROOT) {
            return Futures.immediateFuture(rootChildren())
        }
        if (parentId == Ids.RADIO) {
            return Futures.immediateFuture(radioLanguageFolders())
        }
        if (parentId.startsWith(Ids.RADIO_LANG_PREFIX)) {
            // For example, "radio/lang/Tamil" lists the catalog stations whose language equals
            // "Tamil" exactly.
            val lang = parentId.removePrefix(Ids.RADIO_LANG_PREFIX)
            return Futures.immediateFuture(radioStationsForLang(lang))
        }
        if (
            parentId == Ids.RECENTS ||
            parentId == Ids.FAVORITES ||
            parentId == Ids.PLAYLISTS ||
            parentId == Ids.TRENDING ||
            parentId.startsWith(Ids.PLAYLIST_PREFIX)
        ) {
            return asyncChildren(parentId)
        }
        return Futures.immediateFuture(emptyList())
    }

    /**
     * Answers single-item lookups without any network call. Unknown ids complete with null.
     */
    fun item(mediaId: String): ListenableFuture<MediaItem?> {
        if (mediaId == Ids.ROOT) return Futures.immediateFuture(rootItem())
        if (mediaId.startsWith(Ids.RADIO_STATION_PREFIX)) {
            val key = mediaId.removePrefix(Ids.RADIO_STATION_PREFIX)
            val station = RadioCatalog.load(context).firstOrNull { it.key == key }
            return Futures.immediateFuture(station?.let { stationToMediaItem(it) })
        }
        if (mediaId.startsWith(Ids.SONG_PREFIX)) {
            // A non-numeric suffix becomes id 0 instead of null. Because title, artist, album and
            // art are all empty, songMediaItem shows "Untitled" by "Tunevale" with no artwork.
            val id = mediaId.removePrefix(Ids.SONG_PREFIX).toIntOrNull() ?: 0
            return Futures.immediateFuture(songMediaItem(id, "", "", "", ""))
        }
        return Futures.immediateFuture(null)
    }

    /**
     * Turns voice, search and browse requests into playable items.
     * Search requests expand into a queue of songs.
     */
    fun resolveForPlayback(items: MutableList<MediaItem>): MutableList<MediaItem> {
        val resolved = mutableListOf<MediaItem>()
        // True when any request is a song id or carries a non-blank search query.
        val playableMedia = items.any { it.mediaId.startsWith(Ids.SONG_PREFIX) || !it.requestMetadata.searchQuery.isNullOrBlank() }
        // If songs and a station arrive together, the radio state is left alone; otherwise a song
        // or search request ends an active radio session before resolving.
        if (playableMedia && items.any { it.mediaId.startsWith(Ids.RADIO_STATION_PREFIX) }) {
            // Keep radio and song playback mutually exclusive.
        } else if (playableMedia) {
            if (RadioState.isActive()) {
                RadioState.clear(context)
                PlaybackService.liveAutoQueue?.stopRadioMode()
            }
        }
        for (item in items) {
            val voiceQuery = item.requestMetadata.searchQuery
            if (!voiceQuery.isNullOrBlank()) {
                // Each voice query is replaced by up to 30 search results, and the item's own
                // media id is ignored.
                resolved.addAll(searchSync(voiceQuery, 30))
                continue
            }
            val mediaId = item.mediaId
            when {
                mediaId.startsWith(Ids.SONG_PREFIX) -> {
                    // Requests whose song id is not a number produce nothing.
                    val id = mediaId.removePrefix(Ids.SONG_PREFIX).toIntOrNull() ?: continue
                    var title = item.mediaMetadata.title?.toString()?.trim().orEmpty()
                    var artist = item.mediaMetadata.artist?.toString()?.trim().orEmpty()
                    var album = item.mediaMetadata.albumTitle?.toString().orEmpty()
                    var thumb = item.mediaMetadata.artworkUri?.toString().orEmpty()
                    var songPageUrl = item.mediaMetadata.extras
                        ?.getString(TrackMediaItems.EXTRA_SONG_PAGE_URL).orEmpty()
                    var albumPageUrl = item.mediaMetadata.extras
                        ?.getString(TrackMediaItems.EXTRA_ALBUM_PAGE_URL).orEmpty()
                    // Metadata is refilled only when both title and artist are blank. A fresh
                    // cached copy from a browse list wins; otherwise the song_cover.php endpoint
                    // is asked.
                    if (title.isEmpty() && artist.isEmpty()) {
                        val cachedItem = findCachedSong(mediaId)
                        if (cachedItem != null) {
                            resolved.add(cachedItem)
                            continue
                        }
                        // Incoming album, art and page URLs are dropped so they are not mixed with
                        // fetched fields. If the request fails, the song is still added with these
                        // fields empty.
                        album = ""
                        thumb = ""
                        songPageUrl = ""
                        albumPageUrl = ""
                        val res = api.get("song_cover.php?id=$id")
                        res.body?.let { body ->
                            if (res.ok) {
                                title = body.optString("title", "")
                                artist = body.optString("artist", "")
                                album = body.optString("album", "")
                                thumb = body.optString("cover", "")
                                songPageUrl = body.optString("page_url", "")
                                albumPageUrl = body.optString("album_url", "")
                            }
                        }
                    }
                    resolved.add(songMediaItem(id, title, artist, album, thumb, songPageUrl, albumPageUrl))
                }
                mediaId.startsWith(Ids.RADIO_STATION_PREFIX) -> {
                    val key = mediaId.removePrefix(Ids.RADIO_STATION_PREFIX)
                    // An unknown station key adds nothing. A known one is recorded as the active
                    // station, starts radio mode in the queue and adds up to 40 of the station's
                    // songs.
                    RadioCatalog.load(context).find { it.key == key }?.let { st ->
                        RadioState.set(context, st)
                        PlaybackService.liveAutoQueue?.startRadioMode(st)
                        resolved.addAll(fetchStationSongs(st))
                    }
                }
                // Any other request passes through unchanged only if it already has a playback
                // URI; the rest are dropped.
                item.localConfiguration?.uri != null -> resolved.add(item)
            }
        }
        return resolved
    }

    fun search(query: String, limit: Int = 30): ListenableFuture<List<MediaItem>> {
        // The future completes with the search result once the executor task has run searchSync.
        val completer = SettableFuture.create<List<MediaItem>>()
        executor.execute {
            completer.set(searchSync(query, limit))
        }
        return completer
    }

    private fun rootChildren(): List<MediaItem> = listOf(
        browseable(Ids.RECENTS, context.getString(R.string.auto_browse_recents)),
        browseable(Ids.FAVORITES, context.getString(R.string.auto_browse_favorites)),
        browseable(Ids.PLAYLISTS, context.getString(R.string.nav_playlists)),
        browseable(
            Ids.RADIO,
            context.getString(R.string.auto_browse_radio),
            MediaMetadata.MEDIA_TYPE_FOLDER_RADIO_STATIONS,
            gridStyle = true,
        ),
        browseable(Ids.TRENDING, context.getString(R.string.auto_browse_trending)),
    )

    /** Grid folders for each radio language. */
    private fun radioLanguageFolders(): List<MediaItem> {
        // Folder order puts languages missing from RadioCatalog.languageOrder first, sorted,
        // followed by the known ones in catalog order, with "All" skipped. Example: counts
        // {Hindi=3, Tamil=2, Zulu=1} with order [All, Tamil, Hindi] gives Zulu, Tamil, Hindi, and
        // Hindi is subtitled "3 stations".
        val stations = RadioCatalog.load(context)
        val counts = stations.groupingBy { it.language }.eachCount()
        val order = RadioCatalog.languageOrder
        val known = order.filter { it != "All" && counts.containsKey(it) }
        val extra = counts.keys.filter { it !in known }.sorted()
        return (extra + known).map { lang ->
            browseable(
                "${Ids.RADIO_LANG_PREFIX}$lang",
                lang,
                subtitle = "${counts[lang] ?: 0} stations",
                mediaType = MediaMetadata.MEDIA_TYPE_FOLDER_RADIO_STATIONS,
                gridStyle = true,
            )
        }
    }

    /**
     * Asks the API for the 50 most recent plays. A failed call or a missing body yields an empty
     * folder.
     */
    private fun recentsChildren(): List<MediaItem> {
        val r = api.recentPlays(50)
        val body = r.body
        if (!r.ok || body == null) return emptyList()
        return parseSongs(body.optJSONArray("items"))
    }

    private fun favoritesChildren(): List<MediaItem> {
        // Requests up to 100 favorites of type "song".
        val r = api.listFavorites("song", 100)
        val body = r.body
        if (!r.ok || body == null) return emptyList()
        return parseSongs(body.optJSONArray("items"))
    }

    private fun playlistsChildren(): List<MediaItem> {
        // Each playlist becomes a browsable folder whose id routes back through PLAYLIST_PREFIX to
        // playlistSongs.
        val r = api.listPlaylists()
        val body = r.body
        if (!r.ok || body == null) return emptyList()
        val arr = body.optJSONArray("items") ?: return emptyList()
        val out = ArrayList<MediaItem>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val id = o.optInt("id", 0)
            // Entries without a positive id are skipped, because that id forms the folder's media
            // id.
            if (id <= 0) continue
            // The count prefers "item_count", then "song_count", then 0. A count of 1 gives "1
            // song" and 3 gives "3 songs".
            val count = o.optInt("item_count", o.optInt("song_count", 0))
            val sub = if (count == 1) "1 song" else "$count songs"
            out.add(
                browseable(
                    "${Ids.PLAYLIST_PREFIX}$id",
                    o.optString("name", "Playlist"),
                    subtitle = sub,
                ),
            )
        }
        return out
    }

    private fun playlistSongs(id: Int): List<MediaItem> {
        val r = api.getPlaylist(id)
        val body = r.body
        if (!r.ok || body == null) return emptyList()
        // The song array is read from "songs", falling back to "items" when "songs" is absent.
        val arr = body.optJSONArray("songs") ?: body.optJSONArray("items")
        return parseSongs(arr)
    }

    private fun trendingChildren(): List<MediaItem> {
        // Trending folder: asks the API for 40 items.
        val r = api.trendingFiller(40)
        val body = r.body
        if (!r.ok || body == null) return emptyList()
        return parseSongs(body.optJSONArray("items"))
    }

    private fun radioStationsForLang(lang: String): List<MediaItem> {
        return RadioCatalog.load(context)
            .filter { it.language == lang }
            .map { stationToMediaItem(it) }
    }

    private fun searchSync(query: String, limit: Int): List<MediaItem> {
        // The query is cleaned of filler words first. A blank query or a null response yields no
        // items.
        if (query.isBlank()) return emptyList()
        val cleanQuery = cleanVoiceQuery(query)
        val body = api.searchSuggest(cleanQuery, limit) ?: return emptyList()
        val out = mutableListOf<MediaItem>()
        val songs = body.optJSONArray("songs") ?: JSONArray()
        for (i in 0 until songs.length()) {
            val o = songs.optJSONObject(i) ?: continue
            val id = o.optInt("id", 0)
            if (id <= 0) continue
            out.add(
                songMediaItem(
                    id = id,
                    title = o.optString("title", o.optString("name", "")),
                    artist = extractArtist(o),
                    album = o.optString("album", ""),
                    thumb = o.optString("thumb", o.optString("cover", "")),
                    songPageUrl = TrackExtrasJson.songPageUrl(o),
                    albumPageUrl = TrackExtrasJson.albumPageUrl(o),
                ),
            )
            // The cap is checked after each add, so at most limit items come back even if the
            // response holds more.
            if (out.size >= limit) break
        }
        return out
    }

    private fun fetchStationSongs(station: RadioStation): List<MediaItem> {
        // Fetches up to 40 songs for the station. Each result is tagged with the station, so it
        // carries the radio source and station-key extras.
        val r = api.get("radio.php?station=${station.key}&limit=40")
        val body = r.body
        if (!r.ok || body == null) return emptyList()
        return parseSongs(body.optJSONArray("items"), station)
    }

    /**
     * A null array gives an empty list. Non-object entries and ids of 0 or below are skipped.
     * Album falls back to "category", and art prefers "cover" over "thumb".
     */
    private fun parseSongs(arr: JSONArray?, radioStation: RadioStation? = null): List<MediaItem> {
        if (arr == null) return emptyList()
        val out = ArrayList<MediaItem>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val id = o.optInt("id", 0)
            if (id <= 0) continue
            out.add(
                songMediaItem(
                    id = id,
                    title = o.optString("title", o.optString("name", "")),
                    artist = extractArtist(o),
                    album = o.optString("album", o.optString("category", "")),
                    thumb = o.optString("cover", o.optString("thumb", "")),
                    songPageUrl = TrackExtrasJson.songPageUrl(o),
                    albumPageUrl = TrackExtrasJson.albumPageUrl(o),
                    radioStation = radioStation,
                ),
            )
        }
        return out
    }

    private fun songMediaItem(
        id: Int,
            title: String,
            artist: String,
            album: String,
            thumb: String,
            songPageUrl: String = "",
            albumPageUrl: String = "",
            radioStation: RadioStation? = null,
    ): MediaItem {
        // The quality setting is read on every call, so each new item streams at whatever bitrate
        // is configured at that moment.
        val quality = AppSettings.get(context).qualityKbps(context)
        val streamUrl = "https://tunevale.example/api/audio_stream.php?id=$id&quality=$quality"
        // Art paths starting with "/" get the service host prepended; full URLs are kept as they
        // are, and blank art gives no artwork URI.
        val art = thumb.takeIf { it.isNotBlank() }?.let {
            if (it.startsWith("/")) "https://tunevale.example$it" else it
        }
        // Title falls back to album, then to "Untitled". A blank artist shows as "Tunevale".
        val displayTitle = title.ifBlank { album.ifBlank { "Untitled" } }
        val artistClean = artist.trim()
        val albumClean = album.trim()
        val artistLabel = when {
            artistClean.isNotEmpty() -> artistClean
            else -> "Tunevale"
        }
        // Artist "A" with album "B" gives the subtitle "A · B". If the artist label already
        // contains the album text, the subtitle is just the label.
        val subtitle = when {
            albumClean.isNotEmpty() && !artistLabel.contains(albumClean) -> "$artistLabel · $albumClean"
            else -> artistLabel
        }

        val metadataBuilder = MediaMetadata.Builder()
            .setTitle(displayTitle)
            .setArtist(artistLabel)
            .setAlbumTitle(albumClean.takeIf { it.isNotBlank() })
            .setSubtitle(subtitle.takeIf { it.isNotBlank() })
            .setArtworkUri(art?.let { Uri.parse(it) })
            .setIsBrowsable(false)
            .setIsPlayable(true)
            .setMediaType(if (radioStation != null) MediaMetadata.MEDIA_TYPE_RADIO_STATION else MediaMetadata.MEDIA_TYPE_MUSIC)
        // Page URLs are always stored, possibly empty, so later resolution can copy them back.
        // Station songs also get station artwork bytes plus source and station-key extras.
        val extras = Bundle().apply {
            putString(TrackMediaItems.EXTRA_SONG_PAGE_URL, songPageUrl.trim())
            putString(TrackMediaItems.EXTRA_ALBUM_PAGE_URL, albumPageUrl.trim())
            radioStation?.let { st ->
                TrackMediaItems.stationArtBytes(st)?.let { bytes ->
                    metadataBuilder.setArtworkData(bytes, MediaMetadata.PICTURE_TYPE_FRONT_COVER)
                }
                putString(TrackMediaItems.EXTRA_SOURCE, TrackMediaItems.SOURCE_RADIO)
                putString(TrackMediaItems.EXTRA_STATION_KEY, st.key)
            }
        }
        metadataBuilder.setExtras(extras)

        // The "song:" media id lets item() and resolveForPlayback route this item back through
        // SONG_PREFIX.
        return MediaItem.Builder()
            .setMediaId("${Ids.SONG_PREFIX}$id")
            .setUri(Uri.parse(streamUrl))
            .setMimeType("audio/mpeg")
            .setMediaMetadata(metadataBuilder.build())
            .build()
    }

    /**
     * Station items carry no playback URI; resolveForPlayback turns the station id into the
     * station's songs. Artist reads "Hindi Radio" for language Hindi, or just "Radio" when the
     * language is blank, and the subtitle uses the tagline when it has one.
     */
    private fun stationToMediaItem(st: RadioStation): MediaItem {
        val artUri = LocalArtCache.uriFor(context, st)
        val artBytes = TrackMediaItems.stationArtBytes(st)
        val metadata = MediaMetadata.Builder()
            .setTitle(st.name)
            .setArtist(if (st.language.isNotBlank()) "${st.language} Radio" else "Radio")
            .setSubtitle(st.tagline.ifBlank { "${st.language} Radio" })
            .setIsBrowsable(false)
            .setIsPlayable(true)
            .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
            .apply {
                // An empty URI from LocalArtCache means no artwork URI is set, but embedded art
                // bytes can still apply.
                if (artUri != Uri.EMPTY) setArtworkUri(artUri)
                if (artBytes != null) setArtworkData(artBytes, MediaMetadata.PICTURE_TYPE_FRONT_COVER)
            }
            .build()
        return MediaItem.Builder()
            .setMediaId("${Ids.RADIO_STATION_PREFIX}${st.key}")
            .setMediaMetadata(metadata)
            .build()
    }

    /**
     * Browsable folders are never playable. The single-item style is a grid when gridStyle is set
     * and a list otherwise.
     */
    private fun browseable(
        id: String,
        title: String,
        mediaType: Int = MediaMetadata.MEDIA_TYPE_FOLDER_MIXED,
        extras: Bundle? = null,
        gridStyle: Boolean = false,
        subtitle: String? = null,
    ): MediaItem {
        val metadata = MediaMetadata.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setIsBrowsable(true)
            .setIsPlayable(false)
            .setMediaType(mediaType)
            .apply {
                // The caller's bundle is changed in place.
                val base = extras ?: Bundle()
                base.putInt(
                    MediaConstants.EXTRAS_KEY_CONTENT_STYLE_SINGLE_ITEM,
                    if (gridStyle) MediaConstants.EXTRAS_VALUE_CONTENT_STYLE_GRID_ITEM
                    else MediaConstants.EXTRAS_VALUE_CONTENT_STYLE_LIST_ITEM,
                )
                setExtras(base)
            }
            .build()
        return MediaItem.Builder()
            .setMediaId(id)
            .setMediaMetadata(metadata)
            .build()
    }

    private fun asyncChildren(parentId: String): ListenableFuture<List<MediaItem>> {
        val completer = SettableFuture.create<List<MediaItem>>()
        executor.execute {
            val result = when {
                parentId == Ids.RECENTS -> recentsChildren()
                parentId == Ids.FAVORITES -> favoritesChildren()
                parentId == Ids.PLAYLISTS -> playlistsChildren()
                parentId == Ids.TRENDING -> trendingChildren()
                parentId.startsWith(Ids.PLAYLIST_PREFIX) -> {
                    // An id suffix that is not a number, zero or negative gives an empty folder
                    // without a network call.
                    val pid = parentId.removePrefix(Ids.PLAYLIST_PREFIX).toIntOrNull() ?: -1
                    if (pid > 0) playlistSongs(pid) else emptyList()
                }
                else -> emptyList()
            }
            // Empty results are cached too, including those from failed requests, so such a folder
            // stays empty until its entry expires.
            cache.put(parentId, result)
            completer.set(result)
        }
        return completer
    }

    /** Accept voice text from Assistant like "play sawan kare tunevale" -> "sawan kare". */
    private fun cleanVoiceQuery(query: String): String {
        // Example: "play sawan kare tunevale" is lowercased, "play" and "tunevale" become spaces,
        // and collapsing the whitespace leaves "sawan kare".
        var q = query.lowercase()
        // "on tunevale" comes before "tunevale" so the "on" is removed with it.
        val removable = listOf("play", "song", "songs", "mp3", "audio", "music", "track", "tracks", "on tunevale", "tunevale")
        for (word in removable) {
            // The word boundaries keep words such as "playlist" or "musical" intact.
            q = q.replace(Regex("""\b$word\b""", RegexOption.IGNORE_CASE), " ")
        }
        q = q.trim().replace(Regex("\\s+"), " ")
        // If nothing is left, for example "play music", the original trimmed query is searched
        // instead.
        return q.ifBlank { query.trim() }
    }

    /**
     * Returns the first field that is not blank, trimmed, checking artist, artists, singer,
     * singers and subtitle in that order, or an empty string if none has text.
     */
    private fun extractArtist(o: JSONObject): String {
        val candidates = listOf(
            o.optString("artist", ""),
            o.optString("artists", ""),
            o.optString("singer", ""),
            o.optString("singers", ""),
            o.optString("subtitle", ""),
        )
        return candidates.firstOrNull { it.trim().isNotEmpty() }?.trim().orEmpty()
    }

    /** Looks up a song in the unexpired cached lists. */
    private fun findCachedSong(mediaId: String): MediaItem? = cache.findItem(mediaId)

    /**
     * Each entry expires 60 seconds after put by default, and a newer put replaces the older
     * entry. get removes expired entries it finds, while findItem only skips them.
     */
    class SimpleCache(private val ttlMs: Long = TimeUnit.SECONDS.toMillis(60)) {
        data class Entry(val list: List<MediaItem>, val expiresAt: Long)
        private val store = ConcurrentHashMap<String, Entry>()

        fun get(key: String): List<MediaItem>? {
            val e = store[key] ?: return null
            /**
             * Expiry is strict, so an entry is still served at exactly its expiry millisecond.
             */
            if (System.currentTimeMillis() > e.expiresAt) {
                store.remove(key)
                return null
            }
            return e.list
        }

        fun put(key: String, list: List<MediaItem>) {
            store[key] = Entry(list, System.currentTimeMillis() + ttlMs)
        }

        // Scans every unexpired list in no particular order and returns the first item whose media
        // id matches, so a song present in several folders may come from any of them.
        fun findItem(mediaId: String): MediaItem? {
            val now = System.currentTimeMillis()
            for (entry in store.values) {
                if (now > entry.expiresAt) continue
                entry.list.firstOrNull { it.mediaId == mediaId }?.let { return it }
            }
            return null
        }
    }
}
