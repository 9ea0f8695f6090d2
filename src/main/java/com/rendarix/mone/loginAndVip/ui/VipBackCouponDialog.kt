/*
 * Shows a dialog with a list of coupons and a countdown, and reports how it closed through the
 * event callback: 0 when the receive button is tapped, and 1 when the leave button is tapped or
 * the countdown ends. Each of these paths dismisses the dialog before calling event, and dismiss
 * stops the countdown first.
 */
package com.rendarix.mone.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rendarix.mone.R
import com.rendarix.mone.adapter.VipBackCounpAdapter
import com.rendarix.mone.loginAndVip.model.ActivityCouponModel
import com.rendarix.mone.view.countdown.CountdownView

/** 会员赠送优惠券弹框 */
class VipBackCouponDialog(
    context: Context,
    time: Long,
    data: List<ActivityCouponModel>,
    event: (Int) -> Unit
) : Dialog(context, R.style.CustomDialog) {

    init {

        setContentView(R.layout.login_dialog_vip_back_coupon)

        findViewById<CountdownView>(com.dravetec.signmaker.R.id.couponCountdownView).apply {
            // Clears any running timer before loading the new duration, so only the startDownTimer
            // call below begins counting.
            cancelDownTimer()
            setDownTime(time)
            setOnCountdownListener {
                dismiss()
                event(1)
            }
            startDownTimer()
        }

        findViewById<RecyclerView>(R.id.recycler_coupon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = VipBackCounpAdapter(data)
        }

        // Taps within 200 ms of the last handled one are ignored
        var receiveClickTime = 0L
        findViewById<View>(R.id.tv_receive).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - receiveClickTime > 200L) {
                receiveClickTime = now
                dismiss()
                event(0)
            }
        }

        // The leave button keeps its own timestamp, so a recent receive tap does not block it.
        var leaveClickTime = 0L
        findViewById<View>(R.id.tv_leave).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - leaveClickTime > 200L) {
                leaveClickTime = now
                dismiss()
                event(1)
            }
        }

        // Runs after setContentView so the window takes the full width and only the height its
        // content needs.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun dismiss() {
        (findViewById<View?>(com.dravetec.signmaker.R.id.couponCountdownView) as? CountdownView)?.cancelDownTimer()
        super.dismiss()
    }
}
