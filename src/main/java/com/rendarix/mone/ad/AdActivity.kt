/*
 * Screens reach the ad and VIP helpers through these methods, each routing its continuation into
 * adCloseCallBack, so a subclass overrides that one hook to go on after the ad or for a VIP.
 */
package com.rendarix.mone.ad

import android.view.ViewGroup
import com.rendarix.mone.base.BaseActivity

/** A screen that may ask for an ad or for VIP (placeholders: see AdPlaceholder.kt). */
abstract class AdActivity : BaseActivity() {

    /** The VIP choice (a VIP goes on at once); watching the ad ends in [adCloseCallBack]. */
    fun showVip() = showVipChoice(this) { adCloseCallBack() }

    /** Runs when the ad is closed; screens also call it to go on where no ad is needed. */
    open fun adCloseCallBack() {}

    /** Hook for an ad-closed event; the placeholder ad reports through [adCloseCallBack] only. */
    open fun adClose(event: ADCloseEvent) {}

    fun showSecondPageAd(view: ViewGroup) = showBanner(view)

    /** Asks whether to watch an ad ([callback] gets the answer); a watched ad ends in [adCloseCallBack]. */
    fun showAdDialog(callback: (Boolean) -> Unit) = askForAd(this, callback) { adCloseCallBack() }
}
