/*
 * Loads the sign image list, then posts it to the UI thread, where InitSignDataRunnable adds it to
 * the sign adapter.
 */
package com.rendarix.mone.activity

import com.rendarix.mone.util.ThisUtils

internal class InitSignDataLambda(val activity: SignaturepsActivity) : () -> Unit {
    override fun invoke() {
        val sList = ThisUtils.getSignImgList()
        activity.runOnUiThread(InitSignDataRunnable(this, sList))
    }
}
