/*
 * Runs the push messaging service that Robolectric builds, without a real delivery path. push()
 * turns key-value pairs into a RemoteMessage and hands it to onMessageReceived; the posted
 * notifications are then read from the shadow NotificationManager. A second test checks that
 * onNewToken repeats device registration, by reading register_device requests from the stub's
 * request log.
 */
package com.zaltedor.app

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.zaltedor.app.TestSupport.context
import com.zaltedor.app.TestSupport.requests
import com.zaltedor.app.TestSupport.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * Each call creates a new service instance, so every push goes through its own service.
     */
    private fun service() = Robolectric.buildService(PushMessagingService::class.java).create().get()

    private fun push(vararg data: Pair<String, String>) =
        service().onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").setData(mapOf(*data)).build())

    @Test
    fun pushPostsATaggedNotificationThatOpensTheLink() {
        val nm = context.getSystemService(NotificationManager::class.java)
        assertNotNull(nm.getNotificationChannel(ZaltedorApp.PUSH_CHANNEL_ID))
        // Both pushes share the tag "news", so the second replaces the first and only one
        // notification remains.
        push("title" to "Old news", "body" to "Earlier", "tag" to "news")
        val link = "https://tunebox.example/album/city-lights-5"
        push("title" to "New album", "body" to "City Lights is out", "tag" to "news", "url" to link,
            "image" to "https://musicapp.example/covers/album-5.png")

        val posted = shadowOf(nm).allNotifications
        assertEquals(1, posted.size)
        val n = posted[0]
        assertEquals("zaltedor_push", n.channelId)
        assertEquals("New album", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("City Lights is out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The image URL in the data yields a large icon.
        assertNotNull(n.getLargeIcon())
        // Tapping the notification opens SplashActivity with the link in gn_push_url.
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, open.component!!.className)
        assertEquals(link, open.getStringExtra("gn_push_url"))
    }

    @Test
    fun newTokenRegistersTheDeviceAgain() {
        // Log size before registering, so only this test's registrations are counted.
        val before = requests().size
        // The device_id is read from the JSON body of each register request.
        fun ids() = requests().drop(before).filter { it.getString("path") == "/api/app/register_device.php" }
            .map { JSONObject(it.getString("body")).getString("device_id") }
        DeviceTelemetry.registerDevice(context)
        assertTrue(waitFor { ids().isNotEmpty() })
        service().onNewToken("new-token")
        // The same device id registered a second time.
        assertTrue(waitFor { ids().groupingBy { it }.eachCount().containsValue(2) })
    }
}
