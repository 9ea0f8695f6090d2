/*
 * Uses the application context, so callers need no activity.
 */
package com.rendarix.mone.util

import android.widget.Toast
import com.rendarix.mone.App

object ToastUtils {
    fun show(msg: String) = Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show()
}
