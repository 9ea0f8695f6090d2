/*
 * show opens the screen. init gives it a titled top bar whose back button finishes it, and makes
 * the pay button only show an error tip, so tapping it changes nothing else.
 */
package com.rendarix.mone.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.view.View
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseActivity

/** The purchase screen. Billing is not rebuilt: a purchase answers unpaid. */
class VipActivity : BaseActivity() {

    companion object {
        fun show(context: Context) {
            context.startActivity(Intent(context, VipActivity::class.java))
        }
    }

    override fun getContentViewId() = R.layout.activity_vip

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).run {
            setTitle("开通会员")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        findViewById<View>(R.id.tv_vip_pay).setOnClickListener { showErrorTip("支付未完成") }
    }
}
