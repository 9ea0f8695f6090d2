package com.rendarix.mone.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.util.ThisUtils

/** Colour swatches, the checked one ringed; the signing colours unless another list is set. */
class SignColorAdapter :
    BaseCheckPositionAdapter<Int, BaseViewHolder>(R.layout.item_stamp_color, ArrayList(ThisUtils.getSignColor())) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.getView<ImageView>(R.id.iv_color).setColorFilter(item)
        holder.setVisible(R.id.iv_check, getItemPosition(item) == baseCheckPosition)
    }
}
