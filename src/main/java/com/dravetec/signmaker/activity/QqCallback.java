/*
 * Empty receiver for the setqq script result; PrivacyActivity reuses its single INSTANCE.
 */
package com.dravetec.signmaker.activity;

import android.webkit.ValueCallback;

final class QqCallback<T> implements ValueCallback<String> {
    public static final QqCallback INSTANCE = new QqCallback<>();

    QqCallback() {
    }

    @Override
    public final void onReceiveValue(String it) {
    }
}
