package com.zaltedor.app

import i3.a0_2
import i3.x1_2

import p6.c0_2
import p6.r_2

internal class SearchResultCallback(
    private val service: PlaybackService,
    private val query: String,
    private val out: c0_2<a0_2<l6.u0_2<g1.m0_2>>>,
    private val params: x1_2?,
) : r_2<List<g1.m0_2>> {
    override fun onSuccess(result: List<g1.m0_2>) {
        // Caches before completing, so the next page for this query is served from searchResults.
        service.searchResults[query] = result
        out.l(a0_2.d(l6.u0_2.j(result), params))
    }
    /**
     * Failures are not cached, so a later request searches again.
     */
    override fun onFailure(t: Throwable) {
        out.l(a0_2.b(-1))
    }
}
