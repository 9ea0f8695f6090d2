package com.dravetec.signmaker.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.rendarix.mone.util.FileUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/** Bitmaps as Base64 PNG text (how saved signs are stored) and as PNG files. */
object BitmapCodec {

    /** The bitmap as Base64 PNG ("" for none). */
    fun encode(bmp: Bitmap?): String {
        if (bmp == null) return ""
        val out = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    fun getBitmap(encoded: String): Bitmap {
        val bytes = Base64.decode(encoded, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /** Saves a PNG under a new name in the app's cache folder; returns its path. */
    fun saveBitmap(ctx: Context, bmp: Bitmap): String =
        saveBitmap(ctx, bmp, (ctx.externalCacheDir ?: ctx.cacheDir).path, FileUtils.getRandomFileName() + ".png")

    /** Saves a PNG as [dir]/[fileName] (replacing any file there); returns its path. */
    fun saveBitmap(@Suppress("UNUSED_PARAMETER") ctx: Context, bmp: Bitmap, dir: String, fileName: String): String {
        val file = File(dir, fileName)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }
}
