/*
 * Adds a 3dp progress bar as a child of the WebView, driven by the chrome client's progress
 * reports, and passes page completion from the view client to one optional listener.
 */
package com.dravetec.signmaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/** A WebView (JavaScript on) with a loading bar at its top, telling when a page has finished. */
public class ProgressWebView extends WebView {
    private OnPageFinishedListener onPageFinishedListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ProgressView progressView = new ProgressView(context);
        // WebView's absolute LayoutParams place the bar at x 0, y 0, full width.
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dp2px(context, 3), 0, 0));
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressView.setProgress(newProgress);
                // The bar hides only at 100 and shows again on the next report below it, e.g. when
                // a new page starts loading.
                progressView.setVisibility(newProgress < 100 ? VISIBLE : GONE);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // No listener may be set, so null is checked; setting a new one replaces the old.
                if (onPageFinishedListener != null) onPageFinishedListener.onPageFinished();
            }
        });
    }

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        onPageFinishedListener = listener;
    }

    public interface OnPageFinishedListener {
        void onPageFinished();
    }
}
