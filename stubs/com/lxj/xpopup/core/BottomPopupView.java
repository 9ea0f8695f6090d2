// Stand-in for XPopup 2.x's BottomPopupView (com.lxj.xpopup.core, not served): a popup at the bottom, full width.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

public abstract class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
        popupGravity = Gravity.BOTTOM;
        popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
