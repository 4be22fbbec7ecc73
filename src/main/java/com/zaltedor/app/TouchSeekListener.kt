/*
 * Sends touch events to the matching activity's seek-touch handler, chosen by kind. It takes the
 * same four constructor arguments as LongPressSeekListener, so the handlers it reaches can see the
 * same seeking flag.
 */
package com.zaltedor.app

import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref

class TouchSeekListener(
    val seeking: Ref.BooleanRef,
    val activity: AppCompatActivity,
    val seekRunnable: Runnable,
    val kind: Int,
) : View.OnTouchListener
{
    override fun onTouch(
        v: View,
        e: MotionEvent
    ): Boolean =
        when (kind)
        {
            // Kind 0 casts to FullPlayerActivity and SeekRunnable, and any other kind to
            // RadioPlayerActivity; an activity that does not match its kind throws
            // ClassCastException. The handler's result is returned as this listener's result.
            0 -> FullPlayerActivity.onLongPressTouch(
                seeking, activity as FullPlayerActivity, seekRunnable as SeekRunnable, v, e
            )

            else -> RadioPlayerActivity.onSeekTouch(
                seeking, activity as RadioPlayerActivity, seekRunnable, v, e
            )
        }
}
