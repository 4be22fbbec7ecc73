package com.zaltedor.app

/**
 * Share dialogs: concrete song + album URLs and readable extras.
 */
object TrackSharing {

    private fun absoluteSiteUrl(path: String): String {
        val p = path.trim()
        if (p.isEmpty() || !p.startsWith("/")) return p
        return "https://tunebox.example$p"
    }

    /** Album page URL, made absolute when it is site-relative. */
    private fun pickAlbumShareUrl(track: Track): String =
        absoluteSiteUrl(track.albumPageUrl.trim())

    /**
     * Safe, shareable song URL only.
     */
    private fun pickSongShareUrl(track: Track): String {
        val song = absoluteSiteUrl(track.songPageUrl.trim())
        if (isReliableSongPageUrl(song)) return song

        val absUrl = absoluteSiteUrl(track.url.trim())
        if (isReliableSongPageUrl(absUrl)) return absUrl

        // Last-resort fallback: site link plus the song id.
        if (track.songId > 0) return "${ZaltedorWebUrls.SITE_ORIGIN.trimEnd('/')}/${track.songId}"
        return ""
    }

    /**
     * Accept only reliable song/album detail URLs on the site.
     * Rejects root/site-home URLs and known proxy endpoints.
     */
    fun isReliableSongPageUrl(url: String): Boolean {
        val raw = url.trim().lowercase()
        if (raw.isEmpty()) return false

        // Normalize simple relative path to absolute site URL.
        val abs = if (raw.startsWith("/")) "https://tunebox.example$raw" else raw
        if (!abs.startsWith("http")) return false

        // Never treat proxy endpoints as shareable song pages.
        if (abs.contains("audio_stream.php")) return false
        if (abs.contains("/api/")) return false

        // Must be on the site's domain.
        if (!abs.contains("tunebox.example")) return false

        // Reject homepage/root-only URLs like the site root or /index.php.
        val pathOnly =
            abs
                .removePrefix("https://")
                .removePrefix("http://")
                .removePrefix("www.")
                .removePrefix("m.")
                .removePrefix("tunebox.example")
                .trim()

        if (pathOnly.isEmpty() || pathOnly == "/" || pathOnly == "/index.php" || pathOnly == "/index.html") {
            return false
        }

        // Any other path on the domain is accepted; stream/API endpoints were
        // already rejected above.
        return true
    }

    /**
     * Share sheet text: title, song URL, album URL and a closing credit line.
     * Falls back to the social link when neither title nor URLs are available.
     */
    fun shareText(track: Track): String = buildString {
        val pieces = mutableListOf<String>()
        val title = track.title.takeIf { it.isNotBlank() }
        if (title != null) pieces.add(title.trim())
        val song = pickSongShareUrl(track)
        if (song.isNotEmpty()) pieces.add(song)
        val album = pickAlbumShareUrl(track)
        if (album.isNotEmpty() && album != song) pieces.add(album)
        if (pieces.isEmpty()) pieces.add(ZaltedorWebUrls.SOCIAL_HTTPS.trimEnd('/'))
        pieces.add("")
        pieces.add("— Tunebox (${ZaltedorWebUrls.SOCIAL_HTTPS.trimEnd('/')})")
        append(pieces.joinToString("\n"))
    }

    /** Single URL for "paste link" — best concrete page for this track. */
    fun shareUrlOnly(track: Track): String = pickSongShareUrl(track)
}
