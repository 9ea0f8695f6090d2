/*
 * Loads each seal picture with Glide and labels it with its file name.
 */
package com.rendarix.mone.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.entity.SealViewModel
import java.io.File

/** The seals made before, by their saved pictures. */
class SealAdapter : BaseQuickAdapter<SealViewModel, BaseViewHolder>(R.layout.item_sign_image) {
    override fun convert(holder: BaseViewHolder, item: SealViewModel) {
        Glide.with(context).load(item.imagepath).into(holder.getView(R.id.iv_sign))
        // The label drops folder and extension: "/x/Red seal.png" gives "Red seal"; a null path
        // gives an empty label.
        holder.setText(R.id.tv_name, File(item.imagepath.orEmpty()).nameWithoutExtension)
    }
}
