/*
 * Lets the user draw a signature on a PaintView, pick one of three ink colours and a stroke width,
 * and store the drawing in the sign library. The colour buttons and the clear text share one
 * onClick handler, and the seek bar sets the stroke width when dragging ends. Confirm encodes the
 * bitmap on a worker thread and saves it. It then returns the new MySignModel to the caller under
 * "SIGN" with RESULT_OK.
 */
package com.dravetec.signmaker.activity

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.dravetec.signmaker.R
import com.dravetec.signmaker.base.BaseActivity
import com.dravetec.signmaker.entity.MySignModel
import com.dravetec.signmaker.util.BitmapCodec
import com.dravetec.signmaker.view.sign.PaintView
import kotlin.concurrent.thread

class SignWriteActivity : BaseActivity(), View.OnClickListener {
    /**
     * Indexes 0, 1 and 2 match the blue, red and black buttons in onClick.
     */
    private val paintColors = arrayListOf(
        Color.parseColor("#0569FF"),
        Color.parseColor("#FF0505"),
        Color.BLACK
    )

    private fun saveSignature() {
        // An empty canvas stops here with a tip, so nothing is written and no result is set.
        if (findViewById<PaintView>(R.id.paint_view).isEmpty) {
            showTipOnView(
                findViewById<QMUIAlphaImageButton>(R.id.btn_back),
                "您还没有签名！"
            )
            return
        }
        showLoading("正在保存")
        // Stored off the main thread as a handwritten sign (type 1)
        thread {
            val model = MySignModel()
            model.sign =
                BitmapCodec.encode(findViewById<PaintView>(R.id.paint_view).bitmap)
            model.type = 1
            model.save()
            runOnUiThread {
                hideLoading()
                Toast.makeText(this, "签名已保存至签名库", Toast.LENGTH_SHORT).show()
                // The caller receives the saved model itself, not just a success flag.
                val data = Intent()
                data.putExtra("SIGN", model)
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    private fun selectColor(index: Int) {
        // Re-selecting the current colour returns early, so the filters below are rebuilt only on
        // an actual change.
        if (findViewById<PaintView>(R.id.paint_view).paintColor == paintColors[index]) return
        findViewById<PaintView>(R.id.paint_view).paintColor = paintColors[index]
        val progressDrawable =
            (findViewById<SeekBar>(R.id.sb_size).progressDrawable as LayerDrawable)
        // Layer 2 of the seek bar's LayerDrawable is replaced by the ink colour (SRC). The thumb
        // is tinted with SRC_ATOP, which keeps its shape, and invalidate redraws both.
        progressDrawable.getDrawable(2)
            .colorFilter =
            PorterDuffColorFilter(paintColors[index], PorterDuff.Mode.SRC)
        findViewById<SeekBar>(R.id.sb_size).thumb.colorFilter =
            PorterDuffColorFilter(paintColors[index], PorterDuff.Mode.SRC_ATOP)
        findViewById<SeekBar>(R.id.sb_size).invalidate()
    }

    override fun getLayoutId() = R.layout.activity_sign_write

    override fun initViews() {
        findViewById<QMUIAlphaImageButton>(R.id.btn_back)
            .setOnClickListener { finish() }
        findViewById<QMUIAlphaImageButton>(R.id.btn_confirm)
            .setOnClickListener { saveSignature() }
        // Applies blue as the starting ink before any button is pressed.
        selectColor(0)
        findViewById<QMUIAlphaImageButton>(R.id.btn_color_blue)
            .setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(R.id.btn_color_red)
            .setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(R.id.btn_color_black)
            .setOnClickListener(this)
        findViewById<QMUIAlphaTextView>(R.id.tv_clear)
            .setOnClickListener(this)
        findViewById<PaintView>(R.id.paint_view)
            .setStepCallback(object : PaintView.StepCallback {
                // Any drawing step hides the hint text; clearing shows it again in onClick.
                override fun onOperateStatusChanged() {
                    findViewById<TextView>(R.id.tv_sign_writ).visibility =
                        View.INVISIBLE
                }
            })
        findViewById<SeekBar>(R.id.sb_size).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // The width is applied only when the user lets go, offset by 10, so progress 0 gives
            // width 10 and progress 20 gives 30.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                findViewById<PaintView>(R.id.paint_view).paintWidth =
                    findViewById<SeekBar>(R.id.sb_size).progress + 10
            }
        })
        attachContainer(findViewById(R.id.fl_container))
    }

    override fun onClick(v: View?) {
        // Matches the clicked view against each looked-up view by equality, so only these four
        // views act.
        when (v) {
            findViewById<QMUIAlphaImageButton>(R.id.btn_color_blue) -> {
                selectColor(0)
            }

            findViewById<QMUIAlphaImageButton>(R.id.btn_color_red) -> {
                selectColor(1)
            }

            findViewById<QMUIAlphaImageButton>(R.id.btn_color_black) -> {
                selectColor(2)
            }

            findViewById<QMUIAlphaTextView>(R.id.tv_clear) -> {
                findViewById<PaintView>(R.id.paint_view).reset()
                findViewById<TextView>(R.id.tv_sign_writ).visibility =
                    View.VISIBLE
            }
        }
    }
}
