/*
 * Builds a non-cancelable message dialog from dialog_msg, 260dp wide, with a title, message text
 * and its gravity, and two styled buttons; the class is open for subclasses.
 */
package com.rendarix.mone.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.R
import com.rendarix.mone.util.singleClick

/**
 * Two-button message dialog. event receives 0 for the negative button, 1 for the positive one.
 */
open class MsgDialog(
    context: Context,
    title: String,
    message: String,
    negativeText: String = "取消",
    positiveText: String = "确定",
    messageGravity: Int = Gravity.CENTER,
    negativeBg: Int = R.drawable.btn_dialog_msg_negative,
    positiveBg: Int = R.drawable.btn_dialog_msg_positive,
    event: (which: Int) -> Unit
) : Dialog(context, R.style.CustomDialog) {

    init {
        // Neither back nor an outside tap closes it, so every way to close it goes through a
        // button and reports a value.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_msg)

        findViewById<TextView>(R.id.tv_title).text = title

        findViewById<TextView>(R.id.tv_message).run {
            text = message
            gravity = messageGravity
        }

        findViewById<TextView>(R.id.tv_negative).run {
            text = negativeText
            setBackgroundResource(negativeBg)
            singleClick {
                // Dismissing before the callback means event runs with the dialog already closed,
                // so it can open another dialog.
                dismiss()
                event(0)
            }
        }
        findViewById<TextView>(R.id.tv_positive).run {
            text = positiveText
            setBackgroundResource(positiveBg)
            singleClick {
                dismiss()
                event(1)
            }
        }

        // Width is 260dp converted to pixels for this screen; height follows the content.
        window?.setLayout(QMUIDisplayHelper.dp2px(context, 260), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
