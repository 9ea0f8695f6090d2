/*
 * Builds the paging seal in two steps: onInitData fetches the page pictures on a worker thread,
 * then fills mPages and mSaveData with one unchanged entry per page. A stamp chosen in the library
 * comes back through mTurnStamp to placeSeal, which draws the strips on a worker thread and marks
 * those pages changed. onSave refuses until a page is marked, so a stamp must be placed before
 * saving. mPages keeps the unsealed pictures, so choosing another stamp redraws from the clean
 * pages rather than over the last seal.
 */
package com.rendarix.mone.activity.sign

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.util.oss.OssRequest
import kotlin.concurrent.thread

/**
 * The paging seal: one stamp (chosen from the stamp library) across pages start..end (0-based) of the record,
 * cut into as many equal vertical strips as pages, strip k on the right edge of page start + k, half-way down.
 * The stamp is a fifth of the page wide. "保存" uploads the changed pages as the signing screen does; RESULT_OK
 * when saved.
 */
class PagingSealActivity : BaseSignActivity() {

    /**
     * 0-based page indexes from the intent; both default to 0, which seals only the first page.
     */
    private var mStart = 0
    private var mEnd = 0
    /** Each page's picture (url or file) as loaded, before the seal. */
    private val mPages = ArrayList<String>()
    private lateinit var mTurnStamp: ActivityResultLauncher<Intent>

    override fun getContentViewId() = R.layout.activity_paging_seal

    override fun init() {
        // Launchers must be registered while the activity is being created, which init is, as
        // BaseActivity.onCreate calls it; a cancelled choice or an empty path leaves the pages as
        // they are.
        mTurnStamp = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val path = it.data?.getStringExtra("path")
            if (it.resultCode == RESULT_OK && !path.isNullOrEmpty()) placeSeal(path)
        }
        super.init()
        mStart = intent.getIntExtra("start", 0)
        mEnd = intent.getIntExtra("end", 0)
        initTopBar(findViewById(R.id.topBar))
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("骑缝章")
        // Shown 1-based: start 0 and end 2 read as pages 1 to 3.
        findViewById<TextView>(R.id.tv_range).text = "第${mStart + 1}页至第${mEnd + 1}页"
        findViewById<View>(R.id.tv_choose).singleClick {
            mTurnStamp.launch(Intent(mContext, StampLibraryActivity::class.java))
        }
    }

    override fun onInitData() {
        showLoadingTipC()
        // The pages are fetched off the main thread and only added to the lists back on it.
        thread {
            val pages = when (mFileModel.type) {
                "word" -> imageVoList.map { it.url }
                "pdf" -> renderPdf()
                else -> mFileModel.fileId.split(",").map { OssRequest.getInstance().getFileUrl(it) }
            }
            runOnUiThread {
                mPages.addAll(pages)
                // Each page enters mSaveData unmarked at the same index as in mPages, so index i
                // names the same page in both.
                pages.forEach { mSaveData.add(Pair(false, it)) }
                dismissTip()
            }
        }
    }

    private fun placeSeal(stamp: String) {
        showLoadingTipC()
        thread {
            try {
                // submit().get() blocks until the picture is loaded, which is why this runs on its
                // own thread; any failure, for the stamp or a page, ends in the error tip.
                val seal = Glide.with(App.getContext()).asBitmap().load(stamp).submit().get()
                val count = mEnd - mStart + 1
                // Integer division: a 500-pixel-wide stamp over 3 pages gives 166-pixel strips
                // starting at 0, 166 and 332.
                val stripWidth = seal.width / count
                for (i in mStart..mEnd) {
                    // Copied as a mutable ARGB_8888 bitmap, as a Canvas can only draw into a
                    // mutable one.
                    val page = Glide.with(App.getContext()).asBitmap().load(mPages[i]).submit().get().copy(Bitmap.Config.ARGB_8888, true)
                    val strip = Bitmap.createBitmap(seal, (i - mStart) * stripWidth, 0, stripWidth, seal.height)
                    // Scaled so the whole stamp would be a fifth of this page's width: a
                    // 1000-pixel page and a 500-pixel stamp give 0.4, so a 166×500 strip is drawn
                    // 66.4×200 at the right edge, centred top to bottom.
                    val scale = page.width / 5f / seal.width
                    val width = strip.width * scale
                    val height = strip.height * scale
                    Canvas(page).drawBitmap(strip, null,
                        RectF(page.width - width, (page.height - height) / 2, page.width.toFloat(), (page.height + height) / 2), null)
                    // The sealed page is written out as a JPEG and its entry marked changed, which
                    // is what lets onSave go on.
                    mSaveData[i] = Pair(true, ImageUtils.coachBitmapJPG(mContext, page, App.getContext().cacheTempPath))
                }
                runOnUiThread {
                    mFileModel.status = "2"
                    dismissTip()
                    // Previews the first sealed page.
                    Glide.with(this).load(mSaveData[mStart].second).into(findViewById<ImageView>(R.id.iv_page))
                }
            } catch (e: Exception) {
                showErrorTip("印章加载失败")
            }
        }
    }

    override fun onSave() {
        // In this screen only placeSeal marks pages, so none marked means no stamp has been placed
        // yet.
        if (mSaveData.none { it.first }) {
            showNormalTip("请先选择印章")
            return
        }
        showLoadingTipC()
        if (mFileModel.type == "word") {
            saveChangedWordPages()
        } else {
            save()
        }
    }

    companion object {
        fun showIntent(context: Context, model: FileModel, start: Int, end: Int): Intent =
            Intent(context, PagingSealActivity::class.java).putExtra("model", model as Parcelable)
                .putExtra("start", start).putExtra("end", end)
    }
}
