/*
 * Tests NotificationsActivity and DeviceTelemetry's unread badge against the stub server, where a
 * newly logged-in user has two unread notifications. The tap test checks that a row turns read,
 * that mark_read and click actions are reported, and that the notification's link opens in
 * MainActivity and the screen finishes. The mark-all test checks that every dot, the badge and the
 * server count drop to zero. Each test logs in its own user, and logout clears it afterwards.
 */
package com.zaltedor.app

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaltedor.app.TestSupport.context
import com.zaltedor.app.TestSupport.requests
import com.zaltedor.app.TestSupport.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    @After
    fun logout() = AuthStore.get(context).clear()

    /**
     * Counts requests by their action query, so tests compare counts taken before and after an
     * action.
     */
    private fun sent(action: String) = requests().count { it.getString("query") == "action=$action" }

    /** Each row's title and whether its unread dot shows. */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }.map {
        // A row's title sits in android.R.id.title, and its unread dot is the android.R.id.empty
        // view.
        it.findViewById<TextView>(android.R.id.title).text.toString() to
            (it.findViewById<View>(android.R.id.empty).visibility == View.VISIBLE)
    }

    /** The badge count DeviceTelemetry hands over: asked of the stub when forced, else the stored one. */
    private fun badge(force: Boolean): Int? {
        var count: Int? = null
        // The callback may arrive later, so the result is polled; count stays null if it never
        // comes.
        DeviceTelemetry.refreshUnreadBadge(context, 5, force) { count = it }
        waitFor { count != null }
        return count
    }

    @Test
    fun tapMarksReadReportsTheClickAndOpensTheLink() {
        TestSupport.loginNewUser("n")
        val screen = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.notifRecycler)
        val unread = listOf("Welcome to Tunebox" to true, "New album: City Lights" to true)
        assertTrue(waitFor { rows(list) == unread })
        val read = sent("mark_read"); val clicks = sent("click")

        list.getChildAt(1).performClick()
        assertTrue(waitFor { rows(list) == listOf("Welcome to Tunebox" to true, "New album: City Lights" to false) })
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://musicapp.example/album/city-lights-5", open.dataString)
        assertTrue(screen.isFinishing)
        assertTrue(waitFor { sent("mark_read") == read + 1 && sent("click") == clicks + 1 })
        // The server's unread count falls from 2 to 1 after one row is read.
        assertEquals(1, AppApi(context).unreadNotificationsCount().body!!.getInt("count"))
    }

    @Test
    fun markAllReadClearsTheDotsAndTheBadge() {
        TestSupport.loginNewUser("m")
        assertEquals(2, badge(force = true))
        val screen = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.notifRecycler)
        assertTrue(waitFor { list.childCount == 2 })

        screen.findViewById<View>(R.id.notifMarkAll).performClick()
        assertTrue(waitFor { rows(list).none { it.second } && rows(list).size == 2 })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.notifMarkAll).visibility)
        // Unforced, the stored badge is returned, which shows that mark-all updated it locally as
        // well.
        assertEquals(0, badge(force = false))
        assertEquals(0, AppApi(context).unreadNotificationsCount().body!!.getInt("count"))
    }
}
