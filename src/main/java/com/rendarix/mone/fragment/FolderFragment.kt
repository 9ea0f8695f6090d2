/*
 * Lists the device's files of one type, lets the user tick one, and turns that PDF into a single
 * image for signing. Storage permission comes first. initKotlinWidget asks for it, and when it is
 * granted, loadwj scans files off the main thread and fills the adapter on the UI thread. Tapping
 * a row's check view stores it in checkModel, and the qib_sys button passes its path to
 * transPdf2ImageForm. That method renders every page, joins the pages, saves a JPEG, opens
 * SignatureActivity and finishes the host activity.
 */
package com.rendarix.mone.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.zendarel.media.picker.widget.LoadingView
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdFragment
import com.rendarix.mone.activity.SignatureActivity
import com.rendarix.mone.adapter.ChoiceAdapter
import com.rendarix.mone.entity.FileBean
import com.rendarix.mone.util.FileManager
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.util.MyPermissionsUtils
import com.rendarix.mone.util.ThisUtils
import com.rendarix.mone.util.ToastUtils
import java.io.File
import kotlin.concurrent.thread
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * List
 */
class FolderFragment(var fileType:Int) : AdFragment() {
    var poss: Int = 0;
    /**
     * The row last ticked by the user. It stays null until the first tap, and each later tap
     * replaces it, so the button always acts on one file.
     */
    private var checkModel: FileBean?= null;
    //list
    var lsit: ArrayList<FileBean> = ArrayList<FileBean>();
    /**
     * Starts with an empty list, and loadwj later swaps in the scanned list with setNewInstance.
     */
    var adapter: ChoiceAdapter = ChoiceAdapter(ArrayList<FileBean>());
    /**
     * Calls saveData when the launched activity returns RESULT_OK. Any other result code is
     * ignored.
     */
    private var mPreViewLauncher: ActivityResultLauncher<Intent>? =null;

    // 全局路径
    private var globalImgPath = ""
    /**
     * init
     */
    override fun initKotlinWidget() {
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(mActivity);
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = adapter;
        // The no-permission state shows first. loadwj hides the view, so it stays on screen only
        // while the permission is missing.
        requireView().findViewById<LoadingView>(R.id.loading_view).showNoPermission();
        // When the permission is granted, the list loads and the "Permissions" flag in the
        // "LuckyPermissions" preferences is set to false. turnSystemPermissionBack repeats these
        // same two steps.
        MyPermissionsUtils.requestPermissionsTurn(this, object : MyPermissionsUtils.HavePermissionListener {
            override fun havePermission() {
                loadwj();

                mActivity.getSharedPreferences("LuckyPermissions", Context.MODE_PRIVATE).edit().putBoolean("Permissions", false).apply()
            }
        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Opens the system settings page for all-files access, since this permission can't be
        // granted through a normal runtime dialog.
        requireView().findViewById<LoadingView>(R.id.loading_view).setBtnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                XXPermissions.startPermissionActivity(mContext, arrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE))

            }
        })
        // onItemChildClick fires only for view ids registered here, so the check view must be
        // added before the listener can see its taps.
        adapter.addChildClickViewIds(R.id.check);
        adapter.setOnItemChildClickListener(object :OnItemChildClickListener{
            override fun onItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                checkModel = adapter.getItem(position);
                // Tells the adapter which row is checked, so it can show a single selection.
                adapter.updateCheckPosition(position);
            }
        })
        // An activity-result launcher has to be registered before the fragment reaches STARTED, or
        // registration throws.
        mPreViewLauncher=registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            if (res.resultCode!= Activity.RESULT_OK) return@registerForActivityResult
            saveData()
        }
        requireView().findViewById<QMUIAlphaTextView>(R.id.qib_sys).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
               // Guards against pressing the button before any row has been ticked.
               if (checkModel!=null){
                   transPdf2ImageForm(checkModel?.path)
               }
                else{
                    requireActivity().toast("您还未选择");
               }


            }
        })

    }
    /**
     * Loads the file list in the background and shows it.
     */
    fun loadwj(){
        // Covers the scan with a loading dialog and hides the permission placeholder.
        showLoading("加载中")
        requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE;
        // The file scan runs off the main thread, and the adapter is updated only inside
        // runOnUiThread, which is skipped once the fragment has left its activity.
        thread {
            // fileType 0 lists files through getFilesByType(0). Any other value goes to
            // getFilesByTypejt.
            if (fileType!=0){
                lsit = FileManager.getInstance(App.getContext()).getFilesByTypejt(fileType) as ArrayList<FileBean>;
            }else {
                lsit = FileManager.getInstance(App.getContext()).getFilesByType(0) as ArrayList<FileBean>;
            }
            activity?.runOnUiThread{
                // The empty view is set along with the new data, so a scan that finds nothing
                // shows the enptyview layout. The action button is made visible only when at least
                // one file was found.
                adapter.setNewInstance(lsit);
                adapter.setEmptyView(R.layout.enptyview);
                if (lsit.size!=0){
                    requireView().findViewById<QMUIAlphaTextView>(R.id.qib_sys).visibility = View.VISIBLE;
                }
                hideLoading()
            }
        }
    }
    /**
     * 响应保存操作
     */
    private fun saveData() {
        // Builds a record from globalImgPath, marks it as a PDF and persists it. It is then handed
        // back to the calling activity under the "MODEL" extra, and that activity finishes.
        val record = ThisUtils.generalRecord(globalImgPath)
        record.isPdfFile = true
        record.save()

        val intent = Intent()

        intent.putExtra("MODEL",record)

        mActivity.setResult(Activity.RESULT_OK,intent)
        mActivity.finish()
        ToastUtils.show("保存成功~")

    }
    /**
     * Renders every page of the PDF, merges them into one image and opens it for signing.
     */
    private fun transPdf2ImageForm(pdfPath: String?) {
        val pdfFile = File(pdfPath)
        if (pdfFile.exists()){
            showLoading("")
            // Opening and rendering the pages happens on a worker thread, so large documents don't
            // block the UI.
            thread(start = true) {
                //读取pdf文档
                val fileDescriptor = ParcelFileDescriptor.open(pdfFile,ParcelFileDescriptor.MODE_READ_ONLY)
                //pdf页面数量
                var bitmapList = ArrayList<Bitmap>()
                try {
                    val ppdfRenderer = PdfRenderer(fileDescriptor)
                    for (i in 0 until ppdfRenderer.pageCount) {
                        val page = ppdfRenderer.openPage(i)
                        // Each bitmap matches the page's own size, so a 600×800 page takes 600 ×
                        // 800 × 4 = 1,920,000 bytes as ARGB_8888. All pages stay in memory until
                        // they are composited.
                        val bitmap_x = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                        val canvas_x = Canvas(bitmap_x)
                        // Filling with white first keeps areas the page leaves blank white rather
                        // than transparent. JPEG cannot store transparency.
                        canvas_x.drawColor(Color.WHITE)
                        canvas_x.drawBitmap(bitmap_x, 0F, 0F, null)

                        page.render(bitmap_x, Rect(0, 0, page.width, page.height), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        bitmapList.add(bitmap_x)

                        // PdfRenderer allows only one open page at a time, so each page is closed
                        // before the next one opens.
                        page.close()
                    }
                    ppdfRenderer.close()
                } catch (e: Exception) {
                    // PdfRenderer throws on a damaged, encrypted or non-PDF file
                    bitmapList.clear()
                }
                // Closed after the renderer is done or has failed, because the catch block does
                // not rethrow.
                fileDescriptor?.close()
                // A document with zero pages, or one PdfRenderer can't read, yields no bitmaps and
                // is reported as a damaged file.
                if (bitmapList.size == 0){
                    activity?.runOnUiThread {
                        hideLoading()
                        requireActivity().toast("文件已损坏~");
                    }
                }else{
                    // The merged bitmap is saved as a JPEG with a random name under the app's
                    // image directory. Its path is then handed to the signing screen.
                    val bitmap = ImageUtils.compositeBitmap(bitmapList)
                    val saveImgPath = App.getContext().imgPath + "/" + FileUtils.getRandomFileName() + ".jpg"
                    ImageUtils.saveBitmap(bitmap,saveImgPath)
                    activity?.runOnUiThread{
                        hideLoading()
                        // deal_type 3 and to_notify are passed along with the path. The host
                        // activity is finished right after the launch.
                        requireActivity().startActivity<SignatureActivity>("path"  to saveImgPath, "to_notify" to true, "deal_type" to 3);
                        mActivity.finish()
                    }
                }

            }
        }else {
            // Shown when the ticked file's path no longer exists on disk, for example after it was
            // deleted since the scan.
            requireActivity().toast("文件不存在~");
        }
    }

    /**
     * Re-checks the storage permission after returning from the system settings.
     */
    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        // Shows the loading state while the permission is checked again.
        requireView().findViewById<LoadingView>(R.id.loading_view).showLoading()
        if (XXPermissions.isGranted(mActivity, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            loadwj()

            mActivity.getSharedPreferences("LuckyPermissions", Context.MODE_PRIVATE).edit().putBoolean("Permissions", false).apply()

        } else {
            // When the permission is still missing, the request runs again after a 200 ms delay,
            // posted on the loading view.
            requireView().findViewById<LoadingView>(R.id.loading_view).postDelayed({
                MyPermissionsUtils.requestPermissionsTurn(this, object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        loadwj()
                        mActivity.getSharedPreferences("LuckyPermissions", Context.MODE_PRIVATE).edit().putBoolean("Permissions", false).apply()
                    }
                }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            }, 200)

        }
    }

    /**
     * Inflated layout; it must contain rv, loading_view and qib_sys, because the methods above
     * look up those ids.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_folder
    }
}
