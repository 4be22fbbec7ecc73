package com.zaltedor.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import g1.f0_2
import g1.i0_2
import g1.o0_2
import l6.s1_2
import q4.b_2
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/** Builds media items from playback [Track] data. */
object TrackMediaItems {

    const val SOURCE_RADIO = "radio"
    const val EXTRA_SOURCE = "gn_source"
    const val EXTRA_STATION_KEY = "gn_station_key"
    const val EXTRA_SONG_PAGE_URL = "gn_song_page_url"
    const val EXTRA_ALBUM_PAGE_URL = "gn_album_page_url"

    /**
     * Holds one rendered PNG per station key for the lifetime of the process.
     */
    private val radioArtBytesCache = ConcurrentHashMap<String, ByteArray>()

    fun stationArtBytes(station: RadioStation): ByteArray? {
        // Concurrent misses may both render. The last write wins with equivalent bytes.
        radioArtBytesCache[station.key]?.let { return it }
        return try {
            val bmp = RadioArtwork.render(station, 512)
            val stream = ByteArrayOutputStream(64 * 1024)
            bmp.compress(Bitmap.CompressFormat.PNG, 90, stream)
            // Only the bytes are kept, so the bitmap is freed right after encoding.
            if (!bmp.isRecycled) bmp.recycle()
            val bytes = stream.toByteArray()
            radioArtBytesCache[station.key] = bytes
            bytes
        } catch (_: Throwable) {
            null
        }
    }

    fun build(context: Context, t: Track): g1.m0_2 {
        val local = LocalLibrary.get(context)
        // A local copy is used only for a positive song ID and takes precedence over the remote
        // URL.
        val localPath = if (t.songId > 0) local.lookup(t.songId) else null
        val uri: Uri = if (localPath != null) {
            Uri.fromFile(File(localPath))
        } else {
            val raw = t.url
            val resolved = if (raw.startsWith("/")) "https://tunesite.example$raw" else raw
            Uri.parse(resolved)
        }
        // A blank cover gives no artwork, and http or content URIs pass through unchanged. Other
        // values go through `b_2.b` with the site host.
        val artUri: String? = if (t.coverUrl.isBlank()) {
            null
        } else if (t.coverUrl.startsWith("/")) {
            b_2.b("https://tunesite.example", t.coverUrl)
        } else if (t.coverUrl.startsWith("http") || t.coverUrl.startsWith("content://")) {
            t.coverUrl
        } else {
            b_2.b("https://tunesite.example/", t.coverUrl)
        }
        // Strips a trailing audio extension and site tags. For example, "Song
        // [tunesite.example].mp3" becomes "Song".
        val rawTitle = t.title
            .replace(Regex("""(?i)\.(mp3|m4a|wav|flac)$"""), "")
            .replace(Regex("""(?i)\[?tunesite\.example\]?|\(?tunesite\.example\)?"""), "")
            .trim()
        val album = t.album.trim()
        val artist = t.artist.trim().ifEmpty { "TuneSite" }
        val subtitle = when {
            // The album is appended unless the artist already contains it. For example, "A"/"B"
            // gives "A · B", and "B Band"/"B" gives "B Band".
            album.isNotEmpty() && !artist.contains(album) -> "$artist · $album"
            else -> artist
        }
        // The title falls back to the album, then to "Untitled".
        val metaTitle = rawTitle.ifBlank { album.ifBlank { "Untitled" } }
        // Catalog songs get a stable ID such as "song:42", independent of the file or URL.
        val mediaId = if (t.songId > 0) "song:${t.songId}" else uri.toString()
        val ext = Bundle().apply {
            putString(EXTRA_SONG_PAGE_URL, t.songPageUrl.trim())
            putString(EXTRA_ALBUM_PAGE_URL, t.albumPageUrl.trim())
        }
        val clipping = g1.a0_2()
        val drm = g1.d0_2()
        val streamKeys = Collections.emptyList<Any>()
        val subtitles = s1_2.m
        val live = f0_2()
        val requestMetadata = i0_2.d
        val metaBuilder = o0_2()
        metaBuilder.a = metaTitle
        metaBuilder.b = artist
        // A blank album or subtitle is stored as null rather than empty.
        metaBuilder.c = album.ifBlank { null }
        metaBuilder.f = subtitle.ifBlank { null }
        metaBuilder.m = artUri?.let { Uri.parse(it) }
        metaBuilder.H = ext
        val meta = g1.p0_2(metaBuilder)
        h7.a_2.m(drm.b == null || drm.a != null)
        val playback = g1.h0_2(
            uri,
            "audio/mpeg",
            if (drm.a != null) g1.e0_2(drm) else null,
            null,
            streamKeys,
            null,
            subtitles,
            null,
            -9223372036854775807L
        )
        return g1.m0_2(mediaId, g1.c0_2(clipping), playback, g1.g0_2(live), meta, requestMetadata)
    }

    fun buildRadio(
        context: Context,
        t: Track,
        station: RadioStation?
    ): g1.m0_2 {
        val base = build(context, t)
        // Without a station, the item is identical to a plain track item.
        if (station == null) return base
        val item = base.a()
        val artBytes = stationArtBytes(station)
        val extras = Bundle().apply {
            // Existing extras are copied first so that the page URLs survive alongside the radio
            // tags.
            base.d.I?.let { putAll(it) }
            putString(EXTRA_SOURCE, SOURCE_RADIO)
            putString(EXTRA_STATION_KEY, station.key)
        }
        val m = base.d
        item.l = g1.p0_2(m.a().apply {
            H = extras
            // Skipped when rendering the station art failed.
            if (artBytes != null) {
                f(artBytes, 3)
            }
        })
        return item.a()
    }
}
