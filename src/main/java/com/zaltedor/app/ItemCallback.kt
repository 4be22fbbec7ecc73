package com.zaltedor.app

import android.os.SystemClock

import i3.a0_2

import p6.c0_2
import p6.r_2

internal class ItemCallback(
    private val out: c0_2<a0_2<g1.m0_2>>
) : r_2<g1.m0_2?> {
    /**
     * A missing item maps to -3 and a thrown failure to -1, so the two cases stay distinguishable.
     */
    override fun onSuccess(result: g1.m0_2?) {
        out.l(
            if (result != null) {
                a0_2.e(result)
                a0_2(0, SystemClock.elapsedRealtime(), null, null, result, 2)
            } else {
                a0_2.b(-3)
            }
        )
    }
    override fun onFailure(t: Throwable) {
        out.l(a0_2.b(-1))
    }
}
