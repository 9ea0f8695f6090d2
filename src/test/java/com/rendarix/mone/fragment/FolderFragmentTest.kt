/*
 * Drives FileEditActivity's local-file list through Robolectric's media store. The first test
 * inserts a PDF and a text file and writes the same PDF header at each DATA path. It then checks
 * that only the PDF is listed, that converting with nothing chosen shows a toast, and that
 * checking the row and converting shows a QMUI tip dialog. The second test swaps in a media
 * provider whose query blocks on a latch, so the scan is still running when the activity is
 * destroyed. It then releases the scan and checks that the scanning thread threw nothing.
 */
package com.rendarix.mone.fragment

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.waitFor
import com.rendarix.mone.activity.edit.FileEditActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * The local PDFs of FileEditActivity's FolderFragment, one chosen and converted. Robolectric renders no PDF
 * page (its PdfRenderer can't even open the file: the conversion thread stops there), so this goes up to the
 * conversion's start.
 */
@RunWith(RobolectricTestRunner::class)
class FolderFragmentTest {
    private val app = App.getContext()

    @Test
    fun listsThePdfsOfTheMediaStoreAndConvertsTheChosenOne() {
        // Rows inserted into the external Files collection are the ones the fragment's MediaStore
        // query can see.
        val files = MediaStore.Files.getContentUri("external")
        val paths = listOf("合同.pdf", "note.txt").map { name ->
            val uri = app.contentResolver.insert(files, ContentValues().apply {
                put(MediaStore.MediaColumns.RELATIVE_PATH, "Documents/")
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.SIZE, 2048L)
            })!!
            // The media store picks the absolute path, so DATA is read back and the file is then
            // created there.
            val path = app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!
                .use { it.moveToFirst(); it.getString(0) }
            // Both files get identical bytes, so the list cannot be telling them apart by content.
            File(path).apply { parentFile!!.mkdirs() }.writeText("%PDF-1.4\n")
            path
        }
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        FileEditActivity.show(home)
        // FileEditActivity.show only records the start request, and the screen is built from that
        // intent.
        val screen = Robolectric.buildActivity(FileEditActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }

        // Of the two inserted files, only the .pdf is listed.
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(File(paths[0]).name, row.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loading_view).visibility)
        // Converting before anything is chosen only shows a toast.
        click(screen, R.id.qib_sys)
        assertEquals("您还未选择", ShadowToast.getTextOfLatestToast())
        row.findViewById<View>(R.id.check).performClick()
        // The check's text changes once the selection is applied, so the poll reads the re-bound
        // holder instead of the old row reference.
        waitFor { list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.check).text == "已选" }
        click(screen, R.id.qib_sys)
        // The tip dialog marks the start of conversion, which is as far as this test goes.
        assertTrue(ShadowDialog.getLatestDialog().run { this is QMUITipDialog && isShowing })
    }

    @Test
    fun leavingWhileTheFilesAreScannedIsQuiet() {
        val errors = mutableListOf<Throwable>()
        val gate = CountDownLatch(1)
        var scan: Thread? = null
        // a media store that answers the scan only once the screen is gone
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun query(uri: Uri, columns: Array<String>?, where: String?, args: Array<String>?, order: String?): Cursor {
                // The handler is set on the scan's own thread, so anything it throws after the
                // screen is gone lands in errors instead of ending the run.
                scan = Thread.currentThread().apply { setUncaughtExceptionHandler { _, e -> errors += e } }
                gate.await()
                // An empty cursor with the requested columns, so the scan finishes with nothing
                // found.
                return MatrixCursor(columns)
            }
            override fun onCreate() = true
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0
        })
        val screen = Robolectric.buildActivity(FileEditActivity::class.java).setup()
        // The screen is destroyed only once the scan is inside the query, so teardown really
        // overlaps the scan.
        waitFor { scan != null }
        screen.pause().stop().destroy()
        gate.countDown()
        // join makes sure the scan has returned before the check.
        scan!!.join()
        // Runs whatever the scan posted back to the main thread, now against a destroyed screen.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Throwable>(), errors)
    }
}
