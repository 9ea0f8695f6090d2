/*
 * Shows the files of the directory passed in as the "path" extra as a two-column grid of numbered
 * thumbnails, followed by one extra action cell, and adds images to that directory. loaddata lists
 * the files and appends an empty string as that action cell; it runs at the end of init and on
 * every resume. Tapping a thumbnail previews it. Tapping the action cell offers gallery or camera
 * when exactly one file is listed, and otherwise opens SplicingActivity with the whole list.
 * Gallery picks are copied beside the existing file, while camera results are copied into the
 * directory, registered with the media store and handed back to the caller.
 */
package com.rendarix.mone.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.zendarel.media.picker.utils.MediaUtils
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.MyPermissionsUtils
import com.rendarix.mone.util.ThisUtils
import com.rendarix.mone.view.Adddialog
import java.io.File
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_more.*
import org.jetbrains.anko.internals.AnkoInternals

class MoreActivity : AdActivity() {
    /**
     * Its data is always the list built by loaddata, so the last entry is the empty-string action
     * cell rather than a file.
     */
    lateinit var mAdapter: BaseQuickAdapter<String, BaseViewHolder>
    var pos = 0
    lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>
    private lateinit var toMorepic: ActivityResultLauncher<Intent>
    lateinit var tokePhotoMedia: ActivityResultLauncher<Intent>
    /**
     * Directory whose files fill the grid and into which camera results are copied.
     */
    var imagpath = ""
    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.setTitle("编辑")
        imagpath = intent.getStringExtra("path").toString()
        rv.layoutManager = GridLayoutManager(mActivity, 2)
        mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_more) {
            override fun convert(holder: BaseViewHolder, item: String) {
                // The label is the item's index in the list, so the first image reads 0.
                holder.setText(R.id.item_tv_name,getItemPosition(item).toString())
                val view: ImageView = holder.getView(R.id.bg)
                Glide.with(mActivity).load(item)
                        .placeholder(R.mipmap.img_holder)
                        .centerCrop().into(view)
                // Marks the action cell: with data ["a.jpg", "b.jpg", ""], only "" has index 2 and
                // size 3 == 2 + 1.
                if (data.size==getItemPosition(item)+1){
                    Glide.with(mActivity).load(R.drawable.bg_dialog)
                            .placeholder(R.mipmap.img_holder)
                            .centerCrop().into(view)
                    holder.setVisible(R.id.item_tv_name,false)
                    holder.setVisible(R.id.img,true)
                    // A size of 2 means one real file plus the action cell, so the add icon is
                    // shown; with more files the edit icon is shown instead.
                    if (data.size==2){
                        holder.setImageResource(R.id.img,R.mipmap.more_add)
                    }else{
                        holder.setImageResource(R.id.img,R.mipmap.more_edit)
                    }
                }else{
                    holder.setVisible(R.id.img,false)
                    holder.setVisible(R.id.item_tv_name,true)
                }
            }
        }

        rv.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (position+1==mAdapter.data.size){
                if (mAdapter.data.size==2){
                    Adddialog(mActivity, "相册选择", "扫描").setListener(object : Adddialog.Listener {
                        override fun onfirst() {
                            // Lets the user pick up to 8 items; the result arrives in the
                            // pickerMedia callback.
                            pickerMedia.launch(MediaPickerParameter().requestCode(1).max(8))
                        }

                        override fun onsecoend() {
                            MyPermissionsUtils.requestPermissionsTurn(
                                    mActivity,
                                    object : MyPermissionsUtils.HavePermissionListener {
                                        override fun havePermission() {
                                            // Runs only after CAMERA is granted; the result goes
                                            // to tokePhotoMedia.
                                            tokePhotoMedia.launch(Intent(mActivity, Photograph2Activity::class.java))
                                        }
                                    },
                                    Manifest.permission.CAMERA
                            )
                        }
                    })

                }else{
                    // The list passed on still ends with the empty action-cell entry.
                    SplicingActivity.show(mActivity,mAdapter.data as ArrayList<String>)
                }
            }else{
                // Any other cell is a real file and opens a preview with editing turned off.
                var intent= Intent(mActivity, PreviewActivity::class.java)
                intent.putExtra("path", mAdapter.data[position])
                intent.putExtra("to_edit", false)
                startActivity(intent)
            }
        }

        // Shows whatever imagpaths1 currently holds; loaddata at the end of init replaces it with
        // the directory listing.
        mAdapter.setNewInstance(imagpaths1)
        pickerMedia = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) { // 选择图片才处理
                for (model in result.data) {
                    // The picker is only offered when one file is listed, so imagpaths1[0] is that
                    // file and its folder is the copy target.
                    val  dir=File(imagpaths1[0]).parent
                    val fileName = model.path.substring(model.path.lastIndexOf(File.separator) + 1)
                    val newPath = dir+ "/" + fileName
                    // Each picked file is copied on its own thread and triggers its own reload, so
                    // the grid refreshes once per copied file.
                    thread {
                        FileUtils.copyFile(model.path, newPath)
                        runOnUiThread { loaddata() }
                    }
                }
            }
        }

        // The callback uses toMorepic, which is assigned just below; that works because the
        // callback only runs after a later result.
        tokePhotoMedia = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val imagpathss = result.data?.getStringArrayListExtra("paths")!!
                val intent= Intent(mActivity,Morepic2Activity::class.java)
                intent.putExtra("paths", imagpathss)
                // Camera output goes through Morepic2Activity before being saved by toMorepic.
                toMorepic.launch(intent)
            }
        }
        toMorepic = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val imagpaths = result.data?.getStringArrayListExtra("paths")!!
                for (s in imagpaths) {
                    // The storage permission is requested separately for each returned path, and
                    // the copy happens only once it is granted.
                    MyPermissionsUtils.requestPermissionsTurn(
                            mActivity,
                            object : MyPermissionsUtils.HavePermissionListener {
                                override fun havePermission() {
                                    val fileName = s.substring(s.lastIndexOf(File.separator) + 1)
                                    // Keeps the file name and swaps the folder for imagpath, e.g.
                                    // "/x/y/p.jpg" becomes imagpath + "/p.jpg".
                                    val newPath = imagpath + "/" + fileName  //目标文件路径
                                    FileUtils.copyFile(s, newPath)
                                    // Makes the copied file visible to the system media store.
                                    MediaUtils.refreshSystemMedia(mActivity, newPath)
                                    runOnUiThread {
                                        Toast.makeText(this@MoreActivity, "文件已保存到相册", Toast.LENGTH_SHORT)
                                            .show()
                                        var intent = Intent()
                                        intent.putExtra("deal_type", 1)
                                        intent.putExtra("path", newPath)
                                        // deal_type 1 and the saved path are returned to the caller.
                                        setResult(Activity.RESULT_OK, intent)
                                        ThisUtils.generalRecord(newPath).save()
                                        // The activity closes once the path equal to the last
                                        // entry has been saved.
                                        if (s == imagpaths.last()) finish()
                                    }
                                    // Writes false under "Permissions" in the "LuckyPermissions"
                                    // preferences after each saved file.
                                    mActivity.getSharedPreferences("LuckyPermissions", Context.MODE_PRIVATE).edit().putBoolean("Permissions", false).apply()
                                }
                            },
                            Manifest.permission.MANAGE_EXTERNAL_STORAGE
                    )
                }
            }
        }
        loaddata()
    }

    override fun onResume() {
        super.onResume()
        // Reloads so that files added or removed while another screen was in front appear in the
        // grid.
        loaddata()
    }

    var imagpaths1= arrayListOf<String>()
    /**
     * Rebuilds the adapter data from the directory listing of imagpath and replaces the list that
     * pickerMedia reads.
     */
    fun loaddata(){
        imagpaths1= arrayListOf<String>()
        imagpaths1=ThisUtils.getFiles(imagpath, arrayListOf<String>()) as ArrayList<String>
        // The empty string is the action cell; three files give four cells, and one file gives two
        // cells with the add icon.
        imagpaths1.add("")
        mAdapter.setNewInstance(imagpaths1)
    }

    companion object {
        const val paramsType = "mType"
        /**
         * Starts the activity with "path" as the directory to show; a null context starts nothing.
         */
        fun show(context: Context?, path: String) {
            context?.let {
                AnkoInternals.internalStartActivity(it, MoreActivity::class.java,
                        arrayOf("path" to path))
            }
        }
    }

    /**
     * The layout supplies topBar and rv, which init uses.
     */
    override fun getContentViewId() = R.layout.activity_more
}
