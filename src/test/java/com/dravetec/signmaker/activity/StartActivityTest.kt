/*
 * Drives StartActivity through its consent dialog in three starts within one test, so each start
 * sees what the earlier ones left behind. A decline finishes the screen without starting anything.
 * An acceptance finishes it into LauncherActivity, which shows HomeFragment. A third start shows
 * no dialog and goes straight to LauncherActivity. The rule runs the server for the test's whole
 * length.
 */
package com.dravetec.signmaker.activity

import android.view.View
import com.dravetec.signmaker.R
import com.rendarix.mone.StandInServerRule
import com.rendarix.mone.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    /**
     * The annotation targets the getter because JUnit reads rules from public fields or methods,
     * and a Kotlin property's backing field is private.
     */
    @get:Rule
    val server = StandInServerRule()

    private fun start() = Robolectric.buildActivity(StartActivity::class.java).setup().get()

    @Test
    fun declineClosesAgreeGoesHomeAndTheNextStartGoesStraightHome() {
        var start = start()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.negtive).performClick()
        assertTrue(start.isFinishing)
        assertNull(shadowOf(start).nextStartedActivity)

        start = start()
        val consent = ShadowDialog.getLatestDialog()
        consent.findViewById<View>(R.id.positive).performClick()
        assertTrue(start.isFinishing)
        val home = Robolectric.buildActivity(LauncherActivity::class.java, shadowOf(start).nextStartedActivity)
            .setup().get()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fl_home) is HomeFragment)

        start = start()
        // assertSame holds only if no dialog was shown after the acceptance, so the latest one is
        // still that consent dialog.
        assertSame("no consent asked again", consent, ShadowDialog.getLatestDialog())
        assertTrue(start.isFinishing)
        assertEquals(LauncherActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
    }
}
