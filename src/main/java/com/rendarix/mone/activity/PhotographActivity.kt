/*
 * Runs a camera screen that takes pictures through Camera2HelperFace and returns their file paths
 * to the caller as the "paths" extra with RESULT_OK. Camera setup in loadview waits until both
 * storage and camera permissions are granted, either from init or from turnSystemPermissionBack. A
 * horizontal snapping list picks the mode, and photonum holds the chosen item index. Index 2
 * finishes after the first saved picture; any other index keeps collecting pictures and shows the
 * latest one as a thumbnail with a count. Saved paths pile up in imgList, which is returned on
 * finish and whose files are deleted on a back press or by the clear button.
 */
package com.rendarix.mone.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.hardware.camera2.CameraAccessException
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.adapter.CameraTypeAdapter
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.MyPermissionsUtils
import com.rendarix.mone.view.camera2.Camera2HelperFace
import kotlinx.android.synthetic.main.activity_photograph.*
import kotlin.concurrent.thread

class PhotographActivity : AdActivity(), Camera2HelperFace.FaceDetectListener,
    Camera2HelperFace.SavePictureListner {

    /**
     * Index of the selected mode item in mData. The value 2 makes onSavePictureSuccess finish at
     * once; any other value keeps collecting pictures.
     */
    private var photonum = 2

    /**
     * Paths of the pictures saved on this screen, in capture order. They are either returned to
     * the caller or deleted.
     */
    private val imgList = ArrayList<String>()

    private lateinit var mTypeAdapter: CameraTypeAdapter
    private lateinit var mLayoutManager: LinearLayoutManager

    /**
     * Created only in loadview, so it stays uninitialized until permissions are granted; onDestroy
     * relies on this.
     */
    private lateinit var mCamera2HelperFace: Camera2HelperFace
    /**
     * Face count from the last detection callback. It is set to 1 when the device reports no face
     * detection support.
     */
    private var mFaceSize = 0

    override fun init() {
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image).apply {
            setColorFilter(Color.WHITE)
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    doOnBackPressed()
                }
            })
        }

        // The no-permission view stays up until a grant callback hides it.
        loading_view.showNoCameraPermission()

        // On grant, the camera is set up and false is written under "Permissions" in the
        // LuckyPermissions preferences before the overlay is hidden.
        MyPermissionsUtils.requestPermissionsTurn(this, object:MyPermissionsUtils.HavePermissionListener{
            override fun havePermission() {
                loadview()
                val sp = mActivity.getSharedPreferences("LuckyPermissions", MODE_PRIVATE)
                sp.edit().putBoolean("Permissions", false).apply()
                loading_view.hide()
            }

        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // The overlay button opens the system permission page for the same two permissions.
        loading_view.setBtnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                XXPermissions.startPermissionActivity(mContext, arrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
            }
        })
    }

    /**
     * Builds everything that depends on the camera: the flash button, the helper with this
     * activity as face-detect and save listener, the banner ad and the mode strip. It must run
     * only after permissions are held, since it creates mCamera2HelperFace.
     */
    internal fun loadview() {
        rightTextBtn = topBar.addRightImageButton(R.mipmap.ic_camera_flash_close, R.id.top_bar_right_text)
        rightTextBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                switchFlash()
            }
        })
        mCamera2HelperFace = Camera2HelperFace(this, auto_fit_texture_view)
        mCamera2HelperFace.setFaceDetectListener(this)
        mCamera2HelperFace.setSavePictureListner(this)
        rv_photo.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        showSecondPageAd(bannerView)

        initrv()

        qib_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This deletes the collected pictures, as a back press would, and resets the
                // thumbnail and counter.
                val cleared = ArrayList(imgList)
                // The thread deletes from a copy, so clearing imgList on the main thread cannot
                // change the list while it is being iterated.
                thread { for (s in cleared) FileUtils.deleteFile(s) }
                imgList.clear()
                tvnum.visibility = View.GONE
                iv_photograph.setImageResource(R.mipmap.image)
            }
        })

        iv_photograph.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the thumbnail returns the collected paths. It does nothing while no
                // picture has been saved.
                if (imgList.size > 0) {
                    val intent = Intent()
                    intent.putExtra("paths", imgList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
    }

    /**
     * Shows loading, then sets up the camera at once if both permissions are held. Otherwise it
     * requests them again after 200 ms and runs loadview once they are granted.
     */
    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        loading_view.showLoading()
        if (XXPermissions.isGranted(mActivity, Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            loading_view.hide()
            loadview()
        } else {
            loading_view.postDelayed(object : Runnable {
                override fun run() {
                    MyPermissionsUtils.requestPermissionsTurn(this@PhotographActivity, object: MyPermissionsUtils.HavePermissionListener{
                        override fun havePermission() {
                            loading_view.hide()
                            loadview()
                        }
                    }, Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                }
            }, 200)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_photograph
    }

    override fun isStatusTextBlack(): Boolean {
        return false
    }


    lateinit var rightTextBtn: QMUIAlphaImageButton

    private fun switchFlash() {
        // The selected state is flipped first, and that new state drives both the helper's flash
        // and the icon, so the three stay in step.
        rightTextBtn.isSelected = !rightTextBtn.isSelected
        mCamera2HelperFace.flash(rightTextBtn.isSelected)
        if (rightTextBtn.isSelected) {
            rightTextBtn.setImageResource(R.mipmap.ic_camera_flash_open)
        } else {
            rightTextBtn.setImageResource(R.mipmap.ic_camera_flash_close)
        }
    }

    /**
     * Two empty padding items sit at each end, so the real modes at index 2 and 3 can rest in the
     * middle of the strip.
     */
    private var mData: MutableList<String> = arrayListOf("", "", "单张拍摄", "连续拍摄", "", "")


    private fun initrv() {
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_photo.layoutManager = mLayoutManager
        mTypeAdapter = CameraTypeAdapter()
        mTypeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                var text: String = mTypeAdapter.getItem(position)
                // Padding items have empty text and cannot be selected by a tap.
                if (text.length > 0) {
                    selectType(position)
                }
            }
        })
        rv_photo.adapter = mTypeAdapter
        mTypeAdapter.setNewInstance(mData)
        var helper: PagerSnapHelper = PagerSnapHelper()
        helper.attachToRecyclerView(rv_photo)
        (rv_photo.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false;
        rv_photo.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When scrolling stops, the item two past the first visible one is taken as the
                // chosen mode; for example, first visible 1 selects index 3.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    var position: Int = mLayoutManager.findFirstVisibleItemPosition()
                    mTypeAdapter.updateCheckPosition(position + 2)
                    selectType(position + 2)
                }
            }
        })
        // Posted so that the default single-shot selection runs after the list has been attached
        // and laid out.
        rv_photo.post(object : Runnable {
            override fun run() {
                selectType(2)
            }
        })
        qib_back.visibility = View.GONE
    }

    /**
     * Marks position as checked, scrolls the strip and records the mode in photonum. Index 2
     * scrolls to item 0 and hides the clear button. Any other index, for example 3, scrolls to
     * position + 2 = 5 and shows the clear button.
     */
    private fun selectType(position: Int) {
        mTypeAdapter.updateCheckPosition(position)

        var first: Int = mLayoutManager.findFirstVisibleItemPosition()
        if (position == 2) {
            //第一个
            rv_photo.scrollToPosition(position - 2)
            qib_back.visibility = View.GONE
        } else {
            rv_photo.scrollToPosition(position + 2)
            qib_back.visibility = View.VISIBLE
        }
        photonum = position

    }

    @Throws(CameraAccessException::class)
    fun photographBtnClick(v: View) {
        // Only the shutter view starts a capture. The result arrives later through
        // onSavePictureSuccess or onSavePictureFail.
        if (v == qib_photograph) {
            mCamera2HelperFace.takePic()
        }
    }

    private fun next() {
        mCamera2HelperFace.stopPreview()
        val intent = Intent()
        intent.putExtra("paths", imgList)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Deletes every collected file on a background thread before leaving, so pictures from an
     * abandoned session are not kept.
     */
    override fun doOnBackPressed() {
        // 删除与这个page相关的临时文件(比如相机拍照后生成的临时文件)
        thread {
            for (s in imgList) {
                FileUtils.deleteFile(s)
            }
        }
        super.doOnBackPressed()
    }

    override fun onFaceDetect(supportFaceDetect: Boolean, faceSize: Int) {
        mFaceSize = if (!supportFaceDetect) 1 else faceSize
    }

    override fun onSavePictureSuccess(path: String) {
        imgList.add(path)
        // In single-shot mode the first saved picture ends the screen. In other modes the
        // thumbnail shows the newest picture and tvnum shows the running count.
        if(photonum == 2){
            val intent = Intent()
            intent.putExtra("paths", imgList)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }else{
            Glide.with(this@PhotographActivity).load(path).into(iv_photograph)
            tvnum.text = imgList.size.toString()
            tvnum.visibility = View.VISIBLE
        }
    }

    override fun onSavePictureFail() {
        showErrorTip(topBar, "拍摄异常！")
    }


    override fun onDestroy() {
        super.onDestroy()
        // The helper exists only if loadview ran, which needs these permissions. Checking them
        // first avoids reading the lateinit field before it is set.
        if (XXPermissions.isGranted(mActivity, Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            mCamera2HelperFace.releaseCamera()
            mCamera2HelperFace.releaseThread()
        }

    }
}
