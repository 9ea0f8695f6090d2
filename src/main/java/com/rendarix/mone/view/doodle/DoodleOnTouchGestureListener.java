/*
 * Callbacks of a GestureDetector and a ScaleGestureDetector that share one set of flags. onDown
 * chooses drawing, corner scaling, moving or panning, onScroll acts on that choice, and
 * onScaleBegin overrides it for a pinch. The flags stay set until onUp, so it must run at the end
 * of every gesture. The selection lives here and changes only through setSelectedItem. Event
 * coordinates are view pixels, turned into board coordinates by toX/toY.
 */
package com.rendarix.mone.view.doodle;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.rendarix.mone.view.doodle.core.IDoodle;
import com.rendarix.mone.view.doodle.core.IDoodleSelectableItem;

/**
 * What touches do on a DoodleView. Out of edit mode with the BRUSH pen, a drag draws a DoodlePath of the current
 * shape, size and colour. Otherwise a touch on an item selects it and a drag moves it, a drag from the selection's
 * bottom-right handle or a pinch scales it, a tap on nothing clears the selection (or, with nothing selected,
 * reports the point to onCreateSelectableItem), and a pinch or drag beside the items zooms or pans the board.
 */
public class DoodleOnTouchGestureListener implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {

    public interface ISelectionListener {
        /**
         * Called for the item that loses the selection (selected false), then for the one that gets it.
         */
        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected);

        void onCreateSelectableItem(IDoodle doodle, float x, float y);
    }

    private final DoodleView mDoodle;
    private final ISelectionListener mSelectionListener;
    private IDoodleSelectableItem mSelectedItem;
    private DoodlePath mPath;
    private boolean mScaling, mCornerScaling, mMoving;
    /**
     * Touch-down point in view pixels; for corner scaling, the starting scale and finger distance.
     */
    private float mDownX, mDownY, mStartScale, mStartDistance;

    public DoodleOnTouchGestureListener(DoodleView doodle, ISelectionListener selectionListener) {
        mDoodle = doodle;
        mSelectionListener = selectionListener;
    }

    public IDoodleSelectableItem getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(IDoodleSelectableItem item) {
        IDoodleSelectableItem old = mSelectedItem;
        // Setting the same item again, null over null included, fires nothing and skips the
        // refresh.
        if (old == item) {
            return;
        }
        mSelectedItem = item;
        if (mSelectionListener != null) {
            if (old != null) {
                mSelectionListener.onSelectedItem(mDoodle, old, false);
            }
            if (item != null) {
                mSelectionListener.onSelectedItem(mDoodle, item, true);
            }
        }
        mDoodle.refresh();
    }

    private boolean isDrawing() {
        return !mDoodle.isEditMode() && mDoodle.getPen() == DoodlePen.BRUSH;
    }

    /**
     * Distance in view pixels from the selected item's centre.
     */
    private float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX() - mDoodle.toTouchX(mSelectedItem.getLocationX()),
                e.getY() - mDoodle.toTouchY(mSelectedItem.getLocationY()));
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mDownX = e.getX();
        mDownY = e.getY();
        // While drawing, a touch never selects; the stroke is made on the first scroll, so a tap
        // leaves no item.
        if (isDrawing()) {
            return true;
        }
        if (mSelectedItem != null) {
            RectF bounds = mSelectedItem.getBounds();
            // The handle is checked before items, so it wins over an item lying under it.
            mCornerScaling = mDoodle.isOnHandle(e, bounds.right, bounds.bottom);
            if (mCornerScaling) {
                mStartScale = mSelectedItem.getScale();
                mStartDistance = distance(e);
                return true;
            }
        }
        // A touch on empty board keeps the selection and sets no flag, so a drag pans the board.
        IDoodleSelectableItem item = mDoodle.findItem(mDoodle.toX(mDownX), mDoodle.toY(mDownY));
        if (item != null) {
            setSelectedItem(item);
            mMoving = true;
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap that hit an item set mMoving in onDown, so it keeps that selection instead of
        // clearing it.
        if (!isDrawing() && !mMoving && !mCornerScaling) {
            if (mSelectedItem != null) {
                setSelectedItem(null);
            } else if (mSelectionListener != null) {
                mSelectionListener.onCreateSelectableItem(mDoodle, mDoodle.toX(e.getX()), mDoodle.toY(e.getY()));
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mScaling) {
            return true;
        }
        // Moves divide by the board's scale so the item follows the finger: at scale 2, a 10 pixel
        // drag moves it 5 board units.
        float scale = mDoodle.getAllScale();
        if (isDrawing()) {
            if (mPath == null) {
                // Starts at the touch-down point, not where scrolling was first noticed, so the
                // line's start is kept.
                mPath = new DoodlePath(mDoodle, mDoodle.getShape(), mDoodle.getSize(), mDoodle.getColor(),
                        mDoodle.toX(mDownX), mDoodle.toY(mDownY));
                mDoodle.addItem(mPath);
            }
            mPath.lineTo(mDoodle.toX(e2.getX()), mDoodle.toY(e2.getY()));
        } else if (mCornerScaling) {
            // Scale follows the ratio of finger distances from the centre: 100 px at scale 1,
            // dragged to 150 px, gives 1.5; 0.1 is the floor.
            mSelectedItem.setScale(Math.max(0.1f, mStartScale * distance(e2) / mStartDistance));
        } else if (mMoving) {
            // distanceX/Y are the last move reversed, hence the subtraction.
            mSelectedItem.setLocation(mSelectedItem.getLocationX() - distanceX / scale,
                    mSelectedItem.getLocationY() - distanceY / scale);
        } else {
            mDoodle.pan(-distanceX, -distanceY);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Until onUp, onScroll now does nothing, so a pinch never also moves or draws.
        mScaling = true;
        // The first finger's stroke, begun before the second finger came, was not meant as drawing.
        if (mPath != null) {
            mDoodle.removeItem(mPath);
            mPath = null;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (!isDrawing() && mSelectedItem != null) {
            // Scales the selection from its current scale, with a floor of 0.1; with nothing
            // selected, or while drawing, the board zooms about the fingers' focus instead.
            mSelectedItem.setScale(Math.max(0.1f, mSelectedItem.getScale() * detector.getScaleFactor()));
        } else {
            mDoodle.zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * The last finger has left: the gesture is over.
     */
    void onUp() {
        mPath = null;
        mScaling = mCornerScaling = mMoving = false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
