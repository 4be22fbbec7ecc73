/*
 * Draws square cover art for a radio station onto a new Bitmap, using only the station's hue, icon
 * key, name and language. The layers are painted in a fixed order, each over the last: a rounded
 * diagonal gradient, a dark fade along the bottom, a large translucent glyph, a "RADIO" chip, the
 * title and a language line. Every size and position is a fraction of the requested edge, so the
 * layout scales with the bitmap. The title goes through wrapToTwoLines, and the icon key is mapped
 * to a glyph by glyph.
 */
package com.zaltedor.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import androidx.core.graphics.ColorUtils

/**
 * Procedural square cover art for radio stations, drawn with Canvas from the
 * station's hue, icon, name and language.
 *
 *   • [render] draws at any requested size.
 *   • [renderForPlayer] draws at 720px for the fullscreen player.
 */
object RadioArtwork {

    /**
     * Allocates a fresh ARGB_8888 square of sizePx on each call and returns it. Android's
     * createBitmap rejects a zero or negative size.
     */
    fun render(station: RadioStation, sizePx: Int): Bitmap {
        val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)

        // Background gradient driven by station hue
        val baseHsv = floatArrayOf(station.hue.toFloat(), 0.72f, 0.62f)
        // Saturation 0.72 and value 0.62 are fixed, so only the hue changes between stations. The
        // background gradient runs diagonally from the lightened accent at the top-left to the
        // darkened bottom colour at the bottom-right.
        val top = Color.HSVToColor(baseHsv)
        val bottom = ColorUtils.blendARGB(top, Color.BLACK, 0.45f)
        val accent = ColorUtils.blendARGB(top, Color.WHITE, 0.18f)

        val bg = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(0f, 0f, sizePx.toFloat(), sizePx.toFloat(),
                accent, bottom, Shader.TileMode.CLAMP)
        }
        // The corner radius is 10% of the edge, 72px at 720. The pixels outside the rounded
        // corners stay transparent.
        c.drawRoundRect(RectF(0f, 0f, sizePx.toFloat(), sizePx.toFloat()),
            sizePx * 0.1f, sizePx * 0.1f, bg)

        // Subtle vignette so text reads
        val vig = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The gradient is vertical. CLAMP keeps everything above 60% of the height fully
            // transparent, then it ramps to alpha 80 black at the bottom edge, behind the title
            // and language text.
            shader = LinearGradient(0f, sizePx * 0.6f, 0f, sizePx.toFloat(),
                0, Color.argb(80, 0, 0, 0), Shader.TileMode.CLAMP)
        }
        c.drawRoundRect(RectF(0f, 0f, sizePx.toFloat(), sizePx.toFloat()),
            sizePx * 0.1f, sizePx * 0.1f, vig)

        // Big theme glyph in background
        val glyph = glyph(station.icon)
        val glyphPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(70, 255, 255, 255)
            textAlign = Paint.Align.CENTER
            textSize = sizePx * 0.74f
            typeface = Typeface.DEFAULT_BOLD
        }
        val gm = glyphPaint.fontMetrics
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline until
        // the glyph's text box is centred vertically.
        c.drawText(glyph, sizePx / 2f, sizePx / 2f - (gm.ascent + gm.descent) / 2f, glyphPaint)

        // RADIO chip top-left
        val chipPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(64, 0, 0, 0)
        }
        val livePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.LEFT
            textSize = sizePx * 0.075f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            letterSpacing = 0.18f
        }
        val padX = sizePx * 0.05f
        // The chip's width follows the measured width of "RADIO", letter spacing included, plus
        // padX on each side.
        val chipW = livePaint.measureText("RADIO") + padX * 2
        val chipH = sizePx * 0.13f
        val cx = sizePx * 0.06f
        val cy = sizePx * 0.06f
        // A radius of half chipH makes the chip ends fully round. At 720px the chip starts at
        // (43.2, 43.2) and is 93.6px tall, with the text baseline 66% of the way down.
        c.drawRoundRect(RectF(cx, cy, cx + chipW, cy + chipH), chipH / 2f, chipH / 2f, chipPaint)
        c.drawText("RADIO", cx + padX, cy + chipH * 0.66f, livePaint)

        // Title — wrapped at most 2 lines
        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.LEFT
            textSize = sizePx * 0.115f
            typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
        }
        val pad = sizePx * 0.08f
        val maxW = sizePx - pad * 2

        val lines = wrapToTwoLines(station.name, titlePaint, maxW)
        // At 720px a one-line title sits on baseline 576. A two-line title starts higher, at
        // 536.4, and the second line lands at 536.4 + 82.8 × 1.05 = 623.34, above the language
        // line at 669.6.
        var ty = sizePx - sizePx * 0.2f
        if (lines.size == 2) ty = sizePx - sizePx * 0.255f
        for (line in lines) {
            c.drawText(line, pad, ty, titlePaint)
            ty += titlePaint.textSize * 1.05f
        }

        // Language ribbon bottom
        val langPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(220, 255, 255, 255)
            textAlign = Paint.Align.LEFT
            textSize = sizePx * 0.065f
            typeface = Typeface.DEFAULT
        }
        c.drawText("${station.language} Radio", pad, sizePx - sizePx * 0.07f, langPaint)
        return bmp
    }

    fun renderForPlayer(station: RadioStation): Bitmap = render(station, 720)

    /**
     * Word-wrap [text] to at most 2 lines. Falls back to a single line if the
     * station name fits.
     */
    private fun wrapToTwoLines(text: String, paint: Paint, maxW: Float): List<String> {
        // A name that already fits within maxW is returned as one line without being split.
        if (paint.measureText(text) <= maxW) return listOf(text)
        val words = text.split(' ')
        if (words.size == 1) return listOf(text) // single uncuttable word — let it overflow
        val lines = ArrayList<String>(2)
        // Greedily fill line 1
        val l1 = StringBuilder()
        var i = 0
        while (i < words.size) {
            val candidate = if (l1.isEmpty()) words[i] else "$l1 ${words[i]}"
            if (paint.measureText(candidate) <= maxW) {
                if (l1.isNotEmpty()) l1.append(' ')
                l1.append(words[i])
                i++
            } else break
        }
        // If even the first word didn't fit, give line 1 the first word and spill the rest.
        val first = l1.toString()
        if (first.isBlank()) {
            lines.add(words[0])
            if (i == 0) i = 1
        } else {
            lines.add(first)
        }
        if (i < words.size) {
            val l2 = StringBuilder()
            while (i < words.size) {
                if (l2.isNotEmpty()) l2.append(' ')
                l2.append(words[i]); i++
            }
            lines.add(l2.toString())
        }
        return lines
    }

    private val GLYPHS: Map<String, String> = linkedMapOf(
        "fire" to "♨",
        "cassette" to "♬",
        "disc" to "◉",
        "star" to "★",
        "heart" to "♥",
        "tear" to "❄",
        "party" to "✦",
        "bolt" to "⚡",
        "leaf" to "❋",
        "mic" to "♪",
        "drum" to "◐",
        "sitar" to "♩",
        "lotus" to "✿",
        "flute" to "♭",
        "trishul" to "✛",
        "cross" to "✚",
        "music" to "♫",
    )

    /**
     * A null icon and an unknown key both end up as "♫". For example, glyph(null) looks up
     * "music", and glyph("xyz") misses the map and takes the default.
     */
    fun glyph(icon: String?): String = GLYPHS[icon ?: "music"] ?: "♫"
}
