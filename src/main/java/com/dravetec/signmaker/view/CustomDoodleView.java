package com.dravetec.signmaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;

import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.e_2;
import cn.hzw.doodle.h_2;
import cn.hzw.doodle.n;
import cn.hzw.doodle.o;
import cn.hzw.doodle.t.a;
import cn.hzw.doodle.t.c;
import cn.hzw.doodle.t.f_2;

import java.util.LinkedList;

@SuppressLint("ViewConstructor")
public class CustomDoodleView extends DoodleView {
    private static final String TAG = CustomDoodleView.class.getSimpleName();

    /**
     * Fallback size that getLocation uses when the constructor gets a null bitmap; otherwise it is
     * replaced by the bitmap's size.
     */
    private int imageWidth = 200, imageHeight = 200;


    /**
     * 手势监听控制
     */
    private e_2 mTouchGestureListener;

    /**
     * 画笔的操作记录，用于暂存恢复 graffitiUndo
     */
    private final LinkedList<c> mGraffitiItemStack = new LinkedList<>();
    /**
     * 画笔的操作记录，用于暂存恢复 graffitiRedo
     */
    private final LinkedList<c> mGraffitiRedoItemStack = new LinkedList<>();


    private Listener mListener;

    public CustomDoodleView(Context context, Bitmap bitmap, o defaultSize) {
        super(context, bitmap, defaultSize);
        if (bitmap != null) {
            this.imageWidth = bitmap.getWidth();
            this.imageHeight = bitmap.getHeight();
        }

        init(context);
    }

    private void init(Context context) {
        mTouchGestureListener = new e_2(this, new e_2.c() {
            @Override
            public void onCreateSelectableItem(a graffiti, float x, float y) {
                Log.i(TAG, "onCreateSelectableItem: x=" + x + ", y=" + y);
                Log.i(TAG, "-----------------------------------------");
            }

            @Override
            public void onSelectedItem(a graffiti, f_2 selectableItem, boolean selected) {
                if (mListener != null) {
                    mListener.selectItem(selectableItem, selected);
                }
            }
        });

        // Replaces the default touch detector so that selection changes from e_2 reach mListener.
        setDefaultTouchDetector(new n(context, mTouchGestureListener));
    }


    /**
     * Point where new items are placed. It is the image centre unless doodleScale > 1. Then it is
     * |translation| / allScale plus half the image size / doodleScale. Example: a 200x200 image
     * with doodleScale 2, allScale 2 and translation (-100, -60) gives x = 50 + 50 = 100 and y =
     * 30 + 50 = 80.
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
    public void addItem(c item) {
        super.addItem(item);
        // Only h_2 items enter the graffitiUndo stack. Other items still reach super but cannot be
        // undone with graffitiUndo.
        if (item instanceof h_2) {
            mGraffitiItemStack.add(item);
        }
        refreshUndoAnRedo();
    }

    /**
     * 将涂鸦项放到最底层
     */
    @Override
    public void bottomItem(c item) {
        super.bottomItem(item);
        refreshUndoAnRedo();
    }

    /**
     * 清屏
     */
    @Override
    public void clear() {
        super.clear();
        mTouchGestureListener.r(null);
        refreshUndoAnRedo();
    }

    /**
     * 创建可编辑图片
     */
    public void createDoodleBitmap(Bitmap bitmap) {
        float[] location = getLocation();
        // If the view is wider than the bitmap, scale is the bitmap width in pixels; otherwise it
        // is half the view width. Example: a 1080 view with a 500 bitmap gives 500; with a 1200
        // bitmap it gives 540.
        float scale = getWidth() > bitmap.getWidth() ? bitmap.getWidth() : getWidth() / 2.0f;
        cn.hzw.doodle.b doodleBitmap = new cn.hzw.doodle.b(this,
                bitmap, scale, location[0], location[1]);
        addItem(doodleBitmap);
        mTouchGestureListener.r(doodleBitmap);
        refresh();
    }

    /**
     * 创建可编辑文字
     */
    public void createDoodleText(String text, float size, int color, Typeface typeface) {
        float[] location = getLocation();

        MyDoodleText doodleText = new MyDoodleText(this, text, size,
                new cn.hzw.doodle.c(color), typeface,
                location[0], location[1]
        );

        addItem(doodleText);
        mTouchGestureListener.r(doodleText);
        refresh();
    }

    /**
     * 返回上一步（撤销的上一步）
     */
    public void graffitiRedo() {
        // Redo items only ever come from the undo stack, so all of them are h_2 and addItem pushes
        // them back onto it.
        if (mGraffitiRedoItemStack.size() > 0) {
            c t = mGraffitiRedoItemStack.getLast();
            mGraffitiRedoItemStack.removeLast();
            addItem(t);
        }
        mTouchGestureListener.r(null);
        refreshUndoAnRedo();
    }

    /**
     * 撤销上一步
     */
    public void graffitiUndo() {
        if (mGraffitiItemStack.size() > 0) {
            c t = mGraffitiItemStack.getLast();
            // The item is pushed to redo before removeItem, which also drops it from the undo
            // stack; removeItem leaves the redo stack alone.
            mGraffitiRedoItemStack.add(t);
            removeItem(t);
        }
        mTouchGestureListener.r(null);
        refreshUndoAnRedo();
    }

    /**
     * 返回上一步（撤销的上一步）
     */
    @Override
    public boolean redo(int steps) {
        // The library's undo and redo do not touch the two graffiti stacks; only the listener
        // state is refreshed.
        boolean tag = super.redo(steps);
        mTouchGestureListener.r(null);
        refreshUndoAnRedo();
        return tag;
    }

    @Override
    public void removeItem(c item) {
        super.removeItem(item);
        mTouchGestureListener.r(null);
        if (item instanceof h_2) {
            mGraffitiItemStack.remove(item);
        }
        refreshUndoAnRedo();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void setPen(cn.hzw.doodle.t.e_2 pen) {
        super.setPen(pen);
        mTouchGestureListener.r(null);
    }

    /**
     * 设置笔的大小
     */
    @Override
    public void setSize(float size) {
        super.setSize(size);
        if (mTouchGestureListener.o() != null) {
            // Passes getSize() rather than size, so the value applied is whatever super.setSize
            // left.
            mTouchGestureListener.o().setSize(getSize());
        }
    }

    /**
     * 将涂鸦项放到最顶层
     */
    @Override
    public void topItem(c item) {
        super.topItem(item);
        refreshUndoAnRedo();
    }

    @Override
    public boolean undo() {
        boolean tag = super.undo();
        mTouchGestureListener.r(null);
        refreshUndoAnRedo();
        return tag;
    }

    /**
     * 刷新 graffitiUndo和graffitiRedo 操作是否可用
     */
    private void refreshUndoAnRedo() {
        // Does nothing until setListener is called, and it reports only the graffiti stacks.
        if (mListener != null) {
            mListener.graffitiRedo(mGraffitiRedoItemStack.size() > 0);
            mListener.graffitiUndo(mGraffitiItemStack.size() > 0);
        }
    }

    /**
     * Called on every stack change; enable is true when the matching stack is non-empty.
     */
    public interface Listener {
        void graffitiRedo(boolean enable); // 返回上一次撤销

        void graffitiUndo(boolean enable); // 撤销上一步

        void selectItem(f_2 selectableItem, boolean selected);

    }

}
