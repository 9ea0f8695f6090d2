/*
 * Open so SealLibAdapter can reuse its drawing; each row loads its picture with Glide and shows
 * the model's name.
 */
package com.rendarix.mone.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.entity.SignModel

/** Signature pictures with their names. */
open class SignLibAdapter : BaseQuickAdapter<SignModel, BaseViewHolder>(R.layout.item_sign_image) {
    override fun convert(holder: BaseViewHolder, item: SignModel) {
        Glide.with(context).load(item.imgPath).into(holder.getView(R.id.iv_sign))
        holder.setText(R.id.tv_name, item.name)
    }
}
