/*
 * Ignores the setVipContent script result, which PrivacyActivity requests only for type 2;
 * INSTANCE is shared.
 */
package com.dravetec.signmaker.activity;

import android.webkit.ValueCallback;

final class VipContentCallback<T> implements ValueCallback<String> {
    public static final VipContentCallback INSTANCE = new VipContentCallback<>();

    VipContentCallback() {
    }

    @Override
    public final void onReceiveValue(String it) {
    }
}
