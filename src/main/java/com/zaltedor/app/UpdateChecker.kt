package com.zaltedor.app

import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.net.toUri

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

/**
 * Lightweight in-app updater.
 *
 * At most once per [CHECK_INTERVAL_MS] (unless forced) we GET a JSON version
 * feed with the fields `latestVersionCode`, `latestVersionName`, `apkUrl`,
 * `message` and `mandatory`.
 *
 * If the remote versionCode > BuildConfig.VERSION_CODE we ask the user
 * whether to upgrade.  "Update now" downloads the APK via [DownloadManager]
 * and on completion hands it to the system installer through [FileProvider].
 *
 * Mandatory updates show a non-cancelable dialog without a "later" button.
 * Optional ones can be skipped until a newer version code is published.
 */
class UpdateChecker(private val context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Hits the network on a background thread, then on the main thread shows
     * a dialog if a newer build is advertised. Safe to call from onCreate of
     * any activity.
     */
    fun checkAsync(force: Boolean = false) {
        val now = System.currentTimeMillis()
        val last = prefs.getLong(KEY_LAST_CHECK, 0L)
        if (!force && now - last < CHECK_INTERVAL_MS) return
        CoroutineScope(Dispatchers.IO).launch {
            try {
                prefs.edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply()
                val json = fetch("https://tunebox.example/app/version.json") ?: return@launch
                val latestCode = json.optInt("latestVersionCode", 0)
                if (latestCode <= BuildConfig.VERSION_CODE) {
                    // No update — but if manual check, show "up to date" toast
                    if (force) {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(context, R.string.settings_up_to_date, Toast.LENGTH_SHORT).show()
                        }
                    }
                    return@launch
                }
                val url = json.optString("apkUrl", "")
                val versionName = json.optString("latestVersionName", "")
                val notes = json.optString("message", context.getString(R.string.update_default_msg))
                val mandatory = json.optBoolean("mandatory", false)
                val skipped = prefs.getInt(KEY_DISMISSED_CODE, 0)
                if (!mandatory && skipped >= latestCode && !force) return@launch
                withContext(Dispatchers.Main) {
                    showDialog(versionName, notes, url, mandatory, latestCode)
                }
            } catch (_: Exception) { /* silent — never crash on update check */ }
        }
    }

    private fun showDialog(
        versionName: String,
        notes: String,
        apkUrl: String,
        mandatory: Boolean,
        latestCode: Int,
    ) {
        val builder = AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.update_title, versionName))
            .setMessage(notes)
            .setCancelable(!mandatory)
            .setPositiveButton(R.string.update_now) { _, _ ->
                if (apkUrl.isNotEmpty()) downloadAndInstall(apkUrl, versionName)
            }
        if (!mandatory) {
            builder.setNegativeButton(R.string.update_later) { _, _ ->
                prefs.edit().putInt(KEY_DISMISSED_CODE, latestCode).apply()
            }
        }
        builder.show()
    }

    private fun downloadAndInstall(url: String, versionName: String) {
        try {
            ensureNotificationChannel()
            val filename = "tunebox-v$versionName.apk"
            // Save under the app's private external files directory (no storage
            // permission needed, removed on uninstall); stale APKs there are
            // deleted first. The same directory is used to locate the file on
            // completion.
            val baseDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            if (baseDir != null) {
                baseDir.listFiles()?.filter { it.name.endsWith(".apk") }?.forEach { it.delete() }
            }
            val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val request = DownloadManager.Request(url.toUri())
                .setTitle(context.getString(R.string.update_downloading))
                .setDescription("Tunebox v$versionName")
                .setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                )
                .setDestinationInExternalFilesDir(
                    context, Environment.DIRECTORY_DOWNLOADS, filename
                )
                .setMimeType("application/vnd.android.package-archive")
            val id = dm.enqueue(request)
            Toast.makeText(context, R.string.update_downloading, Toast.LENGTH_SHORT).show()

            // Listen for completion and check the actual DownloadManager status
            // before installing; anything but success falls back to the browser.
            val br = object : BroadcastReceiver() {
                override fun onReceive(ctx: Context, intent: Intent) {
                    val completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                    if (completedId != id) return
                    try { context.unregisterReceiver(this) } catch (_: Exception) {}

                    // Query actual download status
                    val query = DownloadManager.Query().setFilterById(id)
                    val cursor: Cursor? = dm.query(query)
                    if (cursor != null && cursor.moveToFirst()) {
                        val statusIdx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                        val status = if (statusIdx >= 0) cursor.getInt(statusIdx) else -1
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            val file = File(baseDir, filename)
                            if (file.exists()) installApk(file)
                        } else {
                            fallbackToBrowser(url)
                        }
                    }
                    cursor?.close()
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(
                    br,
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    Context.RECEIVER_EXPORTED
                )
            } else {
                context.registerReceiver(br, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            }
        } catch (_: Exception) {
            fallbackToBrowser(url)
        }
    }

    /**
     * Creates the update notification channel if it does not exist yet.
     */
    private fun ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                val ch = NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.update_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    description = context.getString(R.string.update_channel_desc)
                }
                nm.createNotificationChannel(ch)
            }
        }
    }

    private fun fallbackToBrowser(url: String) {
        try {
            Toast.makeText(context, R.string.update_download_failed, Toast.LENGTH_SHORT).show()
            val intent = Intent(Intent.ACTION_VIEW, url.toUri())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (_: Exception) { /* fail silently */ }
    }

    private fun installApk(file: File) {
        try {
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file,
                )
            } else {
                Uri.fromFile(file)
            }
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(intent)
        } catch (_: Exception) {
            Toast.makeText(context, R.string.update_install_failed, Toast.LENGTH_LONG).show()
        }
    }

    private fun fetch(spec: String): JSONObject? {
        var conn: HttpURLConnection? = null
        return try {
            conn = URL(spec).openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            conn.requestMethod = "GET"
            conn.setRequestProperty("User-Agent", "TuneboxApp/2.8.6")
            // Force revalidation so a cached copy of the version feed is never
            // served instead of the current one.
            conn.setRequestProperty("Cache-Control", "no-cache")
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
            JSONObject(conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
        } catch (_: Exception) {
            null
        } finally {
            conn?.disconnect()
        }
    }

    companion object {
        private const val PREFS_NAME = "gn_update_checker"
        private const val KEY_LAST_CHECK = "last_check_ms"
        private const val KEY_DISMISSED_CODE = "dismissed_version_code"
        private const val CHECK_INTERVAL_MS = 6L * 60L * 60L * 1000L // 6 h
        // Notification channel for update downloads
        private const val CHANNEL_ID = "zaltedor_updates"
    }
}
