/*
 * Tests art signatures made from a typed name. SignArtActivity rejects a one-character name with a
 * tip and refuses a row before anything is generated. After generating, it saves the tapped style
 * to LitePal as type 2 once the ad gate is passed. SignArtSingleActivity writes one style as a PNG
 * into the external cache folder, or the cache folder when there is no external one, shows it and
 * saves it at the shown width. When that folder can't be written, it shows a failure tip and has
 * nothing to save.
 */
package com.dravetec.signmaker.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.dravetec.signmaker.R
import com.dravetec.signmaker.entity.MySignModel
import com.dravetec.signmaker.entity.SignModel
import com.dravetec.signmaker.laidOut
import com.dravetec.signmaker.util.BitmapCodec
import com.dravetec.signmaker.viewWithText
import com.dravetec.signmaker.watchAd
import com.rendarix.mone.App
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

/** Art signatures from a name (SignArtActivity) and one style (SignArtSingleActivity). */
@RunWith(RobolectricTestRunner::class)
class SignArtActivityTest {
    /**
     * Asserts that the newest dialog holds a view with exactly this text.
     */
    private fun tip(text: String) = assertNotNull(viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, text))

    @Test
    fun aNameOfTwoOrMoreIsDrawnInEveryStyleAndTheTappedOneSavedToTheLibrary() {
        val activity = Robolectric.buildActivity(SignArtActivity::class.java).setup().get()
        fun useRow(position: Int) {
            // The qib_item button in each row, not the row itself, uses that style.
            laidOut(activity, R.id.recycler_sign).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.qib_item).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        activity.findViewById<EditText>(R.id.et_content).setText("李")
        activity.findViewById<View>(R.id.qib_generate).performClick()
        tip("姓名需要输入2-20个字！")
        // Using a row after the name was rejected shows the not-generated tip, so the failed
        // generate left nothing behind.
        useRow(0)
        tip("您还未生成签名")

        activity.findViewById<EditText>(R.id.et_content).setText("李雷")
        activity.findViewById<View>(R.id.qib_generate).performClick()
        useRow(2)
        watchAd()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val row = LitePal.findAll(MySignModel::class.java).single()
        assertEquals(2, row.type)
        assertTrue(BitmapCodec.getBitmap(row.sign).width > 64)
    }

    @Test
    fun oneStyleIsGeneratedIntoAFileShownAndSaved() {
        val style = SignModel.getSignModelList()[3]
        // The Picture extra is the resource id of the sample image shown before any generation.
        val intent = Intent().putExtra("SIGN", style).putExtra("Picture", R.mipmap.ic_sign_type04)
        val activity = Robolectric.buildActivity(SignArtSingleActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.et_content).setText("韩梅梅")
        val image = activity.findViewById<ImageView>(R.id.iv_sign)
        val sample = image.drawable
        activity.findViewById<View>(R.id.btn_generate).performClick()
        val dir = App.getContext().run { externalCacheDir ?: cacheDir }
        // Generation has finished when the image view holds a new bitmap drawable in place of the
        // sample.
        waitFor { image.drawable is BitmapDrawable && image.drawable !== sample }
        // single fails when the folder holds no PNG or more than one, so generation wrote exactly
        // one file.
        assertNotNull(BitmapFactory.decodeFile(dir.listFiles()!!.single { it.name.endsWith(".png") }.path))
        val shown = (image.drawable as BitmapDrawable).bitmap

        activity.findViewById<View>(R.id.btn_save).performClick()
        watchAd()
        waitFor { LitePal.findAll(MySignModel::class.java).isNotEmpty() }
        val row = LitePal.findAll(MySignModel::class.java).single()
        assertEquals(2, row.type)
        assertEquals(shown.width, BitmapCodec.getBitmap(row.sign).width)
    }

    @Test
    fun aFailedGenerationLeavesNothingToSave() {
        val dir = App.getContext().run { externalCacheDir ?: cacheDir }
        // Replacing the cache folder with an empty file of the same name makes writing the art
        // fail.
        dir.deleteRecursively()
        dir.writeText("") // the art can't be written
        val intent = Intent().putExtra("SIGN", SignModel.getSignModelList()[0])
        val activity = Robolectric.buildActivity(SignArtSingleActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.et_content).setText("韩梅梅")
        activity.findViewById<View>(R.id.btn_generate).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.let { viewWithText(it.window!!.decorView, "生成失败，请稍后再试") } != null }
        activity.findViewById<View>(R.id.btn_save).performClick()
        tip("您还未生成签名")
        // Removes the blocking file again.
        dir.delete()
    }
}
