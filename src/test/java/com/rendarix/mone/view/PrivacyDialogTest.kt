/*
 * Checks PrivacyDialog's message links, its buttons and the consent it remembers. The four
 * clickable spans, in text order, open PrivacyActivity with types 0, 0, 1 and 0. Declining closes
 * the dialog and lets it show again. Agreeing closes it and stores a version under LuckyPrivacy,
 * after which showPrivacy returns false.
 */
package com.rendarix.mone.view

import android.content.Context
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dravetec.signmaker.activity.PrivacyActivity
import com.rendarix.mone.R
import com.rendarix.mone.pastClickGuard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PrivacyDialogTest {

    @Test
    fun linksOpenThePolicyPagesDeclineKeepsAskingAgreeIsRemembered() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val clicks = mutableListOf<String>()
        val listener = object : PrivacyDialog.OnClickBottomListener {
            override fun onPositiveClick() { clicks += "agree" }
            override fun onNegtiveClick() { clicks += "decline" }
        }

        assertTrue(PrivacyDialog.showPrivacy(activity, listener))
        var dialog = ShadowDialog.getLatestDialog()
        val message = dialog.findViewById<TextView>(R.id.message)
        val text = message.text as Spanned
        // getSpans promises no order, so the spans are sorted by start position to match the text.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("隐私政策", "隐私政策", "用户协议", "隐私政策"),
            links.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        // Each link must start one activity. nextStartedActivity consumes that intent, so the next
        // link reads its own.
        assertEquals(listOf(0, 0, 1, 0), links.map {
            it.onClick(message)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(PrivacyActivity::class.java.name, started.component!!.className)
            started.getIntExtra("type", -1)
        })

        // Each button tap is preceded by a pause so the click guard lets it through.
        pastClickGuard()
        dialog.findViewById<TextView>(R.id.negtive).performClick()
        assertFalse(dialog.isShowing)
        pastClickGuard()
        // Declining stores no consent, so the dialog shows again.
        assertTrue(PrivacyDialog.showPrivacy(activity, listener))
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.positive).performClick()
        assertFalse(dialog.isShowing)

        assertEquals(listOf("decline", "agree"), clicks)
        val prefs = activity.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE)
        // Agreement is kept as this version string, and while it is present the dialog is not
        // shown.
        assertEquals("4.0.3", prefs.getString("version", null))
        assertFalse(PrivacyDialog.showPrivacy(activity, listener))
    }
}
