/*
 * Runs the launcher screen with the rule's server and checks the home file tab. Picked images
 * upload as one image record whose fileId joins the stored keys with commas and whose size is the
 * sum of the uploaded files. A missing file counts as a failure, and when every image fails no
 * record is added. The tests also cover ten-per-page listing, the screens the home buttons start,
 * scanning through a membership prompt and an ad, and reading server switches at launch.
 */
package com.rendarix.mone.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.dravetec.signmaker.activity.LauncherActivity
import com.dravetec.signmaker.watchAd
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.StandInServerRule
import com.rendarix.mone.activity.Morepic2Activity
import com.rendarix.mone.activity.SignTestKit.answer
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.clickItem
import com.rendarix.mone.activity.SignTestKit.dialogTexts
import com.rendarix.mone.activity.SignTestKit.picture
import com.rendarix.mone.activity.edit.FileEditActivity
import com.rendarix.mone.activity.picker.PickerFileActivity
import com.rendarix.mone.activity.scan.ScanActivity
import com.rendarix.mone.adapter.FileAdapter
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.util.FuncSwitchUtils
import com.rendarix.mone.waitFor
import com.zendarel.media.picker.activity.MediaPickerActivity
import com.zendarel.media.picker.model.MediaModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @get:Rule
    val server = StandInServerRule()

    /**
     * Lazy, so each test decides when the launcher starts, for example after writing
     * switches.json.
     */
    private val home by lazy { Robolectric.buildActivity(LauncherActivity::class.java).setup().get() }
    private val list by lazy {
        // The file list may not exist right after setup, so it is looked up only once it appears.
        waitFor { home.findViewById<RecyclerView>(R.id.recycler_file) != null }
        home.findViewById<RecyclerView>(R.id.recycler_file)
    }
    /**
     * A getter, so the adapter is read afresh on every use.
     */
    private val files get() = list.adapter as FileAdapter

    private fun shownText() = dialogTexts().joinToString()

    private fun started(id: Int): Intent {
        home.findViewById<View>(id).performClick()
        return shadowOf(home).nextStartedActivity
    }

    /**
     * Fills the file with bytes 0, 1, 2, … so a stored copy can be compared byte for byte, and
     * wraps it as the picker would report it.
     */
    private fun picked(name: String, size: Int) = File(server.dir, name).apply { writeBytes(ByteArray(size) { it.toByte() }) }
        .let { MediaModel(it.path, name, size.toLong(), it.lastModified()) }

    /**
     * Skips the picker screen by answering the request that iv_upload_image started with an OK
     * result carrying the images.
     */
    private fun pick(vararg images: MediaModel) {
        click(home, R.id.iv_upload_image)
        val request = shadowOf(home).nextStartedActivityForResult.intent
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(MediaPickerActivity.EXTRA_DATA, arrayListOf(*images)))
    }

    @Test
    fun pickedImagesBecomeOneRecordAndAFailedOneIsReported() {
        val a = picked("a.jpg", 300)
        // 300 + 500 bytes, so the record's size should be 800.
        pick(a, picked("b.jpg", 500))
        waitFor { files.data.size == 1 }
        assertEquals("上传完成", shownText())
        val record = files.data[0]
        assertEquals(listOf("image", "1", 800L), listOf(record.type, record.status, record.size))
        val keys = record.fileId.split(",")
        // Each key ends with an underscore followed by the original file name.
        assertEquals(listOf("a.jpg", "b.jpg"), keys.map { it.substringAfter("_") })
        assertArrayEquals(File(a.path).readBytes(), server.stored(keys[0]).readBytes())
        assertTrue(server.stored(keys[1]).isFile)

        // gone.jpg does not exist on disk, so it fails. The new record holds only c.jpg's 100
        // bytes and is listed first.
        pick(picked("c.jpg", 100), MediaModel(server.dir.path + "/gone.jpg", "gone.jpg", 70, 0))
        waitFor { files.data.size == 2 }
        assertEquals("上传完成，1个上传成功，1个上传失败", shownText())
        assertEquals(100L, files.data[0].size)

        // With every image failing, no record is made and the server still holds two.
        pick(MediaModel(server.dir.path + "/gone.jpg", "gone.jpg", 70, 0))
        waitFor { shownText() == "上传图片失败" }
        assertEquals(2, server.records().size)
    }

    @Test
    fun homeButtonsReachTheirScreensAndTheFileTabPagesTheUsersFiles() {
        // Eleven records alternating image and pdf, plus one sign record. The wait for 10 and the
        // final list of 11 show that the sign record is left out.
        for (i in 1..11) server.addRecord(if (i % 2 == 0) "pdf" else "image", "u/file/$i", "文件$i")
        server.addRecord("sign", "u/sign.png", "签名")
        waitFor { files.data.size == 10 }
        files.loadMoreModule.loadMoreToLoading()
        // Loading more brings the eleventh record and then End. The list runs newest first, so the
        // order is 11 down to 1.
        waitFor { files.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        assertEquals((11 downTo 1).map { "文件$it" }, files.data.map { it.fileName })

        // Tapping the newest row starts SignActivity with that record as the model extra.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val sign = shadowOf(home).nextStartedActivity
        assertEquals("com.rendarix.mone.activity.sign.SignActivity", sign.component!!.className)
        assertEquals("u/file/11", sign.getParcelableExtra<FileModel>("model")!!.fileId)

        for ((id, type) in listOf(R.id.iv_upload_word to "word", R.id.iv_upload_pdf to "pdf")) {
            val picker = started(id)
            assertEquals(listOf(PickerFileActivity::class.java.name, type), listOf(picker.component!!.className, picker.getStringExtra("type")))
        }
        assertEquals(FileEditActivity::class.java.name, started(R.id.tv_to_edit).component!!.className)
    }

    @Test
    fun scannedPagesAreUploadedAsOneScanRecord() {
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Reading list waits until the file tab is ready before the scan button is tapped.
        list
        click(home, R.id.iv_upload_scan)
        // A non-member sees a membership offer first; after watchAd the scan screen is requested.
        assertTrue(shownText().contains("开通会员"))
        watchAd()
        waitFor { shadowOf(home).peekNextStartedActivityForResult() != null }
        val pages = answer(home, ScanActivity::class.java) { scan ->
            clickItem(scan, R.id.rv_photo, 3)
            // what Camera2HelperFace reports for each picture (Robolectric's camera delivers none)
            listOf("s1.jpg", "s2.jpg").forEach { scan.onSavePictureSuccess(picture(File(server.dir, it), 30, 40)) }
            click(scan, R.id.iv_photograph)
            // Morepic2Activity's first page must finish editing before its confirm click.
            answer(scan, Morepic2Activity::class.java) { waitFor { it.imagpaths1[0].isedit }; click(it, R.id.top_bar_right_text) }
        }!!.getStringArrayListExtra("paths")!!
        waitFor { files.data.size == 1 }
        val record = files.data[0]
        // The record's size is the sum of the page files' lengths.
        assertEquals(listOf("scan", pages.sumOf { File(it).length() }), listOf(record.type, record.size))
        val keys = record.fileId.split(",")
        assertEquals(pages.size, keys.size)
        // Keys follow page order, one per page.
        for ((page, key) in pages.zip(keys)) assertArrayEquals(File(page).readBytes(), server.stored(key).readBytes())
    }

    @Test
    fun theServersSwitchesAreReadAtStart() {
        // Written before home is first touched, so the launch reads it.
        File(server.dir, "switches.json").writeText("""{"official": {"payReferer": "referer-from-server"}}""")
        home
        waitFor { FuncSwitchUtils.payReferer == "referer-from-server" }
        assertEquals("referer-from-server", FuncSwitchUtils.payReferer)
    }
}
