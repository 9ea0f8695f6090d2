/*
 * Builds a non-cancelable text-input dialog from dialog_input, 260dp wide, fills in the title,
 * prefilled text and hint, and wires both buttons; the negative one only dismisses, and
 * setListener can be chained after construction to take over the positive button.
 */
package com.rendarix.mone.view

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.R
import com.rendarix.mone.util.singleClick

/**
 * Text-input dialog. The positive button passes the current text to the listener if one is set, else
 * to event, but does not dismiss, so they must close the dialog themselves.
 */
class InputDialog(
    context: Context,
    title: String,
    hint: String = "请输入...",
    content: String? = "",
    negativeText: String = "取消",
    positiveText: String = "确定",
    negativeBg: Int = R.drawable.btn_dialog_msg_negative,
    positiveBg: Int = R.drawable.btn_dialog_msg_positive,
    event: (dialog: Dialog, content: String) -> Unit = { _, _ -> }
) : Dialog(context, R.style.CustomDialog) {

    init {
        // Back and outside taps cannot close it, so only the negative button or the caller's
        // dismiss does.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_input)

        findViewById<TextView>(R.id.tv_title).text = title

        val etContent = findViewById<EditText>(R.id.et_content)
        etContent.setText(content)
        etContent.hint = hint

        findViewById<TextView>(R.id.tv_negative).run {
            text = negativeText
            setBackgroundResource(negativeBg)
            singleClick { dismiss() }
        }
        findViewById<TextView>(R.id.tv_positive).run {
            text = positiveText
            setBackgroundResource(positiveBg)
            // The listener is read at click time, so one set after construction still applies;
            // when it is set, event is not called.
            singleClick { etContent.text.toString().let { listener?.onSure(it) ?: event(this@InputDialog, it) } }
        }

        window?.setLayout(QMUIDisplayHelper.dp2px(context, 260), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun interface Listener {
        fun onSure(data: String)
    }

    // This initializer runs after the init block, so a listener assigned inside init would be
    // reset to null.
    private var listener: Listener? = null

    fun setListener(l: Listener): InputDialog {
        listener = l
        return this
    }
}
