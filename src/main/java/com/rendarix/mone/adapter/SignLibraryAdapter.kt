/*
 * Binds the grid of a signature or stamp library. Row 0 is an add tile, and every other row shows
 * a stored image with its name in a bottom bar. The type string given at construction picks the
 * add tile's artwork.
 */
package com.rendarix.mone.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.R
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.util.oss.OssRequest

class SignLibraryAdapter(private val mType: String) :
    BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.item_sign_library),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: FileModel) {
        val ivBg = holder.getView<ImageView>(R.id.iv_bg)
        val ivSign = holder.getView<ImageView>(R.id.iv_sign)
        if (getItemPosition(item) == 0) {
            // The add tile hides the image and the bottom bar; each branch sets visibility both
            // ways because holders are recycled between the tile and ordinary rows.
            ivSign.visibility = View.GONE
            holder.setGone(com.dravetec.signmaker.R.id.cl_bottom, true)
            if (mType == "sign") {
                ivBg.setBackgroundResource(R.mipmap.ic_sign_library_add_signature)
            } else {
                ivBg.setBackgroundResource(R.mipmap.ic_sign_library_add_stamp)
            }
        } else {
            ivSign.visibility = View.VISIBLE
            Glide.with(context).load(OssRequest.getInstance().getFileUrl(item.fileId))
                .override(QMUIDisplayHelper.dp2px(context, 100))
                .into(ivSign)
            holder.setText(R.id.tv_name, item.fileName)
            holder.setGone(com.dravetec.signmaker.R.id.cl_bottom, false)
            ivBg.setBackgroundResource(R.drawable.shape_white_r8)
        }
    }
}
