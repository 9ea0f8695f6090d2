/*
 * Every screen passes through onCreate in one order: status bar mode, setContentViewBefore, the
 * layout, then init, so init can find views. Tips are kept to one at a time in mTipDialog, and
 * every show or dismiss is moved to the main thread, so worker threads may call them directly.
 * Returns from the system permission page are told apart by the XXPermissions request code.
 */
package com.rendarix.mone.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.zendarel.media.picker.model.MediaPickerParameter
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import java.io.Serializable

/**
 * Base of the app's screens: sets the layout of [getContentViewId], then runs [init]; loading and
 * tip dialogs; Back through [doOnBackPressed]; the return from the system permission page through
 * [turnSystemPermissionBack].
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Both name this activity, for code that wants a Context or an activity.
     */
    val mContext: Context get() = this
    val mActivity: AppCompatActivity get() = this
    /**
     * A main-thread handler, used here to close tips after a delay.
     */
    val mBaseHandler = Handler(Looper.getMainLooper())
    private var mTipDialog: QMUITipDialog? = null

    abstract fun getContentViewId(): Int

    /** Runs after the layout is set, before the screen starts. */
    open fun init() {}

    /** Runs before the layout is set. */
    open fun setContentViewBefore() {}

    /**
     * true gives dark status-bar text on a light bar; false gives light text.
     */
    open fun isStatusTextBlack() = true

    open fun doOnBackPressed() {
        super.onBackPressed()
    }

    /** Called when the user comes back from the system permission page. */
    open fun turnSystemPermissionBack() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isStatusTextBlack()) QMUIStatusBarHelper.setStatusBarLightMode(this)
        else QMUIStatusBarHelper.setStatusBarDarkMode(this)
        setContentViewBefore()
        setContentView(getContentViewId())
        init()
    }

    override fun onBackPressed() = doOnBackPressed()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the permission library's request code triggers turnSystemPermissionBack; other
        // results are left to the subclass.
        if (requestCode == XXPermissions.REQUEST_CODE) turnSystemPermissionBack()
    }

    fun getParcelableExtra(key: String): Parcelable? = intent.getParcelableExtra(key)

    fun getSerializableExtra(key: String): Serializable? = intent.getSerializableExtra(key)

    /** What the media picker is opened with to pick one image. */
    fun getPickImage() = MediaPickerParameter()

    /** Shows a tip dialog; safe from any thread. Loading tips stay until [dismissTip], the others close by themselves. */
    private fun showTip(iconType: Int, msg: String) = runOnUiThread {
        // A screen that is finishing shows no new tip.
        if (isFinishing) return@runOnUiThread
        // The previous tip is closed first, so a new tip replaces a loading one.
        mTipDialog?.dismiss()
        val dialog = QMUITipDialog.Builder(this).setIconType(iconType).setTipWord(msg).create()
        mTipDialog = dialog
        dialog.show()
        if (iconType != QMUITipDialog.Builder.ICON_TYPE_LOADING) {
            // The timer closes only the tip it was set for: if another tip replaced it within 1.5
            // s, the newer one stays.
            mBaseHandler.postDelayed({ if (mTipDialog === dialog) dismissTip() }, 1500)
        }
    }

    fun showLoading(msg: String = "加载中...") = showTip(QMUITipDialog.Builder.ICON_TYPE_LOADING, msg)

    /**
     * These variants all show the default loading tip, "加载中...".
     */
    fun showLoadingC() = showLoading()

    fun showLoadingTipC() = showLoading()

    fun showLoadingProgress() = showLoading()

    fun hideLoading() = dismissTip()

    fun dismissTip() = runOnUiThread {
        // Safe to call with no tip showing.
        mTipDialog?.dismiss()
        mTipDialog = null
    }

    fun showNormalTip(msg: String) = showTip(QMUITipDialog.Builder.ICON_TYPE_INFO, msg)

    fun showSuccessTip(msg: String) = showTip(QMUITipDialog.Builder.ICON_TYPE_SUCCESS, msg)

    fun showErrorTip(msg: String) = showTip(QMUITipDialog.Builder.ICON_TYPE_FAIL, msg)

    /** The tip shows over the screen; [view] only names where the error happened. */
    fun showErrorTip(@Suppress("UNUSED_PARAMETER") view: View, msg: String) = showErrorTip(msg)

    fun logD(vararg args: Any?) {
        // Tagged with the class's simple name, arguments joined by spaces: logD("page", 3, null)
        // logs "page 3 null".
        Log.d(javaClass.simpleName, args.joinToString(" "))
    }
}
