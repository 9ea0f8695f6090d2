package com.dravetec.signmaker;

/** The view ids the sign-maker screens look up, under the names they use. */
public final class ViewIds {
    public static final int topBar = R.id.topBar;
    public static final int webView = R.id.webView;
}
