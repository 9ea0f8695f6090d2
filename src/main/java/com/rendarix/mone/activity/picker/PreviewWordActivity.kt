/*
 * Converts the Word file at mPath to HTML on an IO thread, shows it in a WebView, and before
 * upload captures the rendered page as a JPEG cover. onScaleChanged keeps the scale fields
 * current. onUploadFile either captures at once or sets the zoom to 200 and raises mCover, so the
 * next scale report starts loadCover. On upload failure, onUploadFileFailure clears the flag and
 * restores the previous zoom.
 */
package com.rendarix.mone.activity.picker

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zendarel.word.html.WordToHtml
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.view.MsgDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_picker_preview_word.*
import kotlin.concurrent.thread

class PreviewWordActivity : BasePreviewActivity() {
    /**
     * Zero means no scale has been reported yet; the first report fixes it, and loadCover uses it
     * as the width baseline.
     */
    private var mDefaultScale = 0F
    private var mNewScale = mDefaultScale
    private var mCover = false
    private var mOldScale = 0F
    private var mHtmlPath = ""

    override fun setContentViewBefore() {
        // Lets the WebView draw the whole page, not only the visible part, so the full-height
        // bitmap can be captured; it has to run before the WebView is created.
        WebView.enableSlowWholeDocumentDraw();
    }

    override fun init() {
        super.init()
        webView.settings.allowFileAccess = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false;
        webView.settings.setSupportZoom(true);
        webView.webViewClient = object : WebViewClient() {
            override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
                super.onScaleChanged(view, oldScale, newScale)
                // Only the first reported scale becomes the default; later zooms leave it alone.
                if (mDefaultScale == 0F) {
                    mDefaultScale = newScale
                }
                mOldScale = oldScale
                mNewScale = newScale
                // A capture requested by onUploadFile waits here until the new zoom has been
                // applied.
                if (mCover) {
                    loadCover()
                }
            }
        }
    }

    override fun onPreviewFile() {
        showLoadingTipC()
        Observable.create<String> {
            // The HTML path is kept so onUploadFile can tell whether a preview exists.
            mHtmlPath = WordToHtml.toHtml(mPath)
            it.onNext(mHtmlPath)
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissTip()
                if (it.isEmpty()) {
                    showNormalTip("加载失败，暂不支持此预览文件\n请检查文件是否有特殊格式")
                } else {
                    // Loading a file URL relies on allowFileAccess, set in init.
                    webView.loadUrl("file://${it}")
                }
            }, {
                showNormalTip("加载失败，暂不支持此预览文件\n请检查文件是否有特殊格式")
            }
            )
    }

    override fun onUploadFile() {
        // Outside the 2..4 zoom range, rescale first; the cover is captured once the new scale is reported
        if (mHtmlPath.isNotEmpty() && (mNewScale < 2.0F || mNewScale > 4.0F)) {
            mCover = true
            // The argument is a percentage, so 200 asks for scale 2.0, which falls inside the
            // range.
            webView.setInitialScale(200)
        } else if (mHtmlPath.isNotEmpty()) {
            loadCover()
        } else {
            // With no converted HTML there is no cover, so the user confirms first, and only
            // answer 1 uploads.
            MsgDialog(mContext, "提示", "文件预览失败，上传后暂不能签名，确定继续上传吗？", event = {
                if (it == 1) {
                    uploadFile()
                }
            }).show()
        }
    }

    private fun loadCover() {
        // One capture per upload: later scale changes don't start another.
        mCover = false
        // Width follows the zoom ratio, rounded: a 1080-pixel view, default 1.0 and new 2.0 gives
        // 2160.
        val w = if (mDefaultScale == mNewScale) webView.width else (webView.width * mNewScale / mDefaultScale + 0.5).toInt()
        // contentHeight is in unscaled units, so it is multiplied by the current scale: 3000 × 2.0
        // gives 6000.
        val h = (webView.contentHeight * mNewScale + 0.5).toInt()
        showLoadingTipC()
        // The WebView is drawn here, on the UI thread, as WebView requires.
        val bitmap = ImageUtils.getWebViewBitmap(webView, w, h)
        thread {
            mFileModel.coverPath = ImageUtils.saveBitmapJPG(
                mContext, bitmap, App.getContext().getCacheTempPath()
            )
            val name = mFileModel.fileName.replace(",", "")
            // The cover id uses the file name without its extension.
            val baseName = name.substring(0, name.lastIndexOf("."))
            mFileModel.coverFileId = UserManager.getInstance().userId + "/file/" + System.currentTimeMillis() + "cover_" + baseName + ".jpg"
            // The saving runs on a worker thread, so the upload is posted back to the UI thread.
            runOnUiThread { uploadFile() }
        }
    }

    override fun onUploadFileFailure() {
        super.onUploadFileFailure()
        mCover = false
        // Restores the scale seen before the last change: 1.5 becomes 150 percent.
        webView.setInitialScale((mOldScale * 100).toInt())
    }

    override fun getUploadFileType(): String {
        return "word"
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_picker_preview_word
    }

    companion object {
        fun showIntent(context: Context, path: String): Intent {
            return Intent(context, PreviewWordActivity::class.java).apply {
                putExtra("path", path)
            }
        }
    }
}
