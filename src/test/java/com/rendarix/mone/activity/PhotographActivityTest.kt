package com.rendarix.mone.activity

import android.Manifest
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraManager
import android.view.TextureView
import android.view.View
import android.widget.TextView
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.clickItem
import com.rendarix.mone.activity.SignTestKit.idle
import com.rendarix.mone.activity.SignTestKit.picture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.io.File

/**
 * Job 19: taking photos (PhotographActivity over Camera2HelperFace). Robolectric's camera2 opens the camera, runs
 * the preview session and takes the capture request, but its ImageReader hands out no image: the test reports the
 * saved pictures as the helper does.
 */
@RunWith(RobolectricTestRunner::class)
class PhotographActivityTest {
    private val app = App.getContext()

    private fun open(): PhotographActivity {
        val shot = Robolectric.buildActivity(PhotographActivity::class.java).setup().get()
        val preview = shot.findViewById<TextureView>(R.id.auto_fit_texture_view)
        val texture = SurfaceTexture(0) // what the view gets once drawn (Robolectric draws no texture)
        preview.setSurfaceTexture(texture)
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(texture, preview.width, preview.height)
        idle()
        return shot
    }

    @Test
    fun singleAndContinuousShootingReturnTheTakenPathsAndTheFlashToggles() {
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val shot = open()
        val flash = shot.findViewById<View>(R.id.top_bar_right_text)
        click(shot, R.id.top_bar_right_text)
        assertTrue(flash.isSelected)
        click(shot, R.id.top_bar_right_text)
        assertFalse(flash.isSelected)

        clickItem(shot, R.id.rv_photo, 3)
        click(shot, R.id.qib_photograph)
        val photos = (1..2).map { picture(File(app.cacheTempPath, "p$it.jpg"), 30, 40) }
        photos.forEach(shot::onSavePictureSuccess)
        assertEquals("2", shot.findViewById<TextView>(R.id.tvnum).text)
        click(shot, R.id.iv_photograph)
        assertEquals(photos, shadowOf(shot).resultIntent.getSerializableExtra("paths"))

        val single = open()
        click(single, R.id.qib_photograph)
        single.onSavePictureSuccess(photos[0])
        assertTrue(single.isFinishing)
        assertEquals(listOf(photos[0]), shadowOf(single).resultIntent.getSerializableExtra("paths"))
    }
}
