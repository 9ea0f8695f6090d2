/*
 * Keeps the board's item list, its undo and redo history and the pen settings, and maps between
 * view and bitmap coordinates. Drawing and hit tests both use getAllScale and getAllTranX/Y, which
 * are the fit-centre transform combined with the user's zoom and pan. toX/toY and
 * toTouchX/toTouchY therefore invert what onDraw applies. The selection lives in the touch
 * detector's listener, so removing, undoing or clearing an item drops it from the selection first.
 */
package com.rendarix.mone.view.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.rendarix.mone.view.doodle.core.IDoodle;
import com.rendarix.mone.view.doodle.core.IDoodleColor;
import com.rendarix.mone.view.doodle.core.IDoodleItem;
import com.rendarix.mone.view.doodle.core.IDoodlePen;
import com.rendarix.mone.view.doodle.core.IDoodleSelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bitmap fit-centred (zoomed by doodleScale, 1 to 4) with items on it, kept in bitmap coordinates.
 * Touches go to the touch detector (setDefaultTouchDetector). Every added item enters the undo history. save()
 * draws the bitmap and its items at the bitmap's own size into a new bitmap for IDoodleListener.onSaved.
 */
@SuppressLint("ViewConstructor")
public class DoodleView extends View implements IDoodle {
    private final Bitmap mBitmap;
    private final IDoodleListener mListener;
    private final List<IDoodleItem> mItems = new ArrayList<>();
    /**
     * Only added items enter mUndoStack. Undo moves an item to mRedoStack, and any new item
     * empties mRedoStack.
     */
    private final List<IDoodleItem> mUndoStack = new ArrayList<>(), mRedoStack = new ArrayList<>();
    private IDoodlePen mPen = DoodlePen.BRUSH;
    private DoodleShape mShape = DoodleShape.HAND_WRITE;
    private float mSize = 10;
    private IDoodleColor mColor = new DoodleColor(Color.BLACK);
    /**
     * mReady makes onReady fire once, though onSizeChanged runs on every resize.
     */
    private boolean mEditMode, mReady;
    /**
     * Fit-centre scale and offset, then the user's zoom (doodleScale) and pan on top of them.
     */
    private float mCentreScale = 1, mCentreTranX, mCentreTranY, mScale = 1, mTransX, mTransY;
    private DoodleTouchDetector mDetector;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in view pixels of the handles on the selection's corners.
     */
    protected final float mHandleRadius;

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context);
        mBitmap = bitmap;
        mListener = listener;
        mHandleRadius = 12 * getResources().getDisplayMetrics().density;
        mFramePaint.setColor(0xFF2F8CFF);
        // A default detector, so touches work before setDefaultTouchDetector is called; its
        // listener then holds the selection.
        mDetector = new DoodleTouchDetector(context, new DoodleOnTouchGestureListener(this, null));
    }

    public void setDefaultTouchDetector(DoodleTouchDetector detector) {
        mDetector = detector;
    }

    /**
     * The selection belongs to the installed detector's listener, so replacing the detector also
     * replaces the selection state.
     */
    private DoodleOnTouchGestureListener selection() {
        return mDetector.mListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fit-centre example: a 1080x1920 view and a 2160x1440 bitmap give scale min(0.5, 1.33) =
        // 0.5, offsets 0 and (1920 - 720) / 2 = 600, and a unit size of 2.
        mCentreScale = Math.min(w / (float) mBitmap.getWidth(), h / (float) mBitmap.getHeight());
        mCentreTranX = (w - mBitmap.getWidth() * mCentreScale) / 2;
        mCentreTranY = (h - mBitmap.getHeight() * mCentreScale) / 2;
        // Any resize drops the user's zoom and pan, since they were relative to the old fit.
        mScale = 1;
        mTransX = mTransY = 0;
        if (!mReady) {
            mReady = true;
            mListener.onReady(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float scale = getAllScale();
        canvas.save();
        canvas.translate(getAllTranX(), getAllTranY());
        canvas.scale(scale, scale);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.save();
        // Only what lies on the bitmap is saved, so only that is shown.
        canvas.clipRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        for (IDoodleItem item : mItems) {
            item.draw(canvas);
        }
        // The clip is restored before the frame, so the selection frame and handle still show
        // where they run past the bitmap.
        canvas.restore();
        IDoodleSelectableItem selected = selection().getSelectedItem();
        if (selected != null) {
            RectF bounds = selected.getBounds();
            mFramePaint.setStyle(Paint.Style.STROKE);
            // Stroke width and handle radius are divided by the total scale, so they stay the same
            // size on screen at any zoom.
            mFramePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f / scale);
            canvas.drawRect(bounds, mFramePaint);
            mFramePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(bounds.right, bounds.bottom, mHandleRadius / scale, mFramePaint);
        }
        canvas.restore();
    }

    /**
     * Whether a touch is on the handle drawn at the bitmap point (x, y).
     */
    protected boolean isOnHandle(MotionEvent e, float x, float y) {
        // Compared in view pixels, where the drawn handle has radius mHandleRadius once onDraw's
        // division by the scale is undone.
        return Math.hypot(e.getX() - toTouchX(x), e.getY() - toTouchY(y)) <= mHandleRadius;
    }

    /**
     * The top-most selectable item at the bitmap point (x, y), or null.
     */
    IDoodleSelectableItem findItem(float x, float y) {
        // Walks from the end because later items are drawn over earlier ones; non-selectable items
        // are never hit.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            IDoodleItem item = mItems.get(i);
            if (item instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) item).getBounds().contains(x, y)) {
                return (IDoodleSelectableItem) item;
            }
        }
        return null;
    }

    /**
     * Zooms by factor about the view point (px, py), keeping doodleScale between 1 and 4.
     */
    void zoom(float factor, float px, float py) {
        // The bitmap point under the pivot is read before the scale changes, and the new pan puts
        // that point back at (px, py). Example: doodleScale 2 times factor 3 clamps to 4. Reaching
        // 1 drops the pan, so the bitmap fits centred again.
        float x = toX(px), y = toY(py);
        mScale = Math.max(1, Math.min(4, mScale * factor));
        mTransX = mScale == 1 ? 0 : px - x * getAllScale() - mCentreTranX;
        mTransY = mScale == 1 ? 0 : py - y * getAllScale() - mCentreTranY;
        refresh();
    }

    void pan(float dx, float dy) {
        // Panning applies only when zoomed in; at doodleScale 1 the bitmap stays fit-centred.
        if (mScale > 1) {
            mTransX += dx;
            mTransY += dy;
            refresh();
        }
    }

    public float getAllScale() {
        return mCentreScale * mScale;
    }

    public float getDoodleScale() {
        return mScale;
    }

    public float getAllTranX() {
        return mCentreTranX + mTransX;
    }

    public float getAllTranY() {
        return mCentreTranY + mTransY;
    }

    /**
     * View x to bitmap x.
     */
    public float toX(float touchX) {
        // With total scale 0.5 and x offset 0, view x 540 maps to bitmap x 1080; toTouchX reverses
        // this.
        return (touchX - getAllTranX()) / getAllScale();
    }

    public float toY(float touchY) {
        return (touchY - getAllTranY()) / getAllScale();
    }

    /**
     * Bitmap x to view x.
     */
    public float toTouchX(float x) {
        return x * getAllScale() + getAllTranX();
    }

    public float toTouchY(float y) {
        return y * getAllScale() + getAllTranY();
    }

    @Override
    public float getUnitSize() {
        // Depends only on the fit-centre scale, not the zoom, so sizes follow the bitmap's
        // resolution but not the user's zoom.
        return 1 / mCentreScale;
    }

    @Override
    public void refresh() {
        invalidate();
    }

    public void addItem(IDoodleItem item) {
        // Appending puts the item on top, and a new item empties the redo history.
        mItems.add(item);
        mUndoStack.add(item);
        mRedoStack.clear();
        historyChanged();
    }

    public void removeItem(IDoodleItem item) {
        // The item is unselected first so onDraw no longer frames it. It leaves the undo history
        // without going to redo, so neither undo nor redo brings it back.
        unselect(item);
        mItems.remove(item);
        mUndoStack.remove(item);
        historyChanged();
    }

    public void topItem(IDoodleItem item) {
        // Reordering changes only drawing and hit order, not undo order.
        mItems.remove(item);
        mItems.add(item);
        refresh();
    }

    public void bottomItem(IDoodleItem item) {
        mItems.remove(item);
        mItems.add(0, item);
        refresh();
    }

    public void clear() {
        // Clearing the selection first keeps onDraw from framing an item that is no longer on the
        // board.
        selection().setSelectedItem(null);
        mItems.clear();
        mUndoStack.clear();
        mRedoStack.clear();
        historyChanged();
    }

    /**
     * Takes the last added item off the board; redo puts it back.
     */
    public boolean undo() {
        if (mUndoStack.isEmpty()) {
            return false;
        }
        // Each call removes the newest item that is still added, wherever reordering has put it in
        // the drawing order.
        IDoodleItem item = mUndoStack.remove(mUndoStack.size() - 1);
        unselect(item);
        mItems.remove(item);
        mRedoStack.add(item);
        historyChanged();
        return true;
    }

    public boolean redo(int steps) {
        boolean redone = false;
        // Moves up to steps items back, the most recently undone first; redo(3) with two undone
        // items restores both and returns true.
        for (; steps > 0 && !mRedoStack.isEmpty(); steps--) {
            IDoodleItem item = mRedoStack.remove(mRedoStack.size() - 1);
            mItems.add(item);
            mUndoStack.add(item);
            redone = true;
        }
        historyChanged();
        return redone;
    }

    private void unselect(IDoodleItem item) {
        if (item == selection().getSelectedItem()) {
            selection().setSelectedItem(null);
        }
    }

    private void historyChanged() {
        onHistoryChanged(!mUndoStack.isEmpty(), !mRedoStack.isEmpty());
        refresh();
    }

    /**
     * Called whenever items are added, removed, undone or redone.
     */
    protected void onHistoryChanged(boolean canUndo, boolean canRedo) {
    }

    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Draws the bitmap and its items at the bitmap's own size into a new bitmap and hands it to
     * IDoodleListener.onSaved.
     */
    public void save() {
        // A mutable ARGB_8888 copy leaves the shown bitmap untouched. Items draw at their bitmap
        // coordinates with no transform, no clip and no selection frame.
        Bitmap bitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        for (IDoodleItem item : mItems) {
            item.draw(canvas);
        }
        mListener.onSaved(this, bitmap, this::refresh);
    }

    public IDoodlePen getPen() {
        return mPen;
    }

    public void setPen(IDoodlePen pen) {
        // Pen, shape, size and colour are only stored here; setting them neither redraws nor
        // changes existing items.
        mPen = pen;
    }

    public DoodleShape getShape() {
        return mShape;
    }

    public void setShape(DoodleShape shape) {
        mShape = shape;
    }

    public float getSize() {
        return mSize;
    }

    public void setSize(float size) {
        mSize = size;
    }

    public IDoodleColor getColor() {
        return mColor;
    }

    public void setColor(IDoodleColor color) {
        mColor = color;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * Edit mode: touches select, move and scale items. Leaving it clears the selection.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        if (!editMode) {
            selection().setSelectedItem(null);
        }
    }
}
