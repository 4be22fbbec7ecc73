/*
 * While the shared seeking flag stays true, steps playback forward by stepMs, clamped to the
 * duration, reposting itself every 200 ms; an unknown duration ends the loop.
 */
package com.zaltedor.app

import kotlin.jvm.internal.Ref

class SeekRunnable(
    private val seeking: Ref.BooleanRef,
    private val activity: FullPlayerActivity,
    private val stepMs: Long
) : Runnable {
    override fun run() {
        if (!seeking.element) return
        val c = activity.controller ?: return
        val d = c.duration
        if (d <= 0) return
        c.seekTo((c.currentPosition + stepMs).coerceAtMost(d))
        activity.handler.postDelayed(this, 200L)
    }
}
