/*
 * Robolectric tests of CropActivity's import. The test instance subscribes to AddAutographEvent
 * and records each imported file, and import waits until a new file arrives. The tests cover plain
 * imports with unique names in savePath, a rotated crop, a name without an extension, and a
 * picture that fails to load.
 */
package com.dravetec.signmaker.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import com.dravetec.signmaker.R
import com.dravetec.signmaker.viewWithText
import com.dravetec.signmaker.entity.AddAutographEvent
import com.rendarix.mone.App
import com.rendarix.mone.activity.SignTestKit.picture
import com.rendarix.mone.waitFor
import me.pqpo.smartcropperlib.view.CropImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Cropping and importing a picture (CropActivity). */
@RunWith(RobolectricTestRunner::class)
class CropActivityTest {
    /**
     * Filled by onAdd, and only while a test has registered this instance on EventBus.
     */
    private val events = ArrayList<File>()

    @Subscribe
    fun onAdd(e: AddAutographEvent) {
        events.add(e.autograph)
    }

    /** Opens the screen on [pic], runs [act], and waits for the import; the file it made and the screen opened. */
    private fun import(pic: File, act: (CropActivity) -> Unit): Pair<File, Intent> {
        val crop = Robolectric.buildActivity(CropActivity::class.java, Intent().putExtra("Picture", pic.path)).setup().get()
        // Waiting for the bitmap means the buttons act on a picture that has loaded.
        waitFor { crop.findViewById<CropImageView>(R.id.crop_image).bitmap != null }
        // Counting before acting lets the wait below tell this import's event apart from earlier
        // ones in the same test.
        val count = events.size
        act(crop)
        waitFor { events.size > count }
        return events.last() to shadowOf(crop).nextStartedActivity
    }

    @Test
    fun rotatedCropAndUncroppedImportsGetUniqueNamesInTheSaveFolderAndOpenTheSignScreen() {
        EventBus.getDefault().register(this)
        val pic = File(picture(File(App.getContext().cacheDir, "photos.v2/contract.png"), 120, 80))
        val save = App.getContext().savePath

        val (copy, opened) = import(pic) { it.findViewById<View>(R.id.top_bar_right_text).performClick() }
        assertEquals(File(save, "contract.png"), copy)
        assertEquals(SignActivity::class.java.name, opened.component!!.className)
        assertEquals(copy.path, opened.getStringExtra("Picture"))
        // A second confirm of the same picture keeps the first copy: the new name gets (1) before
        // the extension.
        assertEquals(File(save, "contract(1).png"), import(pic) { it.findViewById<View>(R.id.top_bar_right_text).performClick() }.first)

        val (cropped, _) = import(pic) { crop ->
            val image = crop.findViewById<CropImageView>(R.id.crop_image)
            val before = image.bitmap
            crop.findViewById<View>(R.id.tv_rotate).performClick()
            // Rotation puts a new bitmap object in place, so a change of identity, not of content,
            // shows that it has finished.
            waitFor { image.bitmap !== before }
            crop.findViewById<View>(R.id.tv_crop).performClick()
        }
        assertEquals(save, cropped.parent)
        val bitmap = BitmapFactory.decodeFile(cropped.path)
        // The 120 by 80 picture, turned a quarter turn, is stored as 80 wide and 120 high.
        assertEquals(80 to 120, bitmap.width to bitmap.height)
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun aPictureWithoutExtensionInADottedFolderImportsUnderItsNameAndOpensToSign() {
        EventBus.getDefault().register(this)
        // The dot in photos.v2 belongs to the folder, not to the name, so the copy must keep the
        // bare name scan rather than cut at that dot.
        val pic = File(picture(File(App.getContext().cacheDir, "photos.v2/scan"), 120, 80))
        val (copy, opened) = import(pic) { it.findViewById<View>(R.id.top_bar_right_text).performClick() }
        EventBus.getDefault().unregister(this)
        assertEquals(File(App.getContext().savePath, "scan"), copy)
        // Building SignActivity from the started intent shows that it accepts the path without an
        // extension instead of finishing at once.
        assertFalse(Robolectric.buildActivity(SignActivity::class.java, opened).setup().get().isFinishing)
    }

    @Test
    fun rotateAndCropStartNothingWhenThePictureDidNotLoad() {
        val missing = File(App.getContext().cacheDir, "gone.png").path
        val crop = Robolectric.buildActivity(CropActivity::class.java, Intent().putExtra("Picture", missing)).setup().get()
        waitFor { ShadowDialog.getLatestDialog()?.let { viewWithText(it.window!!.decorView, "图片错误") } != null }
        // Keeping the error tip lets the last check see whether rotate or crop opened a newer
        // dialog.
        val tip = ShadowDialog.getLatestDialog()
        crop.findViewById<View>(R.id.tv_rotate).performClick()
        crop.findViewById<View>(R.id.tv_crop).performClick()
        assertSame("no loading shown", tip, ShadowDialog.getLatestDialog())
    }
}
