/*
 * Discards the value returned by the setNotice script call; PrivacyActivity passes the single
 * shared INSTANCE.
 */
package com.dravetec.signmaker.activity;

import android.webkit.ValueCallback;

final class NoticeCallback<T> implements ValueCallback<String> {
    public static final NoticeCallback INSTANCE = new NoticeCallback<>();

    NoticeCallback() {
    }

    @Override
    public final void onReceiveValue(String it) {
    }
}
