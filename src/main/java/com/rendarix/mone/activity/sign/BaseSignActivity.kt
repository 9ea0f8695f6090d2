/*
 * Loads the FileModel passed in the "model" extra, lets a subclass draw signatures on its pages,
 * then saves the result back to cloud storage. For a Word record, init first fetches the page
 * images from the server; then onInitData hands control to the subclass. The subclass fills
 * mSaveData with one (changed, local image path) pair per page, in page order. onSave then leads
 * to save or saveChangedWordPages. save picks a path from the record type: Word cover, rebuilt
 * PDF, several images joined by commas, or a single image. Every path that succeeds posts a
 * FileEvent, sets RESULT_OK and finishes.
 */
package com.rendarix.mone.activity.sign

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log
import android.widget.Checkable
import android.widget.ImageView
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.entity.BaseModel
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.entity.ImageVo
import com.rendarix.mone.entity.WordImagesModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.GsonUtil
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.util.click.getLastClickTime
import com.rendarix.mone.util.click.setLastClickTime
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssMetadataCallBack
import com.rendarix.mone.util.oss.OssRequest
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import rxhttp.wrapper.param.RxHttp
import java.io.File
import java.net.URL

abstract class BaseSignActivity : AdActivity() {

    /**
     * The record being edited; save rewrites its path, size and keys in place.
     */
    protected lateinit var mFileModel: FileModel
    /**
     * Copy taken in init before any save step changes mFileModel; delCloudFile and deleteFile
     * receive it so the record's earlier keys are the ones removed.
     */
    private lateinit var mFileModelCopy: FileModel
    /**
     * Cursor shared by two chains: uploadFile walks mFileData with it, then it is reset to 0 and
     * calcFileSize walks mFileIds.
     */
    private var mIndex = 0

    protected var mUpdate = false

    /**
     * Page sizes in PDF points (width, height) as renderPdf adds them; entry i belongs with
     * mSaveData[i] when save rebuilds the PDF.
     */
    protected val mPdfPageSize = ArrayList<Pair<Int, Int>>()

    /**
     * Filled by subclasses: first tells whether page i was changed, second is the local image path
     * for that page.
     */
    protected val mSaveData = ArrayList<Pair<Boolean, String>>()

    /**
     * Ordered keys of a multi-image record after saving: a new key for each changed page, the old
     * key for each unchanged one.
     */
    private val mFileIds = ArrayList<String>()
    /**
     * Old keys that stay in the record; they are passed to delCloudFile.
     */
    private val mExcludeData = ArrayList<String>()
    /**
     * Upload jobs as (local path, new key) pairs, one per changed page.
     */
    private val mFileData = ArrayList<Pair<String, String>>()

    /**
     * Page images of a Word record; init replaces this list with the server's data before
     * onInitData runs.
     */
    var imageVoList = arrayListOf<ImageVo>()
    /**
     * Finishes at once when the extra is missing. Only for type "word" does it wait for the
     * server, so onInitData sees imageVoList and wordToImageId filled in.
     */
    override fun init() {
        val fileModel = getParcelableExtra("model") as FileModel?
        if (fileModel == null) {
            finish()
            return
        }
        mFileModel = fileModel
        mFileModelCopy = mFileModel.copy()
        if (fileModel.type == "word") {
            RxHttp.postForm("weboffice/getWordImageData")
                .add("userId", UserManager.getInstance().userId)
                .add("cloudFileId", fileModel.id)
                .add("appid", "YOUR_APP_ID")
                .asClass(WordImagesModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only code 200 counts as success; otherwise an error tip is shown and
                    // onInitData is never called.
                    if (it.code == 200) {
                        imageVoList = it.`object`.imageVoList as ArrayList<ImageVo>
                        // fileModel is the same object as mFileModel, so saveWord later sends this
                        // id.
                        fileModel.wordToImageId = it.`object`.id
                        onInitData()
                    } else {
                        showErrorTip("加载失败")
                    }
                }, {
                    showErrorTip("加载失败")
                })
        } else {
            onInitData()
        }
    }

    protected fun initTopBar(topBar: QMUITopBarLayout) {
        // Each button ignores repeated clicks within 200 ms
        val backButton = topBar.addLeftBackImageButton()
        backButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Views that implement Checkable skip the time check. Example: clicks at 1000 and 1150
            // ms: the second is only 150 ms later and is ignored without updating the stored time,
            // so a click at 1250 ms passes.
            if (currentTimeMillis - backButton.getLastClickTime() > 200 || backButton is Checkable) {
                backButton.setLastClickTime(currentTimeMillis)
                finish()
            }
        }
        // Layouts that contain ic_cpl_sign use that image as the save trigger; otherwise a text
        // button is added to the top bar.
        if (findViewById<ImageView>(R.id.ic_cpl_sign) != null) {
            val signButton = findViewById<ImageView>(R.id.ic_cpl_sign)
            signButton.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - signButton.getLastClickTime() > 200 || signButton is Checkable) {
                    signButton.setLastClickTime(currentTimeMillis)
                    onSave()
                }
            }
        } else {
            val saveButton = topBar.addRightTextButton("保存", R.id.top_bar_right_text)
            saveButton.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - saveButton.getLastClickTime() > 200 || saveButton is Checkable) {
                    saveButton.setLastClickTime(currentTimeMillis)
                    onSave()
                }
            }
        }
        topBar.updateBottomSeparatorColor(Color.parseColor("#CCCCCC"))

    }

    protected abstract fun onSave()

    /**
     * Called once the page data is ready: at once for most types, or after the Word image request
     * succeeds.
     */
    protected abstract fun onInitData()

    /**
     * The PDF's pages as pictures in the temp folder, in page order, their sizes in points added to mPdfPageSize.
     * Runs off the main thread.
     */
    protected fun renderPdf(): List<String> {
        val images = arrayListOf<String>()
        // A record from the cloud list has no local copy: its PDF is fetched first.
        if (!File(mFileModel.filePath).isFile) {
            // The file gets a random name in the cache temp folder, and filePath points to it, so
            // later steps read the local copy.
            mFileModel.filePath = File(App.getContext().getCacheTempPath(), FileUtils.getRandomFileName() + ".pdf").path
            // Blocking network download, one reason this method must stay off the main thread.
            URL(OssRequest.getInstance().getFileUrl(mFileModel.fileId)).openStream().use { input -> File(mFileModel.filePath).outputStream().use { input.copyTo(it) } }
        }
        val descriptor = ParcelFileDescriptor.open(File(mFileModel.filePath), ParcelFileDescriptor.MODE_READ_ONLY)

        if (descriptor != null) {
            val renderer = PdfRenderer(descriptor)
            for (i in 0 until renderer.pageCount) {
                val page = renderer.openPage(i)
                // The scale is the integer densityDpi / 72. At 480 dpi it is 6, so a 612×792 point
                // page becomes 3672×4752 pixels. At 420 dpi the division truncates to 5.
                val bitmap = Bitmap.createBitmap(
                    page.width * (resources.displayMetrics.densityDpi / 72),
                    page.height * (resources.displayMetrics.densityDpi / 72),
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                // White fill first, so any area the page rendering leaves unpainted comes out
                // white in the JPEG.
                canvas.drawColor(Color.WHITE)
                canvas.drawBitmap(bitmap, 0f, 0f, null)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                images.add(ImageUtils.saveBitmapJPG(mContext, bitmap, App.getContext().getCacheTempPath()))
                // Unscaled point sizes are kept, so save can rebuild the PDF at its pages' own
                // dimensions.
                mPdfPageSize.add(Pair(page.width, page.height))
                page.close()
            }

            descriptor.close()
            renderer.close()
        }
        return images
    }

    /** Saves the Word record: the pages mSaveData marks as changed, with their new pictures. */
    protected fun saveChangedWordPages() {
        val list = arrayListOf<ImageVo>()
        imageVoList.forEachIndexed { index, imageVo ->
            if (mSaveData[index].first) {
                // The copy keeps pageIdx, size, slideId and the old url; only the local path is
                // new.
                val vo = ImageVo(imageVo.pageIdx, imageVo.size, imageVo.slideId, imageVo.url)
                vo.setPath(mSaveData[index].second)
                list.add(vo)
            }
        }
        // The full list goes along as the old data, so unchanged pages keep their entries in the
        // saved JSON.
        saveWord(list, imageVoList)
    }

    protected fun saveWord(
        wordImages: List<ImageVo>,
        oldWordImages: List<ImageVo>
    ) {
        val list = arrayListOf<ObservableSource<ImageVo>>()
        wordImages.forEach {
            // Each image becomes an Observable that builds its key from user id, current time,
            // "cover_" and file name, then uploads the image when subscribed.
            list.add(Observable.just(it).flatMap { vo ->
                Observable.create<ImageVo> { emitter ->
                    vo.fileId = UserManager.getInstance().userId + "/file/" + System.currentTimeMillis() + "cover_" + mFileModel.fileName.replace(",", "") + ".jpg"
                    // Bridges the callback to the emitter: success emits the image with its new
                    // URL and completes, failure ends the whole chain with an error.
                    OssRequest.getInstance().uploadFile(vo.fileId, vo.path, object : OssCallBack {
                        override fun onSuccess() {
                            val url = OssRequest.getInstance().getFileUrl(vo.fileId)
                            vo.url = url
                            emitter.onNext(vo)
                            emitter.onComplete()
                        }

                        override fun onFailure(msg: String?) {
                            emitter.onError(Throwable("上传失败"))
                        }

                    })
                }

            })
        }
        // concatArray subscribes to the sources one after another, so uploads run in order and the
        // first failure stops the rest.
        Observable.concatArray(*list.toTypedArray())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }, {
                showNormalTip("保存失败1")
            }, {
                // Runs only after every upload has completed. Entries are matched by slideId and
                // the old entries' url is changed in place. Example: old slides A, B, C with only
                // B re-signed: only B's url changes.
                wordImages.forEach{
                    oldWordImages.forEach { old->

                        if(old.slideId==it.slideId){
                            old.url=it.url
                        }
                    }
                }
                val wordJson = GsonUtil.gsonString(oldWordImages)
                Log.e("word-data-change",wordJson)

                // Sends every page, not just the changed ones, with the Word image id and file id.
                RxHttp.postForm("weboffice/saveImageSign")
                    .add("wordToImageId", mFileModel.wordToImageId)
                    .add("images", wordJson)
                    .add("fileId", mFileModel.fileId)
                    .asClass(BaseModel::class.java)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if(it.code==200){
                            dismissTip()
                            EventBus.getDefault().post(
                                FileEvent(
                                    "image,word,scan,pdf"
                                )
                            )
                            setResult(Activity.RESULT_OK)
                            finish()
                        }else{
                            showNormalTip("保存失败")
                        }
                    }, {
                        showNormalTip("保存失败")
                    })
            })
    }

    /**
     * The three lists are cleared so a repeated save starts fresh. filePath is blanked; only the
     * PDF and single-image branches set it again.
     */
    protected fun save() {
        mFileIds.clear()
        mFileData.clear()
        mExcludeData.clear()
        mFileModel.filePath = ""
        // Commas are removed because a multi-image fileId uses them between keys. The last
        // extension is then cut off: "a,b.report.png" becomes "ab.report".
        var fileName = mFileModel.fileName.replace(",", "")
        if (fileName.contains(".")) fileName = fileName.substring(0, fileName.lastIndexOf("."))
        // The first page's image becomes the new cover. The old cover is deleted without waiting
        // for a result, and updateFile uploads the record.
        if (mFileModel.type == "word") {
            mFileModel.coverFileId =
                UserManager.getInstance().userId + "/file/" + System.currentTimeMillis() + "cover_" + fileName + ".jpg"
            mFileModel.coverPath = mSaveData[0].second
            OssRequest.getInstance().deleteFile(mFileModelCopy.coverFileId, null)
            updateFile()
        } else if (mFileModel.type == "pdf") {
            // Building the PDF runs on a worker thread; mFileModel is written there, and only
            // saveFile goes back to the UI thread.
            thread(start = true) {
                val imagePath = ArrayList<String>()
                var maxWidth = 0
                var maxHeight = 0
                // All page images go into one PDF whose size is the largest width and height.
                // Example: pages 612×792 and 842×595 give 842×792.
                mPdfPageSize.forEachIndexed { i, data ->
                    imagePath.add(mSaveData[i].second)
                    maxWidth = Math.max(maxWidth, data.first)
                    maxHeight = Math.max(maxHeight, data.second)
                }
                val filePath = ImageUtils.savePDF(
                    imagePath,
                    App.getContext().cacheTempPath,
                    System.currentTimeMillis().toString() + ".pdf",
                    maxWidth,
                    maxHeight
                )
                mFileModel.filePath = filePath
                mFileModel.size = FileUtils.getFileSize(mFileModel.filePath)
                mFileModel.fileId =
                    UserManager.getInstance().userId + "/file/" + System.currentTimeMillis() + "_" + fileName + ".pdf"
                runOnUiThread {
                    saveFile()
                }
            }
        } else if (mFileModel.fileId.contains(",")) {
            // Key i of the split matches mSaveData[i]. Example: "u/a.jpg,u/b.jpg" with only page 1
            // changed gives mFileIds [u/a.jpg, new key], one upload job and mExcludeData
            // [u/a.jpg].
            mFileModel.fileId.split(",").forEachIndexed { index, fileId ->
                if (mSaveData[index].first) {
                    val newFileId =
                        UserManager.getInstance().userId + "/file/" + System.currentTimeMillis() + "(" + index + ")_" + fileName + ".jpg"
                    mFileData.add(Pair(mSaveData[index].second, newFileId))
                    mFileIds.add(newFileId)
                } else {
                    mExcludeData.add(fileId)
                    mFileIds.add(fileId)
                }
            }
            // Joins the keys back with commas in their original order.
            mFileModel.fileId = mFileIds[0]
            for (i in 1 until mFileIds.size) {
                mFileModel.fileId = mFileModel.fileId + "," + mFileIds[i]
            }
            mIndex = 0
            uploadFile()
        } else {
            mFileModel.filePath = mSaveData[0].second
            mFileModel.size = FileUtils.getFileSize(mFileModel.filePath)
            mFileModel.fileId =
                UserManager.getInstance().userId + "/file/" + System.currentTimeMillis() + "_" + fileName + ".jpg"
            saveFile()
        }
    }

    /**
     * The next upload starts only from the previous one's success callback, so uploads run one at
     * a time. A failure shows the message and ends the chain, leaving mIndex at the failed job.
     */
    private fun uploadFile() {
        val data = mFileData[mIndex]
        OssRequest.getInstance().uploadFile(data.second, data.first, object : OssCallBack {
            override fun onSuccess() {
                mIndex++
                if (mFileData.size > mIndex) {
                    uploadFile()
                } else {
                    mIndex = 0
                    // Size is reset here so calcFileSize can sum the stored objects from zero.
                    mFileModel.size = 0L
                    calcFileSize()
                }
            }

            override fun onFailure(msg: String) {
                showNormalTip(msg)
            }

        })
    }

    /**
     * Adds the stored length of every key in mFileIds, new and kept, one request at a time. A key
     * whose metadata request fails adds nothing, but the chain still moves on to addFile.
     */
    private fun calcFileSize() {
        OssRequest.getInstance()
            .getFileMetadata(mFileIds[mIndex], object : OssMetadataCallBack {
                override fun onSuccess(metadata: ObjectMetadata) {
                    mFileModel.size += metadata.contentLength
                    mIndex++
                    if (mFileIds.size > mIndex) {
                        calcFileSize()
                    } else {
                        addFile()
                    }
                }

                override fun onFailure(msg: String?) {
                    mIndex++
                    if (mFileIds.size > mIndex) {
                        calcFileSize()
                    } else {
                        addFile()
                    }
                }

            })
    }

    /**
     * Deletes the old record first, passing the kept keys, and adds the new record only after that
     * succeeds.
     */
    private fun addFile() {
        OssRequest.getInstance()
            .delCloudFile(mFileModelCopy, mExcludeData, object : OssCallBack {
                override fun onSuccess() {
                    OssRequest.getInstance()
                        .addCloudFile(mFileModel, object : OssCallBack {
                            override fun onSuccess() {
                                dismissTip()
                                EventBus.getDefault().post(
                                    FileEvent(
                                        "image,word,scan,pdf"
                                    )
                                )
                                setResult(Activity.RESULT_OK)
                                finish()
                            }

                            override fun onFailure(msg: String) {
                                // An empty message falls back to the generic save-failed text.
                                showNormalTip(msg.ifEmpty { "保存失败" })
                            }

                        })
                }

                override fun onFailure(msg: String) {
                    showNormalTip(msg.ifEmpty { "保存失败" })
                }

            })
    }

    /**
     * Used by the PDF and single-image paths; save has left mExcludeData empty for both.
     */
    private fun saveFile() {
        OssRequest.getInstance()
            .delCloudFile(mFileModelCopy, mExcludeData, object : OssCallBack {
                override fun onSuccess() {
                    updateFile()
                }

                override fun onFailure(msg: String) {
                    showNormalTip(msg.ifEmpty { "保存失败" })
                }

            })
    }

    /**
     * Uploads the updated record through OssRequest; on success it ends the screen the same way as
     * the other save paths.
     */
    private fun updateFile() {
        OssRequest.getInstance().uploadFile(mFileModel, object : OssCallBack {
            override fun onSuccess() {
                dismissTip()
                EventBus.getDefault().post(
                    FileEvent(
                        "image,word,scan,pdf"
                    )
                )
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(msg: String) {
                showNormalTip(msg.ifEmpty { "保存失败" })
            }

        })
    }

}
