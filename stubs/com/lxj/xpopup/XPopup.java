// Stand-in for XPopup 2.x's XPopup (com.lxj.xpopup, not served): the builder that hands its options to a popup.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public final class XPopup {
    private XPopup() {
    }

    public static final class Builder {
        private boolean autoFocusEditText = true;
        private boolean autoOpenSoftInput;

        /**
         * The context is ignored in this stub, unlike XPopup, whose builder keeps it for the popup
         * it builds.
         */
        public Builder(Context context) {
        }

        /** Whether the popup's first text field takes the focus when shown. */
        public Builder autoFocusEditText(boolean autoFocusEditText) {
            this.autoFocusEditText = autoFocusEditText;
            return this;
        }

        /** Whether the soft keyboard opens when the popup is shown. */
        public Builder autoOpenSoftInput(boolean autoOpenSoftInput) {
            this.autoOpenSoftInput = autoOpenSoftInput;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.setOptions(autoFocusEditText, autoOpenSoftInput);
            return popup;
        }
    }
}
