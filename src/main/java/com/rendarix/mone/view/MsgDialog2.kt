package com.rendarix.mone.view

import android.content.Context

/** [MsgDialog] with its buttons named by side: event gets 0 for the left button, 1 for the right. */
class MsgDialog2(
    context: Context,
    title: String,
    message: String,
    leftText: String,
    rightText: String,
    gravity: Int,
    leftBg: Int,
    rightBg: Int,
    event: (index: Int) -> Unit
) : MsgDialog(context, title, message, leftText, rightText, gravity, leftBg, rightBg, event)
