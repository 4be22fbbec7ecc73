/*
 * Answers the requests that connected controllers and media browsers send to the session, mostly
 * by passing them to the service's libraryRoot and turning its futures into Media3 results.
 * Lookups for an item or for children complete through the small callback classes. Search is split
 * in two: onSearch fills service.searchResults in the background, and onGetSearchResult pages from
 * that cache or searches again. Queued items are resolved on service.resolveExecutor before
 * playback. onConnect registers two custom session commands whose names onCustomCommand matches,
 * and both of its branches refresh the service's custom layout.
 */
package com.zaltedor.app

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.Rating
import androidx.media3.common.util.Util

import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService.LibraryParams
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSession.ConnectionResult
import androidx.media3.session.MediaSession.ControllerInfo
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult

import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture

/**
 * Holds the owning service so it can reach its library root, executor, search cache and layout
 * refresh. It is built while the service is being constructed, before onCreate creates a session.
 */
internal class PlaybackLibraryCallback(
    private val service: PlaybackService
) : MediaLibrarySession.Callback {

    override fun onConnect(
        session: MediaSession,
        controller: ControllerInfo
    ): ConnectionResult {
        // Starts from Media3's default player commands and adds shuffle, repeat and the four seek
        // commands, so controllers may call them.
        val playerCommandFlags = Player.Commands.Builder()
        playerCommandFlags.addAll(ConnectionResult.DEFAULT_PLAYER_COMMANDS)
        playerCommandFlags.add(Player.COMMAND_SET_SHUFFLE_MODE)
        playerCommandFlags.add(Player.COMMAND_SET_REPEAT_MODE)
        playerCommandFlags.add(Player.COMMAND_SEEK_TO_NEXT)
        playerCommandFlags.add(Player.COMMAND_SEEK_TO_PREVIOUS)
        playerCommandFlags.add(Player.COMMAND_SEEK_FORWARD)
        playerCommandFlags.add(Player.COMMAND_SEEK_BACK)
        val availablePlayerCommands = playerCommandFlags.build()

        // The custom-layout buttons are computed by AutoCustomLayout.commandsFor from the
        // session's player at connect time.
        val customCommands = AutoCustomLayout.commandsFor(service, session.player)

        // Copies the defaults so the two actions can be added without changing
        // DEFAULT_SESSION_AND_LIBRARY_COMMANDS. These names must match the cases in
        // onCustomCommand.
        val sessionCommandSet = ConnectionResult.DEFAULT_SESSION_AND_LIBRARY_COMMANDS.buildUpon()
        sessionCommandSet.add(SessionCommand("ACTION_SHUFFLE", Bundle.EMPTY))
        sessionCommandSet.add(SessionCommand("ACTION_REPEAT", Bundle.EMPTY))
        val sessionCommands = sessionCommandSet.build()

        // Every controller is accepted with the same session commands, player commands and layout.
        return ConnectionResult.AcceptedResultBuilder(session)
            .setAvailableSessionCommands(sessionCommands)
            .setAvailablePlayerCommands(availablePlayerCommands)
            .setCustomLayout(customCommands)
            .build()
    }

    override fun onPostConnect(session: MediaSession, controller: ControllerInfo) {
    }

    override fun onDisconnected(
        session: MediaSession,
        controller: ControllerInfo
    ) {
    }

    @Deprecated("Deprecated in Java")
    override fun onPlayerCommandRequest(session: MediaSession, controller: ControllerInfo, playerCommand: Int): Int {
        // Returning RESULT_SUCCESS lets every player command request through this deprecated hook.
        return SessionResult.RESULT_SUCCESS
    }

    /**
     * Resolves requested items into playable ones before they reach the player.
     * Falls back to the raw items if resolution fails or yields nothing.
     */
    override fun onAddMediaItems(
        mediaSession: MediaSession,
        controller: ControllerInfo,
        mediaItems: MutableList<MediaItem>
    ): ListenableFuture<MutableList<MediaItem>> {
        // Skip the resolve round-trip only when every item is already a playable
        // concrete track: it has a URI, no search query, and is not a radio
        // station (those are mediaId-only and resolve to a stream URL).
        val allConcrete = mediaItems.isNotEmpty() &&
            mediaItems.all {
                // An item whose localConfiguration or localConfiguration.uri is null counts as not
                // concrete and goes through resolution.
                it.localConfiguration?.uri != null &&
                    it.requestMetadata.searchQuery.isNullOrBlank() &&
                    !it.mediaId.startsWith(MediaLibraryRoot.Ids.RADIO_STATION_PREFIX)
            }
        // An empty list and a list of only concrete tracks are both returned unchanged. For
        // example, a track that has a URI but whose mediaId starts with the radio prefix makes
        // allConcrete false, and the whole list then goes to resolution.
        if (allConcrete || mediaItems.isEmpty()) return Futures.immediateFuture(mediaItems)

        val out = SettableFuture.create<MutableList<MediaItem>>()
        // Resolution runs on a resolveExecutor thread, so the call may block without holding up
        // the caller. The returned future completes there, on the result or on the fallback.
        service.resolveExecutor.execute {
            try {
                val resolved = service.libraryRoot.resolveForPlayback(mediaItems).toMutableList()
                out.set(
                    if (resolved.isEmpty()) mediaItems
                    else resolved
                )
            } catch (t: Exception) {
                out.set(mediaItems)
            }
        }
        return out
    }

    /**
     * Reuses onAddMediaItems for resolution and then wraps the resolved list. startIndex and
     * startPositionMs pass through unchanged, and the future completes only when resolution does.
     */
    override fun onSetMediaItems(
        session: MediaSession,
        controller: ControllerInfo,
        mediaItems: MutableList<MediaItem>,
        startIndex: Int,
        startPositionMs: Long
    ) = Util.transformFutureAsync(
        onAddMediaItems(session, controller, mediaItems)
    ) { resolved ->
        Futures.immediateFuture(MediaSession.MediaItemsWithStartPosition(resolved, startIndex, startPositionMs))
    }

    /** Ratings are not supported. */
    override fun onSetRating(
        session: MediaSession,
        controller: ControllerInfo,
        rating: Rating
    ): ListenableFuture<SessionResult> =
        Futures.immediateFuture(SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED))

    /**
     * The overload that takes a mediaId rejects ratings in the same way.
     */
    override fun onSetRating(
        session: MediaSession,
        controller: ControllerInfo,
        mediaId: String,
        rating: Rating
    ): ListenableFuture<SessionResult> =
        Futures.immediateFuture(SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED))

    /**
     * Subscriptions are left to the library's default handling.
     */
    override fun onSubscribe(
        session: MediaLibrarySession,
        browser: ControllerInfo,
        parentId: String,
        params: LibraryParams?
    ) = super.onSubscribe(session, browser, parentId, params)

    override fun onUnsubscribe(
        session: MediaLibrarySession,
        browser: ControllerInfo,
        parentId: String
    ): ListenableFuture<LibraryResult<Void>> {
        // Unsubscribing reports success at once, since this class keeps no subscription state.
        return Futures.immediateFuture(LibraryResult.ofVoid())
    }

    override fun onGetLibraryRoot(
        session: MediaLibrarySession,
        browser: ControllerInfo,
        params: LibraryParams?
    ): ListenableFuture<LibraryResult<MediaItem>> {
        // The root item comes synchronously from libraryRoot, and the caller's params are echoed
        // back with it.
        val rootItem = service.libraryRoot.rootItem()
        return Futures.immediateFuture(LibraryResult.ofItem(rootItem, params))
    }

    override fun onGetItem(
        session: MediaLibrarySession,
        browser: ControllerInfo,
        mediaId: String
    ): ListenableFuture<LibraryResult<MediaItem>> {
        val out = SettableFuture.create<LibraryResult<MediaItem>>()
        // Because the executor is directExecutor, ItemCallback runs on whichever thread finishes
        // the lookup and completes out there.
        Futures.addCallback(service.libraryRoot.item(mediaId), ItemCallback(out), MoreExecutors.directExecutor())
        return out
    }

    override fun onGetChildren(
        session: MediaLibrarySession,
        browser: ControllerInfo,
        parentId: String,
        page: Int,
        pageSize: Int,
        params: LibraryParams?
    ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
        val out = SettableFuture.create<LibraryResult<ImmutableList<MediaItem>>>()
        // ChildrenCallback completes out on the thread that finishes the children lookup, and
        // turns a failure into an unknown-error result.
        Futures.addCallback(service.libraryRoot.children(parentId), ChildrenCallback(out, params), MoreExecutors.directExecutor())
        return out
    }

    override fun onSearch(
        session: MediaLibrarySession,
        browser: ControllerInfo,
        query: String,
        params: LibraryParams?
    ): ListenableFuture<LibraryResult<Void>> {
        // The search runs on resolveExecutor while onSearch reports success at once. The browser
        // learns the result count later through notifySearchResultChanged, then fetches pages with
        // onGetSearchResult.
        service.resolveExecutor.execute {
            val results: List<MediaItem> = try {
                // get() blocks this worker until the search finishes. Any exception leaves an
                // empty list, which is still cached and announced with a count of zero.
                service.libraryRoot.search(query).get()
            } catch (ignored: Exception) {
                emptyList()
            }
            // Results are stored before the notification goes out, so a browser that reacts by
            // calling onGetSearchResult finds them in the cache. A later search for the same query
            // overwrites the entry.
            service.searchResults[query] = results
            // Tell the browser that results for the query are ready.
            runCatching {
                // runCatching keeps an exception from the notification from escaping the executor
                // thread.
                session.notifySearchResultChanged(browser, query, results.size, params)
            }
        }
        return Futures.immediateFuture(LibraryResult.ofVoid())
    }

    override fun onGetSearchResult(
        session: MediaLibrarySession,
        browser: ControllerInfo,
        query: String,
        page: Int,
        pageSize: Int,
        params: LibraryParams?
    ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
        // A cache entry exists when onSearch or an earlier SearchResultCallback stored one under
        // this exact query string.
        val cached = service.searchResults[query]
        return if (cached != null) {
            // Example with 25 cached items and pageSize 10: page 2 gives fromIndex 20 and toIndex
            // 30, capped to 25, so items 20 to 24. Page 3 gives fromIndex 30, which is past the
            // end, so the page is empty.
            val fromIndex = page * pageSize
            val toIndex = (fromIndex + pageSize).coerceAtMost(cached.size)
            // These guards catch a negative start, a start past the end, or an end before the
            // start (for example from a negative pageSize) and return an empty page instead of
            // letting subList throw.
            val slice = if (fromIndex < 0 || fromIndex > cached.size || toIndex < fromIndex) emptyList()
            else cached.subList(fromIndex, toIndex)
            Futures.immediateFuture(LibraryResult.ofItemList(
                ImmutableList.copyOf(slice),
                params
            ))
        } else {
            val out = SettableFuture.create<LibraryResult<ImmutableList<MediaItem>>>()
            // With no cache entry the search runs now. SearchResultCallback stores the list and
            // completes out.
            Futures.addCallback(service.libraryRoot.search(query), SearchResultCallback(service, query, out, params), MoreExecutors.directExecutor())
            out
        }
    }

    /**
     * Long-pressing next / previous seeks forward / back within the track
     * instead of skipping; fast-forward and rewind keys always seek.
     */
    override fun onMediaButtonEvent(
        session: MediaSession,
        controllerInfo: ControllerInfo,
        intent: Intent
    ): Boolean {
        // If the intent carries no key event, returning false leaves it to the session's default
        // media-button handling.
        @Suppress("DEPRECATION")
        val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            ?: return false
        // Key-up and other non-down actions are left to the default handling.
        if (event.action != KeyEvent.ACTION_DOWN) return false

        val player = session.player
        return when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_NEXT -> {
                // A held key arrives as down events that report isLongPress or a repeatCount above
                // zero, so each one seeks by the player's increment. A single short press returns
                // false and skips tracks as usual.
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
                // Rewind and fast-forward seek on every down event, repeats included, and are
                // always consumed.
                player.seekBack(); true
            }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                player.seekForward(); true
            }
            else -> false
        }
    }

    override fun onCustomCommand(
        session: MediaSession,
        controller: ControllerInfo,
        customCommand: SessionCommand,
        args: Bundle
    ): ListenableFuture<SessionResult> {
        val player = session.player
        // Unknown command names fall through and still return RESULT_SUCCESS.
        when (customCommand.customAction) {
            "ACTION_REPEAT" -> {
                // Cycle off -> all -> one -> off.
                player.repeatMode = when (player.repeatMode) {
                    // Any mode other than OFF and ALL, including ONE, resets to OFF.
                    Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
                    Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                    else -> Player.REPEAT_MODE_OFF
                }
                // The buttons are pushed here, and the service's repeat listener on the same
                // player pushes them again when the mode changes.
                service.pushCustomLayoutButtons()
            }
            "ACTION_SHUFFLE" -> {
                // Shuffle flips its current value. The layout is refreshed here and again by the
                // service's shuffle listener.
                player.shuffleModeEnabled = !player.shuffleModeEnabled
                service.pushCustomLayoutButtons()
            }
        }
        return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
    }
}
