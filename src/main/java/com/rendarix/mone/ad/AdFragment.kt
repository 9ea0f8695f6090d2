package com.rendarix.mone.ad

import com.rendarix.mone.base.BaseFragment

/** A fragment that may ask for VIP (placeholder: see AdPlaceholder.kt). */
abstract class AdFragment : BaseFragment() {

    /** Runs when the ad is closed. */
    open fun fragmentAdClose() {}

    /** The VIP choice (a VIP goes on at once); watching the ad ends in [fragmentAdClose]. */
    fun showVip() = showVipChoice(mContext) { fragmentAdClose() }
}
