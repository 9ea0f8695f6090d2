/*
 * Bottom-sheet dialog with two labelled choices: each tap closes the dialog, then calls the
 * matching Listener method, and setListener both stores the listener and brings the dialog up, so
 * nothing shows until it is called.
 */
package com.rendarix.mone.view

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.rendarix.mone.R
import com.rendarix.mone.util.bottomShow
import com.rendarix.mone.util.singleClick

/** Two choices in a bottom sheet; it shows itself once its listener is set. */
class Adddialog(context: Context, firstText: String, secondText: String) : Dialog(context, R.style.CustomDialog) {

    interface Listener {
        fun onfirst()
        fun onsecoend()
    }

    private var listener: Listener? = null

    init {
        setContentView(R.layout.dialog_add)
        findViewById<TextView>(R.id.tv_first).run {
            text = firstText
            // With no listener set, a tap only closes the dialog.
            singleClick { dismiss(); listener?.onfirst() }
        }
        findViewById<TextView>(R.id.tv_second).run {
            text = secondText
            singleClick { dismiss(); listener?.onsecoend() }
        }
    }

    fun setListener(l: Listener) {
        listener = l
        bottomShow()
    }
}
