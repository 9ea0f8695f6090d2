/*
 * Shows the colors in Params.signColor as tinted swatches, with a check mark on the selected one.
 */
package com.rendarix.mone.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.entity.Params

class StampColorAdapter : BaseCheckPositionAdapter<Int, BaseViewHolder>(R.layout.item_stamp_color, Params.signColor) {

    init {
        // The first color starts selected; a row shows the check only when its position equals
        // baseCheckPosition.
        baseCheckPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: Int) {
        val ivColor = holder.getView<ImageView>(com.dravetec.signmaker.R.id.iv_color)
        ivColor.setColorFilter(item)
        holder.setVisible(R.id.iv_check, getItemPosition(item) == baseCheckPosition)
    }

}
