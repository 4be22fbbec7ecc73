package com.zaltedor.app

import android.net.Uri
import android.webkit.CookieManager
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener

/** Forwards to [inner], adding the WebView cookies for the requested URL on [open]. */
internal class CookieInjectingDataSource(private val inner: HttpDataSource) : HttpDataSource {
    override fun addTransferListener(transferListener: TransferListener) = inner.addTransferListener(transferListener)
    /**
     * Cookies are looked up on every open, so each request gets the current cookies for its exact
     * URL.
     */
    override fun open(dataSpec: DataSpec): Long {
        val url = dataSpec.uri.toString()
        // If the lookup throws, the request goes ahead with no Cookie header; an earlier open's
        // header is cleared.
        val cookie = try { CookieManager.getInstance().getCookie(url) } catch (e: Exception) { null }
        if (!cookie.isNullOrBlank()) inner.setRequestProperty("Cookie", cookie) else inner.clearRequestProperty("Cookie")
        return inner.open(dataSpec)
    }

    override fun getUri(): Uri? = inner.getUri()
    override fun getResponseCode(): Int = inner.getResponseCode()
    override fun getResponseHeaders(): Map<String, List<String>> = inner.getResponseHeaders()
    override fun setRequestProperty(name: String, value: String) = inner.setRequestProperty(name, value)
    override fun clearRequestProperty(name: String) = inner.clearRequestProperty(name)
    override fun clearAllRequestProperties() = inner.clearAllRequestProperties()
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int = inner.read(buffer, offset, length)
    override fun close() = inner.close()
}
