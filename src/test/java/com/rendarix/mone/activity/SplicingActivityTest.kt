/*
 * Splices two pictures in SplicingActivity, once side by side and once stacked, and checks the
 * size of the single PNG each run saves. Saving is blocked by the membership-or-ad dialog, and the
 * file is written only after watchAd and once the screen finishes. New output is found by taking
 * the set difference of the PNGs under signFileImgPath before and after saving.
 */
package com.rendarix.mone.activity

import android.content.Intent
import android.graphics.BitmapFactory
import com.dravetec.signmaker.watchAd
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.dialogTexts
import com.rendarix.mone.activity.SignTestKit.picture
import com.rendarix.mone.activity.SignTestKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Splicing pictures (SplicingActivity), saved after the ad/VIP gate. */
@RunWith(RobolectricTestRunner::class)
class SplicingActivityTest {
    private val app = App.getContext()

    /**
     * Walks signFileImgPath recursively, so a PNG saved into a subfolder is still counted.
     */
    private fun saved() = File(app.signFileImgPath).walk().filter { it.name.endsWith(".png") }.toSet()

    /** Splices a 60x40 and a 20x30 picture one way, passes the gate; the size of the one PNG saved. */
    private fun splice(horizontal: Boolean): Pair<Int, Int> {
        val paths = arrayListOf(picture(File(app.cacheDir, "a.png"), 60, 40), picture(File(app.cacheDir, "b.png"), 20, 30), "")
        val intent = Intent(app, SplicingActivity::class.java).putStringArrayListExtra("paths", paths)
        val screen = Robolectric.buildActivity(SplicingActivity::class.java, intent).setup().get()
        // Horizontal is the default layout, and tapping iv2 switches to vertical.
        if (!horizontal) click(screen, R.id.iv2)
        val before = saved()
        click(screen, R.id.top_bar_right_text)
        assertTrue(dialogTexts().contains("开通会员，或观看广告后使用"))
        watchAd()
        waitFor { screen.isFinishing }
        // single() fails if the save wrote zero files or more than one.
        return BitmapFactory.decodeFile((saved() - before).single().path).run { width to height }
    }

    @Test
    fun horizontalAndVerticalSplicesSaveOnePngAfterTheAdGate() {
        // Side by side, b (20x30) is scaled to a height of 40, giving 20·40/30 ≈ 26.7 → 27, so 60
        // + 27 by 40. Stacked, b is scaled to a width of 60, giving 30·60/20 = 90, so 60 by 40 +
        // 90.
        assertEquals(60 + 27 to 40, splice(true))
        assertEquals(60 to 40 + 90, splice(false))
    }
}
