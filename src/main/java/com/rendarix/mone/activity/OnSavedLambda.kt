/*
 * Runs on a background thread after the doodle is saved. It writes the bitmap as a JPG through
 * ImageUtils. Then, on the UI thread, it stores the returned path in globalImgPath and opens
 * PreviewActivity through mPreViewLauncher with that path and two flags. If writing throws, the
 * exception is printed and a save-failed tip is shown against the top bar.
 */
package com.rendarix.mone.activity

import android.content.Intent
import android.graphics.Bitmap

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import com.rendarix.mone.util.ImageUtils

internal class OnSavedLambda(val outer: InitDoodleViewListener, val doodleBitmap: Bitmap?): () -> Unit {
    override fun invoke() {
        try {
            // The file is written here, off the UI thread; only the view and launcher work below
            // is posted.
            val path = ImageUtils.coachBitmapJPG(outer.activity.mContext, doodleBitmap)
            outer.activity.runOnUiThread(object : Runnable {
                override fun run() {
                    outer.activity.globalImgPath = path
                    val intent =
                        Intent(outer.activity.mContext, PreviewActivity::class.java)
                    intent.putExtra("path", path)
                    intent.putExtra("bool", false)
                    intent.putExtra("to_edit", true)
                    outer.activity.mPreViewLauncher.launch(intent)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            outer.activity.runOnUiThread(object : Runnable {
                override fun run() {
                    outer.activity.showErrorTip(outer.activity.findViewById<QMUITopBarLayout>(R.id.topBar), "保存失败！")
                }
            })
        }
    }
}
