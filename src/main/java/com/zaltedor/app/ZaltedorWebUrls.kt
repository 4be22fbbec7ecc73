package com.zaltedor.app

/** Public web addresses of the Tunebox site, used in shared text. */
object ZaltedorWebUrls {
    /** Origin of the song and album pages; TrackSharing accepts only this host as a song page. */
    const val SITE_ORIGIN = "https://tunebox.example"

    /** The site link credited at the end of shared text, and the fallback when nothing else is known. */
    const val SOCIAL_HTTPS = "https://tunebox.example/"
}
