/*
 * Keeps one process-wide SimpleCache of media bytes on disk, capped by least-recently-used
 * eviction, and builds data source factories that read through it. get creates the cache lazily
 * under the app's external cache directory, or the internal one when that is unavailable, using
 * double-checked locking. cachedFactory, clear and sizeBytes all go through get, so any of them
 * may create the cache. release closes it and drops the reference so the next get builds a new
 * one.
 */
package com.zaltedor.app

import android.content.Context
import java.io.File
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache

/**
 * Shared on-disk media cache, created once and reused until released.
 */
object MusicCache {
    /**
     * At 512 MiB, the evictor starts removing the least recently used cached content.
     */
    private const val MAX_BYTES = 512L * 1024 * 1024
    private const val DIR_NAME = "gn_media_cache"

    @Volatile
    private var instance: SimpleCache? = null

    fun get(context: Context): SimpleCache {
        // Fast path without locking; the volatile field makes a cache stored inside the lock
        // visible to other threads.
        instance?.let { return it }
        synchronized(this) {
            // Checked again under the lock so two threads that both passed the fast path do not
            // each create a cache.
            instance?.let { return it }
            val base = context.applicationContext.externalCacheDir
                ?: context.applicationContext.cacheDir
            val dir = File(base, DIR_NAME).apply { if (!exists()) mkdirs() }
            val evictor = LeastRecentlyUsedCacheEvictor(MAX_BYTES)
            val dbProvider = StandaloneDatabaseProvider(context.applicationContext)
            val cache = SimpleCache(dir, evictor, dbProvider)
            instance = cache
            return cache
        }
    }

    fun cachedFactory(context: Context, upstream: DataSource.Factory): CacheDataSource.Factory {
        return CacheDataSource.Factory().apply {
            setCache(get(context))
            setUpstreamDataSourceFactory(upstream)
            // Cached data is read directly from files, and fetched data is written back in
            // fragments of up to 5 MiB.
            setCacheReadDataSourceFactory(FileDataSource.Factory())
            setCacheWriteDataSinkFactory(
                CacheDataSink.Factory()
                    .setCache(get(context))
                    .setFragmentSize(5 * 1024 * 1024)
            )
            // After a cache error, reads bypass the cache instead of failing.
            setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        }
    }

    fun clear(context: Context) {
        try {
            val c = get(context)
            // Keys are copied before removal. Any error, including a failure to create the cache,
            // is ignored and leaves the remaining entries in place.
            val keys = c.keys.toList()
            for (k in keys) {
                c.removeResource(k)
            }
        } catch (_: Throwable) {
        }
    }

    fun sizeBytes(context: Context): Long {
        return try {
            get(context).cacheSpace
        } catch (_: Throwable) {
            // Zero is reported when the cache cannot be opened or queried.
            0L
        }
    }

    fun release() {
        synchronized(this) {
            try {
                instance?.release()
            } catch (_: Throwable) {
            }
            // Cleared even if release throws, so a later get creates a new cache instead of
            // returning the released one.
            instance = null
        }
    }
}
