/*
 * Joins a set of image files side by side or stacked, previews the result and saves it as one PNG.
 * show passes the paths under the "paths" extra, and init reads them, builds the horizontal
 * preview and wires the two layout toggles and the save button. Previews are decoded on a worker
 * thread and added to the layouts on the UI thread. Saving passes through a permission request,
 * then adCloseCallBack or showVip, and save uses pictureList and ishsp to draw one bitmap on a
 * worker thread.
 */
package com.rendarix.mone.activity

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.ad.ADCloseEvent
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.ad.AdConfig
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.util.MyPermissionsUtils
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_splicing.*
import org.jetbrains.anko.startActivity

/**
 * 拼接
 */
class SplicingActivity : AdActivity() {

    companion object {
        /**
         * A null context is ignored; init reads the list back from the "paths" extra.
         */
        fun show(context: Context?, picture: ArrayList<String>){
            if(context == null)return
            context.startActivity<SplicingActivity>("paths" to picture)
        }
    }

    private lateinit var pictureList: ArrayList<String>
    /**
     * True selects the horizontal layout; the toggles set it and save reads it to pick the axis
     * for sizing and drawing.
     */
    var ishsp = true

    override fun init() {
        topBar.addLeftImageButton(R.mipmap.back_black, R.id.qmui_topbar_item_left_back)
            .setOnClickListener { finish() }
        topBar.setTitle("拼接")
        // Once permission is granted, disabled ads lead straight to adCloseCallBack and so to
        // save; otherwise showVip is called.
        topBar.addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener {
            MyPermissionsUtils.requestPermissionsTurn(mActivity, object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    if (AdConfig.adDisable) adCloseCallBack() else showVip()
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }

        pictureList = intent.getStringArrayListExtra("paths") ?: arrayListOf()
        // A missing or empty extra closes the screen, which also keeps removeAt from running on an
        // empty list.
        if (pictureList.isEmpty()) {
            finish()
            return
        }
        // The last path is dropped, so it is neither previewed nor saved; with one path the list
        // becomes empty, nothing is previewed and save shows the error tip because width and
        // height stay 0.
        pictureList.removeAt(pictureList.size - 1)
        initSplicingH()

        iv1.setOnClickListener {
            ishsp = true
            initSplicingH()
            iv1.setImageResource(R.mipmap.h_select)
            iv2.setImageResource(R.mipmap.v_unselect)
        }
        iv2.setOnClickListener {
            ishsp = false
            initSplicingV()
            iv2.setImageResource(R.mipmap.v_select)
            iv1.setImageResource(R.mipmap.h_unselect)
        }


        showSecondPageAd(bannerView)


    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting to topBar runs save on the UI thread after this callback returns; save then
        // moves its work to a background thread.
        topBar.post(Runnable { save() })
    }

    override fun getContentViewId() = R.layout.activity_splicing

    private fun initSplicingH() {
        sv_splicing.visibility = View.GONE
        hsv_splicing.visibility = View.VISIBLE
        sv_splicing.scrollTo(0, 0)
        hsv_splicing.scrollTo(0, 0)
        val childCount = ll_splicing_h.childCount
        // A layout keeps its views after the first build, so switching back to a filled layout
        // only swaps visibility and resets scrolling.
        if (childCount == pictureList.size) {
            return
        } else {
            ll_splicing_h.removeAllViews()
        }

        showLoading("")
        thread {
            // Each preview row is half the screen height, for example 960 px on a 1920 px screen.
            val maxHeight = QMUIDisplayHelper.getScreenHeight(this).toFloat() / 2f
            pictureList.forEach {
                // A path that ImageUtils.getBitmap cannot load shows the error placeholder
                // instead.
                var bitmap = ImageUtils.getBitmap(it) ?: BitmapFactory.decodeResource(resources, R.mipmap.ic_picture_error)
                runOnUiThread {
                    val imageView = ImageView(this)
                    imageView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, maxHeight.toInt())
                    imageView.scaleType = ImageView.ScaleType.FIT_XY

                    //等比缩放
                    val scale = maxHeight / bitmap.height
                    // The scale keeps the aspect ratio at the row height: a 300x480 bitmap with a
                    // 960 px row gets scale 2.0 and becomes 600x960.
                    val matrix = Matrix()
                    matrix.postScale(scale, scale) //长和宽放大缩小的比例
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)


                    imageView.setImageBitmap(bitmap)
                    ll_splicing_h.addView(imageView)
                }
            }
            // This is queued after every per-image post, so the loading view hides only after all
            // previews were added.
            runOnUiThread {
                hideLoading()
            }
        }
    }

    private fun initSplicingV() {
        sv_splicing.visibility = View.VISIBLE
        hsv_splicing.visibility = View.GONE
        sv_splicing.scrollTo(0, 0)
        hsv_splicing.scrollTo(0, 0)
        val childCount = ll_splicing_v.childCount
        if (childCount == pictureList.size) {
            return
        } else {
            ll_splicing_v.removeAllViews()
        }

        showLoading("")
        thread {
            // Stacked previews take the full screen width; a 2160 px wide bitmap on a 1080 px
            // screen gets scale 0.5.
            val maxWidth = QMUIDisplayHelper.getScreenWidth(this).toFloat()
            pictureList.forEach {
                var bitmap = ImageUtils.getBitmap(it) ?: BitmapFactory.decodeResource(resources, R.mipmap.ic_picture_error)
                runOnUiThread {
                    val imageView = ImageView(this)
                    imageView.layoutParams = LinearLayout.LayoutParams(maxWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                    imageView.scaleType = ImageView.ScaleType.FIT_XY

                    //等比缩放
                    val scale = maxWidth / bitmap.width
                    val matrix = Matrix()
                    matrix.postScale(scale, scale) //长和宽放大缩小的比例
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

                    imageView.setImageBitmap(bitmap)
                    ll_splicing_v.addView(imageView)
                }
            }
            runOnUiThread {
                hideLoading()
            }
        }
    }

    private fun save() {
        showLoading("正在保存...")
        thread {
            val bitmapList = ArrayList<Bitmap>()
            var width = 0
            var height = 0
            // Full-size files are decoded here; the first image fixes the shared height or width,
            // and each image goes through ImageUtils.widthToScale or heightToScale with that value
            // before its other side is summed.
            pictureList.forEach {
                try {
                    // BitmapFactory.decodeFile returns null for an unreadable file, so reading its
                    // size throws, the catch skips it and bitmapList ends shorter than
                    // pictureList.
                    val orgBitmap = BitmapFactory.decodeFile(it)
                    var bitmap: Bitmap
                    if (ishsp) {
                        if (height == 0) {
                            height = orgBitmap.height
                        }
                        bitmap = ImageUtils.widthToScale(orgBitmap, height)
                        width += bitmap.width
                    } else {
                        if (width == 0) {
                            width = orgBitmap.width
                        }
                        bitmap = ImageUtils.heightToScale(orgBitmap, width)
                        height += bitmap.height
                    }
                    bitmapList.add(bitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Nothing is written when any image failed to decode.
            if (width != 0 && height != 0 && bitmapList.size == pictureList.size) {
                val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(newBitmap)
                var len = 0f
                // len is the running offset on the chosen axis: widths 600 and 400 are drawn at x
                // 0 and x 600 on a 1000 px canvas.
                bitmapList.forEach {
                    if (ishsp) {
                        canvas.drawBitmap(it, len, 0f, null)
                        len += it.width
                    } else {
                        canvas.drawBitmap(it, 0f, len, null)
                        len += it.height
                    }
                }
                // The file gets a random name in the app's signFileImgPath folder; the
                // createFolder result is only logged.
                val outPath = App.getContext().signFileImgPath + "/" + FileUtils.getRandomFileName()
                logD("getSignFileImgPath(): ", outPath, FileUtils.createFolder(outPath))
                ImageUtils.saveBitmapPNG(this, newBitmap, outPath)

                // After a half-second wait the UI thread hides the loading view, shows the toast
                // and closes the screen.
                Thread.sleep(500)
                runOnUiThread {
                    hideLoading()
                    Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT).show()
                    finish()
                }
            } else {
                runOnUiThread {
                    showErrorTip(topBar, "图片错误，保存失败")
                }
            }
        }
    }

    /**
     * Closing the ad posts save through topBar as adCloseCallBack does.
     */
    override fun adClose(event: ADCloseEvent) {
        super.adClose(event)
        topBar.post(Runnable { save() })
    }
}
