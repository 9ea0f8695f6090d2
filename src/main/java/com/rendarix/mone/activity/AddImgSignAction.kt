/*
 * Decodes the image at imgPath on the invoking thread. On the UI thread it then hides loading,
 * loads the bitmap into the doodle view and marks the signature changed.
 */
package com.rendarix.mone.activity

import android.graphics.BitmapFactory

class AddImgSignAction(private val activity: SignatureActivity, private val imgPath: String) : () -> Unit {
    override fun invoke() {
        val bmp = BitmapFactory.decodeFile(imgPath)
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                activity.hideLoading()
                activity.mDoodleView?.createDoodleBitmap(bmp)
                activity.hasChangeSign = true
            }
        })
    }
}
