/*
 * Frame whose only work is a fixed elevation: 4 times the screen density makes 4 dp, e.g. 12
 * pixels at density 3.
 */
package com.rendarix.mone.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The frame around the signing pages: a raised card (its background from the layout) casting a shadow. */
class ShadowLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        elevation = 4 * resources.displayMetrics.density
    }
}
