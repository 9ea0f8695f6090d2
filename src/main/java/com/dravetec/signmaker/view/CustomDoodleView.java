/*
 * Extends the doodle engine's view with a second, private undo/redo history that covers only drawn
 * paths, kept in two stacks beside the engine's own undo. It also places new bitmap and text items
 * at a point computed from the current zoom, and forwards selection changes to one Listener. The
 * gesture listener built in init holds the current selection, and most editing calls clear it.
 * Every override that adds, removes or reorders items ends with refreshUndoAnRedo, so the
 * listener's enable flags follow the two stacks.
 */
package com.dravetec.signmaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;

import com.rendarix.mone.view.doodle.DoodleBitmap;
import com.rendarix.mone.view.doodle.DoodleColor;
import com.rendarix.mone.view.doodle.DoodleOnTouchGestureListener;
import com.rendarix.mone.view.doodle.DoodlePath;
import com.rendarix.mone.view.doodle.DoodleTouchDetector;
import com.rendarix.mone.view.doodle.DoodleView;
import com.rendarix.mone.view.doodle.IDoodleListener;
import com.rendarix.mone.view.doodle.core.IDoodle;
import com.rendarix.mone.view.doodle.core.IDoodleItem;
import com.rendarix.mone.view.doodle.core.IDoodlePen;
import com.rendarix.mone.view.doodle.core.IDoodleSelectableItem;

import java.util.LinkedList;

@SuppressLint("ViewConstructor")
public class CustomDoodleView extends DoodleView {
    private static final String TAG = CustomDoodleView.class.getSimpleName();

    /**
     * Defaults used for getLocation when the constructor receives a null bitmap.
     */
    private int imageWidth = 200, imageHeight = 200;


    /**
     * 手势监听控制
     */
    private DoodleOnTouchGestureListener mTouchGestureListener;

    /**
     * 画笔的操作记录，用于暂存恢复 graffitiUndo
     */
    private final LinkedList<IDoodleItem> mGraffitiItemStack = new LinkedList<>();
    /**
     * 画笔的操作记录，用于暂存恢复 graffitiRedo
     */
    private final LinkedList<IDoodleItem> mGraffitiRedoItemStack = new LinkedList<>();


    /**
     * May stay null; every use checks it first, so callbacks are simply skipped until setListener
     * is called.
     */
    private Listener mListener;

    public CustomDoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context, bitmap, listener);
        if (bitmap != null) {
            this.imageWidth = bitmap.getWidth();
            this.imageHeight = bitmap.getHeight();
        }

        init(context);
    }

    private void init(Context context) {
        mTouchGestureListener = new DoodleOnTouchGestureListener(this, new DoodleOnTouchGestureListener.ISelectionListener() {
            @Override
            public void onCreateSelectableItem(IDoodle graffiti, float x, float y) {
                // Creating an item by tap only logs here; nothing is added to the view.
                Log.i(TAG, "onCreateSelectableItem: x=" + x + ", y=" + y);
                Log.i(TAG, "-----------------------------------------");
            }

            @Override
            public void onSelectedItem(IDoodle graffiti, IDoodleSelectableItem selectableItem, boolean selected) {
                // Passes the gesture listener's selection change straight to the outer listener.
                if (mListener != null) {
                    mListener.selectItem(selectableItem, selected);
                }
            }
        });

        // Replaces the default touch detector so that selection changes from the gesture listener reach mListener.
        setDefaultTouchDetector(new DoodleTouchDetector(context, mTouchGestureListener));
    }


    /**
     * Returns image coordinates for new items: the image centre when doodleScale is at most 1.
     * Otherwise it returns the absolute total translation divided by allScale, plus half the image
     * size divided by doodleScale. Example: image 1000x800, doodleScale 2, allScale 0.5, tranX
     * -200, tranY -100 gives realX 400, realY 200, so x = 400 + 250 = 650 and y = 200 + 200 = 400.
     */
    private float[] getLocation() {
        Log.i(TAG, "imageSize=" + imageWidth + "x" + imageHeight);
        float doodleScale = getDoodleScale();
        float allScale = getAllScale();
        Log.i(TAG, "doodleScale=" + doodleScale);
        Log.i(TAG, "allScale=" + allScale);
        float x = imageWidth / 2.0f, y = imageHeight / 2.0f;
        if (doodleScale > 1) {
            float tranX = Math.abs(getAllTranX());
            float tranY = Math.abs(getAllTranY());

            Log.i(TAG, "tranX=" + tranX + ", tranY=" + tranY);
            float realX = tranX / allScale;
            float realY = tranY / allScale;
            Log.i(TAG, "realX=" + realX + ", realY=" + realY);
            x = realX + imageWidth / doodleScale / 2.0f;
            y = realY + imageHeight / doodleScale / 2.0f;
        }
        Log.i(TAG, "x=" + x + ", y=" + y);
        Log.i(TAG, "-----------------------------------------");
        return new float[]{x, y};
    }

    /**
     * 添加涂鸦项，画笔路径会记入撤销记录
     */
    @Override
    public void addItem(IDoodleItem item) {
        super.addItem(item);
        // Only DoodlePath items enter the graffitiUndo stack. Other items still reach super but cannot be
        // undone with graffitiUndo.
        if (item instanceof DoodlePath) {
            mGraffitiItemStack.add(item);
        }
        // Runs for every item type, so the listener is refreshed even when no stack changed.
        refreshUndoAnRedo();
    }

    /**
     * 将涂鸦项放到最底层
     */
    @Override
    public void bottomItem(IDoodleItem item) {
        // Reordering leaves both graffiti stacks untouched; only the listener flags are re-sent.
        super.bottomItem(item);
        refreshUndoAnRedo();
    }

    /**
     * 清屏
     */
    @Override
    public void clear() {
        super.clear();
        // Both graffiti stacks are emptied together with the engine's items, so both flags become
        // false below.
        mGraffitiItemStack.clear();
        mGraffitiRedoItemStack.clear();
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
    }

    /**
     * 创建可编辑图片
     */
    public void createDoodleBitmap(Bitmap bitmap) {
        float[] location = getLocation();
        // Uses the bitmap's width as the scale when the view is wider than the bitmap, otherwise
        // half the view width. Example: view 1080, bitmap 500 gives 500; bitmap 2000 gives 540.
        float scale = getWidth() > bitmap.getWidth() ? bitmap.getWidth() : getWidth() / 2.0f;
        DoodleBitmap doodleBitmap = new DoodleBitmap(this,
                bitmap, scale, location[0], location[1]);
        addItem(doodleBitmap);
        // The new item starts out selected, so later calls such as setSize apply to it.
        mTouchGestureListener.setSelectedItem(doodleBitmap);
        refresh();
    }

    /**
     * 创建可编辑文字
     */
    public void createDoodleText(String text, float size, int color, Typeface typeface) {
        float[] location = getLocation();

        // Placed at the same computed point as bitmaps; size and colour come from the caller.
        MyDoodleText doodleText = new MyDoodleText(this, text, size,
                new DoodleColor(color), typeface,
                location[0], location[1]
        );

        addItem(doodleText);
        mTouchGestureListener.setSelectedItem(doodleText);
        refresh();
    }

    /**
     * 返回上一步（撤销的上一步）
     */
    public void graffitiRedo() {
        // Redo items only ever come from the undo stack, so all of them are DoodlePath items and addItem pushes
        // them back onto it.
        if (mGraffitiRedoItemStack.size() > 0) {
            // The stacks work last-in-first-out: the most recently undone path is restored first.
            IDoodleItem item = mGraffitiRedoItemStack.getLast();
            mGraffitiRedoItemStack.removeLast();
            // addItem puts the path back on the undo stack and refreshes the flags.
            addItem(item);
        }
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
    }

    /**
     * 撤销上一步
     */
    public void graffitiUndo() {
        // On an empty stack nothing is removed, but the selection is still cleared and the flags
        // re-sent.
        if (mGraffitiItemStack.size() > 0) {
            IDoodleItem item = mGraffitiItemStack.getLast();
            // The path goes onto the redo stack before removeItem runs, so the refresh inside
            // removeItem already reports redo as available. The path leaves the undo stack inside
            // removeItem.
            mGraffitiRedoItemStack.add(item);
            removeItem(item);
        }
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
    }

    /**
     * 返回上一步（撤销的上一步）
     */
    @Override
    public boolean redo(int steps) {
        // The engine's undo and redo do not touch the two graffiti stacks; only the listener
        // state is refreshed.
        boolean tag = super.redo(steps);
        // Result of the engine's redo is returned unchanged after the selection is dropped.
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
        return tag;
    }

    @Override
    public void removeItem(IDoodleItem item) {
        super.removeItem(item);
        mTouchGestureListener.setSelectedItem(null);
        if (item instanceof DoodlePath) {
            // LinkedList.remove drops the first matching entry; paths removed by the engine or by
            // undo both leave the undo stack here.
            mGraffitiItemStack.remove(item);
        }
        refreshUndoAnRedo();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void setPen(IDoodlePen pen) {
        super.setPen(pen);
        // Switching pens drops the selection but does not change the undo/redo flags.
        mTouchGestureListener.setSelectedItem(null);
    }

    /**
     * 设置笔的大小
     */
    @Override
    public void setSize(float size) {
        super.setSize(size);
        if (mTouchGestureListener.getSelectedItem() != null) {
            // Applies getSize(), the value after super has stored it, to the selected item so it
            // follows the pen size.
            mTouchGestureListener.getSelectedItem().setSize(getSize());
        }
    }

    /**
     * 将涂鸦项放到最顶层
     */
    @Override
    public void topItem(IDoodleItem item) {
        super.topItem(item);
        refreshUndoAnRedo();
    }

    @Override
    public boolean undo() {
        // Same pattern as redo(int): the engine's result is returned and the graffiti stacks are
        // untouched.
        boolean tag = super.undo();
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
        return tag;
    }

    /**
     * 刷新 graffitiUndo和graffitiRedo 操作是否可用
     */
    private void refreshUndoAnRedo() {
        // No-op without a listener; the redo flag is always sent before the undo flag.
        if (mListener != null) {
            mListener.graffitiRedo(mGraffitiRedoItemStack.size() > 0);
            mListener.graffitiUndo(mGraffitiItemStack.size() > 0);
        }
    }

    /**
     * Receives availability of graffitiRedo and graffitiUndo as true when the matching stack is
     * non-empty, and every selection change from the gesture listener.
     */
    public interface Listener {
        void graffitiRedo(boolean enable); // 返回上一次撤销

        void graffitiUndo(boolean enable); // 撤销上一步

        void selectItem(IDoodleSelectableItem selectableItem, boolean selected);

    }

}
