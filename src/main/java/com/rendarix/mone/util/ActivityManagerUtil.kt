/*
 * With a 256 MB heap limit this gives 33554432 bytes, which is 32 MB.
 */
package com.rendarix.mone.util

object ActivityManagerUtil {
    /** The largest image file decoded without compressing it first: an eighth of the app's heap. */
    fun getMemorySize(): Long = Runtime.getRuntime().maxMemory() / 8
}
