/*
 * Replaces SelectionAdapter's text binding: each swatch gets its colour int as background and is
 * scaled by the shared single-selection state.
 */
package com.dravetec.signmaker.adapter

import android.graphics.Color
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The colour swatches (black first); the selected one full size, the others smaller. */
class ColorAdapter(layoutResId: Int) : SelectionAdapter(layoutResId, listOf(Color.BLACK,
    Color.parseColor("#FF0505"), Color.parseColor("#0569FF"), Color.parseColor("#09A55B"), Color.parseColor("#FF8A00"))) {

    override fun convert(holder: BaseViewHolder, item: Any?) {
        holder.itemView.setBackgroundColor(item as Int)
        // Only the selected position keeps full scale; the rest draw at 60%, e.g. a 40px swatch
        // shows as 24px.
        val scale = if (isSelected(holder)) 1f else 0.6f
        holder.itemView.scaleX = scale
        holder.itemView.scaleY = scale
    }
}
