/*
 * Intercepts XXPermissions requests to explain them around the system prompt.
 * launchPermissionRequest splits the list into special and normal permissions, may first show a
 * QMUIDialog for the special ones, then launches PermissionFragment with this same interceptor, so
 * the library calls back into grantedPermissionRequest, deniedPermissionRequest and
 * finishPermissionRequest. While a request runs, a PopupWindow at the top shows mTitle and
 * mContent after a short delay, and finishPermissionRequest dismisses it. A permanent denial opens
 * a settings dialog that reopens itself until everything is granted or the user cancels. mTitle is
 * shared state, rewritten from the currently denied permissions before dialogs and popups read it.
 */
package com.zendarel.media.picker.utils.permission

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.zendarel.media.picker.R
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.PermissionFragment
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

/**
 * One instance keeps its popup and flag across calls and passes itself as the interceptor of its
 * own nested launches; the content text stays fixed while the title is replaced per request.
 */
@Suppress("MemberVisibilityCanBePrivate", "PrivatePropertyName")
class PermissionInterceptor(mTitle: String, mContent: String) : IPermissionInterceptor{

    //是否已经发起过请求
    private var mRequestFlag = false

    /**
     * Bound to the main looper, so the delayed popup is always shown on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Overwritten from the denied permission names at launch and after each permanent denial, so
     * the constructor value is replaced before the dialog or popup reads it.
     */
    var mTitle = mTitle

    private val mContent = mContent

    /**
     * Null until the first show, then reused for every later request.
     */
    private var mPermissionPopup: PopupWindow? = null

    override fun launchPermissionRequest(
        activity: Activity,
        allPermissions: MutableList<String>,
        callback: OnPermissionCallback?
    ) {
        mRequestFlag = true
        val context = activity as Context
        // Only permissions not yet granted go into the direct request and the title.
        val deniedPermissions =  XXPermissions.getDenied(context,allPermissions)
        val orientation = activity.resources.configuration.orientation
        mTitle = PermissionNameConvert.getPermissionString(deniedPermissions.toMutableList())
        // The flag starts true only in portrait, so in landscape the request always goes through
        // the explanation dialog when special permissions are present; without them it goes
        // straight to the request.
        var allGranted = (orientation == Configuration.ORIENTATION_PORTRAIT)
        val specialPermissions = ArrayList<String>()
        val normalPermissions = ArrayList<String>()
        // Example: [CAMERA, S] with special S not granted, in portrait, gives special=[S] and
        // normal=[CAMERA], and allGranted becomes false, so the dialog is shown. Below Android 11,
        // MANAGE_EXTERNAL_STORAGE lands in the special list but never clears allGranted, so if it
        // is the only special one in portrait the request goes straight through.
        for (p in allPermissions) {
            if (XXPermissions.isSpecial(p) || isManagerExternalStorage(p)) {
                specialPermissions.add(p)
            } else {
                normalPermissions.add(p)
            }
            if (XXPermissions.isSpecial(p) && !XXPermissions.isGranted(context, p) && !isManagerExternalStorage(p)) {
                //特殊权限多了一个是否已经拥有
                allGranted = false
            }
        }
        if (allGranted || specialPermissions.isEmpty()) {
            //竖屏且特殊权限均已授予时，或没有特殊权限时，直接申请被拒绝的权限
            launchPermissionAndShowPop(activity, ArrayList(deniedPermissions), callback, mRequestFlag)
        } else {
            QMUIDialog.MessageDialogBuilder(context)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle(this.mTitle)
                .setMessage(this.mContent)
                .addAction("取消") { dialog, index ->
                    dialog.dismiss()
                    // Cancelling reports only the special permissions as denied, with never=false;
                    // the normal ones are neither requested nor reported.
                    callback?.onDenied(specialPermissions, false)
                }
                .addAction("前往授权") { dialog, index ->
                    dialog.dismiss()
                    // Special permissions are requested first, and this interceptor is passed
                    // again so its hooks apply to the inner request too.
                    PermissionFragment.launch(activity, specialPermissions, this@PermissionInterceptor,object : OnPermissionCallback {

                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                            // Normal permissions are requested only when every special one was
                            // granted; otherwise the partial result goes to the caller and the
                            // normal ones are not requested.
                            if (all && normalPermissions.isNotEmpty()) {

                                // Uses the default requestFlag of true, so the popup is scheduled
                                // for this second request as well.
                                launchPermissionAndShowPop(activity, normalPermissions, callback)
                            } else {
                                // 证明申请访问某一项特殊权限。回调授权成功的方法
                                callback?.onGranted(permissions, all)
                            }
                        }

                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            //回调权限申请失败的方法
                            callback?.onDenied(permissions, never)
                        }
                    })
                }
                .show()
        }
    }

    private fun launchPermissionAndShowPop(
        activity: Activity,
        listPermission: ArrayList<String>,
        callback: OnPermissionCallback?,
        requestFlag: Boolean = true
    ) {
        PermissionFragment.launch(activity, listPermission, this, callback)
        // The popup is posted 300 ms after the launch rather than shown at once; it is skipped
        // when requestFlag was false or the activity is finishing or destroyed, since no window
        // can be attached then.
        mHandler.postDelayed({
            if (!requestFlag) return@postDelayed
            if(activity.isFinishing || activity.isDestroyed) return@postDelayed
            this.showPopupWindow(activity, activity.window.decorView as ViewGroup)
        }, 300)
    }

    private fun isManagerExternalStorage(permission: String): Boolean {
        // True only below Android 11 and only for this exact string; from R on, the classification
        // in launchPermissionRequest depends on XXPermissions.isSpecial alone.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R && TextUtils.equals("android.permission.MANAGE_EXTERNAL_STORAGE", permission)
    }


    override fun grantedPermissionRequest(
        activity: Activity,
        allPermissions: MutableList<String>,
        grantedPermissions: MutableList<String>,
        allGranted: Boolean,
        callback: OnPermissionCallback?
    ) {
        callback?.onGranted(grantedPermissions, allGranted)
    }

    override fun deniedPermissionRequest(
        activity: Activity,
        allPermissions: MutableList<String>,
        deniedPermissions: MutableList<String>,
        doNotAskAgain: Boolean,
        callback: OnPermissionCallback?
    ) {
        // The caller hears of the denial first, so a later grant through the settings page arrives
        // as a separate onGranted. A permanent denial leads to the settings dialog; otherwise only
        // a toast is shown.
        callback?.onDenied(deniedPermissions, doNotAskAgain)
        if (doNotAskAgain) {
            mTitle = PermissionNameConvert.getPermissionString(deniedPermissions.toMutableList())
            this.showPermissionSettingDialog(activity, allPermissions, deniedPermissions, callback)
        } else {
            Toast.makeText(activity, "未授予权限，会导致功能无法使用", Toast.LENGTH_SHORT).show()
        }
    }

    override fun finishPermissionRequest(
        activity: Activity,
        allPermissions: MutableList<String>,
        skipRequest: Boolean,
        callback: OnPermissionCallback?
    ) {
        // Clears the flag and removes the popup whether the request ran or was skipped.
        mRequestFlag = false
        this.dismissPopupWindow()
    }

    private fun showPopupWindow(activity: Activity, decorView: ViewGroup) {
        // The popup is built once; later calls only refresh its texts and show it again.
        if (mPermissionPopup == null) {
            mPermissionPopup = PopupWindow(activity)
            mPermissionPopup!!.contentView = LayoutInflater.from(activity).inflate(R.layout.media_picker_popup_permission_description, decorView, false)
            mPermissionPopup!!.width = ViewGroup.LayoutParams.MATCH_PARENT
            mPermissionPopup!!.height = ViewGroup.LayoutParams.WRAP_CONTENT

            mPermissionPopup!!.animationStyle = android.R.style.Animation_Dialog
            mPermissionPopup!!.isTouchable = true
            mPermissionPopup!!.isOutsideTouchable = true
            // Being outside-touchable with a transparent background lets a tap outside close the
            // popup.
            mPermissionPopup!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        }

        // The texts are set on every show because mTitle changes between requests.
        mPermissionPopup?.let { popup ->
            val title = popup.contentView.findViewById<TextView>(R.id.mediaPicker_permission_title)
            title.text = this.mTitle
            val content = popup.contentView.findViewById<TextView>(R.id.mediaPicker_permission_content)
            content.text = this.mContent
            popup.showAtLocation(decorView, Gravity.TOP, 0,0)
        }
    }

    internal fun dismissPopupWindow() {
        //关闭权限说明弹窗
        if (mPermissionPopup == null || !mPermissionPopup!!.isShowing) return
        mPermissionPopup!!.dismiss()
    }

    /**
     * 显示跳转授权设置弹框
     *
     * @param activity          Activity对象
     * @param allPermissions    所有的权限
     * @param deniedPermissions 被拒绝的权限
     * @param callback          授权回调对象
     */
    internal fun showPermissionSettingDialog(
        activity: Activity?,
        allPermissions: MutableList<String>,
        deniedPermissions: MutableList<String>,
        callback: OnPermissionCallback?
    ) {
        // Returns silently, so no dialog is built on an activity that is gone or going.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        // 如果是被拒绝的，就提示用户授权
        QMUIDialog.MessageDialogBuilder(activity)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setTitle(this.mTitle)
            .setMessage("获取失败或被禁止，请手动授予权限。\n\n$mContent")
            .addAction(
                "取消"
            ) { dialog, _ ->
                //取消时关闭说明弹窗
                this.dismissPopupWindow()
                // Cancel closes both the popup and the dialog without calling the callback, which
                // already got onDenied.
                dialog.dismiss()
            }
            .addAction(
                "前往授权"
            ) { dialog, _ ->
                //跳转到权限设置界面
                dialog.dismiss()
                // The settings page is opened only for the permissions that are still denied.
                XXPermissions.startPermissionActivity(activity, deniedPermissions, object : OnPermissionPageCallback {

                    override fun onGranted() {
                        //全部授权了
                        this@PermissionInterceptor.dismissPopupWindow()
                        // Reports the full list as granted, with all=true.
                        callback?.onGranted(allPermissions, true)
                    }

                    override fun onDenied() {
                        // The denied list is recomputed against the full list, so the next title
                        // and settings page name only what is still missing; the dialog keeps
                        // reopening until everything is granted or the user cancels.
                        val denied = XXPermissions.getDenied(activity,allPermissions)
                        mTitle = PermissionNameConvert.getPermissionString(denied)
                        this@PermissionInterceptor.showPermissionSettingDialog(activity, allPermissions, denied, callback)
                    }
                })
            }.show()

    }

}
