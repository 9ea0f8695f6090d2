/*
 * Lists SignModel's styles; until setSignName is called each row shows its style's sample picture,
 * afterwards every row draws the name through SignGenerator, and renderSign gives one style's
 * image.
 */
package com.dravetec.signmaker.adapter

import android.graphics.Bitmap
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravetec.signmaker.R
import com.dravetec.signmaker.entity.SignModel
import com.dravetec.signmaker.util.SignGenerator

/** The art styles, each row showing the name drawn in its style once a name is given (before, the style's sample). */
class SignArtAdapter : BaseQuickAdapter<SignModel, BaseViewHolder>(R.layout.item_sign_art, SignModel.getSignModelList()) {
    private var signName: String? = null

    fun setSignName(name: String) {
        signName = name
        // The name changes every row's image, so the whole list is rebound.
        notifyDataSetChanged()
    }

    /** The name drawn in the style titled [title]; null until a name is given. */
    fun renderSign(title: String): Bitmap? {
        val name = signName ?: return null
        // Throws NoSuchElementException when no style has this title.
        return SignGenerator.render(context, name, data.first { it.title == title }.type)
    }

    override fun convert(holder: BaseViewHolder, item: SignModel) {
        holder.setText(R.id.tv_title, item.title)
        val image = holder.getView<ImageView>(R.id.iv_sign)
        // Samples are looked up by row position, so the default list must keep the same order as
        // the style list.
        if (signName == null) image.setImageResource(SignModel.getDefaultSignList()[holder.layoutPosition])
        else image.setImageBitmap(SignGenerator.render(context, signName!!, item.type))
    }
}
