/*
 * Starts with no data, filled later, and draws each mode name in the checked or the plain colour.
 */
package com.rendarix.mone.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R

/** The camera's modes in a strip (blank cells pad its ends), the checked one highlighted. */
class CameraTypeAdapter : BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.item_camera_type, null) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv, item)
        // Compared by layout position, so the blank padding cells count: with one blank cell
        // first, the first mode is position 1.
        val checked = holder.layoutPosition == baseCheckPosition
        holder.setTextColor(R.id.tv, ContextCompat.getColor(context, if (checked) R.color.pictures_mode_checked else R.color.pictures_mode))
    }
}
