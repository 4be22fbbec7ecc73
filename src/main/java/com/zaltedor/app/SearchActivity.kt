/*
 * Shows search results that update as the user types, with the list built from a JSON answer whose
 * songs, albums and artists arrays are split over four tabs, and shows the recent searches kept in
 * shared preferences while the field is empty. Each text change resets the stored answer and
 * schedules a delayed search. The search runs on a worker thread and posts its answer back to the
 * main thread, and render then rebuilds the whole list from the query, the answer and the selected
 * tab. Tapping a row goes through onEntry, which either changes state here or hands off to
 * MainActivity and finishes.
 */
package com.zaltedor.app

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zaltedor.app.databinding.ActivitySearchBinding
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Search over search_suggest.php as the user types, with the tabs All, Songs, Albums and Artists.
 * Before any query it lists the recent searches kept on the device.
 */
class SearchActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySearchBinding
    /**
     * Main-thread handler that holds the delayed search and takes answers posted back from the
     * worker.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * A single thread, so search requests run one at a time in the order they were started.
     */
    private val worker: ExecutorService = Executors.newSingleThreadExecutor()
    private val api by lazy { AppApi(this) }
    private val prefs by lazy { getSharedPreferences(PREFS, MODE_PRIVATE) }
    private val adapter = SearchAdapter { onEntry(it) }
    /** The answer for the current query; null while it is pending or when it failed. */
    private var result: JSONObject? = null
    /**
     * Set only when a request returned null for the current query; render gives it priority over
     * any answer.
     */
    private var failed = false
    /**
     * One shared instance, so removeCallbacks can cancel a search that is still waiting.
     */
    private val searchRunnable = Runnable { startSearch() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_Zaltedor)
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The index passed here tells apart the close and clear buttons, which share one listener
        // class.
        binding.searchClose.setOnClickListener(SearchClickListener(this, 0))
        binding.searchClear.setOnClickListener(SearchClickListener(this, 1))
        binding.searchRecycler.layoutManager = LinearLayoutManager(this)
        binding.searchRecycler.adapter = adapter
        binding.searchTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = render()
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Every edit, including setText calls made in code, goes through onQueryChanged.
        binding.searchInput.doAfterTextChanged { onQueryChanged() }
        render()
        // Posted, so the keyboard request runs after onCreate has returned.
        main.post { showKeyboard(this) }
    }

    override fun onDestroy() {
        main.removeCallbacks(searchRunnable)
        // Interrupts any running request; posts that arrive later are dropped by the isDestroyed
        // check in startSearch.
        worker.shutdownNow()
        super.onDestroy()
    }

    private fun query() = binding.searchInput.text?.toString()?.trim().orEmpty()

    /**
     * Clearing result and failed makes render show the spinner for a non-empty query, or the
     * recents for an empty one. Typing "ab" and then "abc" within DEBOUNCE_MS cancels the first
     * run, so only "abc" is searched.
     */
    private fun onQueryChanged() {
        result = null
        failed = false
        main.removeCallbacks(searchRunnable)
        if (query().isNotEmpty()) main.postDelayed(searchRunnable, DEBOUNCE_MS)
        render()
    }

    private fun startSearch() {
        val q = query()
        if (q.isEmpty()) return
        // Stored before the request, so a query is remembered even when its search fails.
        remember(q)
        worker.execute {
            val body = api.searchSuggest(q)
            main.post {
                // An answer for text that has since changed is dropped.
                if (isDestroyed || q != query()) return@post
                result = body
                // A null body counts as a failure, and render then shows the load-failed message
                // in place of the spinner.
                failed = body == null
                render()
            }
        }
    }

    // ------------------------------------------------------------------ recent searches

    /** Most recent first, at most [MAX_RECENT]. */
    private fun recents(): List<String> {
        // A missing key reads as "[]", and stored text that does not parse falls back to an empty
        // list. Blank items are filtered out below.
        val arr = runCatching { JSONArray(prefs.getString(KEY_RECENT, "[]")) }.getOrElse { JSONArray() }
        return (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotBlank() }
    }

    /** A searched query goes first; the same query searched before is dropped. */
    private fun remember(q: String) {
        val list = recents().toMutableList()
        // Case is ignored, so searching "Rock" and then "rock" leaves only "rock", at the front.
        list.removeAll { it.equals(q, ignoreCase = true) }
        list.add(0, q)
        // take drops the oldest queries beyond MAX_RECENT, so an eleventh search pushes out the
        // tenth-oldest.
        prefs.edit().putString(KEY_RECENT, JSONArray(list.take(MAX_RECENT)).toString()).apply()
    }

    // ------------------------------------------------------------------ entries

    private fun entriesFor(body: JSONObject, tab: Int): List<SearchEntry> {
        // The quality setting is read once per build and written into each song's stream URL.
        val quality = AppSettings.get(this).qualityKbps(this)
        val songs = rows(body, "songs") { o ->
            val id = o.optInt("id", 0)
            // Rows with a missing, zero or negative id are skipped, because the stream URL needs
            // an id.
            if (id <= 0) return@rows null
            SearchEntry.Song(Track(
                url = "$HOST/api/audio_stream.php?id=$id&quality=$quality",
                title = o.optString("title", o.optString("name", "")),
                artist = o.optString("artist", ""),
                coverUrl = absolute(o.optString("thumb", o.optString("cover", ""))),
                songId = id,
                album = o.optString("album", ""),
                songPageUrl = TrackExtrasJson.songPageUrl(o),
                albumPageUrl = TrackExtrasJson.albumPageUrl(o),
            ))
        }
        // Albums and artists have no id check and are kept even with a blank url. openPage reports
        // the blank url only when the row is tapped.
        val albums = rows(body, "albums") { o ->
            SearchEntry.Album(
                o.optString("title", o.optString("name", "")), o.optString("artist", ""),
                absolute(o.optString("thumb", o.optString("cover", ""))),
                o.optString("url", "").ifBlank { o.optString("album_url", "") },
            )
        }
        val artists = rows(body, "artists") { o ->
            SearchEntry.Artist(
                o.optString("name", o.optString("title", "")),
                absolute(o.optString("thumb", o.optString("cover", ""))), o.optString("url", ""),
            )
        }
        // The selected tab position is used directly, so the TAB_ constants must match the tab
        // order in the layout. Any other position, such as 0 for All, takes the else branch.
        return when (tab) {
            TAB_SONGS -> songs
            TAB_ALBUMS -> albums
            TAB_ARTISTS -> artists
            else -> buildList {
                // On All each kind gets a header; tapping it opens that kind's tab.
                if (songs.isNotEmpty()) { add(SearchEntry.Header(R.string.search_section_songs, TAB_SONGS)); addAll(songs) }
                // Sections with no rows get no header, so an answer with only artists shows a
                // single Artists header.
                if (albums.isNotEmpty()) { add(SearchEntry.Header(R.string.search_section_albums, TAB_ALBUMS)); addAll(albums) }
                if (artists.isNotEmpty()) { add(SearchEntry.Header(R.string.search_section_artists, TAB_ARTISTS)); addAll(artists) }
            }
        }
    }

    /**
     * A missing or non-array key gives an empty list. Items that are not objects, and items for
     * which make returns null, are dropped.
     */
    private fun rows(body: JSONObject, key: String, make: (JSONObject) -> SearchEntry?): List<SearchEntry> {
        val arr = body.optJSONArray(key) ?: return emptyList()
        return (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i)?.let(make) }
    }

    /**
     * "/img/a.jpg" becomes HOST + "/img/a.jpg". Full URLs and empty strings are returned
     * unchanged.
     */
    private fun absolute(path: String) = if (path.startsWith("/")) HOST + path else path

    private fun render() {
        val q = query()
        val entries = ArrayList<SearchEntry>()
        // Zero means no message. Any other value is a string resource shown in the empty view.
        var message = 0
        val body = result
        // Checked in order: an empty query shows recents, then failure, then the answer. A pending
        // query matches no branch and leaves the list empty while the spinner shows.
        when {
            q.isEmpty() -> {
                val recent = recents()
                if (recent.isEmpty()) message = R.string.search_empty_initial
                else {
                    // NO_TAB marks this header as the recents header, so onEntry clears the
                    // history when it is tapped.
                    entries.add(SearchEntry.Header(R.string.search_recent, NO_TAB, R.string.search_clear_recent))
                    recent.mapTo(entries) { SearchEntry.Recent(it) }
                }
            }
            failed -> message = R.string.list_load_failed
            body != null -> {
                entries.addAll(entriesFor(body, binding.searchTabs.selectedTabPosition))
                if (entries.isEmpty()) message = R.string.search_no_results
            }
        }
        binding.searchTabs.visibility = if (q.isEmpty()) View.GONE else View.VISIBLE
        // The spinner shows only while a non-empty query has neither an answer nor a failure.
        binding.searchProgress.visibility = if (q.isNotEmpty() && body == null && !failed) View.VISIBLE else View.GONE
        binding.searchEmpty.visibility = if (message != 0) View.VISIBLE else View.GONE
        if (message != 0) binding.searchEmptyText.setText(message)
        adapter.entries = entries
        // The whole list is replaced on every render, so the adapter needs no diffing.
        adapter.notifyDataSetChanged()
    }

    private fun onEntry(entry: SearchEntry) {
        when (entry) {
            is SearchEntry.Header -> if (entry.tab == NO_TAB) {
                prefs.edit().remove(KEY_RECENT).apply()
                render()
            } else {
                binding.searchTabs.getTabAt(entry.tab)?.select()
            }
            is SearchEntry.Recent -> {
                // setText fires onQueryChanged, which schedules a delayed search. removeCallbacks
                // cancels that, and the search starts at once.
                binding.searchInput.setText(entry.query)
                binding.searchInput.setSelection(entry.query.length)
                main.removeCallbacks(searchRunnable)
                startSearch()
            }
            is SearchEntry.Song -> {
                // Handed to MainActivity's player the way ItemListActivity does it.
                PlayerQueue.setQueue(listOf(entry.track), 0)
                // The queue is saved before MainActivity starts, which reads it because of
                // EXTRA_PLAY_QUEUE.
                PlayerQueue.save(this)
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity below this one instead
                // of stacking a new one.
                startActivity(Intent(this, MainActivity::class.java)
                    .putExtra(MainActivity.EXTRA_PLAY_QUEUE, true)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                finish()
            }
            is SearchEntry.Album -> openPage(entry.url)
            is SearchEntry.Artist -> openPage(entry.url)
        }
    }

    /** Opens an album or artist page in the home WebView. */
    private fun openPage(url: String) {
        // A blank url shows a toast and keeps the search screen open.
        if (url.isBlank()) {
            Toast.makeText(this, R.string.list_no_url, Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(Intent(this, MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_PUSH_URL, url)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        finish()
    }

    /** One list row: a section or recent header, a recent query, or a result. */
    sealed class SearchEntry {
        /** [tab] is the tab the header opens, or [NO_TAB] for the recent searches header, whose [action] clears them. */
        data class Header(val title: Int, val tab: Int, val action: Int = 0) : SearchEntry()
        /**
         * The query text as it was stored, shown and searched again when tapped.
         */
        data class Recent(val query: String) : SearchEntry()
        data class Song(val track: Track) : SearchEntry()
        data class Album(val title: String, val artist: String, val cover: String, val url: String) : SearchEntry()
        data class Artist(val name: String, val cover: String, val url: String) : SearchEntry()
    }

    /** Rows built in code; [onTap] gets every tapped entry. */
    class SearchAdapter(private val onTap: (SearchEntry) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Replaced as a whole by render, which then calls notifyDataSetChanged.
         */
        var entries: List<SearchEntry> = emptyList()

        override fun getItemCount() = entries.size

        /**
         * onBindViewHolder casts holders by the same entry kinds, so these two mappings must stay
         * in step.
         */
        override fun getItemViewType(position: Int) = when (entries[position]) {
            is SearchEntry.Header -> TYPE_HEADER
            is SearchEntry.Recent -> TYPE_RECENT
            else -> TYPE_ROW
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val ctx = parent.context
            val root = LinearLayout(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(ctx, 16), dp(ctx, 8), dp(ctx, 16), dp(ctx, 8))
            }
            // Headers have a bold title that fills the row and a trailing action text, with no
            // thumbnail or ripple.
            if (viewType == TYPE_HEADER) {
                root.addView(text(ctx, R.id.searchHeaderTitle, R.color.brand_accent, 14f).apply {
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    setTypeface(typeface, Typeface.BOLD)
                })
                root.addView(text(ctx, R.id.searchHeaderAction, R.color.brand_accent_light, 14f))
                return HeaderVH(root)
            }
            val tv = TypedValue()
            // The ripple is applied only when the theme resolves the attribute to a real resource.
            if (ctx.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true) && tv.resourceId != 0) {
                root.setBackgroundResource(tv.resourceId)
            }
            root.addView(ImageView(ctx).apply {
                id = R.id.searchRowThumb
                layoutParams = LinearLayout.LayoutParams(dp(ctx, 44), dp(ctx, 44)).apply { rightMargin = dp(ctx, 12) }
                scaleType = ImageView.ScaleType.CENTER_CROP
            })
            val col = LinearLayout(ctx).apply {
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                orientation = LinearLayout.VERTICAL
            }
            col.addView(text(ctx, R.id.searchRowTitle, R.color.text_primary, 15f).apply { maxLines = 1 })
            col.addView(text(ctx, R.id.searchRowSubtitle, R.color.text_secondary, 13f).apply { maxLines = 1 })
            root.addView(col)
            // Recent and result rows share one layout. Only the holder class differs, so each kind
            // binds its own way.
            return if (viewType == TYPE_RECENT) RecentVH(root) else RowVH(root)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val e = entries[position]) {
                is SearchEntry.Header -> (holder as HeaderVH).bind(e, onTap)
                is SearchEntry.Recent -> (holder as RecentVH).bind(e, onTap)
                else -> (holder as RowVH).bind(e, onTap)
            }
        }

        /**
         * Looks up its two text views once, by the ids set in onCreateViewHolder.
         */
        class HeaderVH(v: View) : RecyclerView.ViewHolder(v) {
            private val title: TextView = v.findViewById(R.id.searchHeaderTitle)
            private val action: TextView = v.findViewById(R.id.searchHeaderAction)

            fun bind(h: SearchEntry.Header, onTap: (SearchEntry) -> Unit) {
                title.setText(h.title)
                action.visibility = if (h.action != 0) View.VISIBLE else View.GONE
                if (h.action != 0) action.setText(h.action)
                // A header with an action answers on the action only; a section header on the whole row.
                val tapped = if (h.action != 0) action else itemView
                // Both listeners are cleared first, because a recycled holder may have been bound
                // to the other kind of header.
                action.setOnClickListener(null)
                itemView.setOnClickListener(null)
                tapped.setOnClickListener { onHeaderTapped(onTap, h, it) }
            }

            companion object {
                @JvmStatic
                fun onHeaderTapped(target: (SearchEntry) -> Unit, header: SearchEntry.Header, view: View) = target(header)
            }
        }

        class RecentVH(v: View) : RecyclerView.ViewHolder(v) {
            fun bind(r: SearchEntry.Recent, onTap: (SearchEntry) -> Unit) {
                // Recent rows always use the history icon and hide the subtitle.
                itemView.findViewById<ImageView>(R.id.searchRowThumb).setImageResource(R.drawable.ic_nav_history)
                itemView.findViewById<TextView>(R.id.searchRowTitle).text = r.query
                itemView.findViewById<TextView>(R.id.searchRowSubtitle).visibility = View.GONE
                itemView.setOnClickListener { onRecentTapped(onTap, r, it) }
            }

            companion object {
                @JvmStatic
                fun onRecentTapped(target: (SearchEntry) -> Unit, recent: SearchEntry.Recent, view: View) = target(recent)
            }
        }

        class RowVH(v: View) : RecyclerView.ViewHolder(v) {
            fun bind(e: SearchEntry, onTap: (SearchEntry) -> Unit) {
                // Artists have no subtitle, so the blank string hides that line below.
                val (title, subtitle, cover) = when (e) {
                    is SearchEntry.Song -> Triple(e.track.title, e.track.artist, e.track.coverUrl)
                    is SearchEntry.Album -> Triple(e.title, e.artist, e.cover)
                    is SearchEntry.Artist -> Triple(e.name, "", e.cover)
                    else -> Triple("", "", "")
                }
                itemView.findViewById<TextView>(R.id.searchRowTitle).text = title
                itemView.findViewById<TextView>(R.id.searchRowSubtitle).apply {
                    text = subtitle
                    // Set on every bind, because a recycled row may have hidden the subtitle for
                    // another entry.
                    visibility = if (subtitle.isBlank()) View.GONE else View.VISIBLE
                }
                ImageLoader.load(cover, itemView.findViewById(R.id.searchRowThumb))
                itemView.setOnClickListener { onRowTapped(onTap, e, it) }
            }

            companion object {
                @JvmStatic
                fun onRowTapped(target: (SearchEntry) -> Unit, entry: SearchEntry, view: View) = target(entry)
            }
        }

        private companion object {
            const val TYPE_HEADER = 0
            const val TYPE_RECENT = 1
            const val TYPE_ROW = 2

            /**
             * Truncates, so 12 dp at density 2.625 gives 31 px, not 32.
             */
            fun dp(ctx: Context, v: Int) = (v * ctx.resources.displayMetrics.density).toInt()

            /**
             * textSize is in sp here. Long text is cut with an ellipsis at the end.
             */
            fun text(ctx: Context, viewId: Int, color: Int, size: Float) = TextView(ctx).apply {
                id = viewId
                setTextColor(ctx.getColor(color))
                textSize = size
                ellipsize = TextUtils.TruncateAt.END
            }
        }
    }

    companion object {
        private const val PREFS = "gn_search"
        private const val KEY_RECENT = "recent_queries"
        private const val MAX_RECENT = 10
        private const val DEBOUNCE_MS = 350L
        private const val HOST = "https://musicapp.example"
        /**
         * Marks the recents header. It is not a real tab position.
         */
        const val NO_TAB = -1
        /**
         * Used both as tab positions and as the targets of section headers, with position 0 left
         * for All.
         */
        const val TAB_SONGS = 1
        const val TAB_ALBUMS = 2
        const val TAB_ARTISTS = 3

        @JvmStatic
        fun onCloseClick(activity: SearchActivity, view: View) = activity.finish()

        @JvmStatic
        fun onClearClick(activity: SearchActivity, view: View) {
            // The empty text triggers onQueryChanged, which cancels any pending search and shows
            // the recents.
            activity.binding.searchInput.setText("")
            activity.binding.searchInput.requestFocus()
        }

        /** Focuses the input and opens the soft keyboard on it. */
        @JvmStatic
        fun showKeyboard(activity: SearchActivity) {
            // SHOW_IMPLICIT asks for the keyboard as if the user had not requested it explicitly,
            // so the system may decline to show it.
            val input = activity.binding.searchInput
            input.requestFocus()
            activity.getSystemService(InputMethodManager::class.java)?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
