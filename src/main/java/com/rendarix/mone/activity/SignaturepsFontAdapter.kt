/*
 * Shows each font as a text sample in the tv view, drawn in that typeface. The item whose position
 * equals baseCheckPosition gets the checked background and white text; every other item gets the
 * unchecked background and black text.
 */
package com.rendarix.mone.activity

import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.adapter.BaseCheckPositionAdapter

class SignaturepsFontAdapter(layoutResId: Int, list: List<Typeface>) : BaseCheckPositionAdapter<Typeface, BaseViewHolder>(layoutResId, list) {

    override fun convert(holder: BaseViewHolder, item: Typeface) {
        val tv = holder.getView<TextView>(R.id.tv)
        tv.typeface = item
        // Both branches set the background and the text color, because a recycled holder would
        // otherwise keep the look of the item it showed before.
        if (getItemPosition(item) == baseCheckPosition) {
            tv.setBackgroundResource(R.drawable.bg_font_checked)
            tv.setTextColor(Color.WHITE)
        } else {
            tv.setTextColor(Color.BLACK)
            tv.setBackgroundResource(R.drawable.bg_font_unchecked)
        }
    }
}
