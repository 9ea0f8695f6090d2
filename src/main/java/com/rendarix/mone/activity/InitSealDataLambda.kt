/*
 * Loads the seal image list, then posts it to the UI thread, where InitSealDataRunnable adds it to
 * the seal adapter.
 */
package com.rendarix.mone.activity

import com.rendarix.mone.util.ThisUtils

internal class InitSealDataLambda(val activity: SignaturepsActivity): () -> Unit {
    override fun invoke() {
        val sList = ThisUtils.getSealImgList()
        activity.runOnUiThread(InitSealDataRunnable(this, sList))
    }
}
