/*
 * Loads one saved sign by the id in the Picture extra, shows its decoded image and offers
 * deletion; a caller started for result sees RESULT_OK only after a deletion.
 */
package com.dravetec.signmaker.activity

import android.widget.ImageView
import com.dravetec.signmaker.R
import com.dravetec.signmaker.base.BaseActivity
import com.dravetec.signmaker.entity.MySignModel
import com.dravetec.signmaker.util.BitmapCodec
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.litepal.LitePal

/** A saved sign ("Picture": its id) shown large; delete removes it from the library and returns RESULT_OK. */
class PreviewPictureActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_preview_picture

    override fun initViews() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.top_bar)
        topBar.setTitle("签名预览")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // findAll with a single id yields at most one row; when no row has the id (0 is used when
        // the extra is absent), the screen closes before any image is set.
        val sign = LitePal.findAll(MySignModel::class.java, intent.getLongExtra("Picture", 0)).firstOrNull()
        if (sign == null) {
            finish()
            return
        }
        findViewById<ImageView>(R.id.iv_sign).setImageBitmap(BitmapCodec.getBitmap(sign.sign))
        topBar.addRightTextButton("删除", R.id.top_bar_right_text).setOnClickListener {
            // Deletes the database row; the caller gets no id back, only RESULT_OK.
            sign.delete()
            setResult(RESULT_OK)
            finish()
        }
    }
}
