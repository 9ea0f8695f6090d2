/*
 * Draws a single line of text centred on the item's location. The text size is the item's size
 * times the board's unit size, so it follows both of them.
 */
package com.rendarix.mone.view.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.rendarix.mone.view.doodle.core.IDoodle;
import com.rendarix.mone.view.doodle.core.IDoodleColor;

/**
 * A one-line text item; its size is the text size.
 */
public class DoodleText extends DoodleSelectableItemBase {
    private String mText;

    public DoodleText(IDoodle doodle, String text, float size, IDoodleColor color, float x, float y) {
        super(doodle, size, x, y);
        mText = text;
        mPaint.setColor(color.getColor());
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
        mDoodle.refresh();
    }

    public void setTypefaceAndTextColor(Typeface typeface, int color) {
        mPaint.setTypeface(typeface);
        mPaint.setColor(color);
        mDoodle.refresh();
    }

    /**
     * Sets the text size before every measure or draw, so width, height and drawing all use the
     * current size and unit size.
     */
    private Paint paint() {
        mPaint.setTextSize(getSize() * mDoodle.getUnitSize());
        return mPaint;
    }

    @Override
    protected float getWidth() {
        return paint().measureText(mText);
    }

    @Override
    protected float getHeight() {
        Paint.FontMetrics metrics = paint().getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        Paint.FontMetrics metrics = paint().getFontMetrics();
        // A baseline at minus half of ascent plus descent centres the font box: ascent -40 and
        // descent 10 put the baseline at 15, so the box spans -25 to 25.
        canvas.drawText(mText, -getWidth() / 2, -(metrics.ascent + metrics.descent) / 2, mPaint);
    }
}
