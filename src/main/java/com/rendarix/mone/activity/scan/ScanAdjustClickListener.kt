/*
 * Opens the scan adjustment screen for the photos scanned so far, with repeated taps on the
 * thumbnail ignored within the given interval.
 */
package com.rendarix.mone.activity.scan

import android.view.View
import android.widget.Checkable
import com.rendarix.mone.util.click.getLastClickTime
import com.rendarix.mone.util.click.setLastClickTime

class ScanAdjustClickListener(private val thumbnail: View, private val time: Long, private val activity: ScanActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val nowTime = System.currentTimeMillis()
        // Ignore repeated clicks within the interval unless the view is checkable
        if ((nowTime - thumbnail.getLastClickTime()) <= time && thumbnail !is Checkable) {
            return
        }
        thumbnail.setLastClickTime(nowTime)

        // At position 2 a click does nothing.
        if (activity.mTypeAdapter.getBaseCheckPosition() != 2) {
            if (activity.mPhotoList.isEmpty()) {
                activity.showNormalTip("您还没有扫描文档")
                return
            }
            // The photos go to the screen as an array, and its result comes back through the
            // activity's launcher.
            activity.mTurnAdjust.launch(ScanAdjustActivity.showIntent(activity.mContext, activity.mPhotoList.toTypedArray()))
        }
    }
}
