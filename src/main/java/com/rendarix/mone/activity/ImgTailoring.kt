/*
 * Turns a photographed signature into a transparent PNG by clearing every pixel that is light in
 * all three channels and saving the result to the temp folder.
 */
package com.rendarix.mone.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.rendarix.mone.App
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.ImageUtils

/** Cuts a photographed signature out of its paper. */
object ImgTailoring {
    /** The picture with its near-white pixels made transparent, saved as a PNG in the temp folder; null on failure. */
    fun getUserSignature(imgPath: String, app: App): String? {
        // Decoded bitmaps are immutable by default, so a mutable ARGB copy is made before pixels
        // are written; an unreadable file returns null.
        val bitmap = BitmapFactory.decodeFile(imgPath)?.copy(Bitmap.Config.ARGB_8888, true) ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (i in pixels.indices) {
            val p = pixels[i]
            // A pixel is cleared only when red, green and blue all exceed 200, e.g. (210, 220,
            // 230) goes and (210, 190, 230) stays.
            if (Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200) pixels[i] = Color.TRANSPARENT
        }
        bitmap.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return try {
            ImageUtils.saveBitmapPNG(app, bitmap, app.cacheTempPath, FileUtils.getRandomFileName() + ".png")
        } catch (e: Exception) {
            null
        }
    }
}
