/*
 * Runs a Camera2 capture screen that hands the paths of taken pictures back to the caller as the
 * "paths" extra with RESULT_OK. Camera setup waits for the storage and camera permissions: init or
 * turnSystemPermissionBack calls loadview once they are granted, and loadview builds
 * Camera2HelperFace, the flash button and a horizontal mode picker. The picker's selection is kept
 * in photonum. onSavePictureSuccess reads it to either finish after one picture or keep collecting
 * pictures with a counter. Leaving by back deletes the collected files on a background thread.
 */
package com.rendarix.mone.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.hardware.camera2.CameraAccessException
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.zendarel.media.picker.widget.LoadingView
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.adapter.CameraTypeAdapter
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.MyPermissionsUtils
import com.rendarix.mone.view.camera2.Camera2HelperFace
import kotlinx.android.synthetic.main.activity_photograph.*
import kotlin.concurrent.thread

class Photograph2Activity : AdActivity(), Camera2HelperFace.FaceDetectListener, Camera2HelperFace.SavePictureListner {

    /**
     * Set by onFaceDetect to faceSize, or to 1 when the device reports no face detection support.
     */
    private var mFaceSize = 0

    /**
     * Created only in loadview, which runs after the permissions are granted, so touching it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mCamera2HelperFace: Camera2HelperFace

    /**
     * Index of the selected picker entry. 2 takes one picture and then finishes, 3 keeps
     * capturing. It starts at 2.
     */
    private var photonum: Int = 2

    /**
     * Paths saved so far, in capture order. They are either returned as the result or deleted when
     * leaving by back.
     */
    private val imgList: ArrayList<String> = ArrayList<String>()

    private lateinit var mLayoutManager: LinearLayoutManager

    private lateinit var mTypeAdapter: CameraTypeAdapter

    /**
     * Picker labels. The two empty entries on each side pad the list so the real modes at indices
     * 2 and 3 can be scrolled to the center. Clicks on empty entries are ignored.
     */
    private val mData=arrayListOf(
        "",
        "",
        "单张拍摄",
        "连续拍摄",
        "",
        ""
    )

    lateinit var rightTextBtn: QMUIAlphaImageButton

    override fun getContentViewId(): Int {
        return R.layout.activity_photograph
    }

    override fun isStatusTextBlack(): Boolean {
        return false
    }

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        val ivPWBack = topBar.addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image)
        ivPWBack.setColorFilter(Color.WHITE)
        ivPWBack.setOnClickListener { doOnBackPressed() }
        findViewById<LoadingView>(R.id.loading_view).showNoCameraPermission()
        // On grant, this builds the camera screen, stores false under Permissions in the
        // LuckyPermissions preferences and hides the overlay.
        MyPermissionsUtils.requestPermissionsTurn(this,object : MyPermissionsUtils.HavePermissionListener{
            override fun havePermission() {
                loadview()
                mActivity.getSharedPreferences("LuckyPermissions", MODE_PRIVATE) .edit().putBoolean("Permissions",false).apply()
                findViewById<LoadingView>(R.id.loading_view).hide()
            }
        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // The overlay button opens the system permission page. Coming back from that page is
        // handled in turnSystemPermissionBack.
        findViewById<LoadingView>(R.id.loading_view).setBtnClickListener(View.OnClickListener {
                XXPermissions.startPermissionActivity(
                    mContext,
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                )
            }
            )
    }
    internal fun loadview(){
        rightTextBtn = topBar.addRightImageButton(
            R.mipmap.ic_camera_flash_close,
            R.id.top_bar_right_text
        )
        rightTextBtn.setOnClickListener {
            switchFlash()
        }
        mCamera2HelperFace = Camera2HelperFace(this, findViewById(R.id.auto_fit_texture_view))
        mCamera2HelperFace.setFaceDetectListener(this)
        mCamera2HelperFace.setSavePictureListner(this)
        rv_photo.layoutManager=LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        showSecondPageAd(bannerView)
        initrv()
        // Deletes the collected pictures, as a back press would, and resets the thumbnail.
        qib_back.setOnClickListener {
            // The list is copied first so the background thread deletes a snapshot while imgList
            // is cleared on the main thread.
            val cleared = ArrayList(imgList)
            thread { cleared.forEach { FileUtils.deleteFile(it) } }
            imgList.clear()
            tvnum.visibility=View.GONE
            iv_photograph.setImageResource(R.mipmap.image)
        }
        // Tapping the thumbnail returns the collected paths. With no pictures it does nothing.
        iv_photograph.setOnClickListener {
            if(imgList.size>0){
                val intent = Intent()
                intent.putExtra("paths", imgList)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun switchFlash() {
        // Toggles the selection, passes the new state to the camera helper and swaps the icon to
        // match.
        rightTextBtn.isSelected = !rightTextBtn.isSelected
        mCamera2HelperFace.flash(rightTextBtn.isSelected)
        if (rightTextBtn.isSelected){
            rightTextBtn.setImageResource(R.mipmap.ic_camera_flash_open)
        }else{
            rightTextBtn.setImageResource(R.mipmap.ic_camera_flash_close)
        }
    }

    private fun initrv() {
        mLayoutManager= LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false)
        rv_photo.layoutManager = mLayoutManager
        mTypeAdapter = CameraTypeAdapter()
        mTypeAdapter.setOnItemClickListener { adapter, view, position ->
            val item:String=mTypeAdapter.getItem(position)
            if (item.isNotEmpty()){
                selectType(position)
            }
        }
        rv_photo.adapter = mTypeAdapter
        mTypeAdapter.setNewInstance(mData)
        val mPagerSnapHelper= PagerSnapHelper()
        mPagerSnapHelper.attachToRecyclerView(rv_photo)
        (rv_photo!!.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rv_photo!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Reacts only once the snap settles. For example, a first visible index of 1 gives
                // position 3, continuous mode.
                if (newState== RecyclerView.SCROLL_STATE_IDLE){
                    // the type shown in the middle sits two items after the first visible one
                    val position: Int = 2+mLayoutManager.findFirstVisibleItemPosition()
                    mTypeAdapter.updateCheckPosition(position)
                    selectType(position)
                }
            }
        })
        // Posted so the initial selection of single mode runs after the list has been laid out.
        rv_photo.post(object : Runnable{
            override fun run() {
                selectType(2)
            }
        })
        qib_back.visibility=View.GONE
    }

    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        findViewById<LoadingView>(R.id.loading_view).showLoading()
        // Re-checks after returning from the settings page. If the permissions are still missing,
        // it asks again after 200 ms.
        if(XXPermissions.isGranted(mActivity,Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)){
            findViewById<LoadingView>(R.id.loading_view).hide()
            loadview()
        }else{
            findViewById<LoadingView>(R.id.loading_view).postDelayed(object : Runnable{
                override fun run() {
                    MyPermissionsUtils.requestPermissionsTurn(this@Photograph2Activity,object : MyPermissionsUtils.HavePermissionListener{
                        override fun havePermission() {
                            findViewById<LoadingView>(R.id.loading_view).hide()
                            loadview()
                        }
                    }, Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                }
            },200)
        }
    }
    private fun selectType(position: Int) {
        mTypeAdapter.updateCheckPosition(position)
        mLayoutManager.findFirstVisibleItemPosition()
        // Single mode scrolls to index 0 and hides the delete button. Any other position, for
        // example 3, scrolls to position plus 2 (index 5) and shows the button. The position is
        // then stored in photonum.
        if (position==2){
            rv_photo.scrollToPosition(position-2)
            qib_back.visibility=View.GONE
        } else {
            rv_photo.scrollToPosition(position+2)
            qib_back.visibility=View.VISIBLE
        }
        photonum=position
    }

    @Throws(CameraAccessException::class)
    fun photographBtnClick(v : View) {
        // Only the capture button triggers a shot. The outcome arrives later in
        // onSavePictureSuccess or onSavePictureFail.
        if (v === qib_photograph) {
            mCamera2HelperFace.takePic()
        }
    }

    private fun next() {
        // Stops the preview before returning the collected paths to the caller.
        mCamera2HelperFace.stopPreview()
        val intent = Intent()
        intent.putExtra("paths", imgList)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun doOnBackPressed() {
        // Deletes every captured file off the main thread while the default back handling closes
        // the screen.
        thread {
            imgList.forEach {
                FileUtils.deleteFile(it)
            }
        }
        super.doOnBackPressed()
    }

    override fun onFaceDetect(supportFaceDetect: Boolean, faceSize: Int) {
        mFaceSize = if (supportFaceDetect) faceSize else 1
    }

    override fun onSavePictureSuccess(path: String) {
        imgList.add(path)
        // In single mode (photonum 2), the first saved picture ends the screen. Otherwise the
        // newest picture fills the thumbnail and the counter shows the running total.
        if(photonum ==2) {
            val intent = Intent()
            intent.putExtra("paths", imgList)
            setResult(RESULT_OK, intent)
            finish()
        }else{
            Glide.with(this).load(path).into(iv_photograph)
            tvnum.text= imgList.size.toString()
            tvnum.visibility=View.VISIBLE
        }
    }

    override fun onSavePictureFail() {
        // Only shows an error tip. imgList and the current mode stay as they were.
        showErrorTip(topBar, "拍摄异常！")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The helper exists only if loadview ran after the permissions were granted, so the camera
        // and thread release is skipped when they are not granted.
        if(XXPermissions.isGranted(mActivity,Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            mCamera2HelperFace.releaseCamera()
            mCamera2HelperFace.releaseThread()
        }
    }
}
