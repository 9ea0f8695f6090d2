/*
 * The pen values that DoodleView.getPen and setPen hold; BRUSH is the view's starting pen.
 */
package com.rendarix.mone.view.doodle;

import com.rendarix.mone.view.doodle.core.IDoodlePen;

/**
 * Out of edit mode, a BRUSH touch draws a DoodlePath of the current shape; with BITMAP (or in edit mode) touches
 * select, move and scale items.
 */
public enum DoodlePen implements IDoodlePen {
    BRUSH, BITMAP
}
