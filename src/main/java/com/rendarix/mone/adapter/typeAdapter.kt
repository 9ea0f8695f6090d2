/*
 * Starts with the tab names from ThisUtils.getype() and highlights the checked tab with a filled
 * background and white text.
 */
package com.rendarix.mone.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.util.ThisUtils

/** The seal maker's tabs (ThisUtils.getype()), the checked one highlighted. */
class typeAdapter : BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.item_textface, ThisUtils.getype()) {
    override fun convert(holder: BaseViewHolder, item: String) {
        val tv = holder.getView<TextView>(R.id.tv)
        tv.text = item
        // The first tab is checked at start, as the base adapter starts at 0.
        val checked = getItemPosition(item) == baseCheckPosition
        tv.setBackgroundResource(if (checked) R.drawable.bg_font_checked else R.drawable.bg_font_unchecked)
        tv.setTextColor(if (checked) Color.WHITE else Color.BLACK)
    }
}
