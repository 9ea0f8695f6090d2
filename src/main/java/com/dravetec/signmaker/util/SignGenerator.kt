/*
 * Draws a name as a bitmap whose font, slant and weight follow the style's position in SignModel's
 * list; generate does the drawing on a worker thread, saves it through BitmapCodec and reports on
 * the UI thread.
 */
package com.dravetec.signmaker.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import com.dravetec.signmaker.entity.SignModel
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * Makes art signs: the name drawn in one style (a SignModel type) with that style's font from the
 * app's assets, slant and weight, on a transparent background. The online design service the styles
 * come from is not rebuilt; the image is made here.
 */
object SignGenerator {
    private val FONTS = arrayOf("zt1.ttf", "zt3.ttf", "zt4.otf", "tz2.TTF", "tz5.ttf", "tz6.ttf")
    /** Each font read once (every row of the style list draws the name). */
    private val typefaces = ConcurrentHashMap<String, Typeface>()

    interface GenerateCallback {
        fun onSuccess(path: String)
        fun onFailure()
    }

    /** [name] drawn in the style [type]. */
    fun render(context: Context, name: String, type: Int): Bitmap {
        // An unknown type gives -1, clamped to the first style, so any type still draws.
        val style = SignModel.getSignModelList().indexOfFirst { it.type == type }.coerceAtLeast(0)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Fonts cycle with the style position, e.g. style 7 uses FONTS[1]; each asset font is
            // created once and then reused from the map.
            typeface = FONTS[style % FONTS.size].let { font -> typefaces.getOrPut(font) { Typeface.createFromAsset(context.assets, font) } }
            textSize = 96f
            // Slant repeats every three styles (0, -0.15, -0.3) and fake bold every two, so style
            // 3 is upright and bold.
            textSkewX = -0.15f * (style % 3)
            isFakeBoldText = style % 2 == 1
            color = Color.BLACK
        }
        val metrics = paint.fontMetrics
        // The canvas is the text width plus 32px on each side and the font's full height plus 8px
        // above and below; since top is negative, the baseline 8 - top leaves the tallest glyph
        // 8px down.
        val bitmap = Bitmap.createBitmap(paint.measureText(name).toInt() + 64,
            (metrics.bottom - metrics.top).toInt() + 16, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawText(name, 32f, 8 - metrics.top, paint)
        return bitmap
    }

    /** Draws [name] in the style [type] off the UI thread and saves it as a PNG in the app's cache folder; [cb] gets its path, or onFailure. */
    fun generate(activity: Activity, name: String?, type: Int, cb: GenerateCallback) {
        thread {
            val path = try {
                // A null name throws here and, like a failed save, ends in onFailure.
                BitmapCodec.saveBitmap(activity, render(activity, name!!, type))
            } catch (e: Exception) {
                null
            }
            activity.runOnUiThread { if (path != null) cb.onSuccess(path) else cb.onFailure() }
        }
    }
}
