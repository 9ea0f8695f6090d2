/*
 * Binds rows of a picker list of local files. Each row gets an icon chosen by type, an underlined
 * upload link, the name, time and size, and a format label taken from the name's extension.
 */
package com.rendarix.mone.adapter

import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.entity.PickerFileModel

class PickerFileAdapter : BaseQuickAdapter<PickerFileModel, BaseViewHolder>(R.layout.item_picker_file),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: PickerFileModel) {
        when (item.type) {
            "word" -> {
                holder.setImageResource(R.id.iv_logo, R.mipmap.ic_file_item_word)
            }

            "pdf" -> {
                holder.setImageResource(R.id.iv_logo, R.mipmap.ic_file_item_pdf)
            }

            else -> {
                holder.setImageResource(R.id.iv_logo, R.mipmap.ic_file_item_image)
            }
        }
        holder.setText(R.id.tv_upload, Html.fromHtml("<u>上传文件</u>"))
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_time, item.time)
        holder.setText(R.id.tv_size, item.size)
        val type = item.name.extractByRegex("\\.[^\\.]*$")
        // The pattern matches the last dot and what follows it, so for report.v2.pdf the first
        // match is .pdf and the label shows pdf; a name without a dot leaves the label unwritten.
        if (type.isNotEmpty()) {
            holder.setText(com.dravetec.signmaker.R.id.tv_file_type, "文件格式：${type[0].replace(".", "")}")
        }
        holder.setVisible(R.id.v_line, getItemPosition(item) != itemCount - 1)
    }
}
