/*
 * bottomShow sets the window's gravity and size before show, so the dialog opens already in place;
 * a dialog with no window still gets the outside-tap rule and is shown. The import alias lets the
 * singleClick here forward to the same-named function without calling itself.
 */
package com.rendarix.mone.util

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.rendarix.mone.util.click.singleClick as clickOnce

/** Shows the dialog as a full-width sheet at the bottom; [cancelable]: a tap outside closes it. */
fun Dialog.bottomShow(cancelable: Boolean = true) {
    setCanceledOnTouchOutside(cancelable)
    window?.run {
        setGravity(Gravity.BOTTOM)
        setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    show()
}

/** The same as [com.rendarix.mone.util.click.singleClick]. */
fun <T : View> T.singleClick(time: Long = 200, block: (T) -> Unit) = clickOnce(time, block)
