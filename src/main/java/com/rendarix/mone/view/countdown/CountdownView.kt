/*
 * setDownTime stores and shows a length, startDownTimer counts it down from there in one-second
 * ticks, and cancelDownTimer stops it, so only one CountDownTimer ever runs.
 */
package com.rendarix.mone.view.countdown

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** Shows the time left (hh:mm:ss) and calls its listener when it runs out. */
class CountdownView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var downTime = 0L
    private var timer: CountDownTimer? = null
    private var listener: (() -> Unit)? = null

    /** The time to count down, in milliseconds. */
    fun setDownTime(time: Long) {
        downTime = time
        showTime(time)
    }

    fun setOnCountdownListener(l: () -> Unit) {
        listener = l
    }

    fun startDownTimer() {
        // Restarting always begins from the full downTime, not from the time last shown.
        cancelDownTimer()
        timer = object : CountDownTimer(downTime, 1000) {
            override fun onTick(millisUntilFinished: Long) = showTime(millisUntilFinished)

            override fun onFinish() {
                showTime(0)
                listener?.invoke()
            }
        }.start()
    }

    fun cancelDownTimer() {
        timer?.cancel()
        timer = null
    }

    private fun showTime(ms: Long) {
        // Rounds up, so 1 ms left shows 00:00:01 and only the finish shows 00:00:00; 3 725 000 ms
        // shows 01:02:05.
        val s = (ms + 999) / 1000
        text = String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
    }
}
