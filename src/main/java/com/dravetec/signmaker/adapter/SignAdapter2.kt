package com.dravetec.signmaker.adapter

import com.dravetec.signmaker.entity.MySignModel

/** The signature library's grid of saved signs. */
class SignAdapter2(layoutResId: Int, data: MutableList<MySignModel>) : SignAdapter(layoutResId, data)
