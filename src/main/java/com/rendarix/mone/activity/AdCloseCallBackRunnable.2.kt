package com.rendarix.mone.activity

import android.app.Activity

import com.rendarix.mone.util.MyPermissionsUtils
import com.rendarix.mone.view.InputDialog

internal class AdCloseCallBackRunnable(val activity: SignaturepsActivity) : Runnable {
    override fun run() {
        // Any clickpos other than 0 or 1 does nothing.
        when(activity.clickpos) {
            0 -> { //保存
                // Saving runs only after the storage permission is granted.
                MyPermissionsUtils.requestPermissionsTurn(
                    activity as Activity,
                    AdCloseCallBackPermissionListener(this),
                    "android.permission.MANAGE_EXTERNAL_STORAGE"
                )
            }
            1 -> {
                val dialog = InputDialog(activity.mActivity, "文件名", "请输入签名名称", null)
                // The listener closes the dialog itself.
                dialog.setListener(AdCloseCallBackSureListener(this, dialog))
                dialog.show()
            }
        }
    }
}
