/*
 * Handles doodle view events for SignatureActivity. When the view is ready, it sets up bitmap-pen
 * handwriting in edit mode and records the starting scale. When it is saved, it writes the bitmap
 * to a JPG off the UI thread. Then, on the UI thread, it stores the path and opens
 * PreviewActivity, or shows a save-failure tip.
 */
package com.rendarix.mone.activity

import android.content.Intent
import android.graphics.Bitmap
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.util.ThisUtils
import com.rendarix.mone.view.doodle.DoodleColor
import com.rendarix.mone.view.doodle.DoodlePen
import com.rendarix.mone.view.doodle.DoodleShape
import com.rendarix.mone.view.doodle.IDoodleListener
import com.rendarix.mone.view.doodle.core.IDoodle
import kotlin.concurrent.thread

class DoodleViewListener(private val activity: SignatureActivity) : IDoodleListener {
    override fun onSaved(doodle: IDoodle?, bitmap: Bitmap, callback: Runnable?) {
        println("onSaved")
        // Writing the file runs on a worker thread, so every view or activity change is posted
        // back through runOnUiThread.
        thread {
            try {
                // The target folder is activity.savepath, which the ad-close callback set before
                // calling save().
                val path = ImageUtils.coachBitmapJPG(activity.mContext, bitmap, activity.savepath)

                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        activity.globalImgPath = path
                        val intent = Intent(activity.mContext, PreviewActivity::class.java)
                        intent.putExtra("path", path)
                        intent.putExtra("bool", false)
                        intent.putExtra("to_edit", true)
                        activity.mPreViewLauncher.launch(intent)
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        activity.showErrorTip(activity.findViewById<QMUITopBarLayout>(R.id.topBar), "保存失败！")
                    }
                })
            }
        }
    }

    override fun onReady(doodle: IDoodle?) {
        println("onReady")
        activity.mDoodleView?.pen = DoodlePen.BITMAP
        activity.mDoodleView?.isEditMode = true

        activity.mDoodleView?.shape = DoodleShape.HAND_WRITE
        activity.mDoodleView?.size = 10f
        // The first entry of the sign color list is the default pen color.
        activity.mDoodleView?.color = DoodleColor(ThisUtils.getSignColor()[0])
        // The !! throws if mDoodleView is null or has no scale yet.
        activity.initScale = activity.mDoodleView?.allScale!!
        activity.initScale = activity.mDoodleView?.doodleScale!!
    }
}
