// Stand-in for XPopup 2.x's BasePopupView (com.lxj.xpopup.core, not served): a FrameLayout that, on its first show(),
// inflates getImplLayoutId() into itself and calls onCreate(); it is shown as the content of a Dialog (centred,
// its own size; the subclasses place it at the bottom or full screen) until dismiss().
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    private Dialog dialog;
    private boolean autoFocusEditText = true;
    private boolean autoOpenSoftInput;
    /** Where the Dialog's window sits and its size. */
    protected int popupGravity = Gravity.CENTER;
    protected int popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BasePopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    /** Runs once, right after the layout is inflated into this view. */
    protected void onCreate() {
    }

    public void setOptions(boolean autoFocusEditText, boolean autoOpenSoftInput) {
        this.autoFocusEditText = autoFocusEditText;
        this.autoOpenSoftInput = autoOpenSoftInput;
    }

    public BasePopupView show() {
        if (dialog == null) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            onCreate();
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(popupWidth, popupHeight);
            window.setGravity(popupGravity);
            window.setSoftInputMode(autoOpenSoftInput ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (!autoFocusEditText) { // the popup itself keeps the focus
                setFocusableInTouchMode(true);
                requestFocus();
            }
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
