// Stand-in for XPopup 2.x's FullScreenPopupView (com.lxj.xpopup.impl, not served): a popup over the whole screen.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.lxj.xpopup.core.BasePopupView;

public abstract class FullScreenPopupView extends BasePopupView {
    public FullScreenPopupView(Context context) {
        super(context);
        popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
