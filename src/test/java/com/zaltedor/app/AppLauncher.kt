package com.zaltedor.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: the launcher intent to SplashActivity, as Android would send it, on
 * to the screen it routes to; prints that screen and writes its screenshot to target/.
 * Not a test (surefire runs it only when named with -Dtest=AppLauncher).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        val ctx = TestSupport.context
        TestSupport.startPlaybackService()
        val launch = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        println("Launched: ${screen.javaClass.simpleName}")
        TestSupport.waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        val next: Intent = shadowOf(screen).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(next.component!!.className) as Class<out Activity>
        screen = Robolectric.buildActivity(cls, next).setup().get()
        TestSupport.waitFor(3_000) { false }
        println("Screen shown: ${screen.javaClass.simpleName}")
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screen-${screen.javaClass.simpleName}.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }
}
