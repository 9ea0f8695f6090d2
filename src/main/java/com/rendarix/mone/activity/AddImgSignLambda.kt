/*
 * Decodes the image file at imgPath into a bitmap, then posts it to the UI thread in an
 * AddImgSignRunnable.
 */
package com.rendarix.mone.activity

import android.graphics.BitmapFactory

internal class AddImgSignLambda(val activity: SignaturepsActivity, val imgPath: String): () -> Unit {
    override fun invoke() {
        val bitmap = BitmapFactory.decodeFile(imgPath)
        activity.runOnUiThread(AddImgSignRunnable(this, bitmap))
    }
}
