/*
 * Drives SearchActivity against the stub search endpoints, with a tall screen so every result row
 * is laid out. rows() reads each child's title, whether it is a result row or a section header.
 * showsRows waits until the progress bar is gone and those titles equal the expected list. The
 * main test walks through typing, tab changes from a header tap and the tab bar, clearing to
 * recent searches, and playing a song.
 */
package com.zaltedor.app

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class SearchTest {

    /**
     * A child has either a row title or a header title; the elvis operator takes whichever one
     * exists.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { i ->
        val v = list.getChildAt(i)
        (v.findViewById<TextView>(R.id.searchRowTitle) ?: v.findViewById(R.id.searchHeaderTitle)).text.toString()
    }

    /** Waits for the current query's answer (the progress bar goes) and for [expected] rows. */
    private fun showsRows(activity: SearchActivity, expected: List<String>) = TestSupport.waitFor {
        activity.findViewById<View>(R.id.searchProgress).visibility == View.GONE &&
            rows(activity.findViewById(R.id.searchRecycler)) == expected
    }

    @Test
    fun typedQueryShowsEachTabRemembersItAndPlaysASong() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.searchInput)
        val list = activity.findViewById<RecyclerView>(R.id.searchRecycler)
        val tabs = activity.findViewById<TabLayout>(R.id.searchTabs)
        assertTrue(TestSupport.waitFor { input.hasFocus() })

        // In the All tab, each section header is followed by its rows; Quiet Hours appears both as
        // a song and as an album.
        val all = listOf("Songs", "Slow Morning", "Harbour Song", "Quiet Hours", "Albums", "Quiet Hours", "Artists", "Nora Vale")
        // Both queries give the same rows, so the request check below shows that "nora" was
        // actually sent rather than the earlier answer still being shown.
        input.setText("nor")
        assertTrue(showsRows(activity, all))
        input.setText("nora")
        assertTrue(showsRows(activity, all))
        assertTrue(TestSupport.requests().any { it.getString("path") == "/api/search_suggest.php" &&
            it.getJSONObject("params").optString("q") == "nora" })
        // Child 4 is the Albums header; tapping it switches to the albums view, which holds only
        // Quiet Hours.
        list.getChildAt(4).performClick()
        assertTrue(showsRows(activity, listOf("Quiet Hours")))
        tabs.getTabAt(3)!!.select()
        assertTrue(showsRows(activity, listOf("Nora Vale")))

        activity.findViewById<View>(R.id.searchClear).performClick()
        // Clearing shows recent searches, newest first.
        assertTrue(showsRows(activity, listOf("Recent searches", "nora", "nor")))
        // Child 1 is "nora", which runs that query again.
        list.getChildAt(1).performClick()
        tabs.getTabAt(1)!!.select()
        assertTrue(showsRows(activity, listOf("Slow Morning", "Harbour Song", "Quiet Hours")))
        // In the Songs tab, child 1 is Harbour Song; tapping it makes it the current queue entry
        // and starts MainActivity with play_queue set.
        list.getChildAt(1).performClick()
        assertEquals(117, PlayerQueue.current?.songId)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertTrue(started.getBooleanExtra("play_queue", false))
        // This class has no @After, so the shared queue is emptied here.
        PlayerQueue.setQueue(emptyList())
    }

    @Test
    fun queryWithoutMatchesShowsNoResults() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // A query that matches nothing shows the no-results text and makes the empty view visible.
        activity.findViewById<EditText>(R.id.searchInput).setText("zzqx")
        val text = activity.findViewById<TextView>(R.id.searchEmptyText)
        assertTrue(TestSupport.waitFor { text.text.toString() == activity.getString(R.string.search_no_results) })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.searchEmpty).visibility)
    }
}
