/*
 * Base64.DEFAULT breaks lines every 76 characters; NO_WRAP adds no breaks.
 */
package com.rendarix.mone.util.baidu

import android.util.Base64

object Base64Util {
    /** The bytes as one line of Base64. */
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
