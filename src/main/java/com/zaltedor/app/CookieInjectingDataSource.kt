package com.zaltedor.app

import android.net.Uri
import android.webkit.CookieManager
import m1.f0_2
import m1.m0_2
import m1.o_2

/** Forwards to [inner], adding the WebView cookies for the requested URL on [open]. */
internal class CookieInjectingDataSource(private val inner: f0_2) : f0_2 {
    override fun addTransferListener(transferListener: m0_2) = inner.addTransferListener(transferListener)
    /**
     * Cookies are looked up on every open, so each request gets the current cookies for its exact
     * URL.
     */
    override fun open(dataSpec: o_2): Long {
        val url = dataSpec.a.toString()
        // If the lookup throws, the request goes ahead with no Cookie header.
        val cookie = try { CookieManager.getInstance().getCookie(url) } catch (e: Exception) { null }
        if (!cookie.isNullOrBlank()) inner.setRequestProperty("Cookie", cookie)
        return inner.open(dataSpec)
    }

    override fun getUri(): Uri? = inner.getUri()
    override fun getResponseCode(): Int = inner.getResponseCode()
    override fun getResponseHeaders(): Map<String, List<String?>?> = inner.getResponseHeaders()
    override fun setRequestProperty(name: String, value: String) = inner.setRequestProperty(name, value)
    override fun clearRequestProperty(name: String) = inner.clearRequestProperty(name)
    override fun clearAllRequestProperties() = inner.clearAllRequestProperties()
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int = inner.read(buffer, offset, length)
    override fun close() = inner.close()
}
