/*
 * Listens to the doodle view's events. On save, it starts a background thread that writes the
 * bitmap out. On ready, it sets the bitmap pen, edit mode, the hand-written shape, size 10 and the
 * first sign color, then records the scale in initScale.
 */
package com.rendarix.mone.activity

import android.graphics.Bitmap

import com.rendarix.mone.util.ThisUtils
import com.rendarix.mone.view.doodle.DoodleColor
import com.rendarix.mone.view.doodle.DoodlePen
import com.rendarix.mone.view.doodle.DoodleShape
import com.rendarix.mone.view.doodle.IDoodleListener
import com.rendarix.mone.view.doodle.core.IDoodle

import kotlin.concurrent.thread

// 对 DoodleView 的 操作 进行监听
class InitDoodleViewListener(val activity: SignaturepsActivity): IDoodleListener {
    override fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?, callback: Runnable?) { // 保存完成
        println("onSaved")
        // Writing the file runs on a new thread so the UI thread is not blocked; OnSavedLambda
        // posts its results back.
        thread(block = OnSavedLambda(this, doodleBitmap))
    }
    override fun onReady(doodle: IDoodle?) { // 绘制准备就绪
        println("onReady")
        activity.mDoodleView?.setPen(DoodlePen.BITMAP)
        activity.mDoodleView?.setEditMode(true)
        //默认手写形状
        activity.mDoodleView?.setShape(DoodleShape.HAND_WRITE)
        //默认手绘尺寸
        activity.mDoodleView?.setSize(10f)
        //默认颜色
        activity.mDoodleView?.setColor(DoodleColor(ThisUtils.getSignColor()[0]))
        // The !! throws if mDoodleView is null at this point, whereas the ?. calls above simply
        // skip.
        activity.initScale = activity.mDoodleView?.getAllScale()!!
        activity.initScale = activity.mDoodleView?.getDoodleScale()!!
    }
}
