package com.zaltedor.app

import m1.a0_2
import m1.g_2
import m1.h_2
import m1.r_2
import m1.u_2

/**
 * Builds data sources from the [upstream] HTTP factory's settings and wraps
 * them so they automatically include `Cookie:` headers from
 * [android.webkit.CookieManager] for matching URLs.
 */
class CookieAwareDataSourceFactory(
    private val upstream: a0_2
) : g_2 {
    /**
     * Casts upstream to r_2, which throws for other types, and builds a new u_2 from its fields on
     * each call.
     */
    override fun createDataSource(): h_2 =
        CookieInjectingDataSource((upstream as r_2).let {
            u_2(it.b, it.c, it.d, it.e, it.a, it.f)
        })
}
