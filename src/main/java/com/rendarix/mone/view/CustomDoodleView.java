/*
 * Extends the doodle board with a selection layer. A DoodleOnTouchGestureListener owns the
 * selected item, and every added picture or text goes through addSelected so it becomes the
 * selection. onDraw paints a delete handle over the selection after the board, and onTouchEvent
 * catches touch-downs on that handle before the gesture detector sees them. Undo/redo state and
 * selection changes flow out only through the optional Listener.
 */
package com.rendarix.mone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.rendarix.mone.view.doodle.DoodleBitmap;
import com.rendarix.mone.view.doodle.DoodleColor;
import com.rendarix.mone.view.doodle.DoodleOnTouchGestureListener;
import com.rendarix.mone.view.doodle.DoodleText;
import com.rendarix.mone.view.doodle.DoodleTouchDetector;
import com.rendarix.mone.view.doodle.DoodleView;
import com.rendarix.mone.view.doodle.IDoodleListener;
import com.rendarix.mone.view.doodle.core.IDoodle;
import com.rendarix.mone.view.doodle.core.IDoodleSelectableItem;

/**
 * The signing board: adds pictures and texts in the middle of what is shown and selects them, reports undo/redo
 * state and selection changes to its Listener, and shows a delete handle on the selection's top-left corner whose
 * tap asks the Listener to delete the item (delItem).
 */
@SuppressLint("ViewConstructor")
public class CustomDoodleView extends DoodleView {
    /**
     * Holds the selection; reads and changes of the selected item all go through it.
     */
    private final DoodleOnTouchGestureListener mTouchGestureListener;
    private final Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Optional; every callback checks it for null, so nothing is reported before setListener.
     */
    private Listener mListener;
    /**
     * True from a touch-down on the delete handle until that touch ends.
     */
    private boolean mDeleteTouch;

    public CustomDoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context, bitmap, listener);
        mTouchGestureListener = new DoodleOnTouchGestureListener(this,
                new DoodleOnTouchGestureListener.ISelectionListener() {
                    @Override
                    public void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected) {
                        // On a switch both calls come through, the old item with false first, then
                        // the new one with true.
                        if (mListener != null) {
                            mListener.selectItem(selectableItem, selected);
                        }
                    }

                    // A tap on empty board with nothing selected creates nothing here.
                    @Override
                    public void onCreateSelectableItem(IDoodle doodle, float x, float y) {
                    }
                });
        setDefaultTouchDetector(new DoodleTouchDetector(context, mTouchGestureListener));
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public IDoodleSelectableItem getSelectItem() {
        return mTouchGestureListener.getSelectedItem();
    }

    /**
     * Adds the picture (at most half the view wide), selects it and returns it; a null picture adds nothing.
     */
    public IDoodleSelectableItem createDoodleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Example: a 1000 px wide picture on a 720 px view gets size 360, and a 200 px one keeps
        // 200; its centre is the view's centre turned into board coordinates by toX/toY.
        return addSelected(new DoodleBitmap(this, bitmap, Math.min(bitmap.getWidth(), getWidth() / 2f),
                toX(getWidth() / 2f), toY(getHeight() / 2f)));
    }

    public void createDoodleText(String text, float size, int color) {
        addSelected(new DoodleText(this, text, size, new DoodleColor(color), toX(getWidth() / 2f),
                toY(getHeight() / 2f)));
    }

    /**
     * Text 40 view pixels high in the pen's colour.
     */
    public void createDoodleText(String text) {
        createDoodleText(text, 40, getColor().getColor());
    }

    private IDoodleSelectableItem addSelected(IDoodleSelectableItem item) {
        addItem(item);
        // setSelectedItem fires the selection callbacks, so the Listener hears of each new item as
        // selected.
        mTouchGestureListener.setSelectedItem(item);
        return item;
    }

    public void removeSelectableItem() {
        removeItem(getSelectItem());
    }

    @Override
    protected void onHistoryChanged(boolean canUndo, boolean canRedo) {
        // Both states are sent on every history change, undo first.
        if (mListener != null) {
            mListener.undo(canUndo);
            mListener.redo(canRedo);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        IDoodleSelectableItem item = getSelectItem();
        if (item != null) {
            RectF bounds = item.getBounds();
            // Bounds are in board coordinates; toTouchX/toTouchY give the handle's centre in view
            // pixels. With a radius of 30, d is 15, so the cross spans 30 pixels with 5-pixel
            // lines.
            float x = toTouchX(bounds.left), y = toTouchY(bounds.top), d = mHandleRadius / 2;
            mDeletePaint.setColor(Color.RED);
            canvas.drawCircle(x, y, mHandleRadius, mDeletePaint);
            mDeletePaint.setColor(Color.WHITE);
            mDeletePaint.setStrokeWidth(d / 3);
            canvas.drawLine(x - d, y - d, x + d, y + d, mDeletePaint);
            canvas.drawLine(x - d, y + d, x + d, y - d, mDeletePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down decides; the flag then holds for the rest of that gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            IDoodleSelectableItem item = getSelectItem();
            mDeleteTouch = item != null && isOnHandle(event, item.getBounds().left, item.getBounds().top);
            if (mDeleteTouch && mListener != null) {
                // The view removes nothing itself here.
                mListener.delItem();
            }
        }
        // A handle touch is consumed whole, so the gesture listener never selects, moves or
        // deselects anything for it.
        return mDeleteTouch || super.onTouchEvent(event);
    }

    public interface Listener {
        void undo(boolean canUndo);

        void redo(boolean canRedo);

        void selectItem(IDoodleSelectableItem item, boolean isSelect);

        /**
         * The selection's delete handle was tapped.
         */
        void delItem();
    }
}
