/*
 * Turns a typed name into an art-style signature image and stores it in the sign library. The
 * launcher passes a SignModel and a placeholder image id as extras. Pressing generate checks the
 * name, records it in signName and asks SignGenerator for an image, which Glide loads into
 * iv_sign. Pressing save calls requestSave only when a name is recorded. The storing itself
 * happens in onResumeSave, which encodes the ImageView's bitmap on a worker thread.
 */
package com.dravetec.signmaker.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.dravetec.signmaker.R
import com.dravetec.signmaker.base.BaseActivity
import com.dravetec.signmaker.entity.MySignModel
import com.dravetec.signmaker.entity.SignModel
import com.dravetec.signmaker.util.BitmapCodec
import com.dravetec.signmaker.util.SignGenerator
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class SignArtSingleActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys "SIGN" and "Picture" must match the ones read in initViews.
         */
        fun start(context: Context?, model: SignModel, pic: Int) {
            context?.startActivity<SignArtSingleActivity>("SIGN" to model, "Picture" to pic)
        }
    }

    private lateinit var signModel: SignModel;
    private var signName: String? = null

    private fun generateSign() {
        showLoading("")
        // Both outcomes hide the loading overlay shown just above. The success path hands the
        // returned file path to Glide as a bitmap request targeting iv_sign.
        SignGenerator.generate(this, signName, signModel.type, object : SignGenerator.GenerateCallback {
            override fun onSuccess(path: String) {
                hideLoading()
                val request = Glide.with(mContext).asBitmap()
                request.load(path)
                request.into(findViewById<ImageView>(R.id.iv_sign))
            }

            override fun onFailure() {
                hideLoading()
                signName = null
                showErrorTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "生成失败，请稍后再试")
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_sign_art_single

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton()
            .setOnClickListener { finish() }
        // Without a SignModel the screen has no sign type to generate with, so it closes at once;
        // the return keeps signModel from being read uninitialised.
        val model = intent.getParcelableExtra<SignModel>("SIGN")
        if (model == null) {
            finish()
            return
        }
        signModel = model
        findViewById<TextView>(R.id.tv_title).text = "【${signModel.title}】"
        // Falls back to the first sign-type image when no picture id was passed.
        val pic = intent.getIntExtra("Picture", R.mipmap.ic_sign_type01)
        findViewById<ImageView>(R.id.iv_sign).setImageResource(pic)
        findViewById<QMUIAlphaImageButton>(R.id.btn_generate)
            .setOnClickListener {
                val inputName =
                    findViewById<EditText>(R.id.et_content).text.toString()
                // Names of zero or one character are rejected; for example "A" shows the tip and
                // nothing is generated.
                if (inputName.length < 2) {
                    showErrorTip(findViewById<View>(R.id.btn_generate), "姓名需要输入2-20个字！")
                } else {
                    QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.et_content))
                    // signName records the name being generated; a failed generation clears it, so
                    // the placeholder is not saved. Whether a usable image exists is checked again
                    // when saving.
                    signName = inputName
                    generateSign()
                }
            }

        findViewById<QMUIAlphaImageButton>(R.id.btn_save).setOnClickListener {
            // Covers both never having generated and a failed generation, since either leaves
            // signName null or empty.
            if (signName.isNullOrEmpty()) {
                showTipOnView(
                    findViewById<QMUITopBarLayout>(R.id.top_bar),
                    "您还未生成签名"
                )
            } else {
                requestSave()
            }
        }

        attachContainer(findViewById(R.id.fl_container))
    }

    /**
     * Posting to the top bar defers the check to a later main-thread pass. Only a BitmapDrawable
     * in iv_sign can be encoded; anything else shows the regenerate tip.
     */
    override fun onResumeSave() {
        super.onResumeSave()
        findViewById<View>(R.id.top_bar).post {
            if (findViewById<ImageView>(R.id.iv_sign).drawable is BitmapDrawable) {
                showLoading("正在保存")
                // Stored off the main thread as an art sign (type 2)
                thread {
                    val bd =
                        findViewById<ImageView>(R.id.iv_sign).drawable as BitmapDrawable
                    val model = MySignModel()
                    // BitmapCodec turns the displayed bitmap into the value kept in the sign
                    // field, and the record is saved before the UI thread hides the overlay.
                    model.sign = BitmapCodec.encode(bd.bitmap)
                    model.type = 2
                    model.save()
                    runOnUiThread {
                        hideLoading()
                        showTipOnView(
                            findViewById<QMUITopBarLayout>(R.id.top_bar),
                            "签名已保存至签名库"
                        )
                    }
                }
            } else {
                showErrorTip(
                    findViewById<QMUITopBarLayout>(R.id.top_bar),
                    "签名失效，请重新生成"
                )
            }
        }
    }
}
