/*
 * The callbacks DoodleView makes to its owner: onReady after the first layout, and onSaved on
 * every save() call.
 */
package com.rendarix.mone.view.doodle;

import android.graphics.Bitmap;

import com.rendarix.mone.view.doodle.core.IDoodle;

public interface IDoodleListener {
    /**
     * Called by DoodleView.save() with a new bitmap of the source's size holding the source and its items.
     * callback refreshes the board.
     */
    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    /**
     * Called once, when the view has its size and so its scales.
     */
    void onReady(IDoodle doodle);
}
