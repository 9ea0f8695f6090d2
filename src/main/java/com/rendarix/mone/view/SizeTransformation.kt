/*
 * Glide transformation; the target size Glide passes is ignored, and only maxSize limits the
 * result.
 */
package com.rendarix.mone.view

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Scales a loaded picture down, keeping its proportions, so that its longer side is at most [maxSize] pixels. */
class SizeTransformation(private val maxSize: Long) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val longer = Math.max(toTransform.width, toTransform.height)
        // Pictures already small enough come back as they are, not copied.
        if (longer <= maxSize) return toTransform
        val scale = maxSize.toFloat() / longer
        // Example: with maxSize 1000, a 4000×3000 picture scales by 0.25 to 1000×750; max(1, …)
        // keeps a thin side from reaching 0.
        return Bitmap.createScaledBitmap(toTransform, Math.max(1, (toTransform.width * scale).toInt()),
            Math.max(1, (toTransform.height * scale).toInt()), true)
    }

    /**
     * Key, equality and hash depend only on maxSize, so Glide caches equal limits as one.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("SizeTransformation$maxSize".toByteArray())
    }

    override fun equals(other: Any?) = other is SizeTransformation && other.maxSize == maxSize

    override fun hashCode() = ("SizeTransformation$maxSize").hashCode()
}
