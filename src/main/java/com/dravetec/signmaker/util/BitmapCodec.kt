/*
 * Converts sign bitmaps to and from the Base64 PNG text kept in the database, and writes bitmaps
 * to PNG files through ImageUtils.
 */
package com.dravetec.signmaker.util

import android.content.Context
import android.graphics.Bitmap
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.util.baidu.Base64Util
import java.io.ByteArrayOutputStream

/** Bitmaps as Base64 PNG text (how saved signs are stored) and as PNG files. */
object BitmapCodec {

    /** The bitmap as Base64 PNG ("" for none). */
    fun encode(bmp: Bitmap?): String {
        // A null bitmap gives the empty string, which SignAdapter treats as the add tile.
        if (bmp == null) return ""
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality 100 has no effect, and the transparent background of
        // drawn signs is kept.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64Util.encode(out.toByteArray())
    }

    fun getBitmap(encoded: String): Bitmap = ImageUtils.toBitmap(encoded)

    /** Saves a PNG under a new name in the app's cache folder; returns its path. */
    fun saveBitmap(ctx: Context, bmp: Bitmap): String =
        ImageUtils.saveBitmapPNG(ctx, bmp, (ctx.externalCacheDir ?: ctx.cacheDir).path)

    /** Saves a PNG as [dir]/[fileName] (replacing any file there); returns its path. */
    fun saveBitmap(ctx: Context, bmp: Bitmap, dir: String, fileName: String): String =
        ImageUtils.saveBitmapPNG(ctx, bmp, dir, fileName)
}
