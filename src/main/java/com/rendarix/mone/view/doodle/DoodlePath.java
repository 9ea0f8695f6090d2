/*
 * Records every point in mPath and also the first and latest points. draw picks by shape: a
 * freehand line uses the whole path, while circle, rectangle and arrow use only start and end.
 * Line width is size times the board's unit size, worked out at each draw.
 */
package com.rendarix.mone.view.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.rendarix.mone.view.doodle.core.IDoodle;
import com.rendarix.mone.view.doodle.core.IDoodleColor;
import com.rendarix.mone.view.doodle.core.IDoodleItem;

/**
 * A brush stroke from the touch-down point, in one of the DoodleShape forms; its size is the line width.
 */
public class DoodlePath implements IDoodleItem {
    private final IDoodle mDoodle;
    private final DoodleShape mShape;
    private final float mSize, mStartX, mStartY;
    private float mEndX, mEndY;
    private final Path mPath = new Path();
    /** The arrow head, made again at each draw. */
    private final Path mArrow = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoodlePath(IDoodle doodle, DoodleShape shape, float size, IDoodleColor color, float x, float y) {
        mDoodle = doodle;
        mShape = shape;
        mSize = size;
        // Start and end begin equal, so before any lineTo the length is 0.
        mStartX = mEndX = x;
        mStartY = mEndY = y;
        mPath.moveTo(x, y);
        mPaint.setColor(color.getColor());
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Takes the stroke on to (x, y): a hand-written line passes through it, the other shapes end there.
     */
    public void lineTo(float x, float y) {
        mPath.lineTo(x, y);
        mEndX = x;
        mEndY = y;
        mDoodle.refresh();
    }

    @Override
    public void draw(Canvas canvas) {
        float width = mSize * mDoodle.getUnitSize();
        mPaint.setStrokeWidth(width);
        // Set every draw because the arrow head leaves the shared paint on FILL.
        mPaint.setStyle(Paint.Style.STROKE);
        float dx = mEndX - mStartX, dy = mEndY - mStartY, length = (float) Math.hypot(dx, dy);
        switch (mShape) {
            case HAND_WRITE:
                canvas.drawPath(mPath, mPaint);
                break;
            case HOLLOW_CIRCLE:
                // Centred on the start point, with the end on its edge.
                canvas.drawCircle(mStartX, mStartY, length, mPaint);
                break;
            case HOLLOW_RECT:
                // min/max let the drag go in any direction.
                canvas.drawRect(Math.min(mStartX, mEndX), Math.min(mStartY, mEndY),
                        Math.max(mStartX, mEndX), Math.max(mStartY, mEndY), mPaint);
                break;
            case ARROW:
                // A zero length has no direction to divide by, so nothing is drawn.
                if (length == 0) {
                    break;
                }
                // A filled head, four line widths long and wide, with the line ending at its base.
                float head = Math.min(length, width * 4), ux = dx / length, uy = dy / length;
                float baseX = mEndX - ux * head, baseY = mEndY - uy * head;
                canvas.drawLine(mStartX, mStartY, baseX, baseY, mPaint);
                mArrow.rewind();
                mArrow.moveTo(mEndX, mEndY);
                // (-uy, ux) is perpendicular to the line, so these points sit head/2 to either
                // side of the base.
                mArrow.lineTo(baseX - uy * head / 2, baseY + ux * head / 2);
                mArrow.lineTo(baseX + uy * head / 2, baseY - ux * head / 2);
                mArrow.close();
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(mArrow, mPaint);
                break;
        }
    }
}
