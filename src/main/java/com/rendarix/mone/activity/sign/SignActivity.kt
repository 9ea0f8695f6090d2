/*
 * Hosts the signing screen for one file. Its pages become SignItemFragment instances on a
 * background thread and are shown one at a time in a pager that can't be swiped, while the bottom
 * buttons add a signature, stamp or date to the current page. Images come back through result
 * launchers registered in init and are placed on mSignFragment, which follows the selected page.
 * Saving walks the pages in order: onSave asks the first fragment for its data, and each
 * onItemSave stores that result and asks the next. When the last page reports, the collected list
 * goes to the preview screen or to the save routines.
 */
package com.rendarix.mone.activity.sign

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewpager.widget.ViewPager

import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.rendarix.mone.R
import com.rendarix.mone.activity.AddarrowaActivity
import com.rendarix.mone.activity.SignatureWriteActivity
import com.rendarix.mone.adapter.FragmentAdapter
import com.rendarix.mone.base.BaseFragment
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.entity.SignLibEvent
import com.rendarix.mone.fragment.sign.SignItemFragment
import com.rendarix.mone.util.FuncSwitchUtils
import com.rendarix.mone.util.bottomShow
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest
import com.rendarix.mone.view.InputDialog
import com.rendarix.mone.view.MsgDialog
import com.rendarix.mone.view.ShadowLayout
import com.rendarix.mone.activity.sign.stack.PagingSelectView
import com.rendarix.mone.loginAndVip.UserManager

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import android.app.Dialog
import com.lxj.xpopup.XPopup

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class SignActivity : BaseSignActivity(), SignItemFragment.Listener {

    /**
     * Copied from the file model in init. The result handlers write "2" to mFileModel.status
     * directly, not to this field.
     */
    var mFileStatus = "1"
    /**
     * Shared by every route that returns a signature or stamp image: library, handwriting, stamp
     * library and stamp maker. Its handler reads a "path" extra and, optionally, "flag" and
     * "type".
     */
    lateinit var mTurnSign: ActivityResultLauncher<Intent>
    /**
     * Set by the preview button just before onSave, so the end of the save walk opens the preview
     * instead of saving. It is reset as soon as the preview is launched.
     */
    var mPreview = false
    /**
     * Position of the page whose save data is awaited. onSave resets it to 0 and each onItemSave
     * advances it by one.
     */
    private var mSaveIndex = 0
    private lateinit var mTurnPreview: ActivityResultLauncher<Intent>
    lateinit var mTurnPaging: ActivityResultLauncher<Intent>
    lateinit var mPickerImage: ActivityResultLauncher<MediaPickerParameter>
    /**
     * Page that new signatures, stamps and dates are added to. initSign sets it to the first page,
     * and every page change resets it, so it holds a value only after loading produced at least
     * one page.
     */
    lateinit var mSignFragment: SignItemFragment
    /**
     * One SignItemFragment per page, filled by loadFragments on the io thread and read afterwards
     * on the main thread. The casts elsewhere depend on every entry being a SignItemFragment.
     */
    val mFragments = ArrayList<BaseFragment>()

    override fun init() {
        super.init()

        mFileStatus = mFileModel.status
        // Launchers have to be registered here, during init, because the Activity Result API
        // rejects registration once the activity has started.
        mTurnSign = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val path = it.data?.getStringExtra("path")
                if (!path.isNullOrEmpty()) {
                    mSignFragment.addImage(path, true)
                    // Marks the file as changed, using the same "2" that the album result writes.
                    mFileModel.status = "2"
                    FuncSwitchUtils.addUseCount("FuncSignAdd")
                    // flag and type are read only after an image was placed. For example, flag 2
                    // with type "stamp" posts SignLibEvent("stamp"), while a missing flag (default
                    // -1) or any other type posts nothing.
                    val flag = it.data?.getIntExtra("flag", -1)
                    val type = it.data?.getStringExtra("type")
                    if (flag != null && flag == 2 && arrayOf("sign", "stamp").contains(type)) {
                        EventBus.getDefault().post(SignLibEvent(type))
                    }
                }
            }
        }
        // The preview screen and the paging-seal screen both close this one when they return
        // RESULT_OK. A cancel leaves the user here with their edits.
        mTurnPreview = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                finish()
            }
        }
        mTurnPaging = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                finish()
            }
        }
        // Only the first picked path is placed. It is added without the second argument that the
        // signature handler passes as true.
        mPickerImage = registerForActivityResult(MediaPickerContract()) {
            if (it.isPicker) {
                mSignFragment.addImage(it.firstPath)
                mFileModel.status = "2"
                FuncSwitchUtils.addUseCount("FuncAlbum")
            }
        }
        // Turns off swipe-back when a SwipeBackLayout wraps the content view, so a horizontal drag
        // on a page can't close the screen. If the first child is anything else, nothing changes.
        if (findViewById<View>(android.R.id.content) is ViewGroup
            && (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0) is SwipeBackLayout
        ) {
            ((findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }

        initTopBar(findViewById(R.id.topBar))
        // Selecting the tip text view lets a marquee scroll, since TextView runs a marquee only on
        // a selected view.
        findViewById<TextView>(R.id.tv_tip).isSelected = true
        findViewById<TextView>(R.id.tv_title).text = mFileModel.fileName
        findViewById<QMUIAlphaImageButton>(R.id.qib_rename).singleClick {
            rename()
        }
        // Both arrows' enabled states are recomputed from the new position. For example, with 3
        // pages, going back from index 1 lands on index 0 and disables the back arrow.
        findViewById<QMUIAlphaImageButton>(R.id.qib_pre).singleClick {
            if (mFragments.size > 0) {
                findViewById<QMUIViewPager>(R.id.qvp_sign).setCurrentItem(findViewById<QMUIViewPager>(R.id.qvp_sign).currentItem - 1, false)
                findViewById<QMUIAlphaImageButton>(R.id.qib_pre).isEnabled = findViewById<QMUIViewPager>(R.id.qvp_sign).currentItem > 0
                findViewById<QMUIAlphaImageButton>(R.id.qib_next).isEnabled = true
            }
        }
        // With 3 pages, moving from index 1 to 2 turns next off, because next stays enabled only
        // while the index is below size - 1 = 2.
        findViewById<QMUIAlphaImageButton>(R.id.qib_next).singleClick {
            if (mFragments.size > 0) {
                findViewById<QMUIViewPager>(R.id.qvp_sign).setCurrentItem(findViewById<QMUIViewPager>(R.id.qvp_sign).currentItem + 1, false)
                findViewById<QMUIAlphaImageButton>(R.id.qib_pre).isEnabled = true
                findViewById<QMUIAlphaImageButton>(R.id.qib_next).isEnabled = findViewById<QMUIViewPager>(R.id.qvp_sign).currentItem < mFragments.size - 1
            }
        }
        // Jumping to the first page sets the arrow states directly instead of computing them from
        // the position.
        findViewById<TextView>(R.id.tv_first).singleClick {
            if (mFragments.size > 0) {
                findViewById<QMUIViewPager>(R.id.qvp_sign).setCurrentItem(0, false)
                findViewById<QMUIAlphaImageButton>(R.id.qib_pre).isEnabled = false
                findViewById<QMUIAlphaImageButton>(R.id.qib_next).isEnabled = true
            }
        }
        findViewById<TextView>(R.id.tv_last).singleClick {
            if (mFragments.size > 0) {
                findViewById<QMUIViewPager>(R.id.qvp_sign).setCurrentItem(mFragments.size - 1, false)
                findViewById<QMUIAlphaImageButton>(R.id.qib_pre).isEnabled = true
                findViewById<QMUIAlphaImageButton>(R.id.qib_next).isEnabled = false
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_sign).singleClick {
            showSignDialog()
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_stamp).singleClick {
            showStampDialog()
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_date).singleClick {
            showDateDialog()
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_preview).singleClick {
            mPreview = true
            onSave()
        }
        // The paging seal needs at least one page, plus either free uses left or VIP. Otherwise
        // showVip runs and nothing opens.
        findViewById<QMUIAlphaImageButton>(R.id.qib_pagingseal).singleClick {
            if (mFragments.size == 0) {
                return@singleClick
            }
            if (!FuncSwitchUtils.canUse("qib_pagingseal") && !UserManager.getInstance().isVip) {
                showVip()
                return@singleClick
            }
            // PagingSelectView gets the page count so a range can be picked. The chosen start and
            // end go to PagingSealActivity, and a use is counted only after a range is chosen.
            XPopup.Builder(this).autoFocusEditText(false).autoOpenSoftInput(false)
                .asCustom(
                    PagingSelectView(this, mFragments.size).addOnCallBackListener(
                        object : PagingSelectView.OnCallBackListener {
                            override fun back(start: Int, end: Int) {
                                FuncSwitchUtils.addUseCount("qib_pagingseal")
                                mTurnPaging.launch(PagingSealActivity.showIntent(mActivity, mFileModel, start, end))
                            }
                        }
                    )
                ).show()
        }
    }

    override fun onInitData() {
        showLoadingTipC()
        // Rendering or listing pages runs on the io scheduler. The -1 only signals completion, and
        // initSign runs back on the main thread because it touches views. A PDF that can't be
        // fetched or opened ends in the error tip.
        Observable.create<Int> {
            loadFragments()
            it.onNext(-1)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissTip()
                initSign()
            }, {
                showErrorTip("加载失败")
            })
    }

    private fun initSign() {
        // The adapter is set only after loading finishes, so the pager sees the complete list.
        // Swiping is off, so pages change only through the arrows and the first/last buttons,
        // which keep the arrow states in step.
        findViewById<QMUIViewPager>(R.id.qvp_sign).adapter = FragmentAdapter(supportFragmentManager, mFragments)
        findViewById<QMUIViewPager>(R.id.qvp_sign).setSwipeable(false)
        findViewById<QMUIViewPager>(R.id.qvp_sign).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Keeps the counter and mSignFragment on the visible page. For example, position 2 of
            // 5 shows "3/5".
            override fun onPageSelected(position: Int) {
                findViewById<TextView>(R.id.tv_index).text = "${position + 1}/${mFragments.size}"
                mSignFragment = mFragments[position] as SignItemFragment
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        findViewById<TextView>(R.id.tv_index).visibility = View.VISIBLE
        // The counter is seeded with "1/n" because onPageSelected isn't called for the page shown
        // first.
        findViewById<TextView>(R.id.tv_index).text = "1/${mFragments.size}"
        if (mFragments.isNotEmpty()) {
            mSignFragment = mFragments[0] as SignItemFragment
        }
        // Arrows appear only when there is more than one page. Back starts disabled because the
        // pager opens on the first page.
        if (mFragments.size > 1) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_pre).visibility = View.VISIBLE
            findViewById<QMUIAlphaImageButton>(R.id.qib_pre).isEnabled = false
            findViewById<QMUIAlphaImageButton>(R.id.qib_next).visibility = View.VISIBLE
            findViewById<QMUIAlphaImageButton>(R.id.qib_next).isEnabled = mFragments.size > 1
        }
        // The page area and bottom toolbar stay hidden when no page was produced, so the tools
        // aren't offered for an empty document.
        if (mFragments.size > 0) {
            findViewById<ShadowLayout>(R.id.qvp_sign_content).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottom_rl).visibility = View.VISIBLE
        }
    }

    /**
     * Runs on the io thread from onInitData, so it only builds fragments and touches no views. Any
     * type other than the listed ones adds nothing and leaves the list empty.
     */
    private fun loadFragments() {
        when (mFileModel.type) {
            "pdf" -> {
                // Each rendered page becomes one fragment, in the order renderPdf returns them.
                val images = renderPdf()
                images.forEach {
                    mFragments.add(SignItemFragment.load(it, this))
                }
            }

            "word" -> {
                // Word files use the page image list held by the base class, one fragment per
                // entry's url.
                imageVoList.forEach {
                    mFragments.add(SignItemFragment.load(it.url, this))
                }
            }

            "image", "scan" -> {
                // A comma-separated fileId holds several uploaded images. For example, "a,b" gives
                // two pages, one for the URL of a and one for b, while a single id gives one page.
                if (mFileModel.fileId.contains(",")) {
                    mFileModel.fileId.split(",").forEach {
                        mFragments.add(SignItemFragment.load(OssRequest.getInstance().getFileUrl(it), this))
                    }
                } else {
                    mFragments.add(SignItemFragment.load(OssRequest.getInstance().getFileUrl(mFileModel.fileId), this))
                }
            }
        }
    }

    override fun onSave() {
        // A document whose pages didn't load has nothing to save.
        if (mFragments.size == 0) {
            showNormalTip("数据异常")
            return
        }
        showLoadingTipC()
        // Resetting the flag, the index and the collected list starts a fresh walk, so a repeated
        // save never appends to an earlier run's data.
        mUpdate = false
        mSaveIndex = 0
        mSaveData.clear()
        (mFragments[mSaveIndex] as SignItemFragment).loadSaveData()
    }

    /**
     * Called back by the fragment that was asked last. A page reporting true in first marks the
     * document as changed, and mUpdate stays true for the rest of the walk. With 3 pages, the
     * third call raises mSaveIndex to 3 and moves on to the final branch.
     */
    override fun onItemSave(data: Pair<Boolean, String>) {
        if (data.first) {
            mUpdate = true
        }
        mSaveData.add(data)
        mSaveIndex++
        if (mSaveIndex < mFragments.size) {
            (mFragments[mSaveIndex] as SignItemFragment).loadSaveData()
        } else {
            // Preview is checked before the change test, so it opens even when nothing changed.
            // mUpdate is passed along so the preview screen knows whether there are edits.
            if (mPreview) {
                dismissTip()
                mTurnPreview.launch(SignPreviewActivity.showIntent(mContext, mFileModel, mSaveData, mPdfPageSize, mUpdate))
                mPreview = false
                return
            }

            if (mUpdate) {
                // Word documents need the page image list to save their changed pages. If that
                // list is empty, an error tip is shown instead.
                if (mFileModel.type == "word") {
                    if (imageVoList.isEmpty()) {
                        showNormalTip("数据错误，请联系客服")
                    } else {
                        saveChangedWordPages()
                    }
                } else {
                    save()
                }
            } else {
                showNormalTip("未修改，无需保存")
            }
        }
    }

    /**
     * An empty name is refused with a toast and the dialog stays open, while an unchanged name
     * just closes it. Otherwise the OSS rename runs, and both callbacks switch to the UI thread
     * before touching views. The model and the title change only on success.
     */
    fun rename() {
        InputDialog(mContext, "重命名",
            mFileModel.fileName,
            mFileModel.fileName) { dialog, content ->
                if (content.isEmpty()) {
                    Toast.makeText(this@SignActivity, "请输入文件名！", Toast.LENGTH_SHORT).show()
                } else if (content == mFileModel.fileName) {
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                    showLoadingTipC()
                    OssRequest.getInstance().renameFile(mFileModel, content, object : OssCallBack {
                        override fun onSuccess() {
                            runOnUiThread {
                                dismissTip()
                                mFileModel.fileName = content
                                findViewById<TextView>(R.id.tv_title).text = content
                            }
                        }

                        override fun onFailure(msg: String?) {
                            runOnUiThread {
                                dismissTip()
                                showNormalTip("重命名失败")
                            }
                        }
                    })
                }
            }.show()
    }

    /**
     * Both entries are gated by the FuncSignAdd allowance. When it is used up, the ad dialog
     * appears, and a true result records "sign" so that adCloseCallBack opens handwriting once the
     * ad closes. The 2 passed to both screens matches the flag the result handler checks before
     * posting SignLibEvent.
     */
    fun showSignDialog(){
        if (mFragments.size == 0) {
            showNormalTip("数据异常")
            return
        }
        Dialog(mContext, R.style.CustomDialog).apply {
            setContentView(R.layout.dialog_sign)
            findViewById<TextView>(R.id.tv_title).text = mFileModel.fileName
            findViewById<View>(R.id.iv_library).singleClick {
                if (!FuncSwitchUtils.canUse("FuncSignAdd")) {
                    showAdDialog {
                        if (it) {
                            mSignType = "sign"
                        }
                    }
                    return@singleClick
                }
                dismiss()
                // Posting the launch moves it to a later pass of the main loop, after the dismiss
                // call.
                mBaseHandler.post { mTurnSign.launch(SignatureLibraryActivity.showIntent(mContext, 2)) }
            }
            findViewById<View>(R.id.iv_write).singleClick {
                if (!FuncSwitchUtils.canUse("FuncSignAdd")) {
                    showAdDialog {
                        if (it) {
                            mSignType = "sign"
                        }
                    }
                    return@singleClick
                }
                dismiss()
                mBaseHandler.post { mTurnSign.launch(SignatureWriteActivity.showIntent(mContext, 2)) }
            }
            findViewById<View>(R.id.iv_cancel).singleClick {
                dismiss()
            }
            bottomShow()
        }
    }

    /**
     * The library entry is gated by FuncSignAdd and the album entry by FuncAlbum. An accepted ad
     * stores "stamp" in both cases, so adCloseCallBack then opens the stamp maker rather than the
     * album. The album route leaves this dialog open and reports back through mPickerImage.
     */
    fun showStampDialog() {
        Dialog(mContext, R.style.CustomDialog).apply {
            setContentView(R.layout.dialog_sign_stamp)
            findViewById<View>(R.id.tv_library).singleClick {
                if (!FuncSwitchUtils.canUse("FuncSignAdd")) {
                    showAdDialog {
                        if (it) {
                            mSignType = "stamp"
                        }
                    }
                    return@singleClick
                }
                dismiss()
                mBaseHandler.post { mTurnSign.launch(Intent(mContext, StampLibraryActivity::class.java)) }
            }
            findViewById<View>(R.id.tv_album).singleClick {
                if (!FuncSwitchUtils.canUse("FuncAlbum")) {
                    showAdDialog {
                        if (it) {
                            mSignType = "stamp"
                        }
                    }
                    return@singleClick
                }
                mPickerImage.launch(getPickImage())
            }
            bottomShow()
        }
    }

    /**
     * Pending choice, set when an ad offer is accepted and used up in adCloseCallBack. An empty
     * value means there is nothing to launch.
     */
    var mSignType = ""
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // After the ad, "sign" opens SignatureWriteActivity and "stamp" opens AddarrowaActivity (the stamp maker).
        // The type is cleared afterwards, so a later ad close with no pending choice launches
        // nothing.
        mBaseHandler.post {
            if (mSignType == "sign") {
                mTurnSign.launch(SignatureWriteActivity.showIntent(mContext, 2))
            } else if (mSignType == "stamp") {
                mTurnSign.launch(Intent(mContext, AddarrowaActivity::class.java))
            }
            mSignType = ""
        }
    }

    /**
     * A single formatter is reused, with its pattern swapped before each sample. The Chinese
     * characters aren't pattern letters, so SimpleDateFormat copies them into the output as
     * literal text.
     */
    val mSdf = SimpleDateFormat("示例：yyyy年M月dd日", Locale.CHINA)
    /**
     * Each of the four rows previews today's date in its own pattern. The index passed to addDate
     * follows the row order: 0 for year, month and day with Chinese separators (month not
     * zero-padded), 1 for digits only, 2 for slashes and 3 for hyphens.
     */
    fun showDateDialog() {
        Dialog(mContext, R.style.CustomDialog).apply {
            setContentView(R.layout.dialog_sign_date)
            val time = Calendar.getInstance().time
            mSdf.applyPattern("示例：yyyy年M月dd日")
            findViewById<TextView>(R.id.tv_date_ymd).text = mSdf.format(time)
            mSdf.applyPattern("示例：yyyyMMdd")
            findViewById<TextView>(R.id.tv_date_num).text = mSdf.format(time)
            mSdf.applyPattern("示例：yyyy/MM/dd")
            findViewById<TextView>(R.id.tv_date_ymd_s).text = mSdf.format(time)
            mSdf.applyPattern("示例：yyyy-MM-dd")
            findViewById<TextView>(R.id.tv_date_ymd_).text = mSdf.format(time)
            findViewById<View>(R.id.ll_date_ymd).singleClick {
                mSignFragment.addDate(0)
                dismiss()
            }
            findViewById<View>(R.id.ll_date_num).singleClick {
                mSignFragment.addDate(1)
                dismiss()
            }
            findViewById<View>(R.id.ll_date_ymd_s).singleClick {
                mSignFragment.addDate(2)
                dismiss()
            }
            findViewById<View>(R.id.ll_date_ymd_).singleClick {
                mSignFragment.addDate(3)
                dismiss()
            }
            bottomShow()
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_sign

    /**
     * Back asks for confirmation every time, whether or not anything changed. Only result 1 from
     * the dialog continues to the base back handling.
     */
    override fun doOnBackPressed() {
        MsgDialog(mContext, "退出提醒", "您还未保存，确定要退出吗？") { if (it == 1) super.doOnBackPressed() }.show()
    }

    companion object {
        /**
         * Passes the file under the "model" extra using Anko's startActivity.
         */
        fun show(context: Context, model: FileModel) {
            context.startActivity<SignActivity>("model" to model)
        }
    }

}
