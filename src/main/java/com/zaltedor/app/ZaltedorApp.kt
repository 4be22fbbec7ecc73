/*
 * Application startup that applies Material dynamic colors to activities and registers the
 * notification channel used for push messages.
 */
package com.zaltedor.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.google.android.material.color.DynamicColors

class ZaltedorApp : Application() {

    companion object { const val PUSH_CHANNEL_ID = "zaltedor_push" }

    override fun onCreate() {
        super.onCreate()
        // Apply dynamic colors to every activity where the device supports it
        DynamicColors.applyToActivitiesIfAvailable(this)

        createPushChannel()
    }

    private fun createPushChannel() {
        // Notification channels exist only from API 26 (O), so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Creates the channel only when none exists under this id, so later launches leave the
            // registered channel as it is; name and description come from string resources.
            if (nm.getNotificationChannel(PUSH_CHANNEL_ID) == null) {
                nm.createNotificationChannel(NotificationChannel(
                    PUSH_CHANNEL_ID,
                    getString(R.string.push_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply { description = getString(R.string.push_channel_desc) })
            }
        }
    }
}
