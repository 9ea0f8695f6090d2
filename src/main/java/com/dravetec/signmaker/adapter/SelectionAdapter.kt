/*
 * Single-choice list adapter: the base keeps the checked position, select moves it, and convert
 * colours each row by comparing its position with that one.
 */
package com.dravetec.signmaker.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.adapter.BaseCheckPositionAdapter

/** Choices shown as their text, one selected (the first at start) and shown in the app's colour. */
open class SelectionAdapter(layoutResId: Int, data: List<*>) :
    BaseCheckPositionAdapter<Any?, BaseViewHolder>(layoutResId, data.toMutableList()) {

    /** Selects [position]; true when that changed the selection. */
    fun select(position: Int) = updateCheckPosition(position)

    /**
     * Selection is by position, so two rows with equal items are still told apart.
     */
    protected fun isSelected(holder: BaseViewHolder) = holder.layoutPosition == baseCheckPosition

    override fun convert(holder: BaseViewHolder, item: Any?) {
        (holder.itemView as TextView).apply {
            // Any item becomes its toString text; a null item shows as "null".
            text = item.toString()
            setBackgroundColor(if (isSelected(holder)) Color.parseColor("#2F6FF6") else Color.parseColor("#EEF0F4"))
            setTextColor(if (isSelected(holder)) Color.WHITE else Color.parseColor("#1B2538"))
        }
    }
}
