/*
 * Holds one MediaStore audio row and derives display values from it: a title and artist with file
 * extensions and site watermarks removed, an album-art URI and an m:ss duration. toTrack gathers
 * these into a Track, using the content URI string as the url and an empty cover when there is no
 * album-art URI.
 */
package com.zaltedor.app

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import java.util.regex.Pattern

/**
 * A local audio file with its MediaStore metadata, plus [contentUri] to play the file.
 */
data class LocalTrack(
    val id: Long,
    val title: String,
    val artist: String,
    val album: String,
    val duration: Long,
    val filePath: String,
    val contentUri: Uri,
    val albumId: Long,
    val size: Long
) {
    /** Artist with site watermarks stripped (unknown or blank artist → ""). */
    val cleanArtist: String
        get() {
            // Both the MediaStore placeholder for an unknown artist and a blank artist become "",
            // so callers only need to test for an empty string.
            if (artist == MediaStore.UNKNOWN_STRING || artist.isBlank()) return ""
            // A listed domain ending in .com is removed together with any spaces and a single
            // opening or closing bracket around it, and trim then clears the edge spaces that
            // remain.
            return artist.replace(
                Regex(
                    "(?i)\\s*[\\(\\[\\{]?\\s*(pagalnew|pagalworld|djpunjab|mrjatt|djjohal|pendujatt|" +
                        "wapking|songspk|downloadming|freshmaza|djmaza)\\.com\\s*[\\)\\]\\}]?"
                ), ""
            ).trim()
        }

    /** Title with file extension + site watermarks stripped. */
    val cleanTitle: String
        get() {
            // Only a trailing audio extension is removed, case-insensitively, so "Song.MP3"
            // becomes "Song" while an extension in the middle of the name stays.
            var t = title.replace(Regex("\\.(mp3|m4a|wav|flac|ogg|aac)$", RegexOption.IGNORE_CASE), "")
            // Unlike cleanArtist, each match is replaced with a space rather than removed, so the
            // words on either side stay apart, and the domain list here is longer.
            t = t.replace(Pattern.compile(
                "(?i)\\s*[\\(\\[\\{]?\\s*(pagalnew|pagalworld|djpunjab|mrjatt|djjohal|pendujatt|" +
                    "mr-jatt|wapking|songspk|downloadming|freshmaza|funmaza|webmusic|songspkmania|" +
                    "djmaza|bestwap|songslover|riskyjatt|djpunjabi|raaga|gaana|wynk|hungama|" +
                    "saavn|jiosaavn|starmusiq|masstamilan|isaimini|tamilrockers|mp3mad|mp3skull|" +
                    "tubidy|mp3juices|beemp3|emp3|zippyshare)\\.com\\s*[\\)\\]\\}]?"
            ).toRegex(), " ")
            // Collapses the runs of spaces that the replacement above can leave, then trims.
            t = t.replace(Pattern.compile("\\s{2,}").toRegex(), " ").trim()
            return t
        }

    fun toTrack(): Track = Track(
        url = contentUri.toString(),
        title = cleanTitle,
        artist = cleanArtist,
        coverUrl = albumArtUri?.toString().orEmpty(),
        album = album.trim()
    )

    /** MediaStore exposes album art via a well-known content URI keyed by album id. */
    val albumArtUri: Uri?
        get() = if (albumId > 0) ContentUris.withAppendedId(
            Uri.parse("content://media/external/audio/albumart"), albumId) else null

    val formattedDuration: String
        get() {
            // Duration is in milliseconds and negatives clamp to 0, so 185999 ms gives 185 s,
            // which is 3 min and 5 s, shown as "3:05".
            val totalSec = (duration / 1000).coerceAtLeast(0)
            val min = totalSec / 60
            val sec = totalSec % 60
            return "$min:%02d".format(sec)
        }
}
