/*
 * Picture item on DoodleSelectableItemBase, which supplies mDoodle, mPaint and the size. This
 * class turns size into width, derives height from the picture's proportions and draws centred on
 * the origin.
 */
package com.rendarix.mone.view.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.rendarix.mone.view.doodle.core.IDoodle;

/**
 * A picture item; its size is its width.
 */
public class DoodleBitmap extends DoodleSelectableItemBase {
    private final Bitmap mBitmap;
    /** Where the picture is drawn, set at each draw. */
    private final RectF mDst = new RectF();

    public DoodleBitmap(IDoodle doodle, Bitmap bitmap, float size, float x, float y) {
        super(doodle, size, x, y);
        mBitmap = bitmap;
    }

    @Override
    protected float getWidth() {
        return getSize() * mDoodle.getUnitSize();
    }

    @Override
    protected float getHeight() {
        // A 400×300 picture drawn 200 wide is 150 high.
        return getWidth() * mBitmap.getHeight() / mBitmap.getWidth();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        float w = getWidth() / 2, h = getHeight() / 2;
        mDst.set(-w, -h, w, h);
        // A null source rectangle draws the whole picture, scaled into mDst.
        canvas.drawBitmap(mBitmap, null, mDst, mPaint);
    }
}
