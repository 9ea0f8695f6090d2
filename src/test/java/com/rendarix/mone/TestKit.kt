/*
 * Holds top-level helpers the tests share: a polling wait that advances Robolectric's paused main
 * looper, a reset for NoFastClickUtils' static click guard, and a recursive walk that collects
 * text views.
 */
package com.rendarix.mone

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rendarix.mone.util.click.NoFastClickUtils
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Lets worker threads and the main looper (its clock stepping [stepMs] each round) run until [done]; fails after 10 s. */
fun waitFor(stepMs: Long = 0, done: () -> Boolean) {
    val until = System.currentTimeMillis() + 10_000
    while (true) {
        // With stepMs 0 the looper runs only the tasks already due, while a positive step also
        // moves its clock so that delayed posts fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        if (done()) return
        if (System.currentTimeMillis() > until) throw AssertionError("timed out")
        // The real sleep gives worker threads time to finish before the next check, since idling
        // the looper does not run them.
        Thread.sleep(10)
    }
}

/**
 * Waits out NoFastClickUtils' window. Its last-click time is static and the clock starts anew with each test, so a
 * click of an earlier test may still count: a guarded click first takes the time, then the window passes.
 */
fun pastClickGuard() {
    NoFastClickUtils.isFastClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
}

/** The text views inside [root], in layout order. */
fun textViews(root: View): List<TextView> = when (root) {
    is TextView -> listOf(root)
    is ViewGroup -> (0 until root.childCount).flatMap { textViews(root.getChildAt(it)) }
    else -> emptyList()
}
