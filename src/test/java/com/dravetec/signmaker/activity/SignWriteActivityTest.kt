/*
 * Checks SignWriteActivity end to end. Confirming an empty pad shows a warning and saves nothing.
 * After choosing red and a size and drawing a stroke, the hint is hidden, and confirming saves a
 * type 1 sign the size of the pad and returns it as the SIGN extra with RESULT_OK.
 */
package com.dravetec.signmaker.activity

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import com.dravetec.signmaker.R
import com.dravetec.signmaker.entity.MySignModel
import com.dravetec.signmaker.util.BitmapCodec
import com.dravetec.signmaker.view.sign.PaintView
import com.dravetec.signmaker.viewWithText
import com.rendarix.mone.activity.SignTestKit.drag
import com.rendarix.mone.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Handwriting a signature (SignWriteActivity). */
@RunWith(RobolectricTestRunner::class)
class SignWriteActivityTest {

    @Test
    fun anEmptyPadWarnsThenTheStrokeIsSavedInTheChosenColourAndWidthAndReturned() {
        val activity = Robolectric.buildActivity(SignWriteActivity::class.java).setup().get()
        val pad = activity.findViewById<PaintView>(R.id.paint_view)
        activity.findViewById<View>(R.id.btn_confirm).performClick()
        assertNotNull(viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "您还没有签名！"))
        assertTrue(LitePal.findAll(MySignModel::class.java).isEmpty())

        activity.findViewById<View>(R.id.btn_color_red).performClick()
        assertEquals(Color.parseColor("#FF0505"), pad.paintColor)
        val size = activity.findViewById<SeekBar>(R.id.sb_size)
        // The width is applied through the stop-tracking callback, which the test calls by hand; a
        // progress of 15 gives a width of 25.
        size.progress = 15
        shadowOf(size).onSeekBarChangeListener.onStopTrackingTouch(size)
        assertEquals(25, pad.paintWidth)
        drag(pad, 20f, 20f, 120f, 120f)
        // Drawing hides the hint text over the pad; INVISIBLE keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.tv_sign_writ).visibility)

        activity.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { activity.isFinishing }
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val sign = result.resultIntent.getParcelableExtra<MySignModel>("SIGN")!!
        // The returned sign's id finds the stored row, which ties the result intent to the
        // database.
        val row = LitePal.findAll(MySignModel::class.java, sign.id).single()
        assertEquals(1, row.type)
        val bitmap = BitmapCodec.getBitmap(row.sign)
        // The saved bitmap covers the whole pad, not just the bounds of the stroke.
        assertEquals(pad.width to pad.height, bitmap.width to bitmap.height)
    }
}
