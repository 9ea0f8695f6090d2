/*
 * Creates a doodle text item and applies a typeface to it right after the base constructor.
 */
package com.dravetec.signmaker.view;

import android.graphics.Typeface;

import com.rendarix.mone.view.doodle.DoodleText;
import com.rendarix.mone.view.doodle.core.IDoodle;
import com.rendarix.mone.view.doodle.core.IDoodleColor;

/**
 * A DoodleText drawn in the given typeface.
 */
public class MyDoodleText extends DoodleText {
    public MyDoodleText(IDoodle doodle, String text, float size, IDoodleColor color, Typeface typeface,
                        float x, float y) {
        super(doodle, text, size, color, x, y);
        // The colour is passed again because the base setter takes typeface and text colour
        // together.
        setTypefaceAndTextColor(typeface, color.getColor());
    }
}
