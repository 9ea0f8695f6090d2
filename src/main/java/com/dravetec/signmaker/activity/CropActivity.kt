/*
 * Lets the user rotate and crop a picture given by path, or skip cropping, and then imports the
 * result as a new file in the app's save directory. initViews reads the path from the launch
 * intent, loads it with Glide into the crop view, and wires the rotate, crop and skip buttons.
 * Rotating and cropping run on worker threads and hand their results back on the UI thread. Both
 * the crop and skip paths end in startImport, which picks a free file name with unique, copies the
 * file on a worker thread, posts an AddAutographEvent, opens SignActivity and closes this screen.
 */
package com.dravetec.signmaker.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.App
import com.dravetec.signmaker.R
import com.dravetec.signmaker.base.BaseActivity
import com.dravetec.signmaker.entity.AddAutographEvent
import com.dravetec.signmaker.util.BitmapCodec
import com.rendarix.mone.util.FileUtils
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import java.io.File
import kotlin.concurrent.thread
import me.pqpo.smartcropperlib.view.CropImageView

class CropActivity : BaseActivity() {
    companion object Launcher {
        /**
         * Passes the picture path as the "Picture" extra that initViews reads; nothing is started
         * when context is null.
         */
        fun start(context: Context?, picture: String) {
            context?.startActivity<CropActivity>("Picture" to picture)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_crop

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("裁剪")
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton().setOnClickListener { finish() }
        val fileName = intent.getStringExtra("Picture")
        // A missing or empty path leaves nothing to crop, so the screen closes before any button
        // or load is set up.
        if (fileName.isNullOrEmpty()) {
            finish()
        } else {
            // The right-hand button imports the original file unchanged and skips the crop.
            findViewById<QMUITopBarLayout>(R.id.top_bar)
                .addRightTextButton("不裁剪导入", R.id.top_bar_right_text)
                .setOnClickListener {
                    startImport(fileName)
                }
            // The loading state lasts until Glide reports either success or failure.
            showLoading("")
            Glide.with(this)
                .asBitmap()
                .load(fileName)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    // After a failed load the crop view has no bitmap, so the rotate and crop
                    // buttons below do nothing.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        hideLoading()
                        showTipOnView(
                            findViewById(R.id.top_bar),
                            "图片错误"
                        )
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        hideLoading()
                        findViewById<CropImageView>(R.id.crop_image).setImageToCrop(resource)
                    }

                })
            findViewById<QMUIAlphaTextView>(R.id.tv_rotate).setOnClickListener {
                // Rotating and cropping wait for a loaded picture.
                if (findViewById<CropImageView>(R.id.crop_image).bitmap == null) return@setOnClickListener
                showLoading("")
                thread {
                    val matrix = Matrix()
                    // Each tap turns the current picture a further 90 degrees, so four taps bring
                    // it back to its first orientation.
                    matrix.setRotate(90F)
                    val bitmap = findViewById<CropImageView>(R.id.crop_image).bitmap
                    // The rotated bitmap has its width and height swapped, so an 800x600 picture
                    // becomes 600x800, and it replaces the image being cropped.
                    val rotateBitmap =
                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    runOnUiThread {
                        hideLoading()
                        findViewById<CropImageView>(R.id.crop_image).setImageToCrop(rotateBitmap)
                    }
                }
            }
            findViewById<QMUIAlphaTextView>(R.id.tv_crop).setOnClickListener {
                if (findViewById<CropImageView>(R.id.crop_image).bitmap == null) return@setOnClickListener
                showLoading("正在裁剪")
                thread {
                    // The cropped region is written out by BitmapCodec, and that new path, not the
                    // original picture, is what gets imported.
                    val path = BitmapCodec.saveBitmap(
                        mContext,
                        findViewById<CropImageView>(R.id.crop_image).crop()
                    )
                    runOnUiThread {
                        hideLoading()
                        startImport(path)
                    }
                }
            }
            attachContainer(findViewById(R.id.fl_container))
        }
    }

    // 检测文件是否存在
    private fun unique(baseName: String, suffix: String, index: Int): File {
        // Tries index 0, then 1, 2 and so on until a name is free: for base "sign" and suffix
        // ".png" the candidates are sign.png, sign(1).png and sign(2).png in the save path.
        val result = if (index == 0) File("${App.getContext().getSavePath()}/$baseName$suffix")
        else File("${App.getContext().getSavePath()}/$baseName($index)$suffix")
        return if (result.exists()) {
            unique(baseName, suffix, index + 1)
        } else {
            result
        }
    }

    private fun startImport(fileName: String) {
        // For "dir/sign.png" the base is "sign" (the file's name up to its last ".") and the
        // suffix is ".png"; a name without a "." keeps no suffix.
        val name = File(fileName).name
        val baseName = name.substringBeforeLast(".")
        // Starting at index 0 tries the plain name first, and an existing file is never chosen, so
        // an earlier import is not overwritten.
        val prepare = unique(baseName, name.removePrefix(baseName), 0)

        showLoading("正在导入")
        thread {
            // The boolean from copyFile decides the outcome, and the new file is only announced
            // and opened after a successful copy.
            val result = FileUtils.copyFile(fileName, prepare.absolutePath)
            runOnUiThread {
                hideLoading()
                if (result) {
                    // Subscribers learn of the new file, and then SignActivity opens on it while
                    // this screen finishes, so going back skips the crop screen.
                    EventBus.getDefault().post(AddAutographEvent(prepare))
                    SignActivity.start(this, prepare.absolutePath)
                    finish()
                } else {
                    showTipOnView(
                        findViewById(R.id.top_bar),
                        "导入失败"
                    )
                }
            }
        }
    }
}
