/*
 * Shows one of three documents in a ProgressWebView, chosen by the int "type" intent extra that
 * Launcher or start puts in. Type 0, which is also the default when the extra is absent, fetches
 * the privacy policy from the server and falls back to a bundled asset. Type 2 loads the bundled
 * purchase notice, and any other value loads the bundled user agreement. After each page finishes,
 * JavaScript calls push the company name, app name and qq value into the page, plus VIP text or an
 * ad notice in some cases. Views are looked up through findCachedView and reused.
 */
package com.dravetec.signmaker.activity;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.dravetec.signmaker.R;
import com.dravetec.signmaker.base.BaseActivity;
import com.dravetec.signmaker.config.AppConfig;
import com.dravetec.signmaker.loginAndVip.model.PolicyModel;
import com.dravetec.signmaker.view.ProgressWebView;

import io.reactivex.rxjava3.observers.DefaultObserver;
import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 隐私政策
 */
public final class PrivacyActivity extends BaseActivity {

    /**
     * Single stateless Launcher; the static start method at the bottom delegates to it.
     */
    public static final Launcher launcher = new Launcher();
    /**
     * Map from view id to View, created lazily by findCachedView and never cleared, so it holds
     * views for the activity's lifetime.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(R.id.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PrivacyActivity.this.finish();
            }
        });
        // Read once and captured by the page-finished listener; it is 0 when the extra is missing,
        // which selects the server-fetched privacy policy.
        final int type = getIntent().getIntExtra("type", 0);
        ((ProgressWebView) findCachedView(R.id.webView)).setOnPageFinishedListener(new ProgressWebView.OnPageFinishedListener() {
            // Runs after each page load, including the server HTML loaded later by loadPolicy.
            // Each value is spliced between single quotes into the script text, and the returned
            // strings go to no-op callbacks.
            @Override
            public final void onPageFinished() {
                ((ProgressWebView) PrivacyActivity.this.findCachedView(R.id.webView)).evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')", CompanyCallback.INSTANCE);
                ((ProgressWebView) PrivacyActivity.this.findCachedView(R.id.webView)).evaluateJavascript("textModify('" + getString(R.string.app_name) + "')", AppNameCallback.INSTANCE);
                ((ProgressWebView) PrivacyActivity.this.findCachedView(R.id.webView)).evaluateJavascript("setqq('" + AppConfig.qq + "')", QqCallback.INSTANCE);
                // The VIP text is pushed only into the purchase-notice page, type 2.
                if (type == 2) {
                    ((ProgressWebView) PrivacyActivity.this.findCachedView(R.id.webView)).evaluateJavascript("setVipContent('" + AppConfig.vipContent + "')", VipContentCallback.INSTANCE);
                }
                // The personalised-ad notice is added only when the channel string resource equals
                // "vivo".
                if ("vivo".equals(getString(R.string.channel))) {
                    ((ProgressWebView) PrivacyActivity.this.findCachedView(R.id.webView)).evaluateJavascript("setNotice('3.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')", NoticeCallback.INSTANCE);
                }
            }
        });
        // Nonzero types use bundled assets and return early, skipping the network request; for
        // example, type 1 shows the user agreement and type 2 the purchase notice.
        if (type != 0) {
            QMUITopBarLayout topBar = (QMUITopBarLayout) findCachedView(R.id.top_bar);
            if (type != 2) {
                topBar.setTitle("用户协议");
                ((ProgressWebView) findCachedView(R.id.webView)).loadUrl("file:///android_asset/user_agreement.html");
                return;
            }
            topBar.setTitle("购买须知");
            ((ProgressWebView) findCachedView(R.id.webView)).loadUrl("file:///android_asset/vip.html");
            return;
        }
        ((QMUITopBarLayout) findCachedView(R.id.top_bar)).setTitle("隐私政策");
        // Type 0 only: the title is set first, then the policy is fetched asynchronously.
        loadPolicy();
    }

    /**
     * Shows a loading dialog, then asks the server for the policy. On a response or an error, the
     * WebView ends up showing either the server text or the bundled privacy_policy.html.
     */
    private final void loadPolicy() {
        showLoading("加载中...");
        // Form POST whose only parameter is umengid, set to the app's package name.
        RxHttpFormParam request = RxHttp.postForm("api/getPolicy");
        request.add("umengid", "com.dravetec.signmaker");
        // RxLife.toMain delivers callbacks on the main thread and ties the subscription to this
        // activity, so the WebView calls below run on the UI thread.
        request.asClass(PolicyModel.class).to(RxLife.toMain(this)).subscribe(new DefaultObserver<PolicyModel>() {
            @Override
            public void onComplete() {
                PrivacyActivity.dismissLoading(PrivacyActivity.this);
            }

            @Override
            public void onNext(PolicyModel policyModel) {
                PrivacyActivity.this.hideLoading();
                PolicyModel.Obj obj;
                // Server content is used only when code is 200, obj is non-null and privContent is
                // non-empty; any other case drops to the bundled asset below.
                if (policyModel.code == 200 && (obj = policyModel.obj) != null) {
                    String privContent = obj.privContent;
                    if (!TextUtils.isEmpty(privContent)) {
                        // Html.fromHtml decodes entities before loading, e.g.
                        // "&lt;p&gt;Hi&lt;/p&gt;" becomes the markup "<p>Hi</p>", which the
                        // WebView then renders with a null base URL.
                        String content = Html.fromHtml(privContent).toString();
                        ((ProgressWebView) PrivacyActivity.this.findCachedView(R.id.webView)).loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                        return;
                    }
                }
                // Fall back to the bundled policy page
                ((ProgressWebView) PrivacyActivity.this.findCachedView(R.id.webView)).loadUrl("file:///android_asset/privacy_policy.html");
            }

            // A network or parse failure still yields a page: the bundled privacy policy.
            @Override
            public void onError(Throwable error) {
                PrivacyActivity.this.hideLoading();
                ((ProgressWebView) PrivacyActivity.this.findCachedView(R.id.webView)).loadUrl("file:///android_asset/privacy_policy.html");
            }
        });
    }

    /**
     * Static helper used by onComplete; it just calls hideLoading, which onNext has already called
     * on success.
     */
    public static final void dismissLoading(PrivacyActivity privacyActivity) {
        privacyActivity.hideLoading();
    }

    // Caches views looked up by id
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        // A cached null counts as a miss, so an id absent from the layout is looked up again on
        // each call; e.g. the first webView lookup calls findViewById, and later ones return the
        // stored View.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public static final class Launcher {
        private Launcher() {
        }

        public final void start(Context context, int type) {
            // A null context is ignored silently rather than throwing.
            if (context == null) {
                return;
            }
            // Passes type as the "type" extra that initViews reads.
            AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", type)});
        }
    }

    /**
     * Static shortcut to launcher.start, with the same null-context check.
     */
    public static final void start(Context context, int type) {
        launcher.start(context, type);
    }
}
