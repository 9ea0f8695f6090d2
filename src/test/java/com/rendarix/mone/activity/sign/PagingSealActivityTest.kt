/*
 * Runs the paging seal on a three-page image document, from the range dialog through
 * PagingSealActivity to the save. The stamp is made new through StampLibraryActivity and
 * AddarrowaActivity and lands in the stamp library as its own record. Pages in the chosen range
 * are replaced by new uploads while page 1 keeps its id. A second paging seal by the same user is
 * held at the membership-or-ad dialog.
 */
package com.rendarix.mone.activity.sign

import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.NumberPicker
import com.rendarix.mone.R
import com.rendarix.mone.StandInServerRule
import com.rendarix.mone.activity.AddarrowaActivity
import com.rendarix.mone.activity.SignTestKit.answer
import com.rendarix.mone.activity.SignTestKit.answerInput
import com.rendarix.mone.activity.SignTestKit.choose
import com.rendarix.mone.activity.SignTestKit.click
import com.rendarix.mone.activity.SignTestKit.dialogTexts
import com.rendarix.mone.activity.SignTestKit.idle
import com.rendarix.mone.activity.SignTestKit.waitFor
import com.rendarix.mone.activity.sign.SignDocKit.open
import com.rendarix.mone.activity.sign.SignDocKit.page
import com.rendarix.mone.activity.sign.SignDocKit.pickFromLibrary
import com.rendarix.mone.activity.sign.SignDocKit.record
import com.rendarix.mone.loginAndVip.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The paging seal (sign/SignActivity): the range popup, a new stamp into the stamp library, the seal, its gate. */
@RunWith(RobolectricTestRunner::class)
class PagingSealActivityTest {
    @get:Rule
    val server = StandInServerRule()

    @Test
    fun aPagingSealGoesOverTheChosenPagesOnceThenAsksForVip() {
        server.page("u/p1.jpg"); server.page("u/p2.jpg"); server.page("u/p3.jpg")
        server.addRecord("image", "u/p1.jpg,u/p2.jpg,u/p3.jpg", "三页")
        val screen = open(record("image"))
        click(screen, R.id.qib_pagingseal)
        // A start of 2 limits the seal to pages 2 and 3.
        ShadowDialog.getLatestDialog().findViewById<NumberPicker>(R.id.np_start).value = 2
        choose(R.id.tv_confirm)
        answer(screen, PagingSealActivity::class.java) { seal ->
            idle(300)
            click(seal, R.id.tv_choose)
            answer(seal, StampLibraryActivity::class.java) {
                pickFromLibrary(1, 0)
                // The name typed for the new stamp becomes its file name, so the stamp record is
                // expected as 公章.png.
                answer(it, AddarrowaActivity::class.java) { maker -> click(maker, R.id.top_bar_right_text); answerInput("公章") }
                waitFor { it.isFinishing }
            }
            // Saving waits until the chosen stamp has been drawn onto the page image.
            waitFor { seal.findViewById<ImageView>(R.id.iv_page).drawable != null }
            click(seal, R.id.top_bar_right_text)
            waitFor { seal.isFinishing }
        }
        assertTrue(screen.isFinishing)
        assertEquals("公章.png", record("stamp").fileName)
        val ids = record("image").fileId.split(",")
        assertEquals("u/p1.jpg", ids[0])
        // Only pages 2 and 3 are replaced: their new ids lie under the user's id followed by
        // /file/, and page 1 keeps u/p1.jpg.
        assertEquals(listOf(true, true), ids.drop(1).map { it.startsWith(UserManager.getInstance().userId + "/file/") })
        // Both resealed pages keep the 600x800 size that server.page gives.
        assertEquals(listOf(600, 800, 600, 800), ids.drop(1).flatMap { BitmapFactory.decodeFile(server.stored(it).path).run { listOf(width, height) } })

        // The same action on a freshly opened document now shows the gate instead of the range
        // dialog.
        click(open(record("image")), R.id.qib_pagingseal)
        assertTrue(dialogTexts().contains("开通会员，或观看广告后使用"))
    }
}
