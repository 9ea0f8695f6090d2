/*
 * Tests Morepic2Activity, which takes a list of picture paths, writes an enhanced PNG into imgPath
 * for each picture it processes, and returns the edited paths. open() starts it from an intent
 * carrying those paths. enhanced() counts the PNGs written so far, which is how the tests wait for
 * the background work. One test turns, crops, moves between pictures and saves, and the other
 * passes a missing file and cancels.
 */
package com.rendarix.mone.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.TextView
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.StandInServerRule
import com.rendarix.mone.activity.SignTestKit.answer
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.dialogTexts
import com.rendarix.mone.activity.SignTestKit.picture
import com.rendarix.mone.activity.SignTestKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Enhancing, cropping, turning and browsing scanned pictures (Morepic2Activity). */
@RunWith(RobolectricTestRunner::class)
class Morepic2ActivityTest {
    private val app = App.getContext()
    @get:Rule
    val server = StandInServerRule()

    private fun open(vararg paths: String): Morepic2Activity {
        val intent = Intent(app, Morepic2Activity::class.java).putStringArrayListExtra("paths", arrayListOf(*paths))
        return Robolectric.buildActivity(Morepic2Activity::class.java, intent).setup().get()
    }

    /** The enhanced pictures written so far (one per enhancement). */
    private fun enhanced() = File(app.imgPath).listFiles()!!.count { it.name.endsWith(".png") }

    /**
     * Robolectric keeps a bitmap's size but not its pixels, so width and height are what these
     * tests can check.
     */
    private fun size(path: String) = BitmapFactory.decodeFile(path).run { width to height }

    @Test
    fun enhancesCropsTurnsBrowsesAndSavesThePictures() {
        val adjust = open(picture(File(app.cacheTempPath, "p1.png"), 60, 40), picture(File(app.cacheTempPath, "p2.png"), 50, 70))
        val num = adjust.findViewById<TextView>(R.id.num)
        waitFor { enhanced() == 2 } // the first picture is sent twice at start
        val first = adjust.imagpaths1[0].imagepath
        assertEquals(60 to 40, size(first))
        click(adjust, R.id.qib3)
        // Turning rewrites the same file, so 60×40 becomes 40×60, and the test polls that path
        // until the new size appears.
        waitFor { size(first) == 40 to 60 }

        click(adjust, R.id.qib1) // the crop starts from the enhanced, turned picture
        val cropped = answer(adjust, CropActivity::class.java) {
            assertEquals(first, it.intent.getStringExtra("path"))
            click(it, R.id.tv_crop)
        }!!.getStringExtra("path")!!
        // Confirming the crop without moving the frame keeps the full turned size of 40×60.
        assertEquals(40 to 60, size(cropped))

        click(adjust, R.id.qibright)
        assertEquals("2/2", num.text)
        // Moving to the second picture enhances it, which writes the third PNG.
        waitFor { enhanced() == 3 }
        click(adjust, R.id.qibleft)
        assertEquals("1/2", num.text)

        click(adjust, R.id.top_bar_right_text)
        val paths = shadowOf(adjust).resultIntent.getStringArrayListExtra("paths")!!
        // The first returned path is the crop and not the enhanced file, so a crop replaces that
        // picture's entry. The second is the enhanced copy in imgPath at its original 50×70.
        assertEquals(cropped, paths[0])
        assertEquals(app.imgPath, File(paths[1]).parent)
        assertEquals(50 to 70, size(paths[1]))
    }

    @Test
    fun anUnreadablePictureShowsTheErrorTipAndCancelLeavesWithoutAResult() {
        val adjust = open(File(app.cacheTempPath, "missing.jpg").path)
        // The error tip appears asynchronously, so the test polls the latest dialog's text for it.
        waitFor { dialogTexts().contains("图片错误") }
        click(adjust, R.id.qibcancel)
        assertTrue(adjust.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(adjust).resultCode)
    }
}
