/*
 * Binds the rows of a signature or stamp file list in a dialog, built with a type string that
 * picks the artwork of the first row. Row 0 is an add tile showing only a background image. Every
 * later row loads its image through the storage URL for its fileId and shows its name.
 */
package com.rendarix.mone.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.util.oss.OssRequest

class DialogSignAdapter(private val mType: String) :
    BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.item_dialog_sign),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: FileModel) {
        val ivBg = holder.getView<ImageView>(R.id.iv_bg)
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val ivSign = holder.getView<ImageView>(R.id.iv_sign)
        // The add tile hides the name and image; a type of exactly "sign" gives the signature
        // artwork, and any other value gives the stamp artwork.
        if (getItemPosition(item) == 0) {
            tvName.visibility = View.GONE
            ivSign.visibility = View.GONE
            if (mType == "sign") {
                ivBg.setBackgroundResource(R.mipmap.ic_sign_library_add_signature)
            } else {
                ivBg.setBackgroundResource(R.mipmap.ic_sign_library_add_stamp)
            }
        } else {
            // Holders are recycled, so visibility and the background are restored for every ordinary row.
            tvName.visibility = View.VISIBLE
            ivSign.visibility = View.VISIBLE
            ivBg.setBackgroundResource(R.drawable.shape_white_r8)
            Glide.with(context).load(OssRequest.getInstance().getFileUrl(item.fileId))
                .into(holder.getView<ImageView>(R.id.iv_sign))
            holder.setText(R.id.tv_name, item.fileName)
        }
    }
}
