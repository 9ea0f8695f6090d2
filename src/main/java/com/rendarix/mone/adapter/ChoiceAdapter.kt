/*
 * Shows the files it is given and leaves choosing to its caller, which moves the mark through
 * updateCheckPosition.
 */
package com.rendarix.mone.adapter

import android.graphics.Color
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.entity.FileBean
import java.io.File

/** Local files to choose one of: icon, name, size and folder, and a choose button marking the chosen one (none at start). */
class ChoiceAdapter(data: ArrayList<FileBean>) : BaseCheckPositionAdapter<FileBean, BaseViewHolder>(R.layout.item_choice, data) {
    init {
        // -1 matches no row, so nothing shows as chosen until a row is checked.
        baseCheckPosition = -1
    }

    override fun convert(holder: BaseViewHolder, item: FileBean) {
        // The row is found by item through getItemPosition, not by the holder's position.
        val checked = getItemPosition(item) == baseCheckPosition
        holder.setImageResource(R.id.iv_logo, item.icon)
        holder.setText(R.id.tv_name, File(item.path).name)
        // Size text and folder are joined by two spaces.
        holder.setText(R.id.tv_size, item.size + "  " + item.dir)
        holder.setText(R.id.check, if (checked) "已选" else "选择")
        holder.setTextColor(R.id.check, if (checked) Color.parseColor("#2F8CFF") else Color.GRAY)
    }
}
