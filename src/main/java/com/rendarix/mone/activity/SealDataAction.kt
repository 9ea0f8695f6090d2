/*
 * Fetches the seal image list on the invoking thread, then appends it to the seal library adapter
 * on the UI thread.
 */
package com.rendarix.mone.activity

import com.rendarix.mone.util.ThisUtils

class SealDataAction(private val activity: SignatureActivity) : () -> Unit {
    override fun invoke() {
        val data = ThisUtils.getSealImgList()
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                activity.mSealLibAdapter.addData(data)
            }
        })
    }
}
