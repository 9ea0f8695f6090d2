package com.rendarix.mone.loginAndVip.model

/** A coupon of the VIP offer: its name and its value in yuan. */
data class ActivityCouponModel(val name: String, val price: String)
