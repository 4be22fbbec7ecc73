package com.zaltedor.app

import i3.a0_2
import i3.x1_2

import p6.c0_2
import p6.r_2

internal class ChildrenCallback(
    private val out: c0_2<a0_2<l6.u0_2<g1.m0_2>>>,
    private val params: x1_2?
) : r_2<List<g1.m0_2>> {
    /**
     * The whole child list is returned as one result; onGetChildren's page and pageSize are not
     * passed here.
     */
    override fun onSuccess(result: List<g1.m0_2>) {
        out.l(a0_2.d(l6.u0_2.j(result), params))
    }
    override fun onFailure(t: Throwable) {
        out.l(a0_2.b(-1))
    }
}
