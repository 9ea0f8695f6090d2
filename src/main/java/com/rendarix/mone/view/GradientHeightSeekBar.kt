/*
 * Slider whose only state is progress: onTouchEvent sets it from the finger's x, redraws and
 * reports it, and onDraw turns it into the thumb and the blue fill. The thumb's centre stays one
 * radius from each edge, so the circle never leaves the view.
 */
package com.rendarix.mone.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Seek bar for a stroke size: its track grows from thin on the left to thick on the right, filled up to the thumb.
 * A touch or drag moves the thumb and reports the progress, 0 to 1.
 */
class GradientHeightSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    fun interface OnSeekChangeListener {
        fun onSeekChange(progress: Float)
    }

    private var listener: OnSeekChangeListener? = null
    private var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    fun setListener(listener: OnSeekChangeListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        val left = radius
        val right = width - radius
        // Example: on a 400×40 view the radius is 20, the thumb runs from 20 to 380, and progress
        // 0.5 puts it at 200.
        val thumbX = left + (right - left) * progress
        canvas.drawPath(track(left, right, right, radius), paint.apply { color = 0xFFDDDDDD.toInt() })
        // Drawn over the grey full track with the same Paint, recoloured.
        canvas.drawPath(track(left, right, thumbX, radius), paint.apply { color = 0xFF71B6FF.toInt() })
        canvas.drawCircle(thumbX, radius, radius, paint.apply { color = 0xFF2F8CFF.toInt() })
    }

    /**
     * The track from left to end; its half-height goes from a quarter to three quarters of the thumb's radius
     * between left and right.
     */
    private fun track(left: Float, right: Float, end: Float, radius: Float): Path {
        // With radius 20 the half-height is 5 at left and 15 at right, so the full track is a
        // wedge 10 to 30 pixels thick.
        val endHalf = radius / 4 + radius / 2 * (end - left) / (right - left)
        path.reset()
        path.moveTo(left, radius - radius / 4)
        path.lineTo(end, radius - endHalf)
        path.lineTo(end, radius + endHalf)
        path.lineTo(left, radius + radius / 4)
        path.close()
        return path
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val radius = height / 2f
        // Every event moves the thumb; coerceIn clamps a finger past either end to 0 or 1.
        progress = ((event.x - radius) / (width - 2 * radius)).coerceIn(0f, 1f)
        invalidate()
        listener?.onSeekChange(progress)
        return true
    }
}
