/*
 * Exercises SignatureActivity on a 300×400 page. open() writes the page, starts the screen and
 * waits until the doodle view is laid out, keeping the controller so a test can destroy the
 * screen. The first test uses every tool, saves through the preview, and reopens the screen to
 * find the saved signatures and seal listed. The second checks the vipnum save count against the
 * VIP prompt. The third saves with no picture loaded, in both signing screens.
 */
package com.rendarix.mone.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.activity.SignTestKit.answer
import com.rendarix.mone.activity.SignTestKit.answerInput
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.clickItem
import com.rendarix.mone.activity.SignTestKit.dialogTexts
import com.rendarix.mone.activity.SignTestKit.drag
import com.rendarix.mone.activity.SignTestKit.picture
import com.rendarix.mone.activity.SignTestKit.saveThroughPreview
import com.rendarix.mone.activity.SignTestKit.tap
import com.rendarix.mone.activity.SignTestKit.waitFor
import com.rendarix.mone.activity.SignTestKit.writeSignature
import com.rendarix.mone.util.SharedPreferencesUtils
import com.rendarix.mone.util.ThisUtils
import com.rendarix.mone.view.doodle.DoodleSelectableItemBase
import com.rendarix.mone.view.doodle.DoodleShape
import com.rendarix.mone.view.doodle.DoodleText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Signing a picture in SignatureActivity. */
@RunWith(RobolectricTestRunner::class)
class SignatureActivityTest {
    private val app = App.getContext()
    private val source = File(app.imgPath, "page.png")
    private val vip = SharedPreferencesUtils("vip")
    /**
     * Kept so the first test can destroy the screen and then wait for the source page to be
     * deleted.
     */
    private lateinit var controller: ActivityController<SignatureActivity>

    private fun open(): SignatureActivity {
        picture(source, 300, 400)
        val intent = Intent(app, SignatureActivity::class.java).putExtra("path", source.path).putExtra("to_notify", true)
        controller = Robolectric.buildActivity(SignatureActivity::class.java, intent).setup()
        val screen = controller.get()
        // The doodle view exists only once the picture has loaded, so the test waits for both the
        // view and a laid-out width.
        waitFor { (screen.mDoodleView?.width ?: 0) > 0 }
        return screen
    }

    private fun placeFirstSignature(screen: SignatureActivity) {
        click(screen, R.id.qib2)
        // Picks the first library signature, which the query button then places on the page as one
        // item.
        clickItem(screen, R.id.recycler_sign_lib, 0)
        click(screen, R.id.sign_tv_query)
    }

    @Test
    fun signsThePictureWithEveryToolAndSavesThroughThePreview() {
        picture(File(app.signImgPath, "mine.png"), 120, 60)
        val screen = open()
        val doodle = screen.mDoodleView!!
        placeFirstSignature(screen)
        assertEquals(1, doodle.itemCount)

        click(screen, R.id.qib1)
        answerInput("张三")
        // The name typed in the input dialog becomes the PNG's name under signImgPath, and the
        // library grows from one entry to two.
        assertEquals(File(app.signImgPath, "张三.png").path, writeSignature(screen)!!.getStringExtra("path"))
        assertEquals(2, screen.mSignLibAdapter.data.size)

        click(screen, R.id.qib3)
        clickItem(screen, R.id.recycler_seal_lib, 0)
        // The first seal row leads to AddarrowaActivity, and the seal saved there is what
        // seal_tv_query places as the third item.
        answer(screen, AddarrowaActivity::class.java) { click(it, R.id.top_bar_right_text); answerInput("公章") }
        click(screen, R.id.seal_tv_query)
        assertEquals(3, doodle.itemCount)

        click(screen, R.id.qib4)
        clickItem(screen, R.id.recycler_sign_graffiti, 1)
        assertEquals(ThisUtils.getSignColor()[1], doodle.color.color)
        // Each entry names the tool buttons to press, the button that confirms the stroke, and the
        // shape the doodle view must then be in.
        val strokes = listOf(
            Triple(listOf(R.id.qib4), R.id.graffiti_tv_query, DoodleShape.HAND_WRITE),
            Triple(listOf(R.id.qib7), R.id.arrows_tv_query, DoodleShape.ARROW),
            Triple(listOf(R.id.qib6, R.id.qiby), R.id.fram_tv_query, DoodleShape.HOLLOW_CIRCLE),
            Triple(listOf(R.id.qib6, R.id.qibk), R.id.fram_tv_query, DoodleShape.HOLLOW_RECT))
        for ((tools, done, shape) in strokes) {
            tools.forEach { click(screen, it) }
            assertEquals(shape, doodle.shape)
            drag(doodle, doodle.width * 0.2f, doodle.height * 0.2f, doodle.width * 0.6f, doodle.height * 0.5f)
            click(screen, done)
        }
        // Each confirmed drag adds one item, so the four strokes take the count from 3 to 7.
        assertEquals(7, doodle.itemCount)

        click(screen, R.id.qib5)
        screen.findViewById<EditText>(R.id.tv_font).setText("同意")
        clickItem(screen, R.id.rv_font_color, 2)
        click(screen, R.id.ib_right)
        val text = doodle.selectItem as DoodleText
        assertEquals("同意", text.text)
        click(screen, R.id.rb_font)
        clickItem(screen, R.id.rv_font, 1)
        // mPaint is private in DoodleSelectableItemBase, so it is read by reflection to check the
        // text's colour and typeface.
        val paint = DoodleSelectableItemBase::class.java.getDeclaredField("mPaint").apply { isAccessible = true }.get(text) as Paint
        assertEquals(Color.RED, paint.color)
        // The text uses the very Typeface object that the font adapter holds at position 1.
        assertSame((screen.findViewById<RecyclerView>(R.id.rv_font).adapter as FontAdapter).getItem(1), paint.typeface)

        // Tapping the text's top-left corner, converted to touch coordinates, selects it without
        // adding an item.
        tap(doodle, doodle.toTouchX(text.bounds.left), doodle.toTouchY(text.bounds.top))
        assertEquals(7, doodle.itemCount)
        assertTrue(screen.findViewById<View>(R.id.ib_graf_undo).isEnabled)
        click(screen, R.id.ib_graf_undo)
        assertEquals(6, doodle.itemCount)

        val model = saveThroughPreview(screen)
        val saved = BitmapFactory.decodeFile(model.filePath)
        // The saved picture keeps the page's 300×400 size, whatever size the view has.
        assertEquals(listOf(300, 400), listOf(saved.width, saved.height))
        assertTrue(screen.isFinishing)
        // One save raises vipnum from 0 to 1.
        assertEquals(1, vip.getValue("vipnum", 0))
        controller.destroy()
        // Destroying the screen leads to the source page being deleted off the main thread, so the
        // test polls for it.
        waitFor { !source.exists() }

        val again = open() // lists the signatures and the seal saved before
        waitFor { again.mSignLibAdapter.data.size == 2 && again.mSealLibAdapter.data.size == 2 }
        assertEquals(listOf("mine.png", "张三.png"), again.mSignLibAdapter.data.map { it.name }.sorted())
        // The seal list has two entries but only one seal file exists on disk, and entry 1 is that
        // file.
        assertEquals(File(app.sealImgPath).listFiles()!!.single().path, again.mSealLibAdapter.data[1].imgPath)
    }

    @Test
    fun theFourthSaveAndASeventhSignatureAskForVip() {
        repeat(6) { picture(File(app.signImgPath, "s$it.png"), 40, 20) }
        // vipnum 2 counts two earlier saves. The next save makes it 3, and the one after that is
        // refused.
        vip.putValue("vipnum", 2)
        val screen = open()
        // With six signatures stored, asking for a seventh through qib1 shows the VIP prompt
        // instead of the input dialog.
        waitFor { screen.mSignLibAdapter.data.size == 6 }
        placeFirstSignature(screen)
        click(screen, R.id.qib1)
        assertTrue(dialogTexts().contains("开通会员，或观看广告后使用"))
        ShadowDialog.getLatestDialog().dismiss()

        click(screen, R.id.top_bar_right_text)
        // The third save still goes on to the preview and raises the count to 3.
        waitFor { shadowOf(screen).nextStartedActivityForResult != null }
        assertEquals(3, vip.getValue("vipnum", 0))
        click(screen, R.id.top_bar_right_text)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(dialogTexts().contains("开通会员，或观看广告后使用"))
        SignTestKit.idle(1000)
        // The fourth save only shows the prompt: after a second of looper time nothing has started
        // and the count is still 3.
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        assertEquals(3, vip.getValue("vipnum", 0))

        ShadowDialog.getLatestDialog().dismiss()
        UserManager.getInstance().setVip(true) // a VIP goes on without the prompt
        // The finally block turns VIP off again so that a failed wait cannot leave it on for later
        // tests.
        try {
            click(screen, R.id.top_bar_right_text)
            waitFor { shadowOf(screen).nextStartedActivityForResult != null }
        } finally {
            UserManager.getInstance().setVip(false)
        }
    }

    @Test
    fun savingWithoutALoadedPictureFindsNothingToSaveHereAndInSignaturepsActivity() {
        // A directory named like a PNG exists but cannot be decoded, so the screen never gets a
        // picture.
        val unreadable = File(app.imgPath, "folder.png").apply { mkdirs() } // never loads
        for (type in listOf(SignatureActivity::class.java, SignaturepsActivity::class.java)) {
            val screen = Robolectric.buildActivity(type, Intent(app, type).putExtra("path", unreadable.path)).setup().get()
            click(screen, R.id.top_bar_right_text)
            // Both screens answer with the same toast and save nothing.
            assertEquals("未签名，无需保存~", ShadowToast.getTextOfLatestToast())
        }
    }
}
