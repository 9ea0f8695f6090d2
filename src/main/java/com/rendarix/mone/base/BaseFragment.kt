/*
 * Mirrors the screen base: the view is inflated, then initKotlinWidget runs, and the tip helpers
 * forward to the host's, so a fragment and its screen share one tip at a time.
 */
package com.rendarix.mone.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.hjq.permissions.XXPermissions

/**
 * Base of the app's fragments: inflates [getLayoutId], then runs [initKotlinWidget]. The loading and
 * tip helpers are the host screen's (every host is a [BaseActivity]).
 */
abstract class BaseFragment : Fragment() {

    /**
     * Both throw when the fragment is not attached, as requireContext and requireActivity do.
     */
    val mContext: Context get() = requireContext()
    val mActivity: Activity get() = requireActivity()
    val mBaseHandler = Handler(Looper.getMainLooper())
    /**
     * A host that is not a BaseActivity fails this cast when a tip is shown.
     */
    private val screen get() = requireActivity() as BaseActivity

    abstract fun getLayoutId(): Int

    /** Runs once the view exists. */
    open fun initKotlinWidget() {}

    /** Called when the user comes back from the system permission page. */
    open fun turnSystemPermissionBack() {}

    /**
     * Inflated without attaching, as the fragment manager adds the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initKotlinWidget()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == XXPermissions.REQUEST_CODE) turnSystemPermissionBack()
    }

    fun showLoading(msg: String) = screen.showLoading(msg)

    /**
     * Same as showLoading; the message is required here, unlike the host's default.
     */
    fun showLoadingTipC(msg: String) = screen.showLoading(msg)

    fun hideLoading() = screen.hideLoading()

    fun dismissTip() = screen.dismissTip()

    fun showNormalTip(msg: String) = screen.showNormalTip(msg)

    fun showSuccessTip(msg: String) = screen.showSuccessTip(msg)
}
