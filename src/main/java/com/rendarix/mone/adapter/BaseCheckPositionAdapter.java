/*
 * Subclasses read baseCheckPosition in convert to draw the checked row; updateCheckPosition moves
 * the check and redraws only the two rows it touches.
 */
package com.rendarix.mone.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/** A list with one checked position (the first at start). */
public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    private int baseCheckPosition = 0;

    public BaseCheckPositionAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public int getBaseCheckPosition() {
        return baseCheckPosition;
    }

    /**
     * Redraws nothing; the caller must refresh the list itself.
     */
    public void setBaseCheckPosition(int baseCheckPosition) {
        this.baseCheckPosition = baseCheckPosition;
    }

    /** Checks the position; true when that changed the checked item (both rows are then redrawn). */
    public boolean updateCheckPosition(int position) {
        if (position == baseCheckPosition) return false;
        int old = baseCheckPosition;
        baseCheckPosition = position;
        // Moving the check from row 2 to row 5 redraws rows 2 and 5 only.
        notifyItemChanged(old);
        notifyItemChanged(position);
        return true;
    }
}
