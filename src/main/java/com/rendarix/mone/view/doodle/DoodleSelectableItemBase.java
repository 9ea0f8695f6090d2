/*
 * Gives selectable items a shared location, scale and size, so subclasses only measure and draw
 * themselves at scale 1 around the origin. draw moves the canvas to the location and scales it
 * before calling drawContent. getBounds derives the rectangle from the same width, height, scale
 * and location, so what is drawn and what is hit line up. Every setter asks the board to refresh.
 */
package com.rendarix.mone.view.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.rendarix.mone.view.doodle.core.IDoodle;
import com.rendarix.mone.view.doodle.core.IDoodleSelectableItem;

/**
 * A selectable item drawn centred on its location, at its scale.
 */
public abstract class DoodleSelectableItemBase implements IDoodleSelectableItem {
    protected final IDoodle mDoodle;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Size is only stored here for subclasses to read through getSize; the base draws with
     * location and scale, and scale starts at 1.
     */
    private float mSize, mX, mY, mScale = 1;

    protected DoodleSelectableItemBase(IDoodle doodle, float size, float x, float y) {
        mDoodle = doodle;
        mSize = size;
        mX = x;
        mY = y;
    }

    /**
     * Width and height at scale 1, in bitmap pixels.
     */
    protected abstract float getWidth();

    protected abstract float getHeight();

    /**
     * Draws the item at scale 1 centred on (0, 0).
     */
    protected abstract void drawContent(Canvas canvas);

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(mX, mY);
        canvas.scale(mScale, mScale);
        drawContent(canvas);
        canvas.restore();
    }

    @Override
    public RectF getBounds() {
        // Half extents, scaled: width 100 at scale 2 and location (300, 200) gives bounds (200,
        // 100, 400, 300).
        float w = getWidth() * mScale / 2, h = getHeight() * mScale / 2;
        return new RectF(mX - w, mY - h, mX + w, mY + h);
    }

    @Override
    public float getLocationX() {
        return mX;
    }

    @Override
    public float getLocationY() {
        return mY;
    }

    @Override
    public void setLocation(float x, float y) {
        mX = x;
        mY = y;
        mDoodle.refresh();
    }

    @Override
    public float getScale() {
        return mScale;
    }

    @Override
    public void setScale(float scale) {
        mScale = scale;
        mDoodle.refresh();
    }

    @Override
    public float getSize() {
        return mSize;
    }

    @Override
    public void setSize(float size) {
        mSize = size;
        mDoodle.refresh();
    }
}
