package com.dravetec.signmaker.activity;

import com.dravetec.signmaker.R;
import com.dravetec.signmaker.base.BaseActivity;
import com.dravetec.signmaker.view.PrivacyDialog;

import i.i_2;

public final class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        // When showPrivacy returns false, no dialog waits for a choice, so this goes straight to
        // LauncherActivity. Otherwise the dialog buttons decide.
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {

            @Override
            public void onNegtiveClick() {
                // Declining closes this screen without launching anything.
                StartActivity.this.finish();
            }

            @Override
            public void onPositiveClick() {
                org.jetbrains.anko.c.a.c(StartActivity.this, LauncherActivity.class, new i_2[0]);
                StartActivity.this.finish();
            }
        })) {
            org.jetbrains.anko.c.a.c(this, LauncherActivity.class, new i_2[0]);
            finish();
        }
    }
}
