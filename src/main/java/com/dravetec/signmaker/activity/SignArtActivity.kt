/*
 * Shows styled renderings of a name the user types and saves the tapped one to the signature
 * library. Tapping an item renders a bitmap into signBitmap and, if rendering worked, calls
 * requestSave. onResumeSave, an override of the base activity hook, encodes the stored bitmap on a
 * worker thread, saves it as a MySignModel and returns that model to the caller as the activity
 * result.
 */
package com.dravetec.signmaker.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.dravetec.signmaker.R
import com.dravetec.signmaker.adapter.SignArtAdapter
import com.dravetec.signmaker.base.BaseActivity
import com.dravetec.signmaker.entity.MySignModel
import com.dravetec.signmaker.util.BitmapCodec
import kotlin.concurrent.thread

class SignArtActivity : BaseActivity() {
    /**
     * This is the bitmap last rendered from a tapped item. onResumeSave encodes it.
     */
    private var signBitmap: Bitmap? = null
    override fun getLayoutId(): Int = R.layout.activity_sign_art

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton().setOnClickListener { finish() }
        val adapter = SignArtAdapter()
        adapter.addChildClickViewIds(R.id.qib_item)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(baseAdapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The tapped row's title is passed to renderSign with the name, and a null result
                // is reported to the user instead of starting a save.
                this@SignArtActivity.signBitmap = adapter.renderSign(adapter.getItem(position).title)
                if (signBitmap != null) {
                    requestSave()
                } else {
                    showTipOnView(
                        findViewById(R.id.top_bar),
                        "您还未生成签名"
                    )
                }
            }
        })
        findViewById<RecyclerView>(R.id.recycler_sign).apply {
            layoutManager = LinearLayoutManager(this@SignArtActivity)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }.adapter = adapter
        findViewById<QMUIAlphaImageButton>(R.id.qib_generate).setOnClickListener {
            val inputName = findViewById<EditText>(R.id.et_content).text.toString()
            // Names shorter than two characters are rejected with a tip anchored to the generate
            // button, and the adapter keeps its earlier name.
            if (inputName.length < 2) {
                showTipOnView(
                    findViewById(R.id.qib_generate),
                    "姓名需要输入2-20个字！"
                )
                return@setOnClickListener
            }
            com.qmuiteam.qmui.util.QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.et_content))
            // The keyboard is hidden first, and then the adapter receives the new name to render.
            adapter.setSignName(inputName)
        }
        attachContainer(findViewById(R.id.fl_container))
    }

    override fun onResumeSave() {
        super.onResumeSave()
        // Posting to the top bar runs the loading dialog and the save from the UI thread's queue.
        findViewById<QMUITopBarLayout>(R.id.top_bar).post {
            showLoading("正在保存")
            thread {
                val signModel = MySignModel().apply {
                    // The sign field holds the bitmap as encoded by BitmapCodec, and the save
                    // below runs on this worker thread, away from the UI thread.
                    sign = BitmapCodec.encode(signBitmap)
                    type = 2
                }
                signModel.save()
                runOnUiThread {
                    hideLoading()
                    Toast.makeText(
                        this@SignArtActivity,
                        "签名已保存至签名库",
                        Toast.LENGTH_SHORT
                    ).show()
                    val data = Intent()
                    // The saved model goes back as the "SIGN" extra with RESULT_OK, so the
                    // launching screen can use it at once.
                    data.putExtra("SIGN", signModel)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }
}
