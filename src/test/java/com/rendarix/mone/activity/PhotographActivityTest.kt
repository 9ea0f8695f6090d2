/*
 * Tests PhotographActivity. open() builds the screen and, because Robolectric never draws the
 * TextureView, installs a SurfaceTexture and calls the view's listener by hand so the camera
 * helper starts its preview. The first test registers a camera, toggles the flash, and shoots in
 * continuous and then single mode, reporting saved files through onSavePictureSuccess. The second
 * refuses the storage and camera permissions and follows the screen to the settings page and then
 * to the refusal it stores.
 */
package com.rendarix.mone.activity

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraManager
import android.os.Process
import android.view.TextureView
import android.view.View
import android.widget.TextView
import com.dravetec.signmaker.viewWithText
import com.hjq.permissions.XXPermissions
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.clickItem
import com.rendarix.mone.activity.SignTestKit.dialogTexts
import com.rendarix.mone.activity.SignTestKit.idle
import com.rendarix.mone.activity.SignTestKit.picture
import com.rendarix.mone.util.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Taking photos (PhotographActivity over Camera2HelperFace). Robolectric's camera2 opens the camera, runs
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
        // Lets the camera open and the session callbacks queued on the main looper run before the
        // test clicks anything.
        idle()
        return shot
    }

    @Test
    fun singleAndContinuousShootingReturnTheTakenPathsAndTheFlashToggles() {
        // Robolectric's camera manager lists no cameras until one is added, and id 0 with default
        // characteristics is enough to open.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val shot = open()
        val flash = shot.findViewById<View>(R.id.top_bar_right_text)
        // Each click flips the flash button's selected state, so two clicks return it to off.
        click(shot, R.id.top_bar_right_text)
        assertTrue(flash.isSelected)
        click(shot, R.id.top_bar_right_text)
        assertFalse(flash.isSelected)

        clickItem(shot, R.id.rv_photo, 3)
        click(shot, R.id.qib_photograph)
        val photos = (1..2).map { picture(File(app.cacheTempPath, "p$it.jpg"), 30, 40) }
        photos.forEach(shot::onSavePictureSuccess)
        // tvnum counts the pictures reported so far in continuous mode.
        assertEquals("2", shot.findViewById<TextView>(R.id.tvnum).text)
        click(shot, R.id.iv_photograph)
        // The result carries the paths as one serializable list, in the order they were reported.
        assertEquals(photos, shadowOf(shot).resultIntent.getSerializableExtra("paths"))

        // A new screen starts in single mode, where the first reported picture finishes it on its
        // own.
        val single = open()
        click(single, R.id.qib_photograph)
        single.onSavePictureSuccess(photos[0])
        assertTrue(single.isFinishing)
        assertEquals(listOf(photos[0]), shadowOf(single).resultIntent.getSerializableExtra("paths"))
    }

    @Test
    fun refusedPermissionsLeadToTheSettingsPageAndAreThenNotAskedForAgain() {
        val wanted = listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // With MODE_DEFAULT for the all-files op and the permissions denied, storage counts as not
        // granted, so the screen opens the all-files page first.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_DEFAULT)
        shadowOf(app).denyPermissions(*wanted.toTypedArray())
        val shot = Robolectric.buildActivity(PhotographActivity::class.java).setup().get()
        // refused: the all-files page, then the camera in the dialog
        shadowOf(shot).receiveResult(shadowOf(shot).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        // The camera is requested through the activity, so its request code and list are answered
        // by hand with a denial.
        val ask = shadowOf(shot).lastRequestedPermission
        shot.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertTrue(dialogTexts().contains("未授予相关权限，功能无法正常使用，是否去授权？"))
        // Answering yes opens the settings page under XXPermissions' request code.
        viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "是")!!.performClick()
        val settings = shadowOf(shot).nextStartedActivityForResult
        assertEquals(XXPermissions.REQUEST_CODE, settings.requestCode)

        // back from the settings page, still refused: the screen asks again 200 ms later, and the record stops it
        shadowOf(shot).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        // 300 ms covers the 200 ms delay before the renewed request, so a second request would
        // have appeared by now.
        idle(300)
        assertEquals("相关权限被拒绝，该功能无法正常使用，请到设置界面开启权限", ShadowToast.getTextOfLatestToast())
        // Each refused permission is stored as true in the permissions preferences, and that
        // record is what stops further requests.
        assertTrue(wanted.all { SharedPreferencesUtils("permissions").getValue(it, false) })
        // The same request object means no new permission request was made.
        assertSame(ask, shadowOf(shot).lastRequestedPermission)
    }
}
