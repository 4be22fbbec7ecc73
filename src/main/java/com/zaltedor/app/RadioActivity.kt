/*
 * Shows a catalogue of radio stations and starts playback of the one the user picks. The grid
 * first draws from the stored or fallback list, and a live fetch of radio.php then replaces that
 * list if it returns at least one station. The chips and the grid are both built from allStations
 * and languageFilter, and every chip tap or successful fetch rebuilds both. Picking a station
 * records it and turns the live auto-queue to radio mode. It then fetches up to 40 items, maps
 * them to Tracks, replaces and saves the player queue and opens the player.
 */
package com.zaltedor.app

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * "Radio Mode" — a catalogue of themed music radio stations.
 *
 * The catalogue is fetched from radio.php (and cached). Picking a station
 * streams its batch into the player queue and starts playback.
 */
class RadioActivity : AppCompatActivity() {

    private val api by lazy { AppApi(this) }
    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and the Main dispatcher
     * lets the code after each withContext touch views directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private lateinit var recycler: RecyclerView
    private lateinit var progress: ProgressBar
    private lateinit var emptyView: TextView
    private lateinit var langChips: ChipGroup
    private lateinit var subtitleView: TextView

    /** Full dynamic catalogue; the language chips + grid render from this. */
    private var allStations: List<RadioStation> = RadioCatalog.fallback
    /** Selected language ("All" or a language name). */
    private var languageFilter: String = "All"

    /** Cached station cover art, keyed by station key. */
    private val artCache = object : LruCache<String, Bitmap>(64) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_Zaltedor)
        setContentView(R.layout.activity_radio)

        recycler = findViewById(R.id.radioRecycler)
        progress = findViewById(R.id.radioProgress)
        emptyView = findViewById(R.id.radioEmpty)
        langChips = findViewById(R.id.radioLangChips)
        subtitleView = findViewById(R.id.radioSubtitle)
        findViewById<View>(R.id.radioClose).setOnClickListener { finish() }
        findViewById<View>(R.id.radioRefresh).setOnClickListener { fetchCatalog(force = true) }

        // A one-column grid; setHasFixedSize tells RecyclerView that its own size does not depend
        // on the adapter's contents.
        recycler.layoutManager = GridLayoutManager(this, 1)
        recycler.setHasFixedSize(true)

        // Paint the cached/fallback catalogue immediately, then refresh live.
        allStations = RadioCatalog.load(this)
        renderChips()
        renderGrid()
        // force is false here, so a failed startup refresh stays silent and the cached list stays
        // on screen; only the refresh button reports failure.
        fetchCatalog(force = false)
    }

    override fun onDestroy() {
        // Cancelling the scope drops pending fetch and station loads, so their continuations never
        // touch views of a destroyed activity.
        scope.cancel()
        super.onDestroy()
    }

    // ---------------------------------------------------------------- catalogue

    private fun fetchCatalog(force: Boolean) {
        // The spinner is shown before the request and hidden once it returns, whether it worked or
        // not.
        progress.visibility = View.VISIBLE
        scope.launch {
            val r = withContext(Dispatchers.IO) { api.get("radio.php") }
            progress.visibility = View.GONE
            val body = r.body
            if (r.ok && body != null) {
                // A missing "stations" array counts as empty, so the current catalogue is kept.
                val arr = body.optJSONArray("stations") ?: JSONArray()
                val fresh = ArrayList<RadioStation>(arr.length())
                for (i in 0 until arr.length()) {
                    // Entries that are not objects are skipped; a missing hue becomes 200 and a
                    // missing icon becomes "music".
                    val o = arr.optJSONObject(i) ?: continue
                    fresh.add(
                        RadioStation(
                            key = o.optString("key"),
                            name = o.optString("name"),
                            language = o.optString("language", ""),
                            tagline = o.optString("tagline", ""),
                            hue = o.optInt("hue", 200),
                            icon = o.optString("icon", "music"),
                        )
                    )
                }
                // An empty result never replaces the list, so a blank response cannot wipe the
                // grid; the subtitle count and the cache change only on a non-empty fetch.
                if (fresh.isNotEmpty()) {
                    allStations = fresh
                    RadioCatalog.cache(this@RadioActivity, fresh)
                    subtitleView.text = getString(R.string.radio_subtitle_count, fresh.size)
                    renderChips()
                    renderGrid()
                }
            } else if (force) {
                Toast.makeText(this@RadioActivity, R.string.radio_catalog_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // -------------------------------------------------------------- station chips

    /** Builds the language chip row from the dynamic catalogue, priority langs
     *  first. */
    private fun renderChips() {
        langChips.removeAllViews()
        // Blank languages get no chip, but those stations still show under "All".
        val present = allStations.map { it.language }.filter { it.isNotBlank() }.toSet()
        // priority order (only languages actually present), then any extras
        val ordered = RadioCatalog.languageOrder.filter { it == "All" || it in present }
            .toMutableList()
        present.forEach { if (it !in ordered) ordered.add(it) }

        ordered.forEach { lang ->
            val chip = Chip(this).apply {
                text = lang
                isCheckable = true
                isClickable = true
                isChecked = lang == languageFilter
                setChipBackgroundColorResource(R.color.bg_card)
                setTextColor(getColor(R.color.white))
                setOnClickListener {
                    languageFilter = lang
                    // Rebuilding the whole row is how the checked state moves to the tapped chip.
                    renderChips() // re-checked state
                    renderGrid()
                }
            }
            langChips.addView(chip)
        }
    }

    /** Station card grid, filtered to the active language chip. */
    inner class StationAdapter(
        val items: List<RadioStation>,
        val onClick: (RadioStation) -> Unit,
    ) : RecyclerView.Adapter<StationAdapter.VH>() {

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val image: ImageView = v.findViewById(R.id.radioCardImage)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_radio_station, parent, false)
            return VH(v)
        }

        override fun getItemCount() = items.size

        /**
         * Cover art is drawn at 480 once per station key and then reused from the activity-level
         * cache. The cache holds up to 64 entries and outlives the adapters that renderGrid
         * replaces.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            val station = items[position]
            val art = artCache.get(station.key)
                ?: RadioArtwork.render(station, 480).also { artCache.put(station.key, it) }
            holder.image.setImageBitmap(art)
            holder.image.contentDescription = station.name
            holder.itemView.setOnClickListener { onClick(station) }
        }
    }

    private fun renderGrid() {
        // The filter is an exact string match against each station's language.
        val shown = if (languageFilter == "All") allStations
        else allStations.filter { it.language == languageFilter }
        if (shown.isEmpty()) {
            emptyView.setText(R.string.radio_empty)
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
        }
        // Each render makes a new adapter instead of updating the old one, so the click handler
        // always refers to the current list.
        recycler.adapter = StationAdapter(shown) { onStationClick(it) }
    }

    // ------------------------------------------------------------ station pick

    internal fun onStationClick(station: RadioStation) {
        // Remember the active station and switch the live auto-queue into radio mode.
        RadioState.set(this, station)
        // The safe call means that with no live auto-queue, only the stored radio state changes.
        PlaybackService.liveAutoQueue?.startRadioMode(station)

        progress.visibility = View.VISIBLE
        scope.launch {
            val r = withContext(Dispatchers.IO) {
                // limit=40 caps how many items one station load can queue.
                api.get("radio.php?station=${station.key}&limit=40")
            }
            progress.visibility = View.GONE
            val body = r.body
            // A failed request shows a toast and stops, leaving the current player queue
            // untouched.
            if (!r.ok || body == null) {
                Toast.makeText(this@RadioActivity, R.string.radio_load_failed, Toast.LENGTH_SHORT).show()
                return@launch
            }
            val arr = body.optJSONArray("items") ?: JSONArray()
            if (arr.length() == 0) {
                Toast.makeText(this@RadioActivity, R.string.radio_empty_station, Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Quality is read once and put into every stream URL in this batch.
            val quality = AppSettings.get(this@RadioActivity).qualityKbps(this@RadioActivity)
            val tracks = ArrayList<Track>(arr.length())
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val id = o.optInt("id", 0)
                // The stream URL is built from id, so items with a missing or non-positive id are
                // dropped.
                if (id <= 0) continue
                var cover = o.optString("cover", "")
                if (cover.startsWith("/")) cover = "https://radio-host.example" + cover
                val artist = o.optString("artist", "")
                // album falls back to category, and artist falls back to album when it is blank.
                val album = o.optString("album", o.optString("category", "")).trim()
                val stream = "https://radio-host.example/api/audio_stream.php?id=$id&quality=$quality"
                tracks.add(
                    Track(
                        url = stream,
                        title = o.optString("title", "Song"),
                        artist = artist.ifBlank { album },
                        coverUrl = cover,
                        songId = id,
                        album = album,
                        songPageUrl = o.optString("page_url", ""),
                        albumPageUrl = o.optString("album_url", ""),
                    )
                )
            }
            // This second check covers a batch where every item was skipped for a bad id.
            if (tracks.isEmpty()) {
                Toast.makeText(this@RadioActivity, R.string.radio_empty_station, Toast.LENGTH_SHORT).show()
                return@launch
            }
            // The queue is replaced and saved before the player opens, so the player starts from
            // index 0 of this batch.
            PlayerQueue.setQueue(tracks, startIndex = 0)
            PlayerQueue.save(this@RadioActivity)
            // SINGLE_TOP with CLEAR_TOP reuses a running player activity and clears anything above
            // it; EXTRA_INITIAL_PLAY asks it to begin playing.
            startActivity(
                Intent(this@RadioActivity, RadioPlayerActivity::class.java)
                    .putExtra(RadioPlayerActivity.EXTRA_INITIAL_PLAY, true)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
            // The toast uses the application context, so it is not tied to this activity while the
            // player comes to the front.
            Toast.makeText(
                applicationContext,
                getString(R.string.radio_now_playing, station.name),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
