/*
 * Shows the user's notifications from AppApi and lets them mark entries read or open their links.
 * onCreate wires the views and calls load. load fetches up to 100 entries off the main thread,
 * refills the shared items list and refreshes the adapter. A tap goes to onTap, which marks an
 * unread entry read on the server and locally, then routes its url to MainActivity. NotifAdapter
 * builds each row in code, and NotifVH finds that row's views by framework ids to fill them from
 * the JSON object.
 */
package com.zaltedor.app

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class NotificationsActivity : AppCompatActivity() {
    private lateinit var api: AppApi
    private lateinit var recycler: RecyclerView
    private lateinit var progress: ProgressBar
    private lateinit var emptyView: TextView
    private lateinit var markAllBtn: TextView
    /**
     * The adapter holds this same list by reference, so load refills it in place instead of
     * replacing it.
     */
    private val items = ArrayList<JSONObject>()
    /**
     * The lambda sends each row tap back to onTap, which has access to the activity's api and
     * adapter.
     */
    private val adapter = NotifAdapter(items) { onTap(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_Zaltedor)
        setContentView(R.layout.activity_notifications)
        api = AppApi(this)
        recycler = findViewById(R.id.notifRecycler)
        progress = findViewById(R.id.notifProgress)
        emptyView = findViewById(R.id.notifEmpty)
        markAllBtn = findViewById(R.id.notifMarkAll)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        findViewById<View>(R.id.notifClose).setOnClickListener { finish() }
        markAllBtn.setOnClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                // The server call finishes before the local unread state is cleared and the list
                // reloaded, so the reload reflects the server's updated state.
                withContext(Dispatchers.IO) { api.markAllNotificationsRead() }
                DeviceTelemetry.clearUnread(applicationContext)
                load()
            }
        }
        load()
    }

    override fun onStop() {
        super.onStop()
        // This runs each time the screen stops, including after onTap calls finish, so the badge
        // refresh follows any reads made here.
        DeviceTelemetry.refreshUnreadBadge(applicationContext, 5, true)
    }

    private fun load() {
        // The previous empty or error text is hidden before each request so it doesn't linger
        // while loading.
        progress.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        CoroutineScope(Dispatchers.Main).launch {
            val r = withContext(Dispatchers.IO) { api.listNotifications(false, 100) }
            progress.visibility = View.GONE
            // The list is cleared before the result is checked, so a failed load shows the failure
            // message with no stale rows.
            items.clear()
            if (!r.ok) {
                emptyView.text = getString(R.string.notif_load_failed)
                emptyView.visibility = View.VISIBLE
                adapter.notifyDataSetChanged()
                return@launch
            }
            // A missing body or "items" array falls back to an empty array and leads to the
            // empty-state message; non-object entries are skipped.
            val arr = r.body?.optJSONArray("items") ?: JSONArray()
            var anyUnread = false
            for (i in 0 until arr.length()) {
                val row = arr.optJSONObject(i) ?: continue
                items.add(row)
                // A missing "read" counts as unread; for example, rows {read:true} and {} make
                // anyUnread true, so mark-all is shown.
                if (!row.optBoolean("read", false)) anyUnread = true
            }
            adapter.notifyDataSetChanged()
            markAllBtn.visibility = if (anyUnread) View.VISIBLE else View.GONE
            if (items.isEmpty()) {
                emptyView.text = getString(R.string.notif_empty)
                emptyView.visibility = View.VISIBLE
            }
        }
    }

    private fun onTap(item: JSONObject) {
        // A missing id becomes 0, and non-positive ids skip the server calls but still follow the
        // url.
        val nid = item.optInt("id", 0)
        if (!item.optBoolean("read", false) && nid > 0) {
            // The server calls are fire-and-forget; the click post is sent only for entries that
            // carry a url.
            CoroutineScope(Dispatchers.IO).launch {
                api.markNotificationRead(nid)
                if (item.optString("url", "").isNotBlank()) {
                    api.post("notifications.php?action=click", JSONObject().put("id", nid))
                }
            }
            // This changes the JSONObject inside items in place, so rebinding hides that row's
            // unread dot at once.
            item.put("read", true)
            adapter.notifyDataSetChanged()
        }
        val url = item.optString("url", "")
        if (url.isBlank()) return
        // Non-http links are treated as in-app paths
        val path = if (url.startsWith("http")) url else "/" + url.trimStart('/')
        val intent = Intent(this, MainActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(path)
            // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity on the back stack
            // and delivers this intent to its onNewIntent.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        startActivity(intent)
        finish()
    }

    class NotifAdapter(
        val items: List<JSONObject>,
        val onTap: (JSONObject) -> Unit,
    ) : RecyclerView.Adapter<NotifVH>() {
        /**
         * The child views get the framework ids title, text1, text2 and empty, and NotifVH.bind
         * looks them up, so both places must keep the same ids.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotifVH {
            val ctx = parent.context
            val root = LinearLayout(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                orientation = LinearLayout.HORIZONTAL
                setPadding(dp(ctx, 14), dp(ctx, 12), dp(ctx, 14), dp(ctx, 12))
                gravity = Gravity.CENTER_VERTICAL
            }
            root.addView(
                ImageView(ctx).apply {
                    layoutParams = LinearLayout.LayoutParams(dp(ctx, 48), dp(ctx, 48)).apply {
                        rightMargin = dp(ctx, 12)
                    }
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setBackgroundResource(R.drawable.search_input_bg)
                    setImageResource(R.drawable.ic_nav_info)
                    imageTintList = ColorStateList.valueOf(0xFFFF6F4A.toInt())
                },
            )
            val col = LinearLayout(ctx).apply {
                // Zero width with weight 1 lets the text column take the space between the icon
                // and the dot.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                orientation = LinearLayout.VERTICAL
            }
            col.addView(
                TextView(ctx).apply {
                    id = android.R.id.title
                    setTextColor(0xFFFFFFFF.toInt())
                    textSize = 15f
                    setTypeface(typeface, Typeface.BOLD)
                },
            )
            col.addView(
                TextView(ctx).apply {
                    id = android.R.id.text1
                    setTextColor(0xFFB0B8C1.toInt())
                    textSize = 13f
                    setPadding(0, dp(ctx, 2), 0, 0)
                },
            )
            col.addView(
                TextView(ctx).apply {
                    id = android.R.id.text2
                    setTextColor(0xFF7A8693.toInt())
                    textSize = 11f
                    setPadding(0, dp(ctx, 4), 0, 0)
                },
            )
            root.addView(col)
            root.addView(
                View(ctx).apply {
                    id = android.R.id.empty
                    layoutParams = LinearLayout.LayoutParams(dp(ctx, 8), dp(ctx, 8)).apply {
                        leftMargin = dp(ctx, 8)
                    }
                    setBackgroundResource(R.drawable.bg_now_playing_dot)
                },
            )
            root.isClickable = true
            root.isFocusable = true
            val tv = TypedValue()
            ctx.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
            // The ripple background is set only when the theme resolves the attribute to a
            // resource.
            if (tv.resourceId != 0) root.setBackgroundResource(tv.resourceId)
            return NotifVH(root)
        }

        override fun onBindViewHolder(holder: NotifVH, position: Int) = holder.bind(items[position], onTap)
        override fun getItemCount(): Int = items.size

        /**
         * For example, 14 at density 2.0 gives 28 px, and fractions are dropped by toInt.
         */
        private fun dp(ctx: Context, v: Int) = (v * ctx.resources.displayMetrics.density).toInt()
    }

    class NotifVH(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(o: JSONObject, onTap: (JSONObject) -> Unit) {
            val root = itemView as LinearLayout
            val title = root.findViewById<TextView>(android.R.id.title)
            val body = root.findViewById<TextView>(android.R.id.text1)
            val meta = root.findViewById<TextView>(android.R.id.text2)
            val unread = root.findViewById<View>(android.R.id.empty)
            val t = o.optString("title")
            // A blank or missing title falls back to a fixed name.
            title.text = if (t.isBlank()) "ExampleApp" else t
            body.text = o.optString("body")
            // created_at is in seconds and is scaled to milliseconds; a missing value or 0 leaves
            // the time text empty.
            val ca = o.optLong("created_at", 0L) * 1000L
            meta.text = if (ca > 0) DateUtils.getRelativeTimeSpanString(ca).toString() else ""
            // INVISIBLE keeps the dot's space, so the text column keeps the same width on read and
            // unread rows.
            unread.visibility = if (o.optBoolean("read", false)) View.INVISIBLE else View.VISIBLE
            // The listener is set again on each bind so a recycled row passes its current object.
            itemView.setOnClickListener { onTap(o) }
        }
    }
}
