/*
 * Serves as both a permission-result callback and a splash-screen keep-on-screen condition. Each
 * call casts the one shared target to the type its static handler expects.
 */
package com.zaltedor.app

import androidx.activity.result.ActivityResultCallback
import androidx.core.splashscreen.SplashScreen
import kotlin.jvm.internal.Ref

class ActivityCallback(val target: Any) : ActivityResultCallback<Boolean>, SplashScreen.KeepOnScreenCondition
{
    // Works only when target is a Ref.BooleanRef; any other target makes the cast throw.
    override fun shouldKeepOnScreen(): Boolean = SplashActivity.isHeld(target as Ref.BooleanRef)

    override fun onActivityResult(permitted: Boolean)
    {
        // Requires target to be a LocalMusicActivity.
        LocalMusicActivity.onPermissionResult(target as LocalMusicActivity, permitted)
    }
}
