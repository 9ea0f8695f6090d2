/*
 * Records finger strokes as parallel lists of paths and paints, where index i of one belongs to
 * index i of the other. Touch-down starts a new pair with the current colour and width, later
 * events extend the last path, and onDraw and getBitmap replay the same lists, so the export
 * matches the screen.
 */
package com.dravetec.signmaker.view.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Handwriting pad: each finger stroke is kept with the colour and width it was drawn in.
 */
public class PaintView extends View {
    public interface StepCallback {
        void onOperateStatusChanged();
    }

    private final List<Path> mPaths = new ArrayList<>();
    private final List<Paint> mPaints = new ArrayList<>();
    private int mPaintColor = Color.BLACK;
    private int mPaintWidth = 10;
    private StepCallback mStepCallback;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEmpty() {
        return mPaths.isEmpty();
    }

    /** The strokes on a transparent bitmap of the view's size. */
    public Bitmap getBitmap() {
        // A view not yet laid out has size 0, which createBitmap rejects, so each side is at least
        // 1px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap));
        return bitmap;
    }

    public int getPaintColor() {
        return mPaintColor;
    }

    public void setPaintColor(int color) {
        // Takes effect from the next touch-down; existing strokes keep the Paint they were made
        // with, as does a width change.
        mPaintColor = color;
    }

    public int getPaintWidth() {
        return mPaintWidth;
    }

    public void setPaintWidth(int width) {
        mPaintWidth = width;
    }

    public void setStepCallback(StepCallback callback) {
        mStepCallback = callback;
    }

    public void reset() {
        mPaths.clear();
        mPaints.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (int i = 0; i < mPaths.size(); i++) {
            canvas.drawPath(mPaths.get(i), mPaints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(mPaintColor);
            paint.setStrokeWidth(mPaintWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            Path path = new Path();
            path.moveTo(x, y);
            // The zero-length line makes a tap draw a round dot, since a bare moveTo paints
            // nothing.
            path.lineTo(x, y);
            mPaths.add(path);
            mPaints.add(paint);
            // The callback fires once per new stroke, not while it is extended.
            if (mStepCallback != null) mStepCallback.onOperateStatusChanged();
        } else if (!mPaths.isEmpty()) {
            mPaths.get(mPaths.size() - 1).lineTo(x, y);
        }
        invalidate();
        // Returning true keeps the following move and up events coming to this view.
        return true;
    }
}
