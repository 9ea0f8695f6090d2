/*
 * load stores the path in the fragment's arguments, and initKotlinWidget reads it back and has
 * Glide draw that file into iv_page. Arguments, unlike fields, are restored when the system
 * recreates the fragment.
 */
package com.rendarix.mone.fragment.sign

import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseFragment

/** One saved page of the preview, shown as it is (read-only). */
class SignPreviewItemFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_sign_preview_item

    override fun initKotlinWidget() {
        Glide.with(this).load(arguments?.getString("path")).into(requireView().findViewById<ImageView>(R.id.iv_page))
    }

    companion object {
        fun load(path: String) = SignPreviewItemFragment().apply { arguments = Bundle().apply { putString("path", path) } }
    }
}
