/*
 * Checks ScanActivity's continuous-scan flow: photo-saved callbacks fill the thumbnail, clearing
 * empties it, and tapping the shutter area either shows a tip or opens Morepic2Activity with the
 * photos. The photos are fed in by calling onSavePictureSuccess directly. The sleep before the
 * second tap is needed because the click guard counts real time.
 */
package com.rendarix.mone.activity.scan

import android.Manifest
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.activity.Morepic2Activity
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.clickItem
import com.rendarix.mone.activity.SignTestKit.dialogTexts
import com.rendarix.mone.activity.SignTestKit.picture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Adjusting scanned photos (ScanActivity's thumbnail with ScanAdjustClickListener). */
@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {
    @Test
    fun continuousScansOpenTheAdjustScreenWithThePhotosAndClearedOnesGiveTheTip() {
        val app = App.getContext()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        // Position 3 of rv_photo is the scan mode this test depends on; its later taps of
        // iv_photograph act on the collected photos.
        clickItem(scan, R.id.rv_photo, 3)
        // what Camera2HelperFace reports for each picture (Robolectric's camera delivers none)
        val photos = (1..2).map { picture(File(app.cacheTempPath, "s$it.jpg"), 30, 40) }
        photos.forEach(scan::onSavePictureSuccess)
        // After clearing, a tap finds no photos and only shows the tip.
        click(scan, R.id.qib_back) // 清空
        click(scan, R.id.iv_photograph)
        assertTrue(dialogTexts().contains("您还没有扫描文档"))

        photos.forEach(scan::onSavePictureSuccess)
        Thread.sleep(600) // the click guard counts wall-clock time
        click(scan, R.id.iv_photograph)
        val adjust = shadowOf(scan).nextStartedActivityForResult.intent
        assertEquals(Morepic2Activity::class.java.name, adjust.component!!.className)
        // The photos are passed on in the order they were saved, under "paths".
        assertEquals(photos, adjust.getStringArrayListExtra("paths"))
    }
}
