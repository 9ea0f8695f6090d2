/*
 * One state shared by all callers: lastTime starts at -500 so the first click passes, and rejected
 * clicks don't move it. Clicks at 1000, 1300 and 1600 ms give false, true and false.
 */
package com.rendarix.mone.util.click

import android.os.SystemClock

object NoFastClickUtils {
    private const val MIN_INTERVAL = 500L
    private var lastTime = -MIN_INTERVAL

    /** true for a click within 500 ms of the last one let through (which is then ignored). */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // a last time ahead of now is from before the clock restarted: long ago
        if (now - lastTime in 0 until MIN_INTERVAL) return true
        lastTime = now
        return false
    }
}
