/*
 * Binds each Typeface to a TextView that previews the font. The item whose position equals
 * baseCheckPosition gets the checked background with white text. Every other item gets the
 * unchecked background and black text.
 */
package com.rendarix.mone.activity

import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.adapter.BaseCheckPositionAdapter

class FontAdapter(layout: Int, data: MutableList<Typeface>) :
    BaseCheckPositionAdapter<Typeface, BaseViewHolder>(layout, data) {
    override fun convert(holder: BaseViewHolder, item: Typeface) {
        val textView = holder.getView<TextView>(R.id.tv)

        textView.setTypeface(item)

        // Both branches set the colour and the background, so recycled views never keep a stale
        // highlight.
        if (getItemPosition(item) == baseCheckPosition) {
            textView.setBackgroundResource(R.drawable.bg_font_checked)
            textView.setTextColor(Color.WHITE)
        } else {
            textView.setTextColor(Color.BLACK)
            textView.setBackgroundResource(R.drawable.bg_font_unchecked)
        }
    }
}
