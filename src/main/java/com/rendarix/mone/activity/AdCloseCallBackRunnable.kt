/*
 * Runs the action picked before an ad closed, chosen by the activity's clickpos. With 0, it asks
 * for storage permission, points savepath at the app cache path, creates that folder and saves the
 * doodle view. With 1, it asks for a signature name and starts SignatureWriteActivity with it.
 * AdCloseCallBackTask does the same for SignaturepsActivity, but hands its callbacks to listener
 * classes built with the task.
 */
package com.rendarix.mone.activity

import android.Manifest
import android.content.Intent
import com.rendarix.mone.App
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.MyPermissionsUtils
import com.rendarix.mone.view.InputDialog

class AdCloseCallBackRunnable(private val activity: SignatureActivity) : Runnable {
    override fun run() {
        // Any clickpos other than 0 or 1 does nothing.
        when (activity.clickpos) {
            0 -> {
                MyPermissionsUtils.requestPermissionsTurn(activity,
                    object : MyPermissionsUtils.HavePermissionListener {
                        override fun havePermission() {
                            // savepath must be set before save(), because
                            // DoodleViewListener.onSaved writes the JPG under activity.savepath.
                            activity.savepath = App.getContext().cachePath.toString()
                            activity.logD(
                                "getSignFileImgPath(): ", activity.savepath,
                                FileUtils.createFolder(activity.savepath)
                            )
                            activity.mDoodleView?.save()
                        }
                    },
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE
                )
            }

            1 -> {
                val dialog = InputDialog(activity.mActivity, "文件名", "请输入签名名称", null)
                dialog.setListener(object : InputDialog.Listener {
                    override fun onSure(data: String) {
                        val intent = Intent(activity.mContext, SignatureWriteActivity::class.java)
                        intent.putExtra("name", data)
                        // The result comes back through the activity's mSignature launcher.
                        activity.mSignature.launch(intent)
                        dialog.dismiss()
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        }
    }

}

internal class AdCloseCallBackTask(val activity: SignaturepsActivity) : Runnable {
    override fun run() {
        when(activity.clickpos) {
            0 -> { //保存
                MyPermissionsUtils.requestPermissionsTurn(
                    activity,
                    AdCloseCallBackPermissionListener(this),
                    "android.permission.MANAGE_EXTERNAL_STORAGE"
                )
            }
            1 -> {
                val dialog = InputDialog(activity.mActivity, "文件名", "请输入签名名称", null)
                // The listener gets both the task and the dialog it belongs to.
                dialog.setListener(AdCloseCallBackSureListener(this, dialog))
                dialog.show()
            }
        }
    }
}
