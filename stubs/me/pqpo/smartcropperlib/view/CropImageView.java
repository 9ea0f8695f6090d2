// Stand-in for SmartCropper's CropImageView (me.pqpo.smartcropperlib.view, not served; the library finds document
// edges with native code, which is not rebuilt): shows the bitmap given to setImageToCrop with a crop frame over
// it, whose corners the user drags; crop() returns the part of the bitmap inside the frame (the whole bitmap until
// the frame is moved).
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The frame, in bitmap pixels. */
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private int corner = -1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
    }

    public void setImageToCrop(Bitmap bitmap) {
        this.bitmap = bitmap;
        frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap crop() {
        int left = Math.round(frame.left), top = Math.round(frame.top);
        int width = Math.max(1, Math.round(frame.right) - left), height = Math.max(1, Math.round(frame.bottom) - top);
        // A plain rectangular cut of the bitmap; SmartCropper's crop() maps its four points
        // through a perspective transform instead.
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF shown = new RectF(frame);
        toView().mapRect(shown);
        canvas.drawRect(shown, framePaint);
    }

    /** Drag a corner of the frame: the one nearest to where the touch starts, within the frame's reach. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        Matrix toBitmap = new Matrix();
        toView().invert(toBitmap);
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        float x = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
        float y = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[] xs = {frame.left, frame.right, frame.left, frame.right}, ys = {frame.top, frame.top, frame.bottom, frame.bottom};
            float reach = Math.max(frame.width(), frame.height()) / 3;
            corner = -1;
            for (int i = 0; i < 4; i++) {
                float d = (float) Math.hypot(xs[i] - x, ys[i] - y);
                if (d < reach) {
                    reach = d;
                    corner = i;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && corner >= 0) {
            // Moving a corner drags the two edges that meet there, so the frame stays an upright
            // rectangle; in SmartCropper each of the four crop points moves on its own, giving any
            // quadrilateral.
            if (corner % 2 == 0) frame.left = Math.min(x, frame.right - 1); else frame.right = Math.max(x, frame.left + 1);
            if (corner < 2) frame.top = Math.min(y, frame.bottom - 1); else frame.bottom = Math.max(y, frame.top + 1);
            invalidate();
        }
        return corner >= 0;
    }

    /** Bitmap pixels to view pixels. */
    private Matrix toView() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }
}
