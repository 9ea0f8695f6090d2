/*
 * Drives SignActivity's editing tools on a 120 by 80 picture in imgPath and checks the doodle
 * view's item count after each step. The first test goes through signatures, the brush with undo
 * and redo, a date stamp, and adding then deleting a picture. It then saves through the ad gate,
 * which turns the picture into a PNG with the same base name and reports the change through
 * RefreshAutographEvent. The second test checks that clearing the canvas empties both undo and
 * redo.
 */
package com.dravetec.signmaker.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.FrameLayout
import com.dravetec.signmaker.R
import com.dravetec.signmaker.clickRow
import com.dravetec.signmaker.entity.MySignModel
import com.dravetec.signmaker.entity.RefreshAutographEvent
import com.dravetec.signmaker.util.BitmapCodec
import com.dravetec.signmaker.view.CustomDoodleView
import com.dravetec.signmaker.view.MyDoodleText
import com.dravetec.signmaker.watchAd
import com.rendarix.mone.App
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.drag
import com.rendarix.mone.activity.SignTestKit.picture
import com.rendarix.mone.view.doodle.DoodleView
import com.rendarix.mone.waitFor
import com.zendarel.media.picker.activity.MediaPickerActivity
import com.zendarel.media.picker.model.MediaModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** Annotating a picture (SignActivity). */
@RunWith(RobolectricTestRunner::class)
class SignActivityTest {
    /**
     * Set by onRefresh only while the test is registered on EventBus around the save.
     */
    private var event: RefreshAutographEvent? = null

    @Subscribe
    fun onRefresh(e: RefreshAutographEvent) {
        event = e
    }

    @Test
    fun signsBrushesStampsAddsDeletesAndSavesThePicture() {
        // A saved type 1 signature gives the signature list one stored row after its first tile.
        val saved = MySignModel().apply { sign = BitmapCodec.encode(BitmapFactory.decodeFile(picture(File(App.getContext().cacheDir, "s.png"), 120, 80))); type = 1 }
        saved.save()
        val pic = File(picture(File(App.getContext().imgPath, "deed.jpg"), 120, 80))
        val activity = Robolectric.buildActivity(SignActivity::class.java, Intent().putExtra("Picture", pic.path)).setup().get()
        val content = activity.findViewById<FrameLayout>(R.id.activity_doodle_content)
        // The doodle view is added once the picture has loaded, and it can only be used after
        // layout gives it a width.
        waitFor { content.childCount == 1 && content.getChildAt(0).width > 0 }
        val doodle = content.getChildAt(0) as CustomDoodleView
        // Reads DoodleView's declared field mItems through reflection, so the type and values of
        // the last item can be checked.
        fun items() = DoodleView::class.java.getDeclaredField("mItems").apply { isAccessible = true }.get(doodle) as List<*>

        // a saved signature; then a new one comes back from SignWriteActivity and joins the list after the "new" tile
        click(activity, R.id.btn_print_sign)
        // Row 0 opens SignWriteActivity, so row 1 is the saved signature, and tapping it puts one
        // item on the canvas.
        clickRow(activity, R.id.recycler_sign, 1)
        assertEquals(1, doodle.itemCount)
        clickRow(activity, R.id.recycler_sign, 0)
        val write = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignWriteActivity::class.java.name, write.intent.component!!.className)
        val made = MySignModel().apply { sign = saved.sign; type = 1 }
        // The faked result from SignWriteActivity adds the returned sign to the list at row 1;
        // tapping it makes two items.
        shadowOf(activity).receiveResult(write.intent, Activity.RESULT_OK, Intent().putExtra("SIGN", made))
        clickRow(activity, R.id.recycler_sign, 1)
        assertEquals(2, doodle.itemCount)

        // brush: a stroke, undo, redo
        click(activity, R.id.btn_doodle_brush)
        drag(doodle, 10f, 10f, 90f, 90f)
        assertEquals(3, doodle.itemCount)
        val undo = activity.findViewById<View>(R.id.qib_graffiti_undo)
        val redo = activity.findViewById<View>(R.id.qib_graffiti_redo)
        // After one stroke only undo is enabled; undo and redo move that stroke out and back, and
        // the count goes 3, 2, 3.
        assertTrue(undo.isEnabled && !redo.isEnabled)
        click(activity, R.id.qib_graffiti_undo)
        assertTrue(!undo.isEnabled && redo.isEnabled && doodle.itemCount == 2)
        click(activity, R.id.qib_graffiti_redo)
        assertTrue(undo.isEnabled && doodle.itemCount == 3)

        // a date stamp in the second pattern, the smallest size
        click(activity, R.id.btn_doodle_date)
        click(activity, R.id.rb_date_pattern)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recycler_date_pattern).visibility)
        clickRow(activity, R.id.recycler_date_pattern, 1)
        click(activity, R.id.rb_date_size)
        clickRow(activity, R.id.recycler_date_size, 2)
        click(activity, R.id.btn_confirm_date)
        val stamp = items().last() as MyDoodleText
        // The second pattern is yyyy-MM-dd and the third size row is 15, so the stamp is today's
        // date at size 15.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()) to 15f, stamp.text to stamp.size)

        // a picture from the media picker, then deleted again
        click(activity, R.id.btn_add_picture)
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
            Intent().putExtra(MediaPickerActivity.EXTRA_DATA, arrayListOf(MediaModel(pic.path, pic.name, 1, 1))))
        // Five items are the two signatures, the stroke, the date stamp and the picture; the wait
        // covers the picture being added after the result.
        waitFor { doodle.itemCount == 5 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.qib_delete).visibility)
        // The delete button shows once the picture is added, and pressing it takes the count back
        // to 4.
        click(activity, R.id.qib_delete)
        assertEquals(4, doodle.itemCount)

        // save: through the ad gate; the PNG replaces the picture
        EventBus.getDefault().register(this)
        click(activity, R.id.top_bar_right_text)
        watchAd()
        waitFor { event != null }
        EventBus.getDefault().unregister(this)
        // Saving writes deed.png beside deed.jpg and removes the jpg; the event carries both
        // files, and the PNG keeps the 120 pixel width.
        val png = File(App.getContext().imgPath, "deed.png")
        assertEquals(pic, event!!.oldAutograph)
        assertEquals(png, event!!.newAutograph)
        assertFalse(pic.exists())
        assertEquals(120, BitmapFactory.decodeFile(png.path).width)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun clearingTheCanvasLeavesNoStrokeToUndoOrRedo() {
        val pic = File(picture(File(App.getContext().imgPath, "deed.jpg"), 120, 80))
        val activity = Robolectric.buildActivity(SignActivity::class.java, Intent().putExtra("Picture", pic.path)).setup().get()
        val content = activity.findViewById<FrameLayout>(R.id.activity_doodle_content)
        waitFor { content.childCount == 1 && content.getChildAt(0).width > 0 }
        val doodle = content.getChildAt(0) as CustomDoodleView
        click(activity, R.id.btn_doodle_brush)
        drag(doodle, 10f, 10f, 90f, 90f)
        drag(doodle, 20f, 10f, 90f, 60f)
        click(activity, R.id.qib_graffiti_undo)
        // Two strokes and one undo leave one stroke to undo and one to redo; clear must drop both,
        // so a redo afterwards adds nothing.
        doodle.clear()
        assertFalse(activity.findViewById<View>(R.id.qib_graffiti_undo).isEnabled || activity.findViewById<View>(R.id.qib_graffiti_redo).isEnabled)
        click(activity, R.id.qib_graffiti_redo)
        assertEquals(0, doodle.itemCount)
    }
}
