/*
 * Decodes the picture named by the path extra and shows it on a CropImageView with an adjustable
 * frame; the crop button saves the framed part into the image folder and hands that path back.
 */
package com.rendarix.mone.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.util.ImageUtils
import me.pqpo.smartcropperlib.view.CropImageView

/** Crops the picture at "path" to the frame the user sets; "裁剪" writes the part as a new file and returns its "path". */
class CropActivity : BaseActivity() {
    companion object {
        fun showIntent(context: Context, path: String): Intent = Intent(context, CropActivity::class.java).putExtra("path", path)
    }

    override fun getContentViewId() = R.layout.activity_crop

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.top_bar)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("裁剪")
        // The shared layout's rotate button has no use here.
        findViewById<View>(R.id.tv_rotate).visibility = View.GONE
        val image = findViewById<CropImageView>(R.id.crop_image)
        // A missing extra or unreadable file gives null; the screen then stays open with only an
        // error tip and no crop action.
        val bitmap = BitmapFactory.decodeFile(intent.getStringExtra("path"))
        if (bitmap == null) {
            showErrorTip(topBar, "图片错误")
            return
        }
        image.setImageToCrop(bitmap)
        findViewById<View>(R.id.tv_crop).setOnClickListener {
            // crop() gives the area inside the frame; the source file is not touched, and only the
            // new path is returned.
            val path = ImageUtils.coachBitmapJPG(this, image.crop(), App.getContext().imgPath)
            setResult(RESULT_OK, Intent().putExtra("path", path))
            finish()
        }
    }
}
