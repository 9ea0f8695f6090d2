/*
 * Binds each saved sign as its decoded image, while the placeholder model without a sign shows the
 * add label over an empty image.
 */
package com.dravetec.signmaker.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravetec.signmaker.R
import com.dravetec.signmaker.entity.MySignModel
import com.dravetec.signmaker.util.BitmapCodec

/** Saved signs as their images; a model without a sign is the "new" tile. */
open class SignAdapter(layoutResId: Int, data: MutableList<MySignModel>) :
    BaseQuickAdapter<MySignModel, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: MySignModel) {
        val sign = item.sign
        // The label shows only when sign is null or empty, the same test that blanks the image, so
        // a row never shows both.
        holder.setGone(R.id.tv_add, !sign.isNullOrEmpty())
        holder.getView<ImageView>(R.id.iv_sign).setImageBitmap(if (sign.isNullOrEmpty()) null else BitmapCodec.getBitmap(sign))
    }
}
