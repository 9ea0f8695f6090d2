/*
 * Shows a list of images one page at a time and sends each unedited image, Base64-encoded, to
 * RecognitionUtils for enhancement, then displays the returned image. Both path lists share the
 * page index pos, and imagpaths1 is built from imagpaths, so the two stay the same length. The
 * enhanced PNG's path replaces the model's imagepath and sets isedit, so revisiting a page reloads
 * the stored result instead of sending the image again. Crop and rotate also change the current
 * model's image, and Save returns every model's current path under "paths" with RESULT_OK.
 */
package com.rendarix.mone.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.bumptech.glide.signature.ObjectKey
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.entity.imagemodel
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.util.baidu.Base64Util
import com.rendarix.mone.util.baidu.Callback
import com.rendarix.mone.util.baidu.RecognitionUtils
import java.io.File
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_morepic.*
import org.json.JSONObject
import org.jetbrains.anko.startActivity

class Morepic2Activity : AdActivity() {
    /**
     * Original paths from the launching intent, never rewritten here; they set the page count and
     * navigation bounds and give the first image setnum loads.
     */
    var imagpaths: ArrayList<String> = arrayListOf()
    /**
     * Models parallel to imagpaths; crop, rotate and enhancement change their imagepath, and
     * isedit records a finished enhancement.
     */
    var imagpaths1: ArrayList<imagemodel> = arrayListOf()
    override fun getContentViewId(): Int {
        return R.layout.activity_morepic

    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("预览")
        val tv = topBar.addRightTextButton("保存", R.id.top_bar_right_text)
        tv.setTextColor(Color.parseColor("#71B6FF"))
        tv.setOnClickListener {
            val intent = Intent()
            // Converts the models back to strings, so the result holds each page's latest path,
            // edited or not.
            val mpaths = imagemodel.getliststr(imagpaths1) as ArrayList<String>
            intent.putExtra("paths", mpaths)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Callers must supply "paths" as a string list, which show() does.
        imagpaths = intent.getStringArrayListExtra("paths") as ArrayList<String>
        imagpaths1 = imagemodel.getlistmodel(imagpaths) as ArrayList<imagemodel>
        qib1.setOnClickListener {
            tocrop.launch(CropActivity.showIntent(mActivity, imagpaths1[pos].imagepath))
        }

        // Draws page 0 and, through setnum, starts its enhancement while it is unedited.
        setnum()

        // Decrements only above zero, so pos stays at least 0; setnum then recomputes both arrows
        // and their enabled state.
        qibleft.setOnClickListener {
            if (pos > 0) {
                pos--
            }
            if (pos <= 0) {
                qibleft.setImageResource(R.mipmap.left_nor)
                pos = 0
            } else {
                qibleft.setImageResource(R.mipmap.left_sel)

            }
            setnum()

        }

        // Increments only below the last index, so pos never passes imagpaths.size - 1.
        qibright.setOnClickListener {
            if (pos < imagpaths.size - 1) {
                pos++
            }
            if (pos == imagpaths.size - 1) {
                qibright.setImageResource(R.mipmap.right_sel)
            } else {
                qibright.setImageResource(R.mipmap.right_nor)

            }
            setnum()
        }

        showSecondPageAd(bannerView)
        // A successful crop replaces the current model's path with the returned "path" and redraws
        // the page.
        tocrop = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                imagpaths1[pos].imagepath = result.data?.getStringExtra("path").toString()
                setnum()
            }
        }

        qib2.setOnClickListener {
            rotate(-90)
        }
        qib3.setOnClickListener {
            rotate(90)
        }
        qibcancel.setOnClickListener { finish() }

        showLoading("画面增强中")
        thread{
            recognition(imagpaths1[0])
        }
    }
    /**
     * Rewrites the current model's file on a worker thread, then redraws on the UI thread; the
     * time-based Glide signature makes the rotated file show.
     */
    private fun rotate(degrees:Int){
        showLoadingC()
        thread{
            showLoading()
            ImageUtils.saveBmpToPath(imagpaths1[pos].imagepath,degrees)
            runOnUiThread {
                hideLoading()
                setnum()
            }
        }
    }
    /**
     * Current page index shared by both lists and every handler.
     */
    var pos = 0

    private lateinit var tocrop: ActivityResultLauncher<Intent>
    /**
     * Redraws the counter and arrows for pos; with 3 images and pos 2 it shows "3/3" and disables
     * the right arrow.
     */
    internal  fun setnum() {
        num.text = "${pos + 1}/${imagpaths.size}"
        if (pos < imagpaths.size - 1) {
            qibright.setImageResource(R.mipmap.right_sel)
            qibright.isEnabled = true
        } else {
            qibright.setImageResource(R.mipmap.right_nor)
            qibright.isEnabled = false
        }
        if (pos > 0) {
            qibleft.setImageResource(R.mipmap.left_sel)
            qibleft.isEnabled = true
        } else {
            qibleft.setImageResource(R.mipmap.left_nor)
            qibleft.isEnabled = false
        }
        // A new time-based signature on each call gives Glide a fresh cache key, so a file changed
        // at the same path is read again.
        Glide.with(mActivity)
            .load(imagpaths[pos])
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(false)
            .signature(ObjectKey(System.currentTimeMillis()))
            .into(mediaPicker_photo_view)

        showLoading("画面增强中")
        // Unedited pages go to recognition, which does file work here and hops to the UI thread
        // itself; edited pages just load their stored path.
        thread{
            if (!imagpaths1[pos].isedit) {
                recognition(imagpaths1[pos])
            }
            else{
                runOnUiThread{
                    hideLoading()
                    Glide.with(mContext).load(imagpaths1[pos].imagepath).override(SIZE_ORIGINAL).signature(ObjectKey(System.currentTimeMillis())).into(mediaPicker_photo_view)

               }
            }
        }
    }

    /**
     * Called off the main thread because it may compress and always reads the whole file.
     */
    internal fun recognition(mImg: imagemodel) {
        var img: String = mImg.imagepath
        val imgFile = File(img)
        var size = FileUtils.getFileSize(imgFile)
        // Large images are recompressed to a temp JPEG before upload
        if (size >= 7340032L) {
            // The JPEG quality is 100 minus 100 times the 7 MiB threshold over the
            // file size. A 14680064-byte (14 MiB) file gives 100 - 50 = 50.
            val quality = 100 - 734003200 / size.toInt()
            // The compressed copy gets a random name in the temp cache, so the model's own file is
            // left unchanged.
            img = App.getContext().cacheTempPath + "/" + FileUtils.getRandomFileName() + ".jpg"
            ImageUtils.compress(mImg.imagepath, 1.0f, Bitmap.CompressFormat.JPEG, quality, img)
        }
        // Reads either the original or the compressed copy, whichever img now names.
        val bytes = FileUtils.readFileByBytes(img)
        if (bytes == null) {
            runOnUiThread {
                hideLoading()
                showErrorTip(topBar, "图片错误")
            }
            return
        }
        val imageBase64 = Base64Util.encode(bytes)
        // The request starts on the UI thread, and the callback works on views directly.
        runOnUiThread {
            RecognitionUtils.recognition(this,
                imageBase64, 9,
                object : Callback {
                    override fun onSuccess(result: String) {
                        // The reply's "image" field is decoded to a bitmap and saved as a PNG
                        // under the app image path.
                        val rs = JSONObject(result)
                        val reBm = ImageUtils.toBitmap(rs.getString("image"))
                        val path = ImageUtils.coachBitmapPNG(mContext, reBm, App.getContext().imgPath)
                        Glide.with(mContext).load(path).override(SIZE_ORIGINAL)
                            .signature(ObjectKey(System.currentTimeMillis())).into(mediaPicker_photo_view)
                        hideLoading()
                        // Setting isedit keeps setnum from sending this model again.
                        mImg.imagepath = path
                        mImg.isedit = true

                    }

                    // The model stays unedited, so returning to the page retries enhancement.
                    override fun onFail(msg: String) {
                        hideLoading()
                    }


                })
        }
    }

    companion object {
        const val paramsType = "mType"
        /**
         * A null context starts nothing; the list is copied into an ArrayList for the "paths"
         * extra.
         */
        fun show(context: Context?, imgs: List<String>) {
            if (context != null) {
                context.startActivity<Morepic2Activity>("paths" to ArrayList(imgs))
            }
        }
    }
}
