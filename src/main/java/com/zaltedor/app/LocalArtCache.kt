package com.zaltedor.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/**
 * Renders [RadioArtwork] to a PNG in the cache directory and returns a
 * content:// URI for it.
 *
 * Files are cached by station key and hue so repeat requests for the same
 * station don't re-render or re-write the file.
 */
object LocalArtCache {

    private const val DIR = "radio_art"

    fun uriFor(ctx: Context, station: RadioStation): Uri {
        val dir = File(ctx.cacheDir, DIR).also { if (!it.exists()) it.mkdirs() }
        // The hue is part of the name, so a station with a new hue gets a new file; older files
        // stay in the folder.
        val name = "${station.key}_${station.hue}.png"
        val file = File(dir, name)
        if (!file.exists()) {
            try {
                val bmp = RadioArtwork.render(station, 512)
                FileOutputStream(file).use { out ->
                    bmp.compress(Bitmap.CompressFormat.PNG, 90, out)
                }
                // Only the written file is used after this, so the bitmap is released at once.
                if (!bmp.isRecycled) bmp.recycle()
            } catch (_: Exception) {
                return Uri.EMPTY
            }
        }
        // FileProvider — if it fails, fall back to a file:// URI.
        return try {
            // The authority must match a provider declared as packageName plus ".fileprovider".
            FileProvider.getUriForFile(
                ctx,
                "${ctx.packageName}.fileprovider",
                file
            )
        } catch (_: Throwable) {
            Uri.fromFile(file)
        }
    }
}
