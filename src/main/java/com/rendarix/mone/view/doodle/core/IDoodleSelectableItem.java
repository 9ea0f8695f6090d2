/*
 * DoodleView hit-tests with getBounds, frames the selection with it and puts the handle on its
 * bottom-right corner; DoodleSelectableItemBase implements every member.
 */
package com.rendarix.mone.view.doodle.core;

import android.graphics.RectF;

/**
 * An item that can be selected, moved and scaled. Its location is its centre, in bitmap coordinates.
 */
public interface IDoodleSelectableItem extends IDoodleItem {
    /**
     * The area the item covers, in bitmap coordinates.
     */
    RectF getBounds();

    float getLocationX();

    float getLocationY();

    void setLocation(float x, float y);

    float getScale();

    void setScale(float scale);

    float getSize();

    void setSize(float size);
}
