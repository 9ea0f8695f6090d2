/*
 * What items need from the board: DoodleText reads getUnitSize to size its text, and every item
 * setter calls refresh to redraw.
 */
package com.rendarix.mone.view.doodle.core;

/**
 * The board that doodle items are drawn on. Items keep their place in bitmap pixels.
 */
public interface IDoodle {
    /**
     * Bitmap pixels per size unit. Sizes (pen, text, picture width) are given in view pixels at the fit-centre
     * scale, so an item looks the same size on screen whatever the bitmap's resolution.
     */
    float getUnitSize();

    void refresh();
}
