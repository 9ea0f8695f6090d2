/*
 * Checks one seal round trip in AddarrowaActivity. A SealViewModel saved in LitePal beforehand
 * appears in the history list, and picking it copies its settings onto the SealView1 preview. The
 * edit tabs then change the text, sizes, spacing and colour. Saving writes a PNG the size of the
 * view, returns its path as the result and adds a second record.
 */
package com.rendarix.mone.activity

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.activity.SignTestKit.answerInput
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.clickItem
import com.rendarix.mone.entity.SealViewModel
import com.rendarix.mone.util.ThisUtils
import com.yufeng.sealview.lib.SealView1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Making a seal in AddarrowaActivity. */
@RunWith(RobolectricTestRunner::class)
class AddarrowaActivityTest {

    @Test
    fun aSealFromTheHistoryTakesTheSettingsAndIsSavedAsPictureAndRecord() {
        // Saved before the screen starts, so the history list finds it when it loads.
        SealViewModel().apply {
            textFirst = "旧章"; textSecond = "合同专用章"; firstTextSize = 50f; bigOvalWidth = 12; malpha = 200; isShowtitle1 = true; imagepath = "old.png"
        }.save()
        val screen = Robolectric.buildActivity(AddarrowaActivity::class.java).setup().get()
        val seal = screen.findViewById<SealView1>(R.id.sealview)
        fun seek(id: Int, progress: Int) { screen.findViewById<SeekBar>(id).progress = progress }

        // Tab 4 of rvtype brings up the history list, whose first row is the record saved above.
        clickItem(screen, R.id.rvtype, 4)
        clickItem(screen, R.id.rvyz, 0)
        assertEquals(listOf("旧章", "合同专用章"), listOf(seal.textFirst, seal.textSecond))
        // bigOvalWidth and the alpha are ints, so they are turned into Float to compare in one
        // list with the float size.
        assertEquals(listOf(50f, 12f, 200f), listOf(seal.firstTextSize, seal.bigOvalWidth.toFloat(), seal.getalpha().toFloat()))
        assertFalse(seal.isShowwjx)

        clickItem(screen, R.id.rvtype, 1)
        // Leaving the history tab hides its list and shows the type2 panel.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.rvyz, R.id.type2).map { screen.findViewById<View>(it).visibility })
        assertEquals("旧章", screen.findViewById<EditText>(R.id.title_input).text.toString())
        screen.findViewById<EditText>(R.id.title_input).setText("新章")
        seek(R.id.sbtittle1_size, 36)
        // Progress 25 appears below as a firstTextspan of 0.25f, so this bar's value reaches the
        // seal divided by 100.
        seek(R.id.seekbar_frame_span, 25)
        // qibtitle1 toggles the title, which turns isShowtitle1 from the stored true to false.
        click(screen, R.id.qibtitle1)
        clickItem(screen, R.id.rvtype, 0)
        seek(R.id.seekbar_frame_width, 15)
        click(screen, R.id.ivcolor)
        // Colour row 1 is checked against ThisUtils.getSignColor()[1], so the colour list follows
        // that array's order.
        clickItem(screen, R.id.recycler_sign_arrows, 1)
        click(screen, R.id.arrows_tv_query)
        assertEquals(ThisUtils.getSignColor()[1], (screen.findViewById<View>(R.id.ivcolor).background as ColorDrawable).color)
        assertEquals(listOf("新章", 36f, 0.25f, false, 15), listOf(seal.textFirst, seal.firstTextSize, seal.firstTextspan, seal.isShowtitle1, seal.bigOvalWidth))

        click(screen, R.id.top_bar_right_text)
        // The typed name becomes the PNG's file name under sealImgPath.
        answerInput("公章")
        val path = File(App.getContext().sealImgPath, "公章.png").path
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(path, shadowOf(screen).resultIntent.getStringExtra("path"))
        val png = BitmapFactory.decodeFile(path)
        assertEquals(listOf(seal.width, seal.height), listOf(png.width, png.height))
        val saved = LitePal.findAll(SealViewModel::class.java).last()
        assertEquals(listOf("新章", "合同专用章", 36f, 0.25f, 15, 200, false, false, path),
            listOf(saved.textFirst, saved.textSecond, saved.firstTextSize, saved.firstTextspan, saved.bigOvalWidth, saved.malpha,
                saved.isShowwjx, saved.isShowtitle1, saved.imagepath))
        // Two records remain, the one saved before the test and the new one, so saving adds an
        // entry and does not overwrite the picked one.
        assertEquals(2, LitePal.findAll(SealViewModel::class.java).size)
    }
}
