package com.zaltedor.app

import androidx.activity.result.ActivityResultCallback
import androidx.core.splashscreen.SplashScreen

class ActivityCallback(val target: Any) : ActivityResultCallback<Boolean>, SplashScreen.KeepOnScreenCondition
{
    override fun shouldKeepOnScreen(): Boolean = SplashActivity.isHeld(target as kotlin.jvm.internal.Ref.BooleanRef)

    override fun onActivityResult(permitted: Boolean)
    {
        LocalMusicActivity.onPermissionResult(target as LocalMusicActivity, permitted as Boolean)
    }
}
