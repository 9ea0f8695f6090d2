/*
 * Shows a picture by path with Glide; a confirm button is added only when the caller asks, and it
 * reports RESULT_OK with no data.
 */
package com.rendarix.mone.activity

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseActivity

/** Shows the picture at "path"; with "to_edit" its "确定" returns RESULT_OK (the editor then saves). */
class PreviewActivity : BaseActivity() {
    override fun getContentViewId() = R.layout.activity_preview

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("预览")
        // Without to_edit the screen is view-only and closes through back with RESULT_CANCELED.
        if (intent.getBooleanExtra("to_edit", false)) {
            topBar.addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener {
                setResult(RESULT_OK)
                finish()
            }
        }
        Glide.with(this).load(intent.getStringExtra("path")).into(findViewById<ImageView>(R.id.iv_preview))
    }
}
