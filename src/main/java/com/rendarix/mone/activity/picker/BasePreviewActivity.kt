/*
 * Fixes the order subclasses rely on: the path is read and its FileModel built before the title is
 * set and before onPreviewFile runs, so subclasses may use mPath and mFileModel there.
 */
package com.rendarix.mone.activity.picker

import android.view.View
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.util.click.singleClick

/**
 * Base of the local-file previews: shows the file of the "path" extra ([onPreviewFile]) under a top bar with its
 * name; the upload button ([onUploadFile]) runs the picker's own upload of the file ([uploadFile]: Word count and
 * VIP limit, storage, Word to images), which ends with RESULT_OK and so closes the picker too. The layouts hold
 * topBar and qtv_upload.
 */
abstract class BasePreviewActivity : PickerFileActivity() {
    var mPath = ""
    lateinit var mFileModel: FileModel

    override fun init() {
        // An absent extra gives an empty path, which still reaches fileModelOf.
        mPath = intent.getStringExtra("path") ?: ""
        mFileModel = fileModelOf(mPath)
        findViewById<QMUITopBarLayout>(R.id.topBar).run {
            addLeftBackImageButton().setOnClickListener { finish() }
            setTitle(mFileModel.fileName)
        }
        findViewById<View>(R.id.qtv_upload).singleClick { onUploadFile() }
        onPreviewFile()
    }

    abstract fun onPreviewFile()

    /**
     * Open so a subclass can replace the button's action; uploadFile stays the shared route.
     */
    open fun onUploadFile() = uploadFile()

    fun uploadFile() = uploadFile(mFileModel)
}
