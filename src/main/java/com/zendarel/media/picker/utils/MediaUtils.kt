/*
 * Builds a media store query from optional filters, runs it on a new thread and hands one page of
 * results to a callback on the UI thread. It also asks the media scanner to index a single file.
 */
package com.zendarel.media.picker.utils

import android.app.Activity
import android.content.Context
import android.media.MediaScannerConnection
import android.provider.MediaStore.Images.Media
import com.zendarel.media.picker.model.MediaModel
import kotlin.concurrent.thread

/** The device's images, read from the media store. */
object MediaUtils {
    private const val PAGE_SIZE = 60

    /**
     * Reads page [page] (from 0) of the device's images on a worker thread and hands it to [callback] on the UI
     * thread; a page past the last one is empty. [mimeTypes]: only these types (null: every image);
     * [minSize]/[maxSize]: size bounds in bytes (0: none); [location]: only the images under this folder
     * ("" or null: all); [pageSize]: images a page (0: [PAGE_SIZE]); [sortOrder]: null for newest first.
     */
    fun loadImage(
        activity: Activity, mimeTypes: Array<String>?, minSize: Long, maxSize: Long, location: String?,
        pageSize: Int, page: Int, sortOrder: String?, callback: (ArrayList<MediaModel>) -> Unit
    ) {
        val where = ArrayList<String>()
        val args = ArrayList<String>()
        if (mimeTypes != null) {
            where.add(Media.MIME_TYPE + " IN (" + mimeTypes.joinToString(",") { "?" } + ")")
            args.addAll(mimeTypes)
        }
        // Sizes are written into the clause as numbers; a value of 0 or less leaves that bound
        // off.
        if (minSize > 0) where.add(Media.SIZE + " >= " + minSize)
        if (maxSize > 0) where.add(Media.SIZE + " <= " + maxSize)
        if (!location.isNullOrEmpty()) {
            where.add(Media.DATA + " LIKE ?")
            // A trailing slash is dropped and /% added, so /sdcard/DCIM/ becomes /sdcard/DCIM/%
            // and also matches files in its subfolders.
            args.add(location.trimEnd('/') + "/%")
        }
        val size = if (pageSize > 0) pageSize else PAGE_SIZE
        thread {
            val images = ArrayList<MediaModel>()
            // Paging skips to row page times size, so page 2 of 60 starts at row 120. Past the
            // end, moveToPosition fails and the page stays empty, as it does for a null cursor;
            // use closes the cursor.
            activity.contentResolver.query(
                Media.EXTERNAL_CONTENT_URI, arrayOf(Media.DATA, Media.DISPLAY_NAME, Media.SIZE, Media.DATE_MODIFIED),
                if (where.isEmpty()) null else where.joinToString(" AND "), args.toTypedArray(),
                sortOrder ?: (Media.DATE_MODIFIED + " DESC")
            )?.use { cursor ->
                if (cursor.moveToPosition(page * size)) do {
                    // DATE_MODIFIED is in seconds, hence the times 1000; columns are read by their
                    // place in the projection.
                    images.add(MediaModel(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3) * 1000))
                } while (images.size < size && cursor.moveToNext())
            }
            activity.runOnUiThread { callback(images) }
        }
    }

    /** Has the media store (re)read the file at [path], so galleries show it. */
    fun refreshSystemMedia(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
