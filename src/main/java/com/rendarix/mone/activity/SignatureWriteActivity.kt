/*
 * Draws on a PaintView and, on save, turns its strokes into a PNG in the signature folder;
 * showIntent sets the flag that the result echoes. The clear button empties the pad, after which
 * save refuses again.
 */
package com.rendarix.mone.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.dravetec.signmaker.view.sign.PaintView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.ImageUtils

/**
 * Writing a signature by hand. "保存" writes the strokes as a PNG named after the "name" extra in the signature
 * folder and returns its "path", with the caller's "flag" and the type "sign".
 */
class SignatureWriteActivity : BaseActivity() {
    override fun getContentViewId() = R.layout.activity_signature_write

    override fun init() {
        val paintView = findViewById<PaintView>(R.id.paint_view)
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("手写签名")
        topBar.addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener {
            if (paintView.isEmpty) {
                showErrorTip("您还没有签名！")
                return@setOnClickListener
            }
            // A missing or empty name extra falls back to a random file name.
            val name = intent.getStringExtra("name").orEmpty().ifEmpty { FileUtils.getRandomFileName() }
            // The pad's bitmap is its full size on a transparent background.
            val path = ImageUtils.saveBitmapPNG(this, paintView.bitmap, App.getContext().signImgPath, "$name.png")
            // flag is -1 when the caller set none, as when started without showIntent.
            setResult(RESULT_OK, Intent().putExtra("path", path).putExtra("flag", intent.getIntExtra("flag", -1))
                .putExtra("type", "sign"))
            finish()
        }
        findViewById<View>(R.id.tv_clear).setOnClickListener { paintView.reset() }
    }

    companion object {
        fun showIntent(context: Context, flag: Int): Intent =
            Intent(context, SignatureWriteActivity::class.java).putExtra("flag", flag)
    }
}
