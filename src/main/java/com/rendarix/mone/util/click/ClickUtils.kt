/*
 * singleClick keeps each view's last accepted click time in that view's own tag, so views never
 * block each other; an untagged view reads 0, and its first click passes.
 */
package com.rendarix.mone.util.click

import android.view.View
import android.widget.Checkable
import com.rendarix.mone.R

/** The time of the last click accepted by a guard that all views share. */
var lastClickTime = 0L

fun View.getLastClickTime(): Long = getTag(R.id.last_click_time) as? Long ?: 0L

fun View.setLastClickTime(time: Long) = setTag(R.id.last_click_time, time)

/** Runs [block] on click, ignoring clicks within [time] ms of this view's last one (checkable views always pass). */
fun <T : View> T.singleClick(time: Long = 200, block: (T) -> Unit) {
    setOnClickListener {
        val now = System.currentTimeMillis()
        // Strictly greater: with time 200, a click exactly 200 ms after the last is dropped and
        // one at 201 ms passes.
        if (now - getLastClickTime() > time || this is Checkable) {
            setLastClickTime(now)
            block(this)
        }
    }
}
