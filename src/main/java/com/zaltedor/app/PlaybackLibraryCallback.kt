package com.zaltedor.app

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent

import g.a1_2

import g1.d1_2

import g3.x_2

import i3.a0_2
import i3.a2_2
import i3.b3_2
import i3.d3_2
import i3.f3_2
import i3.r3
import i3.t1_2
import i3.t5_2
import i3.u5_2
import i3.x1_2
import i3.x5_2
import i3.y1_2
import i3.y2_2
import i3.z1_2

import java.util.HashSet

import p6.c0_2
import p6.w_2

internal class PlaybackLibraryCallback(
    private val service: PlaybackService
) : z1_2 {

    /**
     * The custom layout is taken from the player's repeat/shuffle state at connect time.
     */
    override fun onConnect(
        session: f3_2,
        controller: d3_2
    ): b3_2 {
        val defaultPlayerCommands: g1.y0_2 = b3_2.h
        val playerCommandFlags = a1_2(1)
        playerCommandFlags.c(defaultPlayerCommands.a)
        playerCommandFlags.a(14)
        playerCommandFlags.a(15)
        playerCommandFlags.a(9)
        playerCommandFlags.a(7)
        playerCommandFlags.a(12)
        playerCommandFlags.a(11)
        val availablePlayerCommands = g1.y0_2(playerCommandFlags.f())

        val customCommands = l6.u0_2.j(AutoCustomLayout.commandsFor(session.c()))

        val defaultSessionCommands: u5_2 = b3_2.g
        // Copies the defaults so the two actions can be added without changing b3_2.g. These names
        // must match the cases in onCustomCommand.
        val sessionCommandSet = HashSet(defaultSessionCommands.a)
        sessionCommandSet.add(t5_2(Bundle.EMPTY, "ACTION_SHUFFLE"))
        sessionCommandSet.add(t5_2(Bundle.EMPTY, "ACTION_REPEAT"))
        val sessionCommands = u5_2(sessionCommandSet)

        return b3_2(
            sessionCommands,
            availablePlayerCommands,
            l6.u0_2.j(customCommands),
            null,
            null
        )
    }

    override fun onPostConnect(session: f3_2, controller: d3_2) {
    }

    override fun onDisconnected(
        session: f3_2,
        controller: d3_2
    ) {
    }

    @Deprecated("Deprecated in Java")
    override fun onPlayerCommandRequest(session: f3_2, controller: d3_2, playerCommand: Int): Int {
        return 0
    }

    /**
     * Resolves requested items into playable ones before they reach the player.
     * Falls back to the raw items if resolution fails or yields nothing.
     */
    override fun onAddMediaItems(
        mediaSession: f3_2,
        controller: d3_2,
        mediaItems: MutableList<g1.m0_2>
    ): w_2<MutableList<g1.m0_2>> {
        // Skip the resolve round-trip only when every item is already a playable
        // concrete track: it has a URI, no search query, and is not a radio
        // station (those are mediaId-only and resolve to a stream URL).
        val allConcrete = mediaItems.isNotEmpty() &&
            mediaItems.all {
                // An item whose b or b.a is null counts as not concrete and goes through
                // resolution.
                it.b?.a != null &&
                    it.f.b.isNullOrBlank() &&
                    !it.a.startsWith("radio/station/")
            }
        // An empty list returns at once without touching the executor.
        if (allConcrete || mediaItems.isEmpty()) return x_2.K(mediaItems)

        val out = c0_2<MutableList<g1.m0_2>>()
        // The future is completed on every path: resolved items, the originals when resolution
        // yields nothing, or the originals on exception.
        service.resolveExecutor.execute {
            try {
                val resolved = service.libraryRoot.resolveForPlayback(mediaItems).toMutableList()
                out.l(
                    if (resolved.isEmpty()) mediaItems
                    else resolved
                )
            } catch (t: Exception) {
                out.l(mediaItems)
            }
        }
        return out
    }

    /**
     * Start index and position pass through unchanged, even though resolution may change how many
     * items there are.
     */
    override fun onSetMediaItems(
        session: f3_2,
        controller: d3_2,
        mediaItems: MutableList<g1.m0_2>,
        startIndex: Int,
        startPositionMs: Long
    ) = j1.e0_2.P(
        onAddMediaItems(session, controller, mediaItems),
        y2_2(startIndex, startPositionMs)
    )

    /** Ratings are not supported. */
    override fun onSetRating(
        session: f3_2,
        controller: d3_2,
        rating: d1_2
    ): w_2<x5_2> = x_2.K(x5_2(-6))

    override fun onSetRating(
        session: f3_2,
        controller: d3_2,
        mediaId: String,
        rating: d1_2
    ): w_2<x5_2> = x_2.K(x5_2(-6))

    override fun onSubscribe(
        session: a2_2,
        browser: d3_2,
        parentId: String,
        params: x1_2?
    ) = j1.e0_2.P(
        onGetItem(session, browser, parentId),
        y1_2(browser, session, parentId, params)
    )

    override fun onUnsubscribe(
        session: a2_2,
        browser: d3_2,
        parentId: String
    ): w_2<a0_2<Void>> {
        // Nothing is tracked per subscription, so every call returns the same fixed result.
        return x_2.K(a0_2<Void>(0, SystemClock.elapsedRealtime(), null, null, null, 1))
    }

    override fun onGetLibraryRoot(
        session: a2_2,
        browser: d3_2,
        params: x1_2?
    ): w_2<a0_2<g1.m0_2>> {
        val rootItem = service.libraryRoot.rootItem()
        a0_2.e(rootItem)
        return x_2.K(
            a0_2(
                0,
                SystemClock.elapsedRealtime(),
                params,
                null,
                rootItem,
                2
            )
        )
    }

    override fun onGetItem(
        session: a2_2,
        browser: d3_2,
        mediaId: String
    ): w_2<a0_2<g1.m0_2>> {
        val out = c0_2<a0_2<g1.m0_2>>()
        x_2.c(service.libraryRoot.item(mediaId), ItemCallback(out), p6.o_2.INSTANCE)
        return out
    }

    override fun onGetChildren(
        session: a2_2,
        browser: d3_2,
        parentId: String,
        page: Int,
        pageSize: Int,
        params: x1_2?
    ): w_2<a0_2<l6.u0_2<g1.m0_2>>> {
        val out = c0_2<a0_2<l6.u0_2<g1.m0_2>>>()
        x_2.c(service.libraryRoot.children(parentId), ChildrenCallback(out, params), p6.o_2.INSTANCE)
        return out
    }

    override fun onSearch(
        session: a2_2,
        browser: d3_2,
        query: String,
        params: x1_2?
    ): w_2<a0_2<Void>> {
        // Search returns immediately; the results land in searchResults and the browser is
        // notified afterwards. A failed search stores an empty list, so later page requests get
        // zero items instead of searching again.
        service.resolveExecutor.execute {
            val results: List<g1.m0_2> = try {
                service.libraryRoot.search(query).get()
            } catch (ignored: Exception) {
                emptyList()
            }
            service.searchResults[query] = results
            // Tell the browser that results for the query are ready.
            runCatching {
                val itemCount = results.size
                h7.a_2.d(itemCount >= 0)
                val impl: r3 = session.a
                // An empty query throws inside runCatching, so no notification is sent, but its
                // entry is already cached.
                if (TextUtils.isEmpty(query)) {
                    throw IllegalArgumentException()
                }
                var target = browser
                if (impl.z && impl.k(target)) {
                    target = impl.g() ?: return@runCatching
                }
                impl.b(target, t1_2(itemCount, 2, params, query))
            }
        }
        return x_2.K(a0_2<Void>(0, SystemClock.elapsedRealtime(), null, null, null, 1))
    }

    override fun onGetSearchResult(
        session: a2_2,
        browser: d3_2,
        query: String,
        page: Int,
        pageSize: Int,
        params: x1_2?
    ): w_2<a0_2<l6.u0_2<g1.m0_2>>> {
        val cached = service.searchResults[query]
        return if (cached != null) {
            // Example: page 2, pageSize 10 over 25 results gives 20..25, five items. Page 3 gives
            // fromIndex 30 > 25, an empty page. A negative page or pageSize also yields an empty
            // page.
            val fromIndex = page * pageSize
            val toIndex = (fromIndex + pageSize).coerceAtMost(cached.size)
            val slice = if (fromIndex < 0 || fromIndex > cached.size || toIndex < fromIndex) emptyList()
            else cached.subList(fromIndex, toIndex)
            x_2.K(a0_2.d(
                l6.u0_2.j(slice),
                params
            ))
        } else {
            // On a cache miss, the search runs now and SearchResultCallback fills the cache.
            val out = c0_2<a0_2<l6.u0_2<g1.m0_2>>>()
            x_2.c(service.libraryRoot.search(query), SearchResultCallback(service, query, out, params), p6.o_2.INSTANCE)
            out
        }
    }

    /**
     * Long-pressing next / previous seeks forward / back within the track
     * instead of skipping; fast-forward and rewind keys always seek.
     */
    override fun onMediaButtonEvent(
        session: f3_2,
        controllerInfo: d3_2,
        intent: Intent
    ): Boolean {
        @Suppress("DEPRECATION")
        val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            ?: return false
        // Only key-down events are handled; key-up returns false so the default handling runs.
        if (event.action != KeyEvent.ACTION_DOWN) return false

        val player = session.c()
        return when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_NEXT -> {
                // A held key delivers repeated ACTION_DOWN events with repeatCount > 0, so each
                // repeat seeks again.
                if (event.isLongPress || event.repeatCount > 0) {
                    player.seekForward()
                    true  // consumed — short tap still falls through to default
                } else false
            }
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                if (event.isLongPress || event.repeatCount > 0) {
                    player.seekBack()
                    true
                } else false
            }
            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                // Rewind and fast-forward are consumed whatever the repeat count.
                player.seekBack(); true
            }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                player.seekForward(); true
            }
            else -> false
        }
    }

    override fun onCustomCommand(
        session: f3_2,
        controller: d3_2,
        customCommand: t5_2,
        args: Bundle
    ): w_2<x5_2> {
        val player = session.c()
        // Unknown command names fall through and still return x5_2(0).
        when (customCommand.b) {
            "ACTION_REPEAT" -> {
                // Cycle off -> all -> one -> off.
                player.repeatMode = when (player.repeatMode) {
                    0 -> 2
                    2 -> 1
                    else -> 0
                }
                service.pushCustomLayoutButtons()
            }
            "ACTION_SHUFFLE" -> {
                player.shuffleModeEnabled = !player.shuffleModeEnabled
                service.pushCustomLayoutButtons()
            }
        }
        return x_2.K(x5_2(0))
    }
}
