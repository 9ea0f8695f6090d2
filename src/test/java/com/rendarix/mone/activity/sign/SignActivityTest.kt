/*
 * Tests sign/SignActivity on documents from the server rule. A two-page image opened from the file
 * list is signed with a library signature, a written one, an album stamp and a date, then renamed
 * and saved. In that case only the changed page is uploaded again and the untouched page keeps its
 * id. A PDF is downloaded to the cache and handed to PdfRenderer, whose failure under Robolectric
 * is caught through RxJavaPlugins. Documents that cannot be loaded show a dialog or a toast, and
 * an oversized local GIF still gets a doodle view.
 */
package com.rendarix.mone.activity.sign

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dravetec.signmaker.watchAd
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.StandInServerRule
import com.rendarix.mone.activity.SignTestKit.answer
import com.rendarix.mone.activity.SignTestKit.answerInput
import com.rendarix.mone.activity.SignTestKit.choose
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.clickItem
import com.rendarix.mone.activity.SignTestKit.dialogTexts
import com.rendarix.mone.activity.SignTestKit.picture
import com.rendarix.mone.activity.SignTestKit.waitFor
import com.rendarix.mone.activity.SignTestKit.writeSignature
import com.rendarix.mone.activity.sign.SignDocKit.doodle
import com.rendarix.mone.activity.sign.SignDocKit.open
import com.rendarix.mone.activity.sign.SignDocKit.page
import com.rendarix.mone.activity.sign.SignDocKit.pickFromLibrary
import com.rendarix.mone.activity.sign.SignDocKit.record
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.fragment.file.FileAllFragment
import com.rendarix.mone.fragment.sign.SignItemFragment
import com.rendarix.mone.util.ActivityManagerUtil
import com.rendarix.mone.view.doodle.DoodleText
import com.zendarel.media.picker.model.MediaModel
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.os.Parcelable
import java.awt.image.BufferedImage
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import javax.imageio.ImageIO

/** Signing a cloud document in sign/SignActivity. */
@RunWith(RobolectricTestRunner::class)
class SignActivityTest {
    @get:Rule
    val server = StandInServerRule()
    private val app = App.getContext()

    @Test
    fun aTwoPageImageFromTheFileListIsSignedRenamedAndSavedUploadingOnlyTheChangedPage() {
        server.page("u/p1.jpg"); server.page("u/p2.jpg"); picture(server.stored("u/s.png"), 200, 80)
        server.addRecord("sign", "u/s.png", "签名")
        server.addRecord("image", "u/p1.jpg,u/p2.jpg", "合同")
        // A bare FragmentActivity hosts FileAllFragment so that tapping row 0 starts SignActivity,
        // whose intent open() then runs.
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        home.supportFragmentManager.beginTransaction().add(android.R.id.content, FileAllFragment()).commitNow()
        clickItem(home, R.id.recycler_file, 0)
        val screen = open(shadowOf(home).nextStartedActivity)
        val index = screen.findViewById<TextView>(R.id.tv_index)
        click(screen, R.id.qib_next)
        assertEquals("2/2", index.text)
        click(screen, R.id.qib_pre)
        assertEquals("1/2", index.text)
        // On page 1 of 2 the previous button is disabled.
        assertFalse(screen.findViewById<View>(R.id.qib_pre).isEnabled)

        click(screen, R.id.top_bar_right_text)
        // With no change, saving only reports there is nothing to save. Back still asks before
        // leaving, and dismissing that dialog keeps the screen.
        waitFor { dialogTexts().contains("未修改，无需保存") }
        screen.onBackPressed()
        assertTrue(dialogTexts().contains("您还未保存，确定要退出吗？"))
        ShadowDialog.getLatestDialog().dismiss()

        val first = doodle(screen.mFragments[0])!!
        click(screen, R.id.qib_sign)
        choose(R.id.iv_library)
        // The library returns flag 2 and type "sign" in its result, and the pick adds the first
        // item to page 1.
        val chosen = answer(screen, SignatureLibraryActivity::class.java) { pickFromLibrary(2, 1) }!!
        assertEquals(listOf(2, "sign"), listOf(chosen.getIntExtra("flag", 0), chosen.getStringExtra("type")))
        waitFor { first.itemCount == 1 }
        click(screen, R.id.qib_sign)
        choose(R.id.iv_write)
        watchAd() // the free placement is used: a second one comes after the ad
        writeSignature(screen)
        waitFor { first.itemCount == 2 }
        click(screen, R.id.qib_stamp)
        choose(R.id.tv_album)
        val picker = shadowOf(screen).nextStartedActivityForResult
        val stamp = picture(File(app.cachePath, "stamp.png"), 100, 100)
        // The album picker's result carries a list of MediaModel under "data", and that stamp
        // becomes the third item.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("data", arrayListOf(MediaModel(stamp, "stamp.png", 1, 0))))
        waitFor { first.itemCount == 3 }
        click(screen, R.id.qib_date)
        choose(R.id.ll_date_ymd_)
        // The date item is selected after it is placed, and its text is today's date as
        // yyyy-MM-dd.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), (first.selectItem as DoodleText).text)

        click(screen, R.id.qib_rename)
        answerInput("签好的合同")
        waitFor { screen.findViewById<TextView>(R.id.tv_title).text == "签好的合同" }
        // Renaming updates the server record at once, before any save.
        assertEquals("签好的合同", record("image").fileName)

        click(screen, R.id.top_bar_right_text)
        waitFor { screen.isFinishing }
        val saved = record("image")
        val ids = saved.fileId.split(",")
        // After saving, the status is "2" and page 2 keeps u/p2.jpg. Page 1 gets a new id whose
        // name carries its index (0) and the new title, and the old p1 file is deleted.
        assertEquals(listOf("2", "u/p2.jpg"), listOf(saved.status, ids[1]))
        assertTrue(ids[0].endsWith("(0)_签好的合同.jpg"))
        assertFalse(server.stored("u/p1.jpg").exists())
        val signed = BitmapFactory.decodeFile(server.stored(ids[0]).path)
        assertEquals(listOf(600, 800), listOf(signed.width, signed.height))
        // The record's size is the sum of the two stored page files.
        assertEquals(server.stored(ids[0]).length() + server.stored("u/p2.jpg").length(), saved.size)
    }

    @Test
    fun aPdfIsFetchedFromTheCloudAndHandedToPdfRenderer() {
        server.stored("u/a.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF-1.4 stand-in") }
        server.addRecord("pdf", "u/a.pdf", "a.pdf")
        val errors = mutableListOf<Throwable>()
        // Errors reaching RxJava's global handler are collected. The PdfRenderer failure arrives
        // there, and reset() in finally puts back the default handler for later tests.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            val home = Robolectric.buildActivity(Activity::class.java).setup().get()
            SignActivity.show(home, record("pdf"))
            Robolectric.buildActivity(SignActivity::class.java, shadowOf(home).nextStartedActivityForResult.intent).setup()
            waitFor { errors.isNotEmpty() }
            assertTrue(errors[0].stackTraceToString().contains("PdfRenderer"))
            // The download is a single .pdf in cacheTempPath with the server file's exact content.
            val copy = File(app.cacheTempPath).listFiles()!!.single { it.name.endsWith(".pdf") }
            assertEquals("%PDF-1.4 stand-in", copy.readText())
        } finally {
            RxJavaPlugins.reset()
        }
    }

    /**
     * The cast picks the Parcelable overload of putExtra for the model.
     */
    private fun start(model: FileModel) = Robolectric.buildActivity(SignActivity::class.java,
        Intent(app, SignActivity::class.java).putExtra("model", model as Parcelable)).setup().get()

    @Test
    fun aDocumentThatCannotBeLoadedSaysSo() {
        server.addRecord("pdf", "u/gone.pdf", "gone.pdf")
        val pdf = start(record("pdf"))
        // A PDF record whose file is missing ends in a "加载失败" dialog with no pages.
        waitFor { ShadowDialog.getLatestDialog() != null && dialogTexts() == listOf("加载失败") }
        click(pdf, R.id.top_bar_right_text) // with no pages there is nothing to save
        assertEquals(listOf("数据异常"), dialogTexts())

        server.addRecord("image", "u/gone.jpg", "gone.jpg")
        start(record("image"))
        // A missing image gives a toast instead, and the loading dialog is no longer showing.
        waitFor { ShadowToast.getTextOfLatestToast() == "加载图片失败！" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        App.setServerUrl("http://127.0.0.1:1/") // the Word file's pages can't be fetched
        // A Word model with only an id fetches its pages from the server, which now fails.
        start(FileModel().apply { type = "word"; id = 1 })
        waitFor { ShadowDialog.getLatestDialog().isShowing && dialogTexts() == listOf("加载失败") }
    }

    @Test
    fun aLocalGifTooLargeToDecodeAtOnceIsShownAsItIs() {
        // a GIF as large as the size that pages are compressed from; the compression hands it back as it is
        val gif = File(server.dir, "big.gif").apply { ImageIO.write(BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "gif", this) }
        // Extends the file to the reported memory size. The GIF header is kept, but the file is
        // now too large to decode at once.
        RandomAccessFile(gif, "rw").use { it.setLength(ActivityManagerUtil.getMemorySize()) }
        val screen = start(FileModel())
        val page = SignItemFragment.load(gif.path, screen)
        screen.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        waitFor { doodle(page) != null }
        // Deletes the large file so it does not stay in the server folder.
        gif.delete()
    }
}
