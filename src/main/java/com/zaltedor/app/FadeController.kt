package com.zaltedor.app

import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player

/**
 * Smooth fade and transition controller. Attaches to a [Player] and provides:
 *
 * • Fade in on play       (volume → [targetVolume] over [fadeInMs])
 * • Fade out on pause     (volume → 0 over [fadeOutMs])
 * • Fade out at track end (volume → 0 over the last [fadeOutTailMs])
 * • Fade in at track start after every media item transition
 *
 * Volumes are clamped to 0..1 and each fade runs in 20 steps.
 */
class FadeController(
    private val player: Player,
    private val targetVolume: Float = 1.0f,
    private val fadeInMs: Long = 700,
    private val fadeOutMs: Long = 500,
    private val fadeOutTailMs: Long = 1500
) : Player.Listener {

    /**
     * Fade steps and the tail check run on the main looper.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var fadeRunnable: Runnable? = null
    private var endTailRunnable: Runnable? = null

    init {
        // Starts silent so the first play fades in instead of starting at full volume.
        try { player.volume = 0f } catch (_: Throwable) {}
    }

    fun attach() {
        // Nothing fades until this listener is registered.
        player.addListener(this)
    }

    fun detach() {
        // Pending runnables are removed so none changes the volume after detach.
        cancelFade()
        cancelEndTail()
        player.removeListener(this)
    }

    /**
     * Fires for play/pause transitions as well as during buffering. Fades out
     * only when playback stopped because the user paused (playWhenReady is false).
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            fadeTo(targetVolume, fadeInMs)
            // Re-arms the tail timer from the current position, since any earlier one was
            // cancelled when playback stopped.
            scheduleEndTailFade()
            lastIsPlaying = true
        } else {
            // lastIsPlaying keeps a repeated false event from starting a second fade-out.
            if (lastIsPlaying && !player.playWhenReady) {
                fadeTo(0f, fadeOutMs)
            }
            lastIsPlaying = false
            // The tail timer counts wall-clock time, so it must not run while stopped; it is
            // rescheduled on resume.
            cancelEndTail()
        }
    }

    private var lastIsPlaying = false

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Duration is often unknown until the item is ready, and a buffering stop has cancelled
        // the tail timer.
        if (playbackState == Player.STATE_READY) scheduleEndTailFade()
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        // Reset volume at track start so user gets a clean fade-in regardless of
        // the state at the end of the previous track.
        try { player.volume = 0f } catch (_: Throwable) {}
        // When not set to play, volume stays at 0 until onIsPlayingChanged fades it in.
        if (player.playWhenReady) fadeTo(targetVolume, fadeInMs)
        scheduleEndTailFade()
    }

    private fun fadeTo(target: Float, durationMs: Long) {
        // Only one fade runs at a time; a new one starts from whatever volume the old one reached.
        cancelFade()
        val start = (try { player.volume } catch (_: Throwable) { 0f }).coerceIn(0f, 1f)
        val t = target.coerceIn(0f, 1f)
        // No steps are needed for zero duration or when the volume is already at the target.
        if (durationMs <= 0 || start == t) {
            try { player.volume = t } catch (_: Throwable) {}
            return
        }
        // Fade in 20 steps, waiting at least 15ms between steps.
        val steps = 20
        // Defaults give 35 ms steps for 700 ms and 25 ms for 500 ms. Below 300 ms the 15 ms floor
        // stretches the fade, e.g. 100 ms takes 300 ms.
        val stepDelay = (durationMs / steps).coerceAtLeast(15L)
        // Delta can be negative; fading from 1 to 0 moves 0.05 per step.
        val delta = (t - start) / steps
        var current = start
        var stepsLeft = steps
        val r = object : Runnable {
            override fun run() {
                stepsLeft -= 1
                current += delta
                // Accumulated float steps may overshoot, so each one is clamped and the last step
                // sets the exact target.
                try { player.volume = current.coerceIn(0f, 1f) } catch (_: Throwable) {}
                if (stepsLeft > 0) handler.postDelayed(this, stepDelay)
                else { try { player.volume = t } catch (_: Throwable) {} ; fadeRunnable = null }
            }
        }
        fadeRunnable = r
        handler.postDelayed(r, stepDelay)
    }

    /**
     * Once the duration is known, schedules a fade-out of [fadeOutTailMs] that
     * starts [fadeOutTailMs] before the end of the current item. cancelEndTail
     * removes it again on pause.
     */
    private fun scheduleEndTailFade() {
        cancelEndTail()
        val duration = try { player.duration } catch (_: Throwable) { C.TIME_UNSET }
        // Unknown or non-positive duration schedules nothing; the next READY, play or item change
        // tries again.
        if (duration == C.TIME_UNSET || duration <= 0) return
        val position = try { player.currentPosition } catch (_: Throwable) { 0L }
        // E.g. duration 180000 and position 60000 give fadeAt 178500 and wait 118500 ms. Items
        // shorter than the tail get wait 0 and fade at once.
        val fadeAt = (duration - fadeOutTailMs).coerceAtLeast(0L)
        val wait = (fadeAt - position).coerceAtLeast(0L)
        val r = Runnable {
            // Only fade if playback has actually reached the tail of the item.
            val nowPosition = try { player.currentPosition } catch (_: Throwable) { 0L }
            val nowDuration = try { player.duration } catch (_: Throwable) { 0L }
            // The 250 ms slack allows for handler delay drift. If playback has not reached the
            // tail (after a seek back or at slower speed), the runnable ends without fading or
            // rescheduling.
            if (nowDuration > 0 && nowPosition >= nowDuration - fadeOutTailMs - 250L &&
                nowPosition < nowDuration) {
                fadeTo(0f, fadeOutTailMs)
            }
        }

        // Kept so cancelEndTail can remove it before it fires.
        endTailRunnable = r
        handler.postDelayed(r, wait)
    }

    private fun cancelFade() {
        fadeRunnable?.let { handler.removeCallbacks(it) }
        fadeRunnable = null
    }
    private fun cancelEndTail() {
        endTailRunnable?.let { handler.removeCallbacks(it) }
        endTailRunnable = null
    }
}
