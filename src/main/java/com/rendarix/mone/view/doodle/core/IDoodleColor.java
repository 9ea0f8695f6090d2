/*
 * Supplies the colour int that DoodleText passes to Paint.setColor.
 */
package com.rendarix.mone.view.doodle.core;

public interface IDoodleColor {
    int getColor();
}
