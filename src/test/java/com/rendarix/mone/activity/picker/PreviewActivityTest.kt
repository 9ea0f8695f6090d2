package com.rendarix.mone.activity.picker

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.StandInServerRule
import com.rendarix.mone.activity.SignTestKit.dialogTexts
import com.rendarix.mone.activity.SignTestKit.picture
import com.rendarix.mone.entity.BaseModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.waitFor
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import rxhttp.wrapper.param.RxHttp
import java.io.File
import java.lang.reflect.Proxy

/** A Word file previewed as HTML and uploaded with its cover; image and PDF previews upload. */
@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {
    @get:Rule
    val server = StandInServerRule()

    private fun <T : Activity> open(type: Class<T>, path: String) =
        Robolectric.buildActivity(type, Intent(App.getContext(), type).putExtra("path", path)).setup().get()

    @Test
    fun aDocxIsShownAsHtmlAndUploadedWithItsCover() {
        // The text's angle brackets and a table cell check that the HTML escapes text and keeps
        // tables.
        val docx = File(server.dir, "报告.docx").apply {
            outputStream().use { out -> XWPFDocument().use { it.createParagraph().createRun().setText("报告 <正文>"); it.createTable(1, 2).getRow(0).getCell(1).text = "单元格"; it.write(out) } }
        }
        val preview = open(PreviewWordActivity::class.java, docx.path)
        val webView = preview.findViewById<WebView>(R.id.webView)
        waitFor { shadowOf(webView).lastLoadedUrl != null }
        val html = File(shadowOf(webView).lastLoadedUrl.removePrefix("file://")).readText()
        assertTrue(html, html.contains("<p>报告 &lt;正文&gt;</p>") && html.contains("<td>单元格</td>"))

        // Robolectric's WebView measures no page: give it a size and the height a loaded page has, and report the
        // zoom the upload asks for as a WebView does
        webView.right = 320
        webView.bottom = 400
        // The provider is swapped for a proxy that answers getContentHeight with 300 and forwards
        // every other call, with a null argument array passed on as empty, to the original engine.
        val engine = ReflectionHelpers.getField<Any>(webView, "mProvider")
        val type = Class.forName("android.webkit.WebViewProvider")
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, a ->
            if (m.name == "getContentHeight") 300 else m.invoke(engine, *(a ?: emptyArray()))
        })
        preview.findViewById<View>(R.id.qtv_upload).performClick()
        shadowOf(webView).webViewClient.onScaleChanged(webView, 1f, 2f)
        shadowOf(webView).webViewClient.onScaleChanged(webView, 2f, 2.5f) // a later zoom step captures nothing more
        waitFor { preview.isFinishing } // the conversion is polled every 3 s
        val record = server.records().single()
        assertEquals(listOf("word", "报告.docx"), listOf(record.type, record.fileName))
        // The cover is uploaded under a name ending in cover_ plus the file's base name and .jpg,
        // and is stored on the server.
        assertTrue(record.coverFileId, record.coverFileId.endsWith("cover_报告.jpg") && server.stored(record.coverFileId).isFile)
        assertTrue(record.wordToImageId > 0)
    }

    @Test
    fun aFileTheConverterCannotReadIsUploadedOnlyAfterAskingAndWithinTheLimit() {
        // this user has converted a Word file before
        RxHttp.postForm("weboffice/wordToImage").add("userId", UserManager.getInstance().userId)
            .add("wordPath", server.server.url() + "sign-files/none").asClass(BaseModel::class.java).blockingFirst()
        // Plain text saved as .doc cannot be converted, so the preview shows its load-failure
        // dialog.
        val preview = open(PreviewWordActivity::class.java, File(server.dir, "坏.doc").apply { writeText("not a Word file") }.path)
        waitFor { ShadowDialog.getLatestDialog() != null && dialogTexts().any { it.startsWith("加载失败，暂不支持此预览文件") } }

        preview.findViewById<View>(R.id.qtv_upload).performClick()
        assertTrue(dialogTexts().contains("文件预览失败，上传后暂不能签名，确定继续上传吗？"))
        // Confirming goes on toward the upload, which this user's earlier conversion stops at the
        // limit reminder, so no record is created.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        waitFor { dialogTexts().contains("上传提醒") }
        assertTrue(server.records().isEmpty())
    }

    @Test
    fun imageAndPdfPreviewsUpload() {
        val image = open(PreviewImageActivity::class.java, picture(File(server.dir, "图.png"), 40, 30))
        // The image preview puts the picture as the first child of ll_pages.
        assertTrue(image.findViewById<LinearLayout>(R.id.ll_pages).getChildAt(0) is ImageView)
        // Robolectric's PdfRenderer can't open a file (it stops at FileDescriptor members that only Android has)
        val pdf = open(PreviewPdfActivity::class.java, File(server.dir, "文.pdf").apply { writeText("%PDF-1.4\n") }.path)
        for (preview in listOf(image, pdf)) {
            preview.findViewById<View>(R.id.qtv_upload).performClick()
            waitFor { preview.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(preview).resultCode)
        }
        // The server lists the later upload, the PDF, first.
        assertEquals(listOf("pdf" to "文.pdf", "image" to "图.png"), server.records().map { it.type to it.fileName })
        // Each stored file has the same byte length as its source, so both previews upload the
        // file unchanged.
        assertTrue(server.records().all { server.stored(it.fileId).length() == File(server.dir, it.fileName).length() })
    }
}
