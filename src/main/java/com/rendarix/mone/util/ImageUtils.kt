/*
 * Bitmap and file conversions built on BitmapFactory and createScaledBitmap. Every save goes
 * through the private write, so an IOException reaches the caller. The scaling helpers keep the
 * aspect ratio with float math and round the free side: widthToScale of 800x600 to height 300
 * gives 400x300. savePDF lays out one picture per iText page.
 */
package com.rendarix.mone.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.util.Base64
import android.view.View
import android.webkit.WebView
import com.lowagie.text.Document
import com.lowagie.text.Image
import com.lowagie.text.Rectangle
import com.lowagie.text.pdf.PdfWriter
import com.rendarix.mone.App
import java.io.File
import java.io.FileOutputStream

/** Pictures to files and views to pictures. The save methods return the written file's path and throw when they can't write. */
object ImageUtils {

    /** Writes the bitmap as a JPEG under a new name in [dir] (the cache folder unless given). */
    fun coachBitmapJPG(ctx: Context, bmp: Bitmap?, dir: String = App.getContext().cachePath): String =
        write(bmp!!, File(dir, FileUtils.getRandomFileName() + ".jpg").path, Bitmap.CompressFormat.JPEG)

    /** Writes the bitmap as a PNG into [dir] (under a new name unless given). */
    fun saveBitmapPNG(ctx: Context, bmp: Bitmap, dir: String, fileName: String = FileUtils.getRandomFileName() + ".png"): String =
        write(bmp, File(dir, fileName).path, Bitmap.CompressFormat.PNG)

    /**
     * Goes through saveBitmapPNG, so the file gets a new random .png name in dir.
     */
    fun coachBitmapPNG(ctx: Context, bmp: Bitmap, dir: String): String = saveBitmapPNG(ctx, bmp, dir)

    /** The picture of a Base64 text. */
    fun toBitmap(base64: String): Bitmap {
        // Base64.decode throws IllegalArgumentException on text that isn't valid Base64.
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /** The picture of the file, or null when it can't be read. */
    fun getBitmap(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    /** Turns the picture at [path] by [degrees] (clockwise) and writes it back (PNG stays PNG, else JPEG). */
    fun saveBmpToPath(path: String, degrees: Int) {
        // An unreadable or undecodable file returns without writing anything.
        val bmp = BitmapFactory.decodeFile(path) ?: return
        val matrix = Matrix().apply { setRotate(degrees.toFloat()) }
        val format = if (path.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        // The turned copy is written over the original: 90 degrees on a 400x300 picture gives
        // 300x400, and a JPEG is re-encoded at quality 100 each time.
        write(Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true), path, format)
    }

    /** Writes the picture at [src], scaled by [scale], to [dst] in [format] at [quality]. */
    fun compress(src: String, scale: Float, format: Bitmap.CompressFormat, quality: Int, dst: String) {
        val bmp = BitmapFactory.decodeFile(src)
        // toInt truncates: scale 0.5 on 1001x500 gives 500x250; a side that drops to 0 makes
        // createScaledBitmap throw.
        val scaled = Bitmap.createScaledBitmap(bmp, (bmp.width * scale).toInt(), (bmp.height * scale).toInt(), true)
        write(scaled, dst, format, quality)
    }

    /** The bitmap scaled to [height], its width in proportion. */
    fun widthToScale(bmp: Bitmap, height: Int): Bitmap =
        Bitmap.createScaledBitmap(bmp, Math.round(bmp.width * height.toFloat() / bmp.height), height, true)

    /** The bitmap scaled to [width], its height in proportion. */
    fun heightToScale(bmp: Bitmap, width: Int): Bitmap =
        Bitmap.createScaledBitmap(bmp, width, Math.round(bmp.height * width.toFloat() / bmp.width), true)

    /** Writes the bitmap as a JPEG at [path]. */
    fun saveBitmap(bmp: Bitmap, path: String) {
        write(bmp, path, Bitmap.CompressFormat.JPEG)
    }

    /** What the view shows, at its size. */
    fun getViewBitmap(view: View): Bitmap {
        // The view must be laid out first: a width or height of 0 makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun getBitmapFromFile(file: File): Bitmap = BitmapFactory.decodeFile(file.path)

    /** A PDF of the pictures, one a page, each page [width] x [height] points with its picture fitted in the middle. */
    fun savePDF(images: List<String>, dir: String, fileName: String, width: Int, height: Int): String {
        val path = File(dir, fileName).path
        // Zero margins on every side, so a picture can reach the page edges.
        val document = Document(Rectangle(width.toFloat(), height.toFloat()), 0f, 0f, 0f, 0f)
        PdfWriter.getInstance(document, FileOutputStream(path))
        document.open()
        images.forEach {
            val image = Image.getInstance(it)
            // scaleToFit keeps the aspect ratio: on a 595x842 page a 1000x500 picture becomes
            // 595x297.5 and is set at x 0, y 272.25 from the bottom-left.
            image.scaleToFit(width.toFloat(), height.toFloat())
            image.setAbsolutePosition((width - image.scaledWidth) / 2, (height - image.scaledHeight) / 2)
            // On the still-empty first page newPage adds no blank page, so the first picture lands
            // on page one.
            document.newPage()
            document.add(image)
        }
        document.close()
        return path
    }

    /**
     * Goes through coachBitmapJPG, so the file gets a new random .jpg name in dir.
     */
    fun saveBitmapJPG(ctx: Context, bmp: Bitmap, dir: String): String = coachBitmapJPG(ctx, bmp, dir)

    /** The web view's page drawn at [w] x [h] (the whole document, where the view draws past its visible part). */
    fun getWebViewBitmap(webView: WebView, w: Int, h: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        webView.draw(Canvas(bitmap))
        return bitmap
    }

    /** The bitmaps one below the other on white, as wide as the widest. */
    fun compositeBitmap(list: List<Bitmap>): Bitmap {
        // An empty list makes maxOf throw NoSuchElementException. A 100x50 bitmap above an 80x30
        // one gives 100x80, with the second at top 50 and white to its right.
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

    private fun write(bmp: Bitmap, path: String, format: Bitmap.CompressFormat, quality: Int = 100): String {
        // A folder that can't be made shows up as FileOutputStream's FileNotFoundException.
        File(path).parentFile?.mkdirs()
        // Quality defaults to 100, and PNG is lossless and ignores it; use closes the stream even
        // when compress throws.
        FileOutputStream(path).use { bmp.compress(format, quality, it) }
        return path
    }
}
