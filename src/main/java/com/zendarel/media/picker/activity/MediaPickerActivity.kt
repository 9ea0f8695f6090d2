/*
 * Reads the picking limit from the launching intent, asks for image read permission, then loads
 * the media store page by page into a four-column grid. Taps go through toggle, which keeps
 * mSelected in picking order. The loading view covers the grid until permission is granted and the
 * first page arrives; later pages come from the adapter's load-more callback.
 */
package com.zendarel.media.picker.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zendarel.media.picker.R
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.utils.MediaUtils
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.zendarel.media.picker.widget.LoadingView

/**
 * The picker screen: the device's images in a grid, newest first, page by page. A tap picks an image or puts it
 * back (at most the parameter's max); confirm returns the picked ones in picking order, back returns nothing.
 */
class MediaPickerActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_PARAMETER = "parameter"
        const val EXTRA_DATA = "data"
    }

    private lateinit var mParameter: MediaPickerParameter
    private lateinit var mLoadingView: LoadingView
    private lateinit var mConfirm: Button
    private val mSelected = ArrayList<MediaModel>()
    /**
     * The page most recently requested; the load callback reads it to tell a first page, which
     * replaces the list, from a later one, which is appended.
     */
    private var mPage = 0

    private val mAdapter = object : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.media_picker_item), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: MediaModel) {
            Glide.with(context).load(item.path).centerCrop().into(holder.getView<ImageView>(R.id.mediaPicker_item_image))
            // indexOf matches by identity because MediaModel does not override equals. With [a, b]
            // picked, b shows 2 and an unpicked tile shows nothing.
            val index = mSelected.indexOf(item)
            holder.setText(R.id.mediaPicker_item_check, if (index < 0) "" else (index + 1).toString())
            holder.getView<TextView>(R.id.mediaPicker_item_check).isSelected = index >= 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_picker_activity)
        // A missing or foreign extra falls back to the defaults, which allow one pick.
        mParameter = intent.getSerializableExtra(EXTRA_PARAMETER) as? MediaPickerParameter ?: MediaPickerParameter()
        val topBar = findViewById<QMUITopBarLayout>(R.id.mediaPicker_topbar)
        topBar.setTitle(getString(R.string.mediaPicker_title))
        // Finishing without setResult returns RESULT_CANCELED, which the contract reads as nothing
        // picked.
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        mConfirm = topBar.addRightTextButton("", R.id.mediaPicker_confirm)
        mConfirm.setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_DATA, mSelected))
            finish()
        }
        updateConfirm()

        val recycler = findViewById<RecyclerView>(R.id.mediaPicker_recycler)
        recycler.layoutManager = GridLayoutManager(this, 4)
        recycler.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position -> toggle(mAdapter.getItem(position)) }
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // The page number moves forward before loading, so the callback treats the result as a
            // later page.
            mPage++
            loadImage()
        }

        mLoadingView = findViewById(R.id.mediaPicker_loading)
        // Starts in the no-permission state, whose button asks again, so a refusal still leaves a
        // way to retry.
        mLoadingView.showNoPermission()
        mLoadingView.setBtnClickListener { requestPermission() }
        requestPermission()
    }

    private fun requestPermission() {
        // Android 13 and later grant image reading through READ_MEDIA_IMAGES; earlier versions use
        // READ_EXTERNAL_STORAGE.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE
        MyPermissionsUtils.requestPermissionsTurn(this, getString(R.string.mediaPicker_permission_description),
            object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    mLoadingView.showLoading()
                    // Granting restarts from page 0, so the grid is rebuilt from the first page.
                    mPage = 0
                    loadImage()
                }
            }, permission)
    }

    private fun loadImage() {
        MediaUtils.loadImage(this, null, 0, 0, null, 0, mPage, null) { images ->
            if (mPage == 0) {
                if (images.isEmpty()) mLoadingView.showTip(getString(R.string.mediaPicker_empty)) else mLoadingView.hide()
                mAdapter.setNewInstance(images)
            } else if (images.isEmpty()) {
                mAdapter.loadMoreModule.loadMoreEnd()
            } else {
                mAdapter.addData(images)
                mAdapter.loadMoreModule.loadMoreComplete()
            }
        }
    }

    private fun toggle(item: MediaModel) {
        // remove returns true when the image was picked, so one call both detects and undoes a
        // pick. With max 3 and three picked, a fourth tap shows the limit toast and changes
        // nothing.
        if (!mSelected.remove(item)) {
            if (mSelected.size >= mParameter.max) {
                Toast.makeText(this, getString(R.string.mediaPicker_max, mParameter.max), Toast.LENGTH_SHORT).show()
                return
            }
            mSelected.add(item)
        }
        // Every tile is rebound because unpicking shifts the numbers of all later picks.
        mAdapter.notifyDataSetChanged()
        updateConfirm()
    }

    private fun updateConfirm() {
        mConfirm.text = getString(R.string.mediaPicker_confirm, mSelected.size, mParameter.max)
    }
}
