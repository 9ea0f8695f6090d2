/*
 * On the UI thread, hides the loading indicator, draws the decoded bitmap into the doodle view and
 * marks the sign as changed.
 */
package com.rendarix.mone.activity

import android.graphics.Bitmap

internal class AddImgSignRunnable(
    val outer: AddImgSignLambda,
    val bitmap: Bitmap?,
) : Runnable {
    override fun run() {
        outer.activity.hideLoading()
        outer.activity.mDoodleView?.createDoodleBitmap(bitmap)
        outer.activity.hasChangeSign = true
    }
}
