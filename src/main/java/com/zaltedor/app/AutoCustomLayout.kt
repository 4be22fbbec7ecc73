package com.zaltedor.app

import android.content.Context
import android.os.Bundle
import androidx.media3.common.Player
import androidx.media3.session.CommandButton
import androidx.media3.session.SessionCommand
import com.google.common.collect.ImmutableList

/**
 * Shuffle and repeat buttons for the session's custom layout (Android Auto and the system media
 * controls). Each button shows the player's current mode and sends the custom command that
 * PlaybackLibraryCallback.onCustomCommand handles.
 */
object AutoCustomLayout {

    /**
     * Built from the player's state at call time, so PlaybackService pushes a new layout whenever
     * shuffle or repeat changes.
     */
    fun commandsFor(context: Context, player: Player): ImmutableList<CommandButton> {
        // The action names must match the ones PlaybackLibraryCallback adds to the session
        // commands and handles in onCustomCommand.
        val shuffle = CommandButton.Builder()
            .setSessionCommand(SessionCommand("ACTION_SHUFFLE", Bundle.EMPTY))
            .setIconResId(R.drawable.ic_shuffle)
            .setDisplayName(
                context.getString(
                    if (player.shuffleModeEnabled) R.string.player_shuffle_on
                    else R.string.player_shuffle_off
                )
            )
            .build()
        // Repeat one has its own icon; off and all share the repeat icon and differ by name.
        val (repeatIcon, repeatName) = when (player.repeatMode) {
            Player.REPEAT_MODE_ONE -> R.drawable.ic_repeat_one to R.string.player_repeat_one
            Player.REPEAT_MODE_ALL -> R.drawable.ic_repeat to R.string.player_repeat
            else -> R.drawable.ic_repeat to R.string.player_repeat_off
        }
        val repeat = CommandButton.Builder()
            .setSessionCommand(SessionCommand("ACTION_REPEAT", Bundle.EMPTY))
            .setIconResId(repeatIcon)
            .setDisplayName(context.getString(repeatName))
            .build()
        return ImmutableList.of(shuffle, repeat)
    }
}
