/*
 * A FrameLayout overlay that inflates its own layout and switches among three states: a spinner
 * with a loading message, a permission message with a grant button, and a plain tip. Every show
 * call goes through one private method that makes the overlay visible and sets both the spinner
 * and the button each time, so no state leaks into the next one. hide only hides the whole overlay
 * and leaves the children as they were.
 */
package com.zendarel.media.picker.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.zendarel.media.picker.R

/**
 * Covers a screen's content while it can't show: loading, a missing permission (with a button to grant it) or a
 * tip such as "nothing here".
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val progress: View
    private val text: TextView
    private val button: Button

    init {
        // Inflating with attachToRoot true must come before the findViewById calls, because the
        // three views exist only inside the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.media_picker_view_loading, this, true)
        progress = findViewById(R.id.mediaPicker_loading_progress)
        text = findViewById(R.id.mediaPicker_loading_text)
        button = findViewById(R.id.mediaPicker_loading_btn)
    }

    fun showLoading() = show(context.getString(R.string.mediaPicker_loading), loading = true, withButton = false)

    /** The storage permission is missing. */
    fun showNoPermission() = show(context.getString(R.string.mediaPicker_no_permission), loading = false, withButton = true)

    /** The camera and storage permissions are missing. */
    fun showNoCameraPermission() = show(context.getString(R.string.mediaPicker_no_permission_camera), loading = false, withButton = true)

    fun showTip(msg: String) = show(msg, loading = false, withButton = false)

    fun hide() {
        visibility = View.GONE
    }

    /** The "grant" button of the permission states. */
    fun setBtnClickListener(listener: View.OnClickListener) = button.setOnClickListener(listener)

    private fun show(message: String, loading: Boolean, withButton: Boolean) {
        visibility = View.VISIBLE
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        button.visibility = if (withButton) View.VISIBLE else View.GONE
        text.text = message
    }
}
