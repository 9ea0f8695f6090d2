/*
 * Lets the user browse device files of one kind (images, Word or PDF) in a chosen folder, preview
 * one and upload it. init reads the kind from the launching intent, wires the list adapter and the
 * folder buttons, then loads data once all-files storage permission is granted. Images arrive page
 * by page from MediaUtils, while Word and PDF files come from one recursive directory walk on a
 * background thread that fills the shared mFileList. An upload builds a FileModel, checks the
 * server's Word count for Word files, sends the file through OssRequest and, for Word, asks the
 * server to convert it to images and polls until that is done. A finished upload posts a FileEvent
 * and closes the screen with RESULT_OK.
 */
package com.rendarix.mone.activity.picker

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.utils.MediaUtils
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.hjq.permissions.XXPermissions
import com.rxjava.rxlife.RxLife
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.adapter.PickerFileAdapter
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.entity.FileWord2ImagesModel
import com.rendarix.mone.entity.PickerFileModel
import com.rendarix.mone.entity.WordFileCountModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.ui.VipActivity
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.click.NoFastClickUtils
import com.rendarix.mone.util.click.lastClickTime
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest
import com.rendarix.mone.view.MsgDialog2
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_picker_file.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

/**
 *
 * 手机文件选择
 *
 */
open class PickerFileActivity : BaseActivity() {


    /**
     * Created in init, so every other method that touches it needs init to have run first.
     */
    private lateinit var mAdapter: PickerFileAdapter
    /**
     * Zero-based page passed to the image loader. Each folder button resets it to 0 and the
     * load-more listener raises it by one.
     */
    var mPageIndex = 0


    //回调处理类 （预览文件）
    private lateinit var mTurnPreview: ActivityResultLauncher<Intent>

    /**
     * Number of replies received in the current conversion polling. createImageFinish sets it to 0
     * each time it starts polling.
     */
    var taskCount = 0
    /**
     * Subscription of the running conversion poll. It is disposed on a 200 reply, after too many
     * failed replies, or in onDestroy.
     */
    var taskObservable: Disposable? = null


    //image/word/pdf
    private var mPickerType = "image"


    /**
     * Filled only by the recursive walk, which runs while holding this list's lock.
     */
    private val mFileList: ArrayList<File> = ArrayList()
    /**
     * Folder that is scanned or queried. It starts at the local path and each source button
     * replaces it.
     */
    var mFileLocation = App.getContext().getLocationPath()


    companion object {


        // The type extra becomes mPickerType in init. getUploadFileType maps any value other than
        // "word" or "pdf" to "image".
        fun show(context: Context, type: String) {
            context.startActivity<PickerFileActivity>("type" to type)
        }

    }


    override fun init() {
        // With no extra, the default "image" stays.
        mPickerType = intent.getStringExtra("type") ?: mPickerType
        topBar.addLeftBackImageButton().onSingleClick {
            finish()
        }
        initUi()
        initUpdateLocation()

        // Every preview is launched through this launcher. A preview that ends with RESULT_OK
        // closes this picker as well.
        mTurnPreview =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    finish()
                }
            }

        mAdapter = PickerFileAdapter()
        // Only taps on the upload button reach the child listener. A tap anywhere else on the row
        // opens a preview.
        mAdapter.addChildClickViewIds(R.id.tv_upload)
        mAdapter.setOnItemChildClickListener { _, _, position ->

            val item = mAdapter.getItem(position)
            // The row's upload button uploads the file straight away, without a preview.
            uploadFile(fileModelOf(item.getPath()))
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position)
            // Any type other than these three opens nothing.
            when (mPickerType) {
                "image" -> {
                    mTurnPreview.launch(PreviewImageActivity.showIntent(mContext, item.getPath()))
                }
                "word" -> {
                    mTurnPreview.launch(PreviewWordActivity.showIntent(mContext, item.getPath()))
                }
                "pdf" -> {
                    mTurnPreview.launch(PreviewPdfActivity.showIntent(mContext, item.getPath()))
                }
            }
        }

        recycler_file.layoutManager = LinearLayoutManager(mContext)
        (recycler_file.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_file.adapter = mAdapter
        // Paging only matters for images. loadFile ignores mPageIndex and ends load-more after its
        // single batch.
        mAdapter.loadMoreModule.isEnableLoadMore = true
        //加载更多监听, 目前不是网络加载
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            mPageIndex++
            loadData()
        }
        //初始化数据
        if (hasPermission()) {
            loadData()
        } else {
            //请求权限
            loading_view.showNoPermission()
            // The button asks for all-files access. If access is granted here, the list loads
            // straight away. A return from the system settings screen is handled by
            // turnSystemPermissionBack.
            loading_view.setBtnClickListener {
                // A second tap that comes too soon after the first is ignored.
                if (NoFastClickUtils.isFastClick())
                    return@setBtnClickListener
                MyPermissionsUtils.requestPermissionsTurn(
                    this,
                    "用于访问手机word/pdf/图片文件",
                    object : MyPermissionsUtils.HavePermissionListener {
                        override fun havePermission() {
                            loading_view.showLoading()
                            loadData()
                        }
                    },
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE

                )
            }
        }

    }

    //200毫秒内的重复点击不响应
    private fun View.onSingleClick(action: () -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime is the shared value from the click utilities, so a tap on any view
            // guarded by it blocks this one for 200 ms. For example, taps at 1000 and 1150 ms run
            // only the first action. Checkable views always pass.
            if (currentTimeMillis - lastClickTime > 200L || this is Checkable) {
                lastClickTime = currentTimeMillis
                action()
            }
        }
    }

    /**
     * Open so that subclasses can pick the upload type. Here it maps mPickerType onto "word",
     * "pdf" or the fallback "image".
     */
    open fun getUploadFileType(): String {
        if (mPickerType == "word") {
            return "word"
        }
        if (mPickerType == "pdf") {
            return "pdf"
        }
        return "image"
    }


    private fun initUi() {
        topBar.setTitle("上传文件")
    }


    /**
     * Each source button resets paging, points mFileLocation at its folder and rescans.
     */
    private fun initUpdateLocation() {
        qtv_wechat.onSingleClick {

        }
        qtv_qq.onSingleClick {
            mPageIndex = 0
            mFileLocation = App.getContext().getQQFilePath()
            refreshData()

        }
        qtv_dd.onSingleClick {
            mPageIndex = 0
            mFileLocation = App.getContext().getDDFilePath()
            refreshData()
        }
        qtv_fs.onSingleClick {
            mPageIndex = 0
            mFileLocation = App.getContext().getFSFilePath()
            refreshData()
        }
        qtv_local.onSingleClick {
            mPageIndex = 0
            mFileLocation = App.getContext().getLocationPath()
            refreshData()
        }
        qtv_album.onSingleClick {
            mPageIndex = 0
            mFileLocation = App.getContext().getDcimPath()
            refreshData()
        }

    }

    /**
     * Clears the rows first so that the old folder's files are not shown during the new scan.
     */
    fun refreshData() {
        mAdapter.setNewInstance(ArrayList())
        loading_view.showLoading()
        loadData()
    }


    /**
     * Images are paged through MediaUtils, and every other type goes through the directory walk.
     */
    fun loadData() {
        if (mPickerType == "image") {
            loadImage()
        } else {
            loadFile()
        }
    }

    /**
     * The callback receives the images found in mFileLocation for page mPageIndex.
     */
    private fun loadImage() {
        //相册获取图片路径
        MediaUtils.loadImage(
            this,
            null,
            0,
            0,
            mFileLocation,
            0,
            mPageIndex,
            null
        ) { images: ArrayList<MediaModel> ->
            if (images.isEmpty()) {
                // An empty first page shows the "no images" tip. An empty later page ends
                // load-more so no further pages are requested.
                if (mPageIndex == 0) {
                    mAdapter.setNewInstance(java.util.ArrayList())
                    loading_view.showTip("暂无图片")
                } else {
                    mAdapter.loadMoreModule.loadMoreEnd(true)
                }
            } else {
                val list: MutableList<PickerFileModel> = java.util.ArrayList()
                images.forEach {
                    val model = PickerFileModel()
                    model.setName(it.getName())
                    model.setPath(it.getPath())
                    val time = mSdf.format(Date(it.getLastModifed()))
                    model.setTime(time)
                    model.setSize("文件大小：" + it.getSizeTransform())
                    list.add(model)
                }
                // The first page replaces the list and later pages are appended to it.
                if (mPageIndex == 0) {
                    loading_view.hide()
                    mAdapter.setNewInstance(list)
                } else {
                    mAdapter.addData(list)
                    mAdapter.loadMoreModule.loadMoreComplete()
                }
            }
        }
    }

    private fun loadFile() {
        // The directory walk runs off the main thread. The adapter and loading view are only
        // touched inside runOnUiThread. One walk at a time fills mFileList, so a walk started by a
        // change of location waits for the one before it.
        thread(start = true) {
            synchronized(mFileList) {
                mFileList.clear()
                // Walks the whole tree under the current folder and adds each matching file.
                loadFile(File(mFileLocation))
                // Newest modification time first.
                mFileList.sortByDescending { it.lastModified() }
                val list: MutableList<PickerFileModel> = java.util.ArrayList()
                mFileList.forEach { file ->
                    val model = PickerFileModel()
                    model.setType(mPickerType)
                    model.setName(file.getName())
                    model.setPath(file.getPath())
                    val time = mSdf.format(Date(file.lastModified()))
                    model.setTime(time)
                    model.setSize("文件大小：" + FileUtils.convertFileSize(file.length()))
                    list.add(model)
                }
                // Views may only be changed on the main thread. Load-more is ended because the
                // whole folder arrives in this one batch.
                runOnUiThread {
                    loading_view.hide()
                    mAdapter.setNewInstance(list)
                    if (list.isEmpty()) {
                        // Only "word" and "pdf" reach this point, so every type other than "word"
                        // shows the PDF tip.
                        if (mPickerType == "word") {
                            loading_view.showTip("暂无Word")
                        } else {
                            loading_view.showTip("暂无PDF")
                        }
                    }
                    mAdapter.loadMoreModule.loadMoreEnd(true)
                }
            }
        }
    }

    /**
     * Builds the row's date label, for example "修改日期：2020-01-05  14:30", with two spaces between
     * the date and the time.
     */
    private val mSdf = SimpleDateFormat("修改日期：yyyy-MM-dd  HH:mm", Locale.CHINA)
    /**
     * Skips names starting with ".", directories whose absolute path ends with "Android", and
     * files under 512 bytes. It keeps files whose extension fits the current type. listFiles
     * returns null for an unreadable folder or a plain file, and then nothing is added. For the
     * "image" type no file is ever added here.
     */
    private fun loadFile(file: File) {
        val files = file.listFiles()
        if (files != null) {
            for (child in files) {
                val name = child.getName()
                if (name.startsWith(".", true)) {
                    continue
                }
                if (child.isDirectory) {
                    //过滤Android下的文件
                    if (!child.getAbsolutePath().endsWith("Android")) {
                        loadFile(child)
                    }
                } else {
                    //过滤太小的文件
                    if (child.length() >= 512) {
                        if (mPickerType == "word") {
                            if (isWord(name)) {
                                mFileList.add(child)
                            }
                        } else if (mPickerType == "pdf") {
                            if (isPdf(name)) {
                                mFileList.add(child)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun isWord(name: String): Boolean {
        // Case-insensitive extension test, so "a.DOCX" matches.
        return name.endsWith(".doc", true) || name.endsWith(".docx", true)
    }

    private fun isPdf(name: String): Boolean {
        return name.endsWith(".pdf", true)
    }


    /**
     * Granting MANAGE_EXTERNAL_STORAGE is what enables the directory walk and the folder queries.
     */
    private fun hasPermission(): Boolean {
        return XXPermissions.isGranted(
            mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
    }

    /**
     * 系统授权后返回
     */
    override fun turnSystemPermissionBack() {
        // Runs on return from the system permission screen. It reloads only if access was granted
        // there.
        super.turnSystemPermissionBack()
        if (hasPermission()) {
            loading_view.showLoading()
            loadData()
        }
    }

    /** The record of the local file [path] to upload, of this screen's type. */
    protected fun fileModelOf(path: String): FileModel {
        // The name is the text after the last "/", so "/sdcard/Download/a.pdf" gives "a.pdf". A
        // path with no "/" gives lastIndexOf -1 and then substring(0), the whole path.
        val mFileModel = FileModel()
        mFileModel.status = "1"
        mFileModel.filePath = path
        mFileModel.fileName = path.substring(path.lastIndexOf("/") + 1)
        mFileModel.type = getUploadFileType()
        mFileModel.size = FileUtils.getFileSize(path)
        return mFileModel
    }

    protected fun uploadFile(mFileModel: FileModel) {
        // Word files first go through the server's upload-count check. Every other type goes to
        // the upload directly.
        if (mFileModel.type == "word") {
            //校验word上传次数
            RxHttp.postForm("weboffice/getUserUploadWordCount")
                .add("userId", UserManager.getInstance().getUserId())
                .add("appid", "YOUR_APP_ID")
                .asClass(WordFileCountModel::class.java)
                .to(RxLife.toMain<WordFileCountModel>(this))
                .subscribe({ wordResModel: WordFileCountModel ->
                    if (wordResModel.getCode() == 200) {
                        // A non-VIP user whose returned count is above zero is refused. A VIP
                        // user, or a count of zero, goes on to the upload.
                        if (!UserManager.getInstance().isVip() && wordResModel.getObject() > 0) {
                            dismissTip()
                            onUploadFileFailure()
                            MsgDialog2(
                                mContext, "上传提醒",
                                "非会员用户只可上传一次word文件，请开通会员后再试！\n（仅限Word上传）", "确定", "取消",
                                0, R.drawable.btn_dialog_msg_positive_left,
                                R.drawable.btn_dialog_msg_negative_right
                            ) { index: Int ->
                                if (index == 0) {
                                    // Button index 0 opens the VIP page.
                                    VipActivity.show(mContext)
                                }
                            }.show()
                        } else {
                            //完成word上传，并处理word转image业务，上传操作
                            relToUploadFile(mFileModel)
                        }
                    } else {
                        // A code other than 200 refuses the upload, with a message chosen by VIP
                        // status.
                        dismissTip()
                        onUploadFileFailure()
                        if (UserManager.getInstance().isVip()) {
                            MsgDialog2(
                                mContext, "上传提醒",
                                "上传Word文件本月已达上限，请购买单独资源包后再试！", "确定", "取消",
                                0, R.drawable.btn_dialog_msg_positive_left,
                                R.drawable.btn_dialog_msg_negative_right
                            ) { index: Int ->
                                if (index == 0) {
                                    VipActivity.show(mContext)
                                }
                            }.show()
                        } else {
                            MsgDialog2(
                                mContext, "上传提醒",
                                "非会员用户只可上传一次word文件，请开通会员后再试！\n（仅限Word上传）", "确定", "取消",
                                0, R.drawable.btn_dialog_msg_positive_left,
                                R.drawable.btn_dialog_msg_negative_right
                            ) { index: Int ->
                                if (index == 0) {
                                    VipActivity.show(mContext)
                                }
                            }.show()
                        }
                    }
                }, { throwable: Throwable ->
                    showNormalTip("上传失败")
                    onUploadFileFailure()
                })
        } else {
            // Non-Word files skip the count check.
            dismissTip()
            relToUploadFile(mFileModel)
        }
    }

    /** Runs when an upload is refused or fails (the previews reset what they prepared for it). */
    open fun onUploadFileFailure() {}

    private fun relToUploadFile(mFileModel: FileModel) {
        dismissTip()
        showLoadingProgress()
        // For user "42", time 1700000000123 and name "a,b.pdf", the fileId is
        // "42/file/1700000000123_ab.pdf". Commas are removed from the name part only.
        mFileModel.fileId = (
            UserManager.getInstance().getUserId() + "/file/" + System.currentTimeMillis() + "_" + mFileModel.fileName
                .replace(",", "")
        )
        OssRequest.getInstance().uploadFile(mFileModel, object : OssCallBack {
            override fun onSuccess() {
                // Word files still have to be converted before the screen can close. Every other
                // type finishes here.
                if (mFileModel.type == "word") {
                    word2Images(mFileModel)
                } else {
                    dismissTip()
                    EventBus.getDefault()
                        .post(FileEvent("image,word,scan,pdf", "1"))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

            override fun onFailure(msg: String) {
                // An empty message falls back to the generic failure text.
                showNormalTip(if (msg.isEmpty()) "上传失败" else msg)
                onUploadFileFailure()
            }
        })
    }

    /**
     * Sends the URL of the uploaded Word file. The data field of the reply is the task id that
     * createImageFinish polls with.
     */
    protected fun word2Images(mFileModel: FileModel) {
        RxHttp.postForm("weboffice/wordToImage")
            .add("userId", UserManager.getInstance().getUserId())
            .add("wordPath", OssRequest.getInstance().getFileUrl(mFileModel.fileId))
            .add("wordFileName", mFileModel.fileName)
            .add("fileId", mFileModel.fileId)
            .add("appid", "YOUR_APP_ID")
            .asClass(FileWord2ImagesModel::class.java)
            .to(RxLife.toMain<FileWord2ImagesModel>(this))
            .subscribe({ resModel: FileWord2ImagesModel ->
                createImageFinish(resModel.getData(), mFileModel)
            }, { throwable: Throwable ->
                showNormalTip("上传失败")
                onUploadFileFailure()
            })
    }

    //每3秒查询一次转换结果，成功或失败超过3次后停止
    fun createImageFinish(taskId: String, mFileModel: FileModel) {
        val observable =
            RxHttp.postForm("weboffice/wordIsCreateImage")
                .add("userId", UserManager.getInstance().getUserId())
                .add("wordPath", OssRequest.getInstance().getFileUrl(mFileModel.fileId))
                .add("wordFileName", mFileModel.fileName)
                .add("fileId", mFileModel.fileId)
                .add("appid", "YOUR_APP_ID")
                .add("taskId", taskId)
                .asClass(FileWord2ImagesModel::class.java)
        // Polls every 3 seconds, and the first request goes out after the first 3 s. flatMap
        // subscribes the same request again on each tick, so a reply slower than 3 s can overlap
        // with the next one. An error from any request ends the whole stream through the error
        // handler. Each polling counts its replies from 0.
        taskCount = 0
        // Polling replies arrive on the main thread, so the tips, dialogs and finish() below run
        // there.
        taskObservable = Observable.interval(3, TimeUnit.SECONDS)
            .flatMap {
                observable
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resModel: FileWord2ImagesModel ->
                taskCount++
                if (resModel.getCode() == 200) {
                    dismissTip()
                    //停止轮询
                    if (!taskObservable!!.isDisposed) {
                        taskObservable!!.dispose()
                        //刷新已上传文件列表
                        EventBus.getDefault()
                            .post(FileEvent("image,word,scan,pdf", "1"))
                        // RESULT_OK tells a caller launched for result that the upload finished.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                } else {
                    // Polling stops on the fourth non-200 reply, e.g. replies at 3, 6, 9 and 12
                    // seconds.
                    if (taskCount > 3) {
                        // After the failure tip, the count is reset and the poll is stopped.
                        showErrorTip("上传失败")
                        onUploadFileFailure()
                        taskCount = 0
                        if (!taskObservable!!.isDisposed) {
                            taskObservable!!.dispose()
                        }
                    }
                }
            }, { throwable: Throwable ->
                showNormalTip("上传失败")
                onUploadFileFailure()
            })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Polling ends with the screen.
        taskObservable?.dispose()
    }

    /**
     * Layout holding topBar, the source buttons, recycler_file and loading_view used above.
     */
    override fun getContentViewId(): Int {
        return R.layout.activity_picker_file
    }
}
