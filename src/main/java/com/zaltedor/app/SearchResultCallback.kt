/*
 * Finishes a search that onGetSearchResult runs when no results are cached for the query. On
 * success it stores the full list in the service's searchResults under that query, so later pages
 * are sliced from the cache, and completes out with the whole list. A failure yields an unknown
 * error and caches nothing.
 */
package com.zaltedor.app

import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService.LibraryParams

import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.SettableFuture

internal class SearchResultCallback(
    private val service: PlaybackService,
    private val query: String,
    private val out: SettableFuture<LibraryResult<ImmutableList<MediaItem>>>,
    private val params: LibraryParams?,
) : FutureCallback<List<MediaItem>> {
    override fun onSuccess(result: List<MediaItem>) {
        service.searchResults[query] = result
        out.set(LibraryResult.ofItemList(ImmutableList.copyOf(result), params))
    }
    override fun onFailure(t: Throwable) {
        out.set(LibraryResult.ofError(LibraryResult.RESULT_ERROR_UNKNOWN))
    }
}
