/*
 * The stroke forms that DoodleView.getShape and setShape hold; HAND_WRITE is the view's starting
 * shape.
 */
package com.rendarix.mone.view.doodle;

/**
 * Forms of a brush stroke: the finger's track, or an arrow, circle (centred on the touch-down point) or rectangle
 * from the touch-down point to the finger.
 */
public enum DoodleShape {
    HAND_WRITE, ARROW, HOLLOW_CIRCLE, HOLLOW_RECT
}
