/*
 * Turns each incoming Firebase push into a local notification. onMessageReceived reads the title,
 * body, image, link and tag from the notification block first and the data map second. It builds a
 * PendingIntent that opens SplashActivity, carrying any link as an extra, and posts the
 * notification under a tag and id. When an image URL is present it calls fetchBitmap, which
 * downloads synchronously, so posting waits for the download or its 8 second timeouts.
 */
package com.zaltedor.app

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

class PushMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Shared by all messages in the process, this gives untagged pushes distinct keys starting
         * at 1. It starts again at 1 when the process restarts.
         */
        private val PUSH_SEQ = AtomicInteger(1)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val dataPayload = message.data
        
        val notification = message.notification
        
        val title = notification?.title ?: dataPayload["title"] ?: getString(R.string.app_name)
        val body = notification?.body ?: dataPayload["body"] ?: ""
        val imageUrl = notification?.imageUrl?.toString() ?: dataPayload["image"].takeIf { !it.isNullOrBlank() }
        val deepLinkUrl = dataPayload["url"].takeIf { it.isNullOrBlank().not() }
        
        val tag = dataPayload["tag"].takeIf { it.isNullOrBlank().not() }
        
        // Without a tag each push gets its own sequence number as key
        val key = tag ?: PUSH_SEQ.getAndIncrement().toString()
        // One key gives one id, used both for notify and as the PendingIntent request code.
        // Example: the first untagged push has key "1", whose hashCode is 49, while every push
        // tagged "promo" reuses the same id.
        val id = key.hashCode()

        // Unique data URI so each push gets its own PendingIntent.
        val openIntent = Intent(this, SplashActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (deepLinkUrl != null) {
                putExtra(MainActivity.EXTRA_PUSH_URL, deepLinkUrl)
                // Intent matching ignores extras but compares data, so a per-key URI keeps each
                // linked push's PendingIntent and its URL extra apart.
                data = Uri.parse("exampleapp://push/$key")
            }
        }
        // FLAG_UPDATE_CURRENT refreshes the extras when a matching PendingIntent already exists,
        // as with a repeated tag.
        val piFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val contentPi = PendingIntent.getActivity(this, id, openIntent, piFlags)

        val builder = NotificationCompat.Builder(this, "zaltedor_push")
            .setSmallIcon(R.drawable.ic_push_notification)
            .setColor(ContextCompat.getColor(this, R.color.brand_accent))
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(contentPi)

        // Lets long bodies expand. This is replaced below if an image loads, because only the last
        // setStyle call applies.
        if (body.isNotBlank()) {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
        }

        if (imageUrl != null) {
            // If the download or decode fails, the notification still posts, just without a
            // picture.
            val bmp = fetchBitmap(imageUrl)
            if (bmp != null) {
                builder.setLargeIcon(bmp)
                // Use BigPictureStyle whenever an image is present
                val bp = NotificationCompat.BigPictureStyle()
                    .bigPicture(bmp)
                    .bigLargeIcon(null as Bitmap?) // Hide large icon when expanded to reveal the picture clearly
                    .setSummaryText(if (body.isNotBlank()) body else null)
                builder.setStyle(bp)
            }
        }

        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With a tag, the same (tag, id) pair as the earlier post updates that notification in
        // place; untagged pushes use a null tag and a fresh sequence id.
        nm.notify(tag, id, builder.build())
    }

    /** Synchronous image fetch; returns null on any failure. */
    private fun fetchBitmap(src: String): Bitmap? {
        // Declared outside try so that finally can disconnect it on every path, including the
        // early non-200 return and exceptions.
        var conn: HttpURLConnection? = null
        return try {
            conn = URL(src).openConnection() as HttpURLConnection
            conn.connectTimeout = 8_000
            conn.readTimeout = 8_000
            conn.instanceFollowRedirects = true
            conn.setRequestProperty("User-Agent", "ExampleApp/2.8.6")
            // Redirects are followed first, so this checks the final response; any other status
            // gives no image.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
            // decodeStream returns null for data it cannot decode, and the caller treats that like
            // a failed fetch.
            conn.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (_: Exception) {
            null
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * The token argument is not used. Registration goes to DeviceTelemetry, and runCatching
     * swallows anything it throws.
     */
    override fun onNewToken(token: String) {
        runCatching {
            DeviceTelemetry.registerDevice(applicationContext, true)
        }
    }
}
