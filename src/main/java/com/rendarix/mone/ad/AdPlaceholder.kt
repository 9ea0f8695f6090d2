/*
 * Three dialogs and a banner built with QMUI: showVipChoice and askForAd both lead to
 * showPlaceholderAd, whose close button is where the caller's continuation finally runs.
 * Continuations are passed in, so no state is kept between calls.
 */
package com.rendarix.mone.ad

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.ui.VipActivity

// Ads are not rebuilt: plain placeholders stand where the code asks for an ad or for the VIP choice.

/** The placeholder ad; [onClosed] runs when the user closes it. */
internal fun showPlaceholderAd(context: Context, onClosed: () -> Unit) {
    // Back and outside taps cannot close it, so its button is the one way out and onClosed runs
    // once the ad closes.
    QMUIDialog.MessageDialogBuilder(context).setTitle("广告").setMessage("（广告位）")
        .setCancelable(false)
        .addAction("关闭广告") { dialog, _ -> dialog.dismiss(); onClosed() }
        .show()
}

/** Open VIP (the purchase screen) or watch the placeholder ad, after which [onAdClosed] runs; a VIP goes on at once. */
internal fun showVipChoice(context: Context, onAdClosed: () -> Unit) {
    // A VIP skips the dialog and goes on at once.
    if (UserManager.getInstance().isVip) return onAdClosed()
    QMUIDialog.MessageDialogBuilder(context).setTitle("会员功能").setMessage("开通会员，或观看广告后使用")
        .addAction("看广告") { dialog, _ -> dialog.dismiss(); showPlaceholderAd(context, onAdClosed) }
        .addAction("开通会员") { dialog, _ -> dialog.dismiss(); VipActivity.show(context) }
        .show()
}

/** Asks whether to watch an ad: [answer] gets the choice; on yes the ad follows, then [onAdClosed]. */
internal fun askForAd(context: Context, answer: (Boolean) -> Unit, onAdClosed: () -> Unit) {
    QMUIDialog.MessageDialogBuilder(context).setMessage("观看广告后即可使用该功能")
        .addAction("取消") { dialog, _ -> dialog.dismiss(); answer(false) }
        .addAction("看广告") { dialog, _ ->
            dialog.dismiss()
            // The answer comes before the ad is shown, so callers see true while the ad is still
            // up.
            answer(true)
            showPlaceholderAd(context, onAdClosed)
        }
        .show()
}

/** A placeholder banner in [container] (nothing while ads are off). */
internal fun showBanner(container: ViewGroup) {
    if (AdConfig.adDisable) return
    // Earlier views are removed first, so repeated calls leave one banner, 50 dp high across the
    // container.
    container.removeAllViews()
    container.addView(TextView(container.context).apply {
        text = "广告"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.parseColor("#E4E6EB"))
        setTextColor(Color.parseColor("#8A8F99"))
    }, ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dp2px(container.context, 50))
}
