/*
 * Sends a long press to one of two activities' seek handlers, chosen by kind, passing on the
 * shared seeking flag and runnable it was built with.
 */
package com.zaltedor.app

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref

class LongPressSeekListener(
    val seeking: Ref.BooleanRef,
    val activity: AppCompatActivity,
    val seekRunnable: Runnable,
    val kind: Int,
) : View.OnLongClickListener
{
    // Kind 0 goes to FullPlayerActivity and needs a SeekRunnable; any other value goes to
    // RadioPlayerActivity. The handler's result decides whether the long click counts as consumed.
    override fun onLongClick(v: View): Boolean = when (kind)
    {
        0 -> FullPlayerActivity.onLongPressStart(seeking, activity as FullPlayerActivity, seekRunnable as SeekRunnable, v)
        else -> RadioPlayerActivity.onSeekLongPress(seeking, activity as RadioPlayerActivity, seekRunnable, v)
    }
}
