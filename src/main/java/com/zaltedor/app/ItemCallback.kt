/*
 * Completes the future that onGetItem returns, from a single-item lookup. A found item becomes an
 * item result with no params, a null item becomes a bad-value error, and a failed lookup becomes
 * an unknown error, so each path sets out once.
 */
package com.zaltedor.app

import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult

import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.SettableFuture

internal class ItemCallback(
    private val out: SettableFuture<LibraryResult<MediaItem>>
) : FutureCallback<MediaItem?> {
    override fun onSuccess(result: MediaItem?) {
        out.set(
            if (result != null) {
                LibraryResult.ofItem(result, null)
            } else {
                LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE)
            }
        )
    }
    override fun onFailure(t: Throwable) {
        out.set(LibraryResult.ofError(LibraryResult.RESULT_ERROR_UNKNOWN))
    }
}
