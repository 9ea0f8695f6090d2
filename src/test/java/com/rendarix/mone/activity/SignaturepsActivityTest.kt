/*
 * Drives SignaturepsActivity under Robolectric from a page picture to a saved result, with a
 * signature picture and a seal picture first written into the two library folders. The test opens
 * the screen on the page and waits for the doodle view to be laid out. It then adds four items in
 * turn: a library signature, a library seal, a newly written signature and a dragged stroke. The
 * written signature becomes a file in the signature folder and is appended to the signature
 * library. Saving goes through the preview screen and must leave a file in the cache folder.
 */
package com.rendarix.mone.activity

import android.content.Intent
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.activity.SignTestKit.answerInput
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.clickItem
import com.rendarix.mone.activity.SignTestKit.drag
import com.rendarix.mone.activity.SignTestKit.picture
import com.rendarix.mone.activity.SignTestKit.saveThroughPreview
import com.rendarix.mone.activity.SignTestKit.waitFor
import com.rendarix.mone.activity.SignTestKit.writeSignature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The same signing in SignaturepsActivity, whose libraries are the signature and seal folders. */
@RunWith(RobolectricTestRunner::class)
class SignaturepsActivityTest {
    private val app = App.getContext()

    @Test
    fun signsWithTheLibrariesAndANewSignatureAndSaves() {
        picture(File(app.signImgPath, "mine.png"), 120, 60)
        picture(File(app.sealImgPath, "seal.png"), 100, 100)
        val source = picture(File(app.imgPath, "page.png"), 200, 300)
        val screen = Robolectric.buildActivity(SignaturepsActivity::class.java,
            Intent(app, SignaturepsActivity::class.java).putExtra("path", source)).setup().get()
        // Items are placed only after the doodle view has a nonzero width, so the test waits for
        // layout before the first tap.
        waitFor { (screen.mDoodleView?.width ?: 0) > 0 }
        val doodle = screen.mDoodleView!!

        click(screen, R.id.qib2)
        clickItem(screen, R.id.recycler_sign_lib, 0)
        click(screen, R.id.sign_tv_query)
        click(screen, R.id.qib3)
        clickItem(screen, R.id.recycler_seal_lib, 1)
        click(screen, R.id.seal_tv_query)
        click(screen, R.id.qib1)
        answerInput("李四")
        // The name typed into the input dialog becomes the file name, so "李四" is expected back as
        // signImgPath/李四.png in the result's "path" extra.
        assertEquals(File(app.signImgPath, "李四.png").path, writeSignature(screen)!!.getStringExtra("path"))
        // The existing library entry stays first and the new signature is appended after it.
        assertEquals(listOf("mine.png", "李四.png"), screen.mSignLibAdapter.data.map { it.name })
        click(screen, R.id.qib4)
        drag(doodle, 20f, 20f, 90f, 90f)
        click(screen, R.id.graffiti_tv_query)
        // One item for each step: library signature, library seal, written signature and the
        // dragged stroke, 1 + 1 + 1 + 1 = 4.
        assertEquals(4, doodle.itemCount)

        val model = saveThroughPreview(screen)
        assertEquals(app.cachePath, File(model.filePath).parent)
        assertTrue(File(model.filePath).exists())
    }
}
