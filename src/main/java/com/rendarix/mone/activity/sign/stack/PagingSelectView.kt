/*
 * Pops up from the bottom with two pickers; nothing is reported until "确定", and the listener set
 * through addOnCallBackListener is the only way the choice gets out.
 */
package com.rendarix.mone.activity.sign.stack

import android.content.Context
import android.view.View
import android.widget.NumberPicker
import com.lxj.xpopup.core.BottomPopupView
import com.rendarix.mone.R

/** Chooses the pages of a paging seal: a first and a last page (1..[pageCount], all pages at first); "确定" calls back with their 0-based indexes in order. */
class PagingSelectView(context: Context, private val pageCount: Int) : BottomPopupView(context) {

    private var mListener: OnCallBackListener? = null

    fun addOnCallBackListener(listener: OnCallBackListener): PagingSelectView {
        mListener = listener
        return this
    }

    override fun getImplLayoutId() = R.layout.popup_paging_select

    override fun onCreate() {
        super.onCreate()
        val start = findViewById<NumberPicker>(R.id.np_start)
        val end = findViewById<NumberPicker>(R.id.np_end)
        for (picker in arrayOf(start, end)) {
            picker.minValue = 1
            picker.maxValue = pageCount
        }
        // Start shows 1, as its value is clamped to the minimum, so the whole range is
        // preselected.
        end.value = pageCount
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            // The pickers may be set in either order: start 5 and end 2 report back(1, 4); the
            // popup is dismissed before the listener runs.
            mListener?.back(Math.min(start.value, end.value) - 1, Math.max(start.value, end.value) - 1)
        }
    }

    interface OnCallBackListener {
        fun back(start: Int, end: Int)
    }
}
