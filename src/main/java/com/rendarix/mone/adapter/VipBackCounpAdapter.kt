/*
 * Lists the offer's coupons, name and ¥-prefixed price per row; it takes a copy of the given list,
 * so later changes to that list do not reach it.
 */
package com.rendarix.mone.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.loginAndVip.model.ActivityCouponModel

/** The coupons of the VIP offer. */
class VipBackCounpAdapter(data: List<ActivityCouponModel>) :
    BaseQuickAdapter<ActivityCouponModel, BaseViewHolder>(R.layout.item_vip_back_coupon, data.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: ActivityCouponModel) {
        holder.setText(R.id.tv_coupon_name, item.name).setText(R.id.tv_coupon_price, "¥" + item.price)
    }
}
