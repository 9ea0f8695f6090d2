/*
 * Tests MoreActivity, the grid of one folder's pictures. open() writes one picture, calls
 * MoreActivity.show from a plain host, and builds the screen from the intent that call started.
 * add() taps the action cell that follows the picture and picks an option in the dialog. The first
 * test covers preview, the album picker and splicing. The second runs the camera and adjust
 * screens through SignTestKit.answer and checks the copied files, the result and the LitePal
 * records.
 */
package com.rendarix.mone.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.StandInServerRule
import com.rendarix.mone.activity.SignTestKit.answer
import com.rendarix.mone.activity.SignTestKit.choose
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.clickItem
import com.rendarix.mone.activity.SignTestKit.picture
import com.rendarix.mone.activity.SignTestKit.waitFor
import com.rendarix.mone.entity.SignFileRecordModel
import com.zendarel.media.picker.activity.MediaPickerActivity
import com.zendarel.media.picker.model.MediaModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A folder of pictures (MoreActivity): grid, add from the album or the camera, splice, preview. */
@RunWith(RobolectricTestRunner::class)
class MoreActivityTest {
    private val app = App.getContext()
    @get:Rule
    val server = StandInServerRule()

    /** The grid of [folder], which holds one picture, started through MoreActivity.show. */
    private fun open(folder: File): MoreActivity {
        // The folder holds only this file at first, so the action cell sits at position 1.
        picture(File(folder, "first.png"), 40, 30)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        MoreActivity.show(host, folder.path)
        // Building from the host's next started intent checks that show() puts the folder into an
        // intent MoreActivity can read.
        return Robolectric.buildActivity(MoreActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** Taps the action cell (after one picture) and chooses [choice] of the add dialog. */
    private fun add(more: MoreActivity, choice: Int) {
        clickItem(more, R.id.rv, 1)
        choose(choice)
    }

    @Test
    fun showsTheFolderAddsFromTheAlbumPreviewsAndSplices() {
        val folder = File(app.savePath, "album")
        val more = open(folder)
        val first = File(folder, "first.png").path
        // The adapter holds the picture paths followed by an empty string, and that empty entry is
        // the action cell.
        assertEquals(listOf(first, ""), more.mAdapter.data)
        val cells = more.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv)
        // Picture cells are labelled by position starting from 0.
        assertEquals("0", cells.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.item_tv_name).text)
        assertEquals(View.VISIBLE, cells.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.img).visibility)

        clickItem(more, R.id.rv, 0)
        val preview = shadowOf(more).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(first, preview.getStringExtra("path"))

        add(more, R.id.tv_first)
        // Written before the picker result is handed back, so the screen finds the file when it
        // copies it into the folder.
        val picked = picture(File(app.cacheDir, "dcim/b.png"), 20, 20)
        val picker = shadowOf(more).nextStartedActivityForResult.intent
        assertEquals(MediaPickerActivity::class.java.name, picker.component!!.className)
        val models = arrayListOf(MediaModel(picked, "b.png", 1, 0))
        shadowOf(more).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra(MediaPickerActivity.EXTRA_DATA, models))
        // The copy into the folder happens off the looper, so the test polls until the grid holds
        // three entries: the first picture, the new one and the action cell.
        waitFor { more.mAdapter.data.size == 3 }
        assertTrue(File(folder, "b.png").exists())

        // With two pictures in the grid, this cell starts SplicingActivity and passes the
        // adapter's whole list as paths.
        clickItem(more, R.id.rv, 2)
        val splice = shadowOf(more).nextStartedActivity
        assertEquals(SplicingActivity::class.java.name, splice.component!!.className)
        assertEquals(more.mAdapter.data, splice.getStringArrayListExtra("paths"))
    }

    @Test
    fun addsFromTheCameraThroughTheAdjustScreenIntoTheFolderWithARecord() {
        // CAMERA is granted beforehand, so the camera choice opens Photograph2Activity without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val folder = File(app.savePath, "camera")
        val more = open(folder)
        add(more, R.id.tv_second)
        val photos = listOf("shot1.jpg", "shot2.jpg").map { picture(File(app.cacheTempPath, it), 30, 40) }
        // Robolectric's camera delivers no picture: the test reports the saved ones as Camera2HelperFace does
        answer(more, Photograph2Activity::class.java) { camera ->
            clickItem(camera, R.id.rv_photo, 3)
            // Item 3 of rv_photo is the mode in which several reported shots are collected until
            // iv_photograph returns them all.
            photos.forEach(camera::onSavePictureSuccess)
            click(camera, R.id.iv_photograph)
        }
        val adjusted = answer(more, Morepic2Activity::class.java) {
            // The first picture is processed in the background, and the test saves only after its
            // isedit flag is set.
            waitFor { it.imagpaths1[0].isedit }
            click(it, R.id.top_bar_right_text)
        }!!.getStringArrayListExtra("paths")!!
        // The adjusted pictures are expected in the folder under their own file names.
        val saved = adjusted.map { File(folder, File(it).name).path }
        assertTrue(saved.all { File(it).exists() })
        assertEquals(Activity.RESULT_OK, shadowOf(more).resultCode)
        // The result path is the last saved picture, and each saved picture has one
        // SignFileRecordModel, in the same order.
        assertEquals(saved.last(), shadowOf(more).resultIntent.getStringExtra("path"))
        assertEquals(saved, LitePal.findAll(SignFileRecordModel::class.java).map { it.filePath })
    }
}
