/*
 * Tests PickerFileActivity against the local server rule in three ways: Word files are filtered
 * and converted, PDFs are filtered by location and previewed, and MediaStore images are paged.
 * Files are written under locationPath, and each picker is opened with a "type" extra. Rows are
 * read straight from the PickerFileAdapter, and a row's view is fetched once its view holder
 * exists. FileEvents posted on the EventBus are collected so the test can check what a finished
 * upload announces. Location buttons share one click guard, so tapLocation waits out its 200 ms
 * window before tapping.
 */
package com.rendarix.mone.activity.picker

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.provider.MediaStore.Images.Media
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.StandInServerRule
import com.rendarix.mone.activity.SignTestKit.dialogTexts
import com.rendarix.mone.adapter.PickerFileAdapter
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.loginAndVip.ui.VipActivity
import com.rendarix.mone.util.click.lastClickTime
import com.rendarix.mone.waitFor
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Local files listed, previewed and uploaded through PickerFileActivity, with the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PickerFileActivityTest {
    @get:Rule
    val server = StandInServerRule()
    private val root = App.getContext().locationPath
    /**
     * Filled by onFile with each FileEvent's types string, in the order the events arrive.
     */
    private val events = ArrayList<String>()

    @Subscribe
    fun onFile(event: FileEvent) {
        events += event.types
    }

    @Before
    fun listen() = EventBus.getDefault().register(this)

    @After
    fun stop() = EventBus.getDefault().unregister(this)

    /**
     * Creates parent folders and writes size zero bytes, 600 by default.
     */
    private fun file(path: String, size: Int = 600) = File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    private fun picker(type: String) = Robolectric.buildActivity(PickerFileActivity::class.java,
        Intent(App.getContext(), PickerFileActivity::class.java).putExtra("type", type)).setup().get()

    private fun rows(picker: Activity) = (picker.findViewById<RecyclerView>(R.id.recycler_file).adapter as PickerFileAdapter).data

    private fun row(picker: Activity, position: Int): View {
        val list = picker.findViewById<RecyclerView>(R.id.recycler_file)
        // The RecyclerView binds rows only after layout, so the test waits for the view holder
        // instead of reading it at once.
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps a location button once the guard all of them share (200 ms from the last tap it let through) has passed. */
    private fun tapLocation(picker: Activity, id: Int) {
        // Sleeps only for the part of the guard's window still open. If the last tap was let
        // through at 1000 and it is now 1050, the sleep is 1000 + 201 − 1050 = 151 ms. The clamp
        // keeps a stale or future lastClickTime within 0 to 201 ms.
        Thread.sleep((lastClickTime + 201 - System.currentTimeMillis()).coerceIn(0, 201))
        picker.findViewById<View>(id).performClick()
    }

    @Test
    fun aFirstWordFileIsConvertedThenANonVipUserIsStoppedAtTheSecond() {
        // A real .docx built with POI, so the upload's Word-to-image conversion has a readable
        // document.
        File(root, "Documents/合同.docx").apply { parentFile!!.mkdirs() }.outputStream().use { out ->
            XWPFDocument().use { it.createParagraph().createRun().setText("合同正文 contract text"); it.write(out) }
        }
        // Each of these must stay out of the Word list: a 100-byte .doc, a file under a hidden
        // folder, one under Android/data, and a PDF.
        listOf("Documents/tiny.doc" to 100, ".hidden/h.docx" to 600, "Android/data/a.docx" to 600, "Download/a.pdf" to 600)
            .forEach { file(it.first, it.second) }
        val picker = picker("word")
        waitFor { rows(picker).isNotEmpty() }
        assertEquals(listOf("合同.docx"), rows(picker).map { it.name })

        row(picker, 0).findViewById<View>(R.id.tv_upload).performClick()
        waitFor { picker.isFinishing } // the conversion is polled every 3 s
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // One upload announces a single event whose types cover image, word, scan and pdf.
        assertEquals(listOf("image,word,scan,pdf"), events)
        val record = server.records().single()
        assertEquals(listOf("word", "合同.docx"), listOf(record.type, record.fileName))
        assertTrue(record.wordToImageId > 0)

        // The second Word upload by the same non-VIP user is refused before anything reaches the
        // server.
        val again = picker("word")
        waitFor { rows(again).isNotEmpty() }
        row(again, 0).findViewById<View>(R.id.tv_upload).performClick()
        waitFor { dialogTexts().contains("上传提醒") }
        assertTrue(dialogTexts().any { it.startsWith("非会员用户只可上传一次word文件") })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_negative).performClick() // its left button "确定"
        // Confirming the reminder leads to VipActivity, and the record count stays at 1.
        assertEquals(VipActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertEquals(1, server.records().size)
    }

    @Test
    fun pdfsOfALocationArePreviewedAndUploaded() {
        file("Download/Lark/飞书.pdf")
        file("Documents/本地.pdf")
        val picker = picker("pdf")
        waitFor { rows(picker).size == 2 }
        // qtv_fs narrows the list to the Download/Lark folder, leaving only 飞书.pdf.
        tapLocation(picker, R.id.qtv_fs)
        waitFor { rows(picker).map { it.name } == listOf("飞书.pdf") }

        // Tapping a row opens PreviewPdfActivity for a result, with the file's full path in the
        // "path" extra.
        row(picker, 0).performClick()
        val preview = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(listOf(PreviewPdfActivity::class.java.name, File(root, "Download/Lark/飞书.pdf").path),
            listOf(preview.component!!.className, preview.getStringExtra("path")))
        row(picker, 0).findViewById<View>(R.id.tv_upload).performClick()
        waitFor { picker.isFinishing }
        val record = server.records().single()
        // The record keeps the file's byte size, 600 as written by file().
        assertEquals(listOf("pdf", "飞书.pdf", 600L), listOf(record.type, record.fileName, record.size))
        assertEquals(600L, server.stored(record.fileId).length())
        assertEquals(listOf("image,word,scan,pdf"), events)
    }

    @Test
    fun imagesAreListedByPage() {
        // Adds 61 images whose modified time rises with i, so the newest, p60, comes first. A
        // first page of 60 holds p60 to p1.
        repeat(61) { i ->
            App.getContext().contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(Media.RELATIVE_PATH, "DCIM/")
                put(Media.DISPLAY_NAME, "p$i.jpg")
                put(Media.SIZE, 2048L)
                put(Media.DATE_MODIFIED, 1_700_000_000L + i)
            })
        }
        val picker = picker("image")
        waitFor { rows(picker).size == 60 }
        assertEquals("p60.jpg", rows(picker)[0].name)
        val more = (picker.findViewById<RecyclerView>(R.id.recycler_file).adapter as PickerFileAdapter).loadMoreModule
        more.loadMoreToLoading()
        // The second page brings the 61st image, p0. A further load finds nothing and ends the
        // list.
        waitFor { rows(picker).size == 61 }
        more.loadMoreToLoading()
        waitFor { more.loadMoreStatus == LoadMoreStatus.End }
        assertEquals("p0.jpg", rows(picker).last().name)

        // another location lists its images from the first page
        App.getContext().contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(Media.RELATIVE_PATH, "Download/DingTalk/")
            put(Media.DISPLAY_NAME, "钉钉.jpg")
        })
        tapLocation(picker, R.id.qtv_dd)
        waitFor { rows(picker).map { it.name } == listOf("钉钉.jpg") }
    }
}
