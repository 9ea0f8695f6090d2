/*
 * DoodleView draws items in list order, so later ones cover earlier ones.
 */
package com.rendarix.mone.view.doodle.core;

import android.graphics.Canvas;

public interface IDoodleItem {
    /**
     * Draws the item on a canvas in bitmap coordinates.
     */
    void draw(Canvas canvas);
}
