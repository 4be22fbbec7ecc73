/*
 * Shows the playback queue as one row per Track and marks the row at currentIndex with a play
 * symbol, green text, a tinted background and a raised art card. Titles and artists have site tags
 * stripped before display. Cover art comes from the launcher icon, ImageLoader or a content URI,
 * depending on the form of the string. Row taps and remove taps report the row position through
 * the two callbacks, and the owner calls update after changes, which rebinds every row.
 */
package com.zaltedor.app

import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

/**
 * currentIndex is only compared with positions, so a value outside 0 until tracks.size, such as
 * -1, highlights no row.
 */
class QueueAdapter(
    private var tracks: List<Track>,
    private var currentIndex: Int,
    private val onTrackClick: (Int) -> Unit,
    private val onRemoveClick: (Int) -> Unit
) : RecyclerView.Adapter<QueueAdapter.VH>() {

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        val trackNumber: TextView = v.findViewById(R.id.queue_track_number)
        val artCard: CardView = v.findViewById(R.id.queue_art_card)
        val art: ImageView = v.findViewById(R.id.queue_art)
        val title: TextView = v.findViewById(R.id.queue_song_title)
        val artist: TextView = v.findViewById(R.id.queue_song_artist)
        val removeBtn: ImageButton = v.findViewById(R.id.queue_more)
    }

    /**
     * Parsed once per adapter rather than on every bind.
     */
    private val GREEN = Color.parseColor("#4A9D4A")
    private val WHITE = Color.WHITE
    private val GRAY = Color.parseColor("#8899A6")
    private val DIM_GRAY = Color.parseColor("#667788")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_queue_track, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val t = tracks[position]
        // Both branches below set every styled property, so a recycled row never keeps the
        // previous row's highlight.
        val isCurrent = position == currentIndex

        // Set track number or play indicator
        if (isCurrent) {
            holder.trackNumber.text = "▶"
            holder.trackNumber.setTextColor(GREEN)
            holder.title.setTextColor(GREEN)
            holder.itemView.setBackgroundColor(Color.parseColor("#0D4A9D4A"))
        } else {
            // Numbers are 1-based, so position 0 shows "1".
            holder.trackNumber.text = "${position + 1}"
            holder.trackNumber.setTextColor(DIM_GRAY)
            holder.title.setTextColor(WHITE)
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }

        // Strip site tags and audio file extensions from the title
        val cleanTitle = t.title.replace(Regex("(?i)\\[?exampleapp\\.example\\]?|\\(?exampleapp\\.example\\)?"), "")
            .replace(Regex("\\.(mp3|m4a|wav|flac)$", RegexOption.IGNORE_CASE), "")
            .trim()

        // Example: "Song [exampleapp.example].mp3" loses the tag to become "Song .mp3", then loses
        // the extension to become "Song ", and trims to "Song".
        holder.title.text = cleanTitle

        val cleanArtist = t.artist.replace(Regex("(?i)\\(?exampleapp\\.example\\)?|\\[?exampleapp\\.example\\]?"), "").trim()
        // A name made only of the site tag becomes blank after stripping and is shown as Unknown
        // Artist.
        holder.artist.text = if (cleanArtist.isBlank()) "Unknown Artist" else cleanArtist
        holder.artist.setTextColor(if (isCurrent) Color.parseColor("#7BC67B") else GRAY)

        val art = t.coverUrl
        // Empty URLs, and any URL containing "logo" in any case, show the launcher icon instead of
        // loading.
        if (art.isBlank() || art.contains("logo", ignoreCase = true)) {
            holder.art.setImageResource(R.mipmap.ic_launcher)
        } else if (art.startsWith("http")) {
            ImageLoader.load(art, holder.art)
        } else if (art.startsWith("content://")) {
            try {
                // ImageView skips reloading when given the same URI again, so clearing it first
                // forces a fresh load on recycled rows. A URI that throws falls back to the
                // launcher icon.
                holder.art.setImageURI(null)
                holder.art.setImageURI(Uri.parse(art))
            } catch (e: Exception) {
                holder.art.setImageResource(R.mipmap.ic_launcher)
            }
        } else {
            // Any other form, such as a plain file path, is not loaded.
            holder.art.setImageResource(R.mipmap.ic_launcher)
        }

        // Highlight art card if current
        if (isCurrent) {
            holder.artCard.setCardBackgroundColor(GREEN)
            holder.artCard.cardElevation = 6f
        } else {
            holder.artCard.setCardBackgroundColor(Color.parseColor("#1E2A3A"))
            holder.artCard.cardElevation = 2f
        }

        // Positions are captured at bind time. update rebinds all rows, so these positions stay in
        // step with the new list.
        holder.itemView.setOnClickListener { onTrackClick(position) }
        holder.removeBtn.setOnClickListener { onRemoveClick(position) }
    }

    override fun getItemCount(): Int = tracks.size

    /**
     * Replaces the whole list and the highlight. notifyDataSetChanged redraws every row, including
     * both the old and the new current row.
     */
    fun update(newTracks: List<Track>, currentIndex: Int) {
        tracks = newTracks
        this.currentIndex = currentIndex
        notifyDataSetChanged()
    }
}
