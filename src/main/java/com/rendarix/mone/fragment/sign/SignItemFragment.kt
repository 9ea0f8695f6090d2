/*
 * Shows one page image in a doodle canvas where signatures, pictures and text can be placed, then
 * reports the result to a listener. The image URL comes from the fragment arguments. A remote
 * image is downloaded with Glide, written to the cache temp folder as a JPEG and then handled like
 * a local file. loadImageData either decodes the file directly or passes it through Luban
 * compression first, and both paths end by building the doodle view. After that the host calls the
 * add and clear methods, then loadSaveData, which answers through Listener.onItemSave.
 */
package com.rendarix.mone.fragment.sign

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.FrameLayout
import android.widget.Toast

import com.rendarix.mone.view.doodle.DoodlePen
import com.rendarix.mone.view.doodle.IDoodleListener
import com.rendarix.mone.view.doodle.core.IDoodle
import com.rendarix.mone.view.doodle.core.IDoodleSelectableItem

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdFragment
import com.rendarix.mone.base.BaseFragment
import com.rendarix.mone.util.ActivityManagerUtil
import com.rendarix.mone.util.FuncSwitchUtils
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.view.CustomDoodleView
import com.rendarix.mone.view.SizeTransformation

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.concurrent.thread

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class SignItemFragment : AdFragment() {

    companion object {
        /**
         * The URL goes into the arguments so that onAttach can read it. The listener is set
         * straight on the instance.
         */
        fun load(url: String, listener: Listener): BaseFragment {
            val fragment = SignItemFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putString("url", url)
            fragment.setListener(listener)
            return fragment
        }

        // Empty paths and GIFs are not compressed
        private fun isCompressible(path: String): Boolean {
            return !TextUtils.isEmpty(path)
                    && !path.toLowerCase().endsWith(".gif")
        }
    }

    /**
     * Receives the result of loadSaveData and of the doodle save. While it is null, results are
     * dropped.
     */
    var mListener: Listener? = null
    /**
     * Starts as the argument URL. For a remote image it is replaced by the cached JPEG path once
     * the download finishes.
     */
    private lateinit var mImageUrl: String
    private var mDoodleView: CustomDoodleView? = null
    /**
     * Holds only the items added with isSign set, so clearSign removes those and leaves other
     * pictures and text in place.
     */
    private val mSignData = ArrayList<IDoodleSelectableItem?>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_sign_item
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A missing argument becomes an empty string. That does not start with "http", so it takes
        // the local-file path.
        mImageUrl = arguments?.getString("url") ?: ""
    }

    override fun initKotlinWidget() {
        showLoadingTipC("正在加载")
        // Checking for the "http" prefix also matches https URLs.
        if (mImageUrl.startsWith("http")) {
            Glide.with(this)
                .asBitmap()
                .load(mImageUrl)
                .transform(SizeTransformation((resources.displayMetrics.densityDpi / 72 * 1000).toLong()))
                .into(object : CustomTarget<Bitmap?>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        val filePath = ImageUtils.saveBitmapJPG(
                            mContext,
                            resource,
                            App.getContext().cacheTempPath
                        )
                        // loadImageData reads mImageUrl, so it must point at the saved file before
                        // that call.
                        mImageUrl = filePath
                        Log.e("onResourceReady", mImageUrl)
                        loadImageData()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        dismissTip()
                        Toast.makeText(requireActivity(), "加载图片失败！", Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            loadImageData()
        }
    }

    private fun loadImageData() {
        val imageFile = File(mImageUrl)
        val fileLength = imageFile.length()
        Log.d("testXX", "---------SignItemFragment local fileLength:$fileLength    filePath:$mImageUrl")
        val memorySize = ActivityManagerUtil.getMemorySize()
        // The file length in bytes is compared with ActivityManagerUtil.getMemorySize(). A file at
        // or above that size is compressed first, and anything smaller is decoded as it is. Both
        // branches dismiss the loading tip when they finish.
        if (fileLength >= memorySize) {
            doCompress(mImageUrl)
        } else {
            val bitmap = ImageUtils.getBitmapFromFile(imageFile)
            initDoodleView(bitmap)
            dismissTip()
        }
    }


    private fun initDoodleView(bitmap: Bitmap) {
        mDoodleView = CustomDoodleView(mContext, bitmap, object : IDoodleListener {
            override fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap, callback: Runnable?) {
                println("onSaved")
                // The JPEG is written off the main thread, and the listener is called back on the
                // UI thread. If the fragment has no activity by then, no result is reported.
                thread {
                    val filePath = ImageUtils.saveBitmapJPG(
                        mContext,
                        doodleBitmap,
                        App.getContext().cacheTempPath
                    )
                    activity?.runOnUiThread {
                        mListener?.onItemSave(Pair(true, filePath))
                    }
                }
            }
            override fun onReady(doodle: IDoodle?) {
                // Once the canvas is ready, it switches to the bitmap pen in edit mode, so added
                // items can be selected and moved.
                mDoodleView?.pen = DoodlePen.BITMAP
                mDoodleView?.isEditMode = true
            }

        })
        // Needs the fragment's view to exist already. The canvas is placed in the fl_sign
        // container.
        requireView().findViewById<FrameLayout>(R.id.fl_sign).addView(mDoodleView)
    }

    private fun doCompress(imagePath: String) {
        Luban.with(mContext)
            .load(imagePath)
            .ignoreBy(100)
            .setTargetDir(App.getContext().cacheTempPath)
            .filter { path -> isCompressible(path) }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File) {
                    val fileLength = file.length()
                    Log.d("testXX", "---------fileLength:$fileLength    filePath:" + file.absolutePath)
                    // A zero-length output counts as a failed load.
                    if (fileLength <= 0) {
                        dismissTip()
                        Toast.makeText(requireActivity(), "加载图片失败！", Toast.LENGTH_SHORT).show()
                    } else if (fileLength >= ActivityManagerUtil.getMemorySize() && file != File(imagePath)) {
                        // Compression repeats on its own output until the file drops below the
                        // memory size. Each pass writes into the cache temp directory. A file
                        // handed back as it was (a GIF, which the filter skips) is decoded as it is.
                        doCompress(file.absolutePath)
                    } else {
                        val bitmap = ImageUtils.getBitmapFromFile(file)
                        initDoodleView(bitmap)
                        dismissTip()
                    }
                }


                override fun onError(e: Throwable?) {
                    dismissTip()
                    // The error message may be null, and string concatenation then shows "null".
                    Toast.makeText(requireActivity(), "加载图片失败：" + e?.message, Toast.LENGTH_SHORT).show()
                }

            }).launch()
    }

    fun clearSign() {
        // removeItem is called for every tracked entry, including null ones, and then the list is
        // emptied.
        mSignData.forEach {
            mDoodleView?.removeItem(it)
        }
        mSignData.clear()
    }

    fun addImage(image: String, isSign: Boolean = false) {
        Glide.with(mContext)
            .asBitmap()
            .load(image)
            .transform(SizeTransformation((QMUIDisplayHelper.getScreenWidth(mContext)).toLong()))
            .into(object : CustomTarget<Bitmap?>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    // The picture is first scaled against the screen width. If the doodle view is
                    // not built yet, the result is null, and a sign still records that null.
                    val doodleBitmap = mDoodleView?.createDoodleBitmap(resource)
                    if (isSign) {
                        mSignData.add(doodleBitmap)
                    }
                }
            })
    }

    fun addText(text: String) {
        // Every text item, dates included, counts as one use of the "FuncDate" switch. Once the
        // switch refuses, the VIP prompt is shown instead.
        if (FuncSwitchUtils.canUse("FuncDate")) {
            mDoodleView?.createDoodleText(text)
            FuncSwitchUtils.addUseCount("FuncDate")
        } else {
            showVip()
        }
    }

    /** Today's date as text on the page, in the date dialog's format [index] (0..3, the order of its samples). */
    fun addDate(index: Int) {
        val patterns = arrayOf("yyyy年M月dd日", "yyyyMMdd", "yyyy/MM/dd", "yyyy-MM-dd")
        addText(SimpleDateFormat(patterns[index], Locale.CHINA).format(Date()))
    }

    fun loadSaveData() {
        // When the canvas has items, save() reports later through onSaved with true. Otherwise the
        // untouched image path is reported at once with false.
        if ((mDoodleView?.itemCount ?: 0) > 0) {
            mDoodleView?.save()
        } else {
            // This can run before onAttach has set mImageUrl, so the URL is read from the
            // arguments again.
            if (!this::mImageUrl.isInitialized) {
                mImageUrl = arguments?.getString("url") ?: ""
            }
            mListener?.onItemSave(Pair(false, mImageUrl))
        }
    }

    interface Listener {
        /**
         * The Boolean tells whether the path is a newly saved doodle image (true) or the original
         * image path (false).
         */
        fun onItemSave(data: Pair<Boolean, String>)
    }

    /**
     * Returns the fragment itself so the call can be chained, as load does.
     */
    fun setListener(listener: Listener): BaseFragment {
        mListener = listener
        return this
    }
}
