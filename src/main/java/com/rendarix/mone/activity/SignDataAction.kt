/*
 * Fetches the signature image list on the invoking thread, then appends it to the signature
 * library adapter on the UI thread.
 */
package com.rendarix.mone.activity

import com.rendarix.mone.util.ThisUtils

class SignDataAction(private val activity: SignatureActivity) : () -> Unit {
    override fun invoke() {

        val data = ThisUtils.getSignImgList()
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                activity.mSignLibAdapter.addData(data)
            }
        })
    }
}
