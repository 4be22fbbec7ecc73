package com.zaltedor.app

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.media3.common.ForwardingPlayer
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaController
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSessionService
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

/** Shared test plumbing: the stub server's files, waiting on the main looper, and the service. */
object TestSupport {

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** stubs/start.sh's folder (pom.xml hands it to the test JVM as stub.dir). */
    val stubDir = File(System.getProperty("stub.dir", "target/stub"))

    /** Every request the stub served so far, one JSON object each. */
    fun requests(): List<JSONObject> =
        File(stubDir, "requests.log").takeIf { it.exists() }?.readLines()?.map { JSONObject(it) } ?: emptyList()

    /** An override data file the stub reads instead of stubs/data's (config, version, catalog). */
    fun writeStubFile(name: String, json: String) {
        File(stubDir, name).writeText(json)
    }

    fun removeStubFile(name: String) {
        File(stubDir, name).delete()
    }

    /** Lets the main looper run in steps of real and Robolectric time until [done] holds. */
    fun waitFor(timeoutMs: Long = 15_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    /**
     * Pauses [c], then lets an auto-queue top-up in flight end, so none lands on the next queue. A
     * message sent through the playback thread comes back after each move it made before the pause.
     */
    fun settle(c: MediaController, service: PlaybackService) {
        c.pause()
        val exo = (service.sessions.single().player as ForwardingPlayer).wrappedPlayer as ExoPlayer
        check(waitFor { !exo.playWhenReady })
        var back = false
        exo.createMessage { _, _ -> back = true }.setLooper(Looper.getMainLooper()).send()
        val fetching = AutoQueueManager::class.java.getDeclaredField("fetching")
            .apply { isAccessible = true }.get(PlaybackService.liveAutoQueue) as AtomicBoolean
        check(waitFor { back && !fetching.get() })
    }

    /** Registers a new user on the stub and logs this app in as that user. */
    fun loginNewUser(prefix: String = "u"): String {
        val name = prefix + System.nanoTime().toString().takeLast(9)
        val r = AppApi(context).register(name, "$name@example.com", "secret123", name)
        check(r.ok) { "register failed: ${r.error}" }
        AuthStore.get(context).saveUser(r.body!!.getJSONObject("user"), r.body!!.getString("token"))
        return name
    }

    /**
     * Creates PlaybackService and hands its binder to Robolectric, which is how a MediaController
     * or MediaBrowser in the app binds to it here (the system does this on a phone).
     */
    fun startPlaybackService(): ServiceController<PlaybackService> {
        val sc = Robolectric.buildService(PlaybackService::class.java).create()
        val cn = ComponentName(context, PlaybackService::class.java)
        for (action in listOf(MediaLibraryService.SERVICE_INTERFACE, MediaSessionService.SERVICE_INTERFACE)) {
            val bind = Intent(action).setComponent(cn)
            shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(bind, cn, sc.get().onBind(bind))
        }
        return sc
    }
}
