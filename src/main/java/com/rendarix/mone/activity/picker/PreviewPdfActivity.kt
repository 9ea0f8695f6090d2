/*
 * Renders every page of the PDF on an IO thread and adds each as an ImageView on the main thread
 * as it arrives, with a loading tip until the stream completes. Uploads are marked as pdf.
 */
package com.rendarix.mone.activity.picker

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import com.rendarix.mone.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_picker_preview.*
import java.io.File

/** Preview of a local PDF before its upload: its pages, rendered one below the other. */
class PreviewPdfActivity : BasePreviewActivity() {

    override fun onPreviewFile() {
        showLoadingTipC()
        Observable.create<Bitmap> {
            // use closes page, renderer and descriptor even when rendering throws, and only one
            // page is open at a time, as PdfRenderer requires.
            ParcelFileDescriptor.open(File(mPath), ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                PdfRenderer(fd).use { renderer ->
                    for (i in 0 until renderer.pageCount) renderer.openPage(i).use { page ->
                        val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                        // A page may leave its background unpainted, so white is filled first to
                        // avoid a transparent page.
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        it.onNext(bitmap)
                    }
                }
            }
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ll_pages.addView(ImageView(this).apply { adjustViewBounds = true; setImageBitmap(it) })
            }, {
                // On error onComplete never runs; pages already added stay and the rest are
                // skipped.
                showNormalTip("加载失败，暂不支持此预览文件\n请检查文件是否有特殊格式")
            }, {
                dismissTip()
            })
    }

    override fun getUploadFileType(): String {
        return "pdf"
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_picker_preview
    }

    companion object {
        fun showIntent(context: Context, path: String): Intent {
            return Intent(context, PreviewPdfActivity::class.java).putExtra("path", path)
        }
    }
}
