/*
 * Shows a camera preview once CAMERA permission is granted and collects each saved shot. The mode
 * strip's checked position picks the flow: position 2 sends the new shot straight to
 * ScanAdjustActivity, position 3 only gathers it. An OK from adjusting is passed up unchanged and
 * closes this screen.
 */
package com.rendarix.mone.activity.scan

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.adapter.CameraTypeAdapter
import com.rendarix.mone.util.MyPermissionsUtils
import com.rendarix.mone.view.camera2.Camera2HelperFace
import kotlinx.android.synthetic.main.activity_photograph.*

/**
 * Scanning documents with the camera (the photograph screens' layout). A single shot goes to adjusting at once;
 * continuous shots gather, and the thumbnail opens adjusting for all of them (ScanAdjustClickListener). The
 * adjusted pictures' "paths" are returned.
 */
class ScanActivity : AdActivity(), Camera2HelperFace.SavePictureListner {
    lateinit var mTypeAdapter: CameraTypeAdapter
    val mPhotoList = ArrayList<String>()
    lateinit var mTurnAdjust: ActivityResultLauncher<Intent>
    private var mCamera2HelperFace: Camera2HelperFace? = null

    override fun getContentViewId() = R.layout.activity_photograph

    override fun isStatusTextBlack() = false

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Registered in init, before the activity starts, as result launchers must be; a cancelled
        // adjust leaves the camera open for more shots.
        mTurnAdjust = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                setResult(RESULT_OK, it.data)
                finish()
            }
        }
        mTypeAdapter = CameraTypeAdapter()
        rv_photo.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_photo.adapter = mTypeAdapter
        // Blank entries pad the strip; only positions 2 (single) and 3 (continuous) hold modes,
        // and 2 is checked at start.
        mTypeAdapter.setNewInstance(arrayListOf("", "", "单张拍摄", "连续拍摄", "", ""))
        mTypeAdapter.updateCheckPosition(2)
        mTypeAdapter.setOnItemClickListener { _, _, position ->
            if (mTypeAdapter.getItem(position).isNotEmpty()) mTypeAdapter.updateCheckPosition(position)
        }
        iv_photograph.setOnClickListener(ScanAdjustClickListener(iv_photograph, 500, this))
        qib_back.setOnClickListener {
            mPhotoList.clear()
            iv_photograph.setImageResource(R.mipmap.image)
        }
        MyPermissionsUtils.requestPermissionsTurn(this, object : MyPermissionsUtils.HavePermissionListener {
            override fun havePermission() {
                // The helper exists only after permission is granted, so every use goes through
                // ?.; without permission the shutter does nothing.
                mCamera2HelperFace = Camera2HelperFace(this@ScanActivity, auto_fit_texture_view)
                mCamera2HelperFace!!.setSavePictureListner(this@ScanActivity)
            }
        }, Manifest.permission.CAMERA)
    }

    fun photographBtnClick(v: View) {
        mCamera2HelperFace?.takePic()
    }

    override fun onSavePictureSuccess(path: String) {
        mPhotoList.add(path)
        Glide.with(this).load(path).into(iv_photograph)
        // In continuous mode the shot is only added and shown as the thumbnail; in single mode
        // just this one path goes to adjusting, though the list keeps it too.
        if (mTypeAdapter.getBaseCheckPosition() == 2) {
            mTurnAdjust.launch(ScanAdjustActivity.showIntent(this, arrayOf(path)))
        }
    }

    override fun onSavePictureFail() {
        showErrorTip(topBar, "拍摄异常！")
    }

    override fun onDestroy() {
        super.onDestroy()
        mCamera2HelperFace?.releaseCamera()
        mCamera2HelperFace?.releaseThread()
    }
}
