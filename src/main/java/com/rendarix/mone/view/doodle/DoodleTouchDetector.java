/*
 * Feeds every touch event to a scale detector and a gesture detector that share one listener, then
 * tells that listener when the touch ends.
 */
package com.rendarix.mone.view.doodle;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns a DoodleView's touch events into the gestures (down, tap, drag, pinch, up) its listener acts on.
 */
public class DoodleTouchDetector {
    /**
     * Package-visible so that DoodleView can read the selection from whichever detector is
     * installed.
     */
    final DoodleOnTouchGestureListener mListener;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, listener);
        // A long press must not stop a slow drag from drawing or moving.
        mGestureDetector.setIsLongpressEnabled(false);
        mScaleDetector = new ScaleGestureDetector(context, listener);
        // A quick second touch must move or draw, not scale (double-tap-and-drag).
        mScaleDetector.setQuickScaleEnabled(false);
    }

    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // GestureDetector has no callback for a lifted or cancelled touch, so the listener learns
        // here that the gesture is over.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mListener.onUp();
        }
        return true;
    }
}
