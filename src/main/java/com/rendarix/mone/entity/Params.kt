/*
 * signColor is built once, on Params' first use, from ThisUtils.getSignColor().
 */
package com.rendarix.mone.entity

import com.rendarix.mone.util.ThisUtils

object Params {
    /** The stamp colours: the signing colours. */
    val signColor: List<Int> = ArrayList(ThisUtils.getSignColor())
}
