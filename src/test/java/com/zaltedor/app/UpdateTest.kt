/*
 * Robolectric tests of UpdateChecker against the stub's version feed. With a feed at version
 * 2.9.0, a forced check shows a dialog; after "later", an unforced check fetches the feed again
 * but shows nothing. With the default feed, a forced check only toasts that the app is up to date.
 * "Update now" queues a DownloadManager request for the APK, and a failed download opens the same
 * URL in a browser.
 */
package com.zaltedor.app

import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zaltedor.app.TestSupport.context
import com.zaltedor.app.TestSupport.requests
import com.zaltedor.app.TestSupport.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    /**
     * Used both in the feed and as the expected download and browser URL.
     */
    private val apk = "https://tunebox.example/app/tunebox-v2.9.0.apk"

    /**
     * Drops the override, so other tests read the default feed.
     */
    @After
    fun defaultFeed() = TestSupport.removeStubFile("version.json")

    /**
     * A non-mandatory feed with version code 90, newer than the app, so a dialog is due.
     */
    private fun newerFeed() = TestSupport.writeStubFile("version.json",
        """{"latestVersionCode":90,"latestVersionName":"2.9.0","apkUrl":"$apk","message":"Faster start","mandatory":false}""")

    /**
     * A fresh activity to host the checker's dialog, toasts and started intents.
     */
    private fun host() = Robolectric.buildActivity(MaintenanceActivity::class.java).setup().get()

    /**
     * Counts feed fetches in the stub's log, which keeps growing across tests.
     */
    private fun feedFetches() = requests().count { it.getString("path") == "/app/version.json" }

    private fun awaitDialog(): AlertDialog {
        // The dialog appears only after the async fetch returns, so the test waits for it to show.
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun newerVersionShowsTheDialogAndLaterSkipsIt() {
        newerFeed()
        val host = host()
        UpdateChecker(host).checkAsync(true)
        val dialog = awaitDialog()
        assertEquals("Version 2.9.0 available", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("Faster start", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative button is "later"; the unforced check below must then stay silent for this
        // version.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(waitFor { !dialog.isShowing })

        // As if the 6 h between unforced checks had passed: the feed is fetched, no dialog shows.
        context.getSharedPreferences("gn_update_checker", Context.MODE_PRIVATE).edit().remove("last_check_ms").commit()
        val fetches = feedFetches()
        UpdateChecker(host).checkAsync(false)
        // Exactly one more fetch proves the cleared timestamp let the unforced check through.
        assertTrue(waitFor { feedFetches() == fetches + 1 })
        // Allowed one second; still only the first dialog, so the skip held.
        assertFalse(waitFor(1_000) { ShadowDialog.getShownDialogs().size > 1 })
    }

    @Test
    fun noNewerVersionSaysUpToDate() {
        UpdateChecker(host()).checkAsync(true)
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.settings_up_to_date) })
        // An up-to-date forced check shows no dialog at all.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test
    fun updateNowDownloadsTheApkAndAFailureOpensTheBrowser() {
        newerFeed()
        val host = host()
        UpdateChecker(host).checkAsync(true)
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val dm = shadowOf(host.getSystemService(DownloadManager::class.java))
        // The positive button queues exactly one download, for the feed's APK URL.
        assertTrue(waitFor { dm.requestCount == 1 })
        val request = dm.getRequest(0)
        assertEquals(apk, shadowOf(request).uri.toString())

        shadowOf(request).status = DownloadManager.STATUS_FAILED
        // Marks the request failed, then sends the completion broadcast for download id 0.
        host.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        assertTrue(waitFor { shadowOf(host).peekNextStartedActivity() != null })
        val browser = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // On failure the checker opens the APK URL with ACTION_VIEW instead.
        assertEquals(apk, browser.dataString)
    }
}
