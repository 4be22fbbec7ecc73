/*
 * Wraps a player so that metadata queries return a blend of the stream's own metadata and the
 * current media item's metadata. getMediaMetadata uses the item alone when the stream reports
 * neither a title nor an artist. Otherwise it lays each non-blank item field and any missing
 * artwork over the stream's values. Both paths end in ensureSecondLine, which with lineFromItem
 * makes sure artist and subtitle are non-empty. Nothing is kept between calls, so each query
 * rebuilds the result from the wrapped player.
 */
package com.zaltedor.app

import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player

/**
 * Merges the player's metadata with the current media item's metadata, preferring the item's
 * non-blank fields and filling in artwork, so that a title and a second line are always shown.
 */
class MetadataMergingPlayer(player: Player) : ForwardingPlayer(player) {

    /**
     * Both returned lines are non-empty. For example, with item artist "A", album "B", no item
     * subtitle and a stream subtitle equal to the title "T", the subtitle is cleared as a repeat
     * and becomes "A · B".
     */
    private fun ensureSecondLine(merged: MediaMetadata, item: MediaMetadata): MediaMetadata {
        val itemArtist = item.artist?.toString()?.trim().orEmpty()
        val itemSubtitle = item.subtitle?.toString()?.trim().orEmpty()
        var artist = when {
            // An item artist equal to the fixed fallback name is skipped, so that placeholder does
            // not hide a real artist from the stream.
            itemArtist.isNotEmpty() && itemArtist != "Zaltedor" -> itemArtist
            else -> merged.artist?.toString()?.trim().orEmpty()
        }
        var subtitle = when {
            itemSubtitle.isNotEmpty() -> itemSubtitle
            else -> merged.subtitle?.toString()?.trim().orEmpty()
        }
        val title = merged.title?.toString()?.trim().orEmpty()
        // A second line that repeats the title is dropped and replaced by a fallback below.
        if (artist.isNotEmpty() && artist.contains(title)) {
            artist = ""
        }
        if (subtitle.isNotEmpty() && subtitle.contains(title)) {
            subtitle = ""
        }
        if (artist.isEmpty()) {
            // The item's own artist is used even if it repeats the title, and the fixed name is
            // used only when the item has no artist.
            artist = itemArtist.ifEmpty { "Zaltedor" }
        }
        if (subtitle.isEmpty()) {
            subtitle = lineFromItem(item).ifBlank { "Zaltedor" }
        }
        return merged.buildUpon()
            .setArtist(artist)
            .setSubtitle(subtitle)
            .build()
    }

    /**
     * Builds a fallback line from the item, joining artist and album with a middle dot unless the
     * artist already contains the album name. It returns empty when artist, album and subtitle are
     * all blank.
     */
    private fun lineFromItem(item: MediaMetadata): String {
        val ar = item.artist?.toString()?.trim().orEmpty()
        val al = item.albumTitle?.toString()?.trim().orEmpty()
        val sub = item.subtitle?.toString()?.trim().orEmpty()
        return when {
            ar.isNotEmpty() && al.isNotEmpty() && !ar.contains(al) -> "$ar · $al"
            ar.isNotEmpty() -> ar
            sub.isNotEmpty() -> sub
            al.isNotEmpty() -> al
            else -> ""
        }
    }

    override fun getMediaMetadata(): MediaMetadata {
        val base = super.getMediaMetadata()
        val item = currentMediaItem?.mediaMetadata ?: return base

        val baseTitle = base.title?.toString()?.trim().orEmpty()
        val baseArtist = base.artist?.toString()?.trim().orEmpty()
        val itemTitle = item.title?.toString()?.trim().orEmpty()
        // The item's metadata is then used on its own, and the field-by-field overlay is skipped.
        if (baseTitle.isEmpty() && baseArtist.isEmpty() && itemTitle.isNotEmpty()) {
            return ensureSecondLine(item, item)
        }

        // Returns the item's untrimmed value when its trimmed text is non-blank, or else the
        // stream's. It returns null when both are blank, so the builder keeps the base field.
        fun preferApiItem(stream: CharSequence?, fromItem: CharSequence?): CharSequence? {
            val itemStr = fromItem?.toString()?.trim().orEmpty()
            if (itemStr.isNotEmpty()) return fromItem
            val streamStr = stream?.toString()?.trim().orEmpty()
            if (streamStr.isNotEmpty()) return stream
            return null
        }

        val b = base.buildUpon()
        preferApiItem(base.title, item.title)?.let { b.setTitle(it) }
        preferApiItem(base.artist, item.artist)?.let { b.setArtist(it) }
        preferApiItem(base.albumTitle, item.albumTitle)?.let { b.setAlbumTitle(it) }
        preferApiItem(base.subtitle, item.subtitle)?.let { b.setSubtitle(it) }
        // Artwork is added only where the stream has none, so stream artwork is not replaced; URI
        // and data are checked separately.
        if (base.artworkUri == null && item.artworkUri != null) {
            b.setArtworkUri(item.artworkUri)
        }
        if (base.artworkData?.isNotEmpty() != true && item.artworkData?.isNotEmpty() == true) {
            b.setArtworkData(item.artworkData!!, MediaMetadata.PICTURE_TYPE_FRONT_COVER)
        }
        return ensureSecondLine(b.build(), item)
    }
}
