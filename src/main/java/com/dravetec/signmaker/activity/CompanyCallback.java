/*
 * Ignores the result of the setCompany script call in PrivacyActivity; one shared INSTANCE serves
 * every call.
 */
package com.dravetec.signmaker.activity;

import android.webkit.ValueCallback;

final class CompanyCallback<T> implements ValueCallback<String> {
    public static final CompanyCallback INSTANCE = new CompanyCallback<>();

    CompanyCallback() {
    }

    @Override
    public final void onReceiveValue(String it) {
    }
}
