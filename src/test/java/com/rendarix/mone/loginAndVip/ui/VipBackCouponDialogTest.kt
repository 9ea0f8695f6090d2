/*
 * Shows VipBackCouponDialog three times over one activity and records what its callback reports.
 * Receiving reports 0, leaving reports 1, and letting the countdown run out also reports 1, each
 * closing the dialog. Idling two more minutes afterwards shows that closed dialogs' timers post
 * nothing further.
 */
package com.rendarix.mone.loginAndVip.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.rendarix.mone.R
import com.rendarix.mone.loginAndVip.model.ActivityCouponModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VipBackCouponDialogTest {

    @Test
    fun receiveLeaveOrTimeOutEachReportOnceAndClose() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val events = mutableListOf<Int>()
        // Idling after show lets the countdown and coupon list render before they are read.
        fun show(time: Long) = VipBackCouponDialog(activity, time, listOf(ActivityCouponModel("满50减10", "10"))) { events += it }
            .apply { show(); shadowOf(Looper.getMainLooper()).idle() }

        val taken = show(60_000)
        // 60_000 ms is shown as 00:01:00.
        assertEquals("00:01:00", taken.findViewById<TextView>(R.id.couponCountdownView).text.toString())
        val row = taken.findViewById<RecyclerView>(R.id.recycler_coupon).getChildAt(0)
        // The coupon amount "10" is shown with a ¥ prefix.
        assertEquals("¥10", row.findViewById<TextView>(R.id.tv_coupon_price).text.toString())
        taken.findViewById<View>(R.id.tv_receive).performClick()
        show(60_000).findViewById<View>(R.id.tv_leave).performClick()
        val timedOut = show(2_000)
        // Two seconds of looper time use up the 2_000 ms countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(taken.isShowing || timedOut.isShowing)
        // the closed dialogs' timers are stopped: nothing more arrives
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(listOf(0, 1, 1), events)
    }
}
