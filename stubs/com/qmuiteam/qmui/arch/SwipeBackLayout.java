// Stand-in for QMUI arch's SwipeBackLayout (com.qmuiteam.qmui.arch, not served): the layout that QMUI's arch
// activities wrap their content in. This app's screens only switch its swipe-back off where their content root is
// one; nothing here wraps a screen in it, so it is a FrameLayout whose switch has nothing to switch.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public SwipeBackLayout(Context context) {
        super(context);
    }

    /** Swiping back is not rebuilt: there is nothing to switch. */
    public void setEnableSwipeBack(boolean enableSwipeBack) {
    }
}
