/*
 * Runs the home screen, whose buttons open the editor, the word and pdf pickers, an image picker
 * and a document scanner, and uploads the chosen images or scanned pages to OSS. Both result
 * launchers pass their files to upload, which resets the batch fields and starts uploadImage.
 * uploadImage sends one file at a time, and each callback advances mIndex and starts the next file
 * until uploadOver runs. uploadOver records the joined keys as one cloud file and posts a
 * FileEvent. The batch fields are shared, so a new batch overwrites any batch still running.
 */
package com.rendarix.mone.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.flyco.tablayout.SlidingTabLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdFragment
import com.rendarix.mone.adapter.FragmentAdapter
import com.rendarix.mone.activity.edit.FileEditActivity
import com.rendarix.mone.activity.picker.PickerFileActivity
import com.rendarix.mone.activity.scan.ScanActivity
import com.rendarix.mone.base.BaseFragment
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.fragment.file.FileAllFragment
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.click.getLastClickTime
import com.rendarix.mone.util.click.setLastClickTime
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest

import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Runs [block] on click, ignoring clicks that follow the previous one within [time] ms
 * (checkable views are never throttled).
 */
private inline fun <T : View> T.singleClick(time: Long = 200, crossinline block: (T) -> Unit) {
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        // The stored time changes only on accepted clicks, so ignored clicks don't extend the
        // window: with time 200, clicks at 1000 and 1150 fire once, and a click at 1250 fires
        // again.
        if (currentTimeMillis - getLastClickTime() > time || this is Checkable) {
            setLastClickTime(currentTimeMillis)
            block(this)
        }
    }
}

class HomeFragment : AdFragment() {

    lateinit var mPickerImage: ActivityResultLauncher<MediaPickerParameter>
    lateinit var mScan: ActivityResultLauncher<Intent>

    /**
     * Index into mPickerModel of the file being uploaded now.
     */
    private var mIndex = 0
    /**
     * Comma-separated object keys of the files that uploaded successfully.
     */
    private var mFileId = ""
    private var mSuccessCount = 0
    private var mErrorCount = 0
    /**
     * Sum of the sizes of the successful files only.
     */
    private var mFileSize = 0L
    /** The cloud record's type for the batch being uploaded: "image" for picked pictures, "scan" for scanned pages. */
    private var mFileType = "image"
    private lateinit var mPickerModel: ArrayList<MediaModel>

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity-result launchers have to be registered before the fragment is started;
        // registering them in onAttach meets that.
        mPickerImage =
            registerForActivityResult(MediaPickerContract()) {
                if (it.isPicker) {
                    upload(it.data, "image")
                }
            }
        mScan = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // The scan result must carry a "paths" string-list extra; if the data or that
                // extra is missing, the !! throws.
                val pages = it.data!!.getStringArrayListExtra("paths")!!
                // Each page path is wrapped as a MediaModel with its file name, length and
                // modification time, so scanned pages go through the same upload code as picked
                // images.
                upload(pages.mapTo(ArrayList()) { path ->
                    File(path).let { page -> MediaModel(path, page.name, page.length(), page.lastModified()) }
                }, "scan")
            }
        }
    }

    /**
     * All counters are reset here because uploadImage and uploadOver read them across callbacks
     * for the whole batch.
     */
    private fun upload(models: ArrayList<MediaModel>, type: String) {
        mIndex = 0
        mFileId = ""
        mFileSize = 0
        mErrorCount = 0
        mSuccessCount = 0
        mFileType = type
        mPickerModel = models
        showLoadingTipC("正在上传图片")
        uploadImage()
    }

    override fun initKotlinWidget() {
        val tvToEdit = requireView().findViewById<TextView>(R.id.tv_to_edit)
        tvToEdit.singleClick {
            FileEditActivity.show(mContext)
        }

        val ivUploadImage = requireView().findViewById<ImageView>(R.id.iv_upload_image)
        ivUploadImage.singleClick {
            // Allows up to nine images to be picked.
            mPickerImage.launch(MediaPickerParameter().max(9))
        }

        val ivUploadWord = requireView().findViewById<ImageView>(R.id.iv_upload_word)
        ivUploadWord.singleClick {
            PickerFileActivity.show(mContext, "word")
        }

        val ivUploadPdf = requireView().findViewById<ImageView>(R.id.iv_upload_pdf)
        ivUploadPdf.singleClick {
            PickerFileActivity.show(mContext, "pdf")
        }

        val ivUploadScan = requireView().findViewById<ImageView>(R.id.iv_upload_scan)
        ivUploadScan.singleClick {
            // This button does not start the scanner itself; the scanner is launched from
            // fragmentAdClose.
            showVip()
        }

        requireView().findViewById<QMUIViewPager>(R.id.qvp_file).adapter = FragmentAdapter(
            childFragmentManager, arrayListOf<BaseFragment>(
                FileAllFragment()
            ), arrayListOf("我的文件")
        )

        requireView().findViewById<QMUIViewPager>(R.id.qvp_file).offscreenPageLimit = 3
        requireView().findViewById<SlidingTabLayout>(R.id.stl_file_type)
            .setViewPager(requireView().findViewById<QMUIViewPager>(R.id.qvp_file))
    }

    override fun fragmentAdClose() {
        super.fragmentAdClose()

        // Posting to the handler delays the permission request until the current ad-close call has
        // returned.
        mBaseHandler.post(Runnable {
            MyPermissionsUtils.requestPermissionsTurn(
                this,
                "用于拍摄扫描以及保存文档图片",
                object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        // Launched through mScan so that the pages come back to the result
                        // callback registered in onAttach.
                        mScan.launch(Intent(mContext, ScanActivity::class.java))
                    }

                    override fun requestPermissionSuccess() {
                    }
                },
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        })
    }

    private fun uploadImage() {
        // Builds a key such as "42/file/1000_ab.jpg" for user 42, time 1000 and path "/x/a,b.jpg";
        // commas are removed because mFileId joins keys with commas.
        val path = mPickerModel[mIndex].path
        val objectKey =
            UserManager.getInstance().userId.toString() + "/file/" + System.currentTimeMillis()
                .toString() + "_" + path.substring(path.lastIndexOf("/") + 1).replace(",", "")
        OssRequest.getInstance().uploadFile(objectKey, path, object : OssCallBack {
            override fun onSuccess() {
                if (mFileId.isEmpty()) {
                    mFileId = objectKey
                } else {
                    mFileId += ("," + objectKey)
                }
                // The size is read before mIndex is incremented, so it belongs to the file that
                // just finished.
                mFileSize += mPickerModel[mIndex].size
                mSuccessCount++
                mIndex++
                if (mPickerModel.size > mIndex) {
                    uploadImage()
                } else {
                    uploadOver()
                }
            }

            override fun onFailure(msg: String) {
                // A failure is counted and skipped, so at uploadOver the success and error counts
                // add up to the size of mPickerModel.
                mErrorCount++
                mIndex++
                if (mPickerModel.size > mIndex) {
                    uploadImage()
                } else {
                    uploadOver()
                }
            }
        })
    }

    /**
     * Runs once, after the last picked file has either succeeded or failed. It registers all
     * successful keys as one entry of the batch's type; with none, nothing is registered.
     */
    private fun uploadOver() {
        if (mSuccessCount == 0) {
            showNormalTip("上传图片失败")
            return
        }
        val fileModel = FileModel()
        fileModel.status = "1"
        // The entry name is a fixed prefix plus the current time in milliseconds.
        fileModel.fileName = "上传图片" + System.currentTimeMillis()
        fileModel.type = mFileType
        // The stored size covers only the successful files, even when some files failed.
        fileModel.size = mFileSize
        fileModel.fileId = mFileId
        OssRequest.getInstance().addCloudFile(fileModel, object : OssCallBack {
            override fun onSuccess() {
                // The message depends on whether every file succeeded or only some did.
                if (mErrorCount == 0) {
                    showSuccessTip("上传完成")
                } else {
                    showNormalTip("上传完成，${mSuccessCount}个上传成功，${mErrorCount}个上传失败")
                }
                // The event lists all four file types, so it covers the image and scan records
                // created here.
                EventBus.getDefault().post(FileEvent("image,word,scan,pdf", "1"))
            }

            override fun onFailure(msg: String) {
                // An empty server message falls back to the generic failure text.
                showNormalTip(if (msg.isEmpty()) "上传图片失败" else msg)
            }
        })
    }
}
