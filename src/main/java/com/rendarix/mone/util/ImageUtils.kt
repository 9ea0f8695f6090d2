package com.rendarix.mone.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import com.rendarix.mone.App
import java.io.File
import java.io.FileOutputStream

/** Pictures to files and views to pictures. The save methods return the written file's path and throw when they can't write. */
object ImageUtils {

    /** Writes the bitmap as a JPEG under a new name in [dir] (the cache folder unless given). */
    fun coachBitmapJPG(ctx: Context, bmp: Bitmap?, dir: String = App.getContext().cachePath): String =
        write(bmp!!, File(dir, FileUtils.getRandomFileName() + ".jpg").path, Bitmap.CompressFormat.JPEG)

    fun saveBitmapPNG(ctx: Context, bmp: Bitmap, dir: String, fileName: String): String =
        write(bmp, File(dir, fileName).path, Bitmap.CompressFormat.PNG)

    /** Writes the bitmap as a JPEG at [path]. */
    fun saveBitmap(bmp: Bitmap, path: String) {
        write(bmp, path, Bitmap.CompressFormat.JPEG)
    }

    /** What the view shows, at its size. */
    fun getViewBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun saveBitmapJPG(ctx: Context, bmp: Bitmap, dir: String): String = coachBitmapJPG(ctx, bmp, dir)

    /** The web view's page drawn at [w] x [h] (the whole document, where the view draws past its visible part). */
    fun getWebViewBitmap(webView: WebView, w: Int, h: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        webView.draw(Canvas(bitmap))
        return bitmap
    }

    /** The bitmaps one below the other on white, as wide as the widest. */
    fun compositeBitmap(list: List<Bitmap>): Bitmap {
        val result = Bitmap.createBitmap(list.maxOf { it.width }, list.sumOf { it.height }, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(Color.WHITE)
        var top = 0f
        for (bitmap in list) {
            canvas.drawBitmap(bitmap, 0f, top, null)
            top += bitmap.height
        }
        return result
    }

    private fun write(bmp: Bitmap, path: String, format: Bitmap.CompressFormat): String {
        File(path).parentFile?.mkdirs()
        FileOutputStream(path).use { bmp.compress(format, 100, it) }
        return path
    }
}
