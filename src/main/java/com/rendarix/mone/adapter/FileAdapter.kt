/*
 * Binds rows of the file list: a thumbnail from storage, the name, the update time with a readable
 * size, and a signed or pending status. Word and pdf files load their cover image, and other files
 * load the first of their stored keys. Each thumbnail shows a placeholder until its image arrives.
 */
package com.rendarix.mone.adapter

import android.graphics.Color
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.oss.OssRequest

class FileAdapter : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.item_file),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: FileModel) {
        val ivLogo = holder.getView<ImageView>(R.id.iv_logo)
        when (item.type) {
            "word" -> {
                Glide.with(ivLogo).load(OssRequest.getInstance().getFileUrl(item.coverFileId))
                    .placeholder(R.mipmap.ic_file_item_normal).into(ivLogo)
            }

            "pdf" -> {
                Glide.with(ivLogo).load(OssRequest.getInstance().getFileUrl(item.coverFileId))
                    .placeholder(R.mipmap.ic_file_item_normal).into(ivLogo)
            }

            else -> {
                // Other files may store several keys joined by commas, and only the first is used
                // as the thumbnail, so "a,b,c" loads "a".
                val key = if (item.fileId.contains(",")) {
                    item.fileId.split(",")[0]
                } else {
                    item.fileId
                }
                Glide.with(ivLogo).load(OssRequest.getInstance().getFileUrl(key))
                    .placeholder(R.mipmap.ic_file_item_normal).into(ivLogo)
            }
        }
        holder.setText(R.id.tv_name, item.fileName)
        holder.setText(
            R.id.tv_time,
            item.updateTime + "  " + FileUtils.convertFileSize(item.size)
        )
        // Only status "2" counts as signed and gets the blue label; every other value shows
        // pending in dark grey.
        holder.setText(R.id.tv_status, if ("2" == item.status) "已签" else "待签")
        holder.setTextColor(
            R.id.tv_status,
            Color.parseColor(
                if ("2" == item.status) {
                    "#007CFF"
                } else {
                    "#333333"
                }
            )
        )
        // The divider is hidden on the last row only.
        holder.setVisible(R.id.v_line, getItemPosition(item) != itemCount - 1)
    }
}
