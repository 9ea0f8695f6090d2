/*
 * Start screen that routes to LauncherActivity through the privacy dialog and finishes itself
 * afterwards.
 */
package com.dravetec.signmaker.activity;

import com.dravetec.signmaker.R;
import com.dravetec.signmaker.base.BaseActivity;
import com.dravetec.signmaker.view.PrivacyDialog;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;

public final class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        // When showPrivacy returns false, LauncherActivity opens at once below. Otherwise the
        // dialog's buttons decide: declining only finishes, and accepting opens LauncherActivity
        // and then finishes.
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {

            @Override
            public void onNegtiveClick() {
                StartActivity.this.finish();
            }

            @Override
            public void onPositiveClick() {
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                StartActivity.this.finish();
            }
        })) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            finish();
        }
    }
}
