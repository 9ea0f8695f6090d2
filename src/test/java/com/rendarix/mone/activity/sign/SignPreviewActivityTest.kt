/*
 * Takes a Word record through the whole path against the rule's server. A one-paragraph .docx is
 * written into storage with Apache POI and converted through weboffice/wordToImage. It is then
 * opened in SignActivity, stamped with a date, previewed, and saved from SignPreviewActivity.
 * Comparing the page image URL before and after the save shows that saving replaced it.
 */
package com.rendarix.mone.activity.sign

import com.qmuiteam.qmui.widget.QMUIViewPager
import com.rendarix.mone.R
import com.rendarix.mone.StandInServerRule
import com.rendarix.mone.activity.SignTestKit.answer
import com.rendarix.mone.activity.SignTestKit.choose
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.waitFor
import com.rendarix.mone.activity.sign.SignDocKit.doodle
import com.rendarix.mone.activity.sign.SignDocKit.open
import com.rendarix.mone.activity.sign.SignDocKit.record
import com.rendarix.mone.entity.BaseModel
import com.rendarix.mone.entity.WordImagesModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.oss.OssRequest
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rxhttp.wrapper.param.RxHttp

/** The saved pages of a Word record in SignPreviewActivity, saved from there. */
@RunWith(RobolectricTestRunner::class)
class SignPreviewActivityTest {
    @get:Rule
    val server = StandInServerRule()
    private val user = UserManager.getInstance().userId

    /**
     * Every weboffice call here carries the user and app ids, and callers add the rest.
     */
    private fun post(path: String) = RxHttp.postForm(path).add("userId", user).add("appid", "YOUR_APP_ID")

    /**
     * single() fails unless the record has exactly one page image, which matches the one-paragraph
     * document.
     */
    private fun pageUrl() = post("weboffice/getWordImageData").add("cloudFileId", record("word").id)
        .asClass(WordImagesModel::class.java).blockingFirst().`object`.imageVoList.single().url

    @Test
    fun aDatedWordPageIsPreviewedAndSavedFromThere() {
        // The .docx goes straight into the server's storage under the same key that the conversion
        // request sends as fileId.
        server.stored("u/a.docx").apply { parentFile!!.mkdirs() }.outputStream().use { out ->
            XWPFDocument().apply { createParagraph().createRun().setText("Contract") }.write(out)
        }
        assertEquals(200, post("weboffice/wordToImage").add("wordPath", OssRequest.getInstance().getFileUrl("u/a.docx"))
            .add("wordFileName", "a.docx").add("fileId", "u/a.docx").asClass(BaseModel::class.java).blockingFirst().code)
        // Conversion finishes asynchronously. runCatching turns a failing record lookup (no record
        // yet, or not exactly one) into false, so the poll retries until wordToImageId is set.
        waitFor { runCatching { record("word").wordToImageId > 0 }.getOrDefault(false) }
        val before = pageUrl()

        val screen = open(record("word"))
        // Choosing the year-month-day date adds exactly one item to the first page's doodle view.
        click(screen, R.id.qib_date)
        choose(R.id.ll_date_ymd)
        assertEquals(1, doodle(screen.mFragments[0])!!.itemCount)
        click(screen, R.id.qib_preview)
        // The preview is started for a result, and waiting for that request avoids answering
        // before it exists.
        waitFor { shadowOf(screen).peekNextStartedActivityForResult() != null }
        answer(screen, SignPreviewActivity::class.java) { preview ->
            assertEquals(1, preview.findViewById<QMUIViewPager>(R.id.qvp_sign_preview).adapter!!.count)
            // The save waits until the preview has loaded its page images.
            waitFor { preview.imageVoList.isNotEmpty() }
            click(preview, R.id.top_bar_right_text)
            waitFor { preview.isFinishing }
        }
        // Saving from the preview finishes both screens, sets the record's status to "2" and
        // stores a new page image under the user's file folder.
        assertTrue(screen.isFinishing)
        assertEquals("2", record("word").status)
        assertNotEquals(before, pageUrl())
        assertTrue(pageUrl().contains("$user/file/"))
    }
}
