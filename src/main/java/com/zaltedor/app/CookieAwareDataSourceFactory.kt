package com.zaltedor.app

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource

/**
 * Builds data sources from the [upstream] HTTP factory's settings and wraps
 * them so they automatically include `Cookie:` headers from
 * [android.webkit.CookieManager] for matching URLs.
 */
class CookieAwareDataSourceFactory(
    private val upstream: HttpDataSource.Factory
) : DataSource.Factory {
    /**
     * Casts upstream to DefaultHttpDataSource.Factory, which throws for other types, and builds a
     * new DefaultHttpDataSource from its settings on each call.
     */
    override fun createDataSource(): DataSource =
        CookieInjectingDataSource((upstream as DefaultHttpDataSource.Factory).createDataSource())
}
