// Stand-in for SealView1 (com.yufeng.sealview.lib, no public artifact): draws a round seal from its settings, in one
// colour and alpha (0-255): the outer ring (bigOvalWidth px wide), an optional five-pointed star in the middle, the
// first text along the top arc (textmagin px inside the ring), the second text under the star (textmagin px below
// it) and the third above the bottom of the ring (textmagin px inside it); each text with its size (px), letter
// span (extra spacing, in ems) and show flag. Every setter redraws; every getter returns what its setter set.
package com.yufeng.sealview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class SealView1 extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int bigOvalWidth = 8, color = Color.RED, alpha = 255;
    private boolean showwjx = true, showtitle1 = true, showtitle2 = true, showtitle3 = true;
    private String textFirst, textSecond, textThreed;
    private float firstTextSize = 40, secondTextSize = 30, threedTextSize = 24;
    private float firstTextmagin = 8, secondTextmagin = 10, threedTextmagin = 20;
    private float firstTextspan = 0.1f, secondTextspan = 0.1f, threedTextspan = 0.1f;

    public SealView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float inner = size / 2 - bigOvalWidth; // the ring's inner edge
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(bigOvalWidth);
        canvas.drawCircle(cx, cy, size / 2 - bigOvalWidth / 2f, paint);
        paint.setStyle(Paint.Style.FILL);
        float star = inner * 0.3f;
        if (showwjx) {
            Path path = new Path();
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI * i / 5 - Math.PI / 2;
                float r = i % 2 == 0 ? star : star * 0.38f;
                if (i == 0) path.moveTo(cx, cy - r);
                else path.lineTo(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)));
            }
            path.close();
            canvas.drawPath(path, paint);
        }
        if (showtitle1 && !TextUtils.isEmpty(textFirst)) {
            text(firstTextSize, firstTextspan);
            float radius = inner - firstTextmagin - firstTextSize * 0.8f; // the baseline's arc
            float sweep = (float) Math.toDegrees(paint.measureText(textFirst) / radius);
            Path arc = new Path();
            arc.addArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), 270 - sweep / 2, sweep);
            canvas.drawTextOnPath(textFirst, arc, 0, 0, paint);
        }
        if (showtitle2 && !TextUtils.isEmpty(textSecond)) {
            text(secondTextSize, secondTextspan);
            canvas.drawText(textSecond, cx, cy + star + secondTextmagin + secondTextSize, paint);
        }
        if (showtitle3 && !TextUtils.isEmpty(textThreed)) {
            text(threedTextSize, threedTextspan);
            canvas.drawText(textThreed, cx, cy + inner - threedTextmagin, paint);
        }
    }

    private void text(float size, float span) {
        paint.setTextSize(size);
        paint.setLetterSpacing(span);
    }

    public int getBigOvalWidth() { return bigOvalWidth; }

    public void setBigOvalWidth(int bigOvalWidth) { this.bigOvalWidth = bigOvalWidth; invalidate(); }

    public void setColor(int color) { this.color = color; invalidate(); }

    public int getalpha() { return alpha; }

    public void setalpha(int alpha) { this.alpha = alpha; invalidate(); }

    public boolean isShowwjx() { return showwjx; }

    public void setShowwjx(boolean showwjx) { this.showwjx = showwjx; invalidate(); }

    public boolean isShowtitle1() { return showtitle1; }

    public void setShowtitle1(boolean showtitle1) { this.showtitle1 = showtitle1; invalidate(); }

    public boolean isShowtitle2() { return showtitle2; }

    public void setShowtitle2(boolean showtitle2) { this.showtitle2 = showtitle2; invalidate(); }

    public boolean isShowtitle3() { return showtitle3; }

    public void setShowtitle3(boolean showtitle3) { this.showtitle3 = showtitle3; invalidate(); }

    public String getTextFirst() { return textFirst; }

    public void setTextFirst(String textFirst) { this.textFirst = textFirst; invalidate(); }

    public String getTextSecond() { return textSecond; }

    public void setTextSecond(String textSecond) { this.textSecond = textSecond; invalidate(); }

    public String getTextThreed() { return textThreed; }

    public void setTextThreed(String textThreed) { this.textThreed = textThreed; invalidate(); }

    public float getFirstTextSize() { return firstTextSize; }

    public void setFirstTextSize(float firstTextSize) { this.firstTextSize = firstTextSize; invalidate(); }

    public float getSecondTextSize() { return secondTextSize; }

    public void setSecondTextSize(float secondTextSize) { this.secondTextSize = secondTextSize; invalidate(); }

    public float getThreedTextSize() { return threedTextSize; }

    public void setThreedTextSize(float threedTextSize) { this.threedTextSize = threedTextSize; invalidate(); }

    public float getFirstTextmagin() { return firstTextmagin; }

    public void setFirstTextmagin(float firstTextmagin) { this.firstTextmagin = firstTextmagin; invalidate(); }

    public float getSecondTextmagin() { return secondTextmagin; }

    public void setSecondTextmagin(float secondTextmagin) { this.secondTextmagin = secondTextmagin; invalidate(); }

    public float getThreedTextmagin() { return threedTextmagin; }

    public void setThreedTextmagin(float threedTextmagin) { this.threedTextmagin = threedTextmagin; invalidate(); }

    public float getFirstTextspan() { return firstTextspan; }

    public void setFirstTextspan(float firstTextspan) { this.firstTextspan = firstTextspan; invalidate(); }

    public float getSecondTextspan() { return secondTextspan; }

    public void setSecondTextspan(float secondTextspan) { this.secondTextspan = secondTextspan; invalidate(); }

    public float getThreedTextspan() { return threedTextspan; }

    public void setThreedTextspan(float threedTextspan) { this.threedTextspan = threedTextspan; invalidate(); }
}
