/*
 * Draws like SignLibAdapter and only relabels the tile.
 */
package com.rendarix.mone.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.entity.SignModel

/** Seal pictures; a blank item (the first) is the "new seal" tile. */
class SealLibAdapter : SignLibAdapter() {
    override fun convert(holder: BaseViewHolder, item: SignModel) {
        super.convert(holder, item)
        // An empty picture path marks the new-seal tile, which shows "+ 新建印章" instead of its name.
        if (item.imgPath.isEmpty()) holder.setText(R.id.tv_name, "+ 新建印章")
    }
}
