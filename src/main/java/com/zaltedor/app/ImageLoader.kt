package com.zaltedor.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object ImageLoader {
    /**
     * At most four downloads run at once; further requests wait in the pool's queue.
     */
    private val pool = Executors.newFixedThreadPool(4)
    private val ui = Handler(Looper.getMainLooper())

    /** URL to loaded bitmap cache */
    private val cache = ConcurrentHashMap<String, Bitmap>()

    /** Track failed URLs to avoid repeated requests */
    private val failedUrls = ConcurrentHashMap<String, Long>()

    fun load(url: String, target: ImageView) {
        // The tag holds the latest URL asked for on this view, whichever way it is served below. A
        // recycled view's older download then finds a different tag and is not applied.
        target.tag = url
        if (url.isBlank()) {
            target.setImageResource(R.drawable.ic_placeholder_song)
            return
        }

        // Check cache
        val cached = cache[url]
        if (cached != null) {
            target.setImageBitmap(cached)
            return
        }

        // Check if URL previously failed (within last 60 seconds)
        val failedAt = failedUrls[url]
        // A failed URL shows the placeholder and is not retried until 60 seconds after its last
        // failure.
        if (failedAt != null && System.currentTimeMillis() - failedAt < 60_000) {
            target.setImageResource(R.drawable.ic_placeholder_song)
            return
        }

        // Set placeholder
        target.setImageResource(R.drawable.ic_placeholder_song)

        pool.execute {
            downloadInto(url, target, url)
        }
    }

    private fun downloadInto(url: String, target: ImageView, tag: String) {
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            conn.setRequestProperty("User-Agent", "Zaltedor-Android")
            conn.instanceFollowRedirects = true

            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                failedUrls[url] = System.currentTimeMillis()
                conn.disconnect()
                return
            }

            conn.inputStream.use { stream ->
                val bm = BitmapFactory.decodeStream(stream) ?: run {
                    failedUrls[url] = System.currentTimeMillis()
                    return
                }

                // Limit cache size
                if (cache.size > 80) {
                    // Past 80 entries, 20 keys are dropped in the map's iteration order, which is
                    // not insertion order.
                    cache.keys().toList().take(20).forEach { cache.remove(it) }
                }
                cache[url] = bm

                // The bitmap is applied on the main thread, and only if the view still wants this
                // URL.
                ui.post { applyBitmapIfTagMatches(target, tag, bm) }
            }
        } catch (_: Exception) {
            failedUrls[url] = System.currentTimeMillis()
        }
    }

    private fun applyBitmapIfTagMatches(target: ImageView, tag: String, bitmap: Bitmap) {
        if (target.tag == tag) {
            target.setImageBitmap(bitmap)
        }
    }

    fun clearCache() {
        cache.clear()
        failedUrls.clear()
    }
}
