/*
 * Removes a tapped queue entry from both PlayerQueue and the activity's media controller, then
 * refreshes the list, song count and now-playing label; the position equal to the index captured
 * at construction is refused with a toast.
 */
package com.zaltedor.app

import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView

internal class QueueRemoveHandler(
    private val currentIdx: Int,
    private val activity: FullPlayerActivity,
    private val recycler: RecyclerView,
    private val countTv: TextView,
    private val nowPlayingLabel: TextView
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        if (position != currentIdx) {
            PlayerQueue.removeAt(position)
            activity.controller?.removeMediaItem(position)
            // Prefers the controller's index after removal, falling back to PlayerQueue when no
            // controller is attached; the label adds one, so index 2 reads "3 of N".
            val updatedIdx = activity.controller?.currentMediaItemIndex ?: PlayerQueue.currentIndex
            (recycler.adapter as? QueueAdapter)?.update(PlayerQueue.tracks, updatedIdx)
            countTv.text = "(${PlayerQueue.tracks.size} songs)"
            nowPlayingLabel.text = "NOW PLAYING • ${updatedIdx + 1} of ${PlayerQueue.tracks.size}"
        } else {
            Toast.makeText(
                activity,
                "Can't remove currently playing track",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
