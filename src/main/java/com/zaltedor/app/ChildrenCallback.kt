/*
 * Completes the future that onGetChildren returns, from the result of a children lookup. A
 * successful list is copied into an immutable item list that carries the request's params. Any
 * failure becomes an unknown-error result.
 */
package com.zaltedor.app

import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService.LibraryParams

import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.SettableFuture

internal class ChildrenCallback(
    private val out: SettableFuture<LibraryResult<ImmutableList<MediaItem>>>,
    private val params: LibraryParams?
) : FutureCallback<List<MediaItem>> {
    override fun onSuccess(result: List<MediaItem>) {
        out.set(LibraryResult.ofItemList(ImmutableList.copyOf(result), params))
    }
    override fun onFailure(t: Throwable) {
        out.set(LibraryResult.ofError(LibraryResult.RESULT_ERROR_UNKNOWN))
    }
}
