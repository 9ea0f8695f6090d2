// Stand-in for QMUI arch's SwipeBackLayout (com.qmuiteam.qmui.arch, not served): the layout that QMUI's arch
// activities wrap their content in. This app's screens only switch its swipe-back off where their content root is
// one; nothing here wraps a screen in it, so it is a FrameLayout that keeps that switch.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private boolean enableSwipeBack = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableSwipeBack(boolean enableSwipeBack) {
        this.enableSwipeBack = enableSwipeBack;
    }
}
