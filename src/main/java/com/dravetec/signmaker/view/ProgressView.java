/*
 * Draws a filled rectangle from the left edge whose width is progress percent of the view width,
 * using a Paint whose colour starts as red and can be changed.
 */
package com.dravetec.signmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {

    private Paint mPaint;
    private int progress;
    private int mWidth;
    private int mHeight;



    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10);
        // 画笔颜色为红色
        mPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width is mWidth * progress / 100; for example a 300 px view at progress 40 fills 120 px.
        // It draws nothing until onSizeChanged has stored a size.
        canvas.drawRect(0, 0, mWidth * progress / 100.0f, mHeight, mPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setColor(int color) {
        // Does not invalidate, so the new colour appears on the next redraw.
        mPaint.setColor(color);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Triggers a redraw so onDraw uses the new value.
        invalidate();
    }
}
