/*
 * Turns Track data into media items for playback. build resolves a local file or site URL, cleans
 * the title, picks artwork and subtitle, and stores the page URLs in the metadata extras.
 * buildRadio adds a radio source tag, a station key and rendered station art on top of that item,
 * using a per-station byte cache shared across threads.
 */
package com.zaltedor.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** Builds media items from playback [Track] data. */
object TrackMediaItems {

    const val SOURCE_RADIO = "radio"
    const val EXTRA_SOURCE = "gn_source"
    const val EXTRA_STATION_KEY = "gn_station_key"
    const val EXTRA_SONG_PAGE_URL = "gn_song_page_url"
    const val EXTRA_ALBUM_PAGE_URL = "gn_album_page_url"

    /**
     * Keyed by station key and filled only after a successful render, so a failure is retried on
     * the next call.
     */
    private val radioArtBytesCache = ConcurrentHashMap<String, ByteArray>()

    fun stationArtBytes(station: RadioStation): ByteArray? {
        radioArtBytesCache[station.key]?.let { return it }
        return try {
            val bmp = RadioArtwork.render(station, 512)
            val stream = ByteArrayOutputStream(64 * 1024)
            // PNG is lossless, so the quality value of 90 does not change the bytes.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, stream)
            if (!bmp.isRecycled) bmp.recycle()
            val bytes = stream.toByteArray()
            radioArtBytesCache[station.key] = bytes
            bytes
        } catch (_: Throwable) {
            null
        }
    }

    fun build(context: Context, t: Track): MediaItem {
        val local = LocalLibrary.get(context)
        // Only a positive id is looked up, and a downloaded file wins over the network URL.
        val localPath = if (t.songId > 0) local.lookup(t.songId) else null
        val uri: Uri = if (localPath != null) {
            Uri.fromFile(File(localPath))
        } else {
            val raw = t.url
            // Example: a path starting with a slash gets the site host put in front, while
            // absolute URLs pass through unchanged.
            val resolved = if (raw.startsWith("/")) "https://tunesite.example$raw" else raw
            Uri.parse(resolved)
        }
        // A blank cover gives no artwork, and http or content URIs pass through unchanged. Other
        // values are appended to the site host.
        val artUri: String? = if (t.coverUrl.isBlank()) {
            null
        } else if (t.coverUrl.startsWith("/")) {
            "https://tunesite.example${t.coverUrl}"
        } else if (t.coverUrl.startsWith("http") || t.coverUrl.startsWith("content://")) {
            t.coverUrl
        } else {
            "https://tunesite.example/${t.coverUrl}"
        }
        // Strips a trailing audio extension in any case, then the site's domain with or without
        // brackets or parentheses.
        val rawTitle = t.title
            .replace(Regex("""(?i)\.(mp3|m4a|wav|flac)$"""), "")
            .replace(Regex("""(?i)\[?tunesite\.example\]?|\(?tunesite\.example\)?"""), "")
            .trim()
        val album = t.album.trim()
        val artist = t.artist.trim().ifEmpty { "TuneSite" }
        val subtitle = when {
            // Example: artist A and album B give "A · B", and if the artist text already contains
            // the album, only the artist shows.
            album.isNotEmpty() && !artist.contains(album) -> "$artist · $album"
            else -> artist
        }
        val metaTitle = rawTitle.ifBlank { album.ifBlank { "Untitled" } }
        // Songs with an id get a library id built from it, and others use the resolved URI string.
        val mediaId = if (t.songId > 0) "${MediaLibraryRoot.Ids.SONG_PREFIX}${t.songId}" else uri.toString()
        val ext = Bundle().apply {
            putString(EXTRA_SONG_PAGE_URL, t.songPageUrl.trim())
            putString(EXTRA_ALBUM_PAGE_URL, t.albumPageUrl.trim())
        }
        val metaBuilder = MediaMetadata.Builder()
        metaBuilder.setTitle(metaTitle)
        metaBuilder.setArtist(artist)
        metaBuilder.setAlbumTitle(album.ifBlank { null })
        metaBuilder.setSubtitle(subtitle.ifBlank { null })
        metaBuilder.setArtworkUri(artUri?.let { Uri.parse(it) })
        metaBuilder.setExtras(ext)
        val meta = metaBuilder.build()
        return MediaItem.Builder()
            .setMediaId(mediaId)
            .setUri(uri)
            .setMimeType("audio/mpeg")
            .setMediaMetadata(meta)
            .build()
    }

    fun buildRadio(
        context: Context,
        t: Track,
        station: RadioStation?
    ): MediaItem {
        val base = build(context, t)
        if (station == null) return base
        val item = base.buildUpon()
        val artBytes = stationArtBytes(station)
        val extras = Bundle().apply {
            // Copies the page URL extras first, so the radio keys are added alongside them and do
            // not replace them.
            base.mediaMetadata.extras?.let { putAll(it) }
            putString(EXTRA_SOURCE, SOURCE_RADIO)
            putString(EXTRA_STATION_KEY, station.key)
        }
        item.setMediaMetadata(base.mediaMetadata.buildUpon().apply {
            setExtras(extras)
            // Without rendered bytes, the item keeps only the artwork URI set by build.
            if (artBytes != null) {
                setArtworkData(artBytes, MediaMetadata.PICTURE_TYPE_FRONT_COVER)
            }
        }.build())
        return item.build()
    }
}
