/*
 * Does nothing with the string returned by the textModify script call; the shared INSTANCE is
 * reused.
 */
package com.dravetec.signmaker.activity;

import android.webkit.ValueCallback;

final class AppNameCallback<T> implements ValueCallback<String> {
    public static final AppNameCallback INSTANCE = new AppNameCallback<>();

    AppNameCallback() {
    }

    @Override
    public final void onReceiveValue(String it) {
    }
}
