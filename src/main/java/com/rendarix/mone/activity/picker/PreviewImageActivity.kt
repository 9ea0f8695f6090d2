/*
 * Adds one ImageView to the pages container and loads the file into it with Glide; the upload type
 * comes from the base, as this class does not override it.
 */
package com.rendarix.mone.activity.picker

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.rendarix.mone.R
import kotlinx.android.synthetic.main.activity_picker_preview.*

/** Preview of a local image before its upload (uploaded as "image"). */
class PreviewImageActivity : BasePreviewActivity() {

    override fun onPreviewFile() {
        // adjustViewBounds keeps the image's aspect ratio as the view fits the container's width.
        val image = ImageView(this).apply { adjustViewBounds = true }
        ll_pages.addView(image)
        Glide.with(this).load(mPath).into(image)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_picker_preview
    }

    companion object {
        fun showIntent(context: Context, path: String): Intent {
            return Intent(context, PreviewImageActivity::class.java).putExtra("path", path)
        }
    }
}
