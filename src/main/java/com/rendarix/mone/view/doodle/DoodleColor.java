/*
 * Holds one packed colour int, fixed at construction and returned unchanged.
 */
package com.rendarix.mone.view.doodle;

import com.rendarix.mone.view.doodle.core.IDoodleColor;

public class DoodleColor implements IDoodleColor {
    private final int mColor;

    public DoodleColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }
}
