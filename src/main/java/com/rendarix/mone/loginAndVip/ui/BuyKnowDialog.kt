package com.rendarix.mone.loginAndVip.ui

import android.content.Context
import com.rendarix.mone.view.MsgDialog

/** The purchase notes to agree to; [onConfirm] runs on agreement. */
class BuyKnowDialog(context: Context, onConfirm: () -> Unit) : MsgDialog(
    context, "购买须知",
    "文档下载为虚拟商品，支付成功后不支持退款。价格按文档页数计算，会员享会员价。",
    "取消", "同意并支付", event = { if (it == 1) onConfirm() }
)
