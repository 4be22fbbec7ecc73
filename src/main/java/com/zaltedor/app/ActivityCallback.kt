package com.zaltedor.app

import activityresult.b_2
import j0.e_2

class ActivityCallback(val target: Any) : b_2, e_2
{
    override fun c(): Boolean = SplashActivity.isHeld(target as kotlin.jvm.internal.m_2)

    override fun b(permitted: Any?)
    {
        LocalMusicActivity.onPermissionResult(target as LocalMusicActivity, permitted as Boolean)
    }
}
