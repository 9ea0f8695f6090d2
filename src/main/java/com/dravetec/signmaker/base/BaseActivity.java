/*
 * Maps the ad base screen's hooks onto these screens' own: getContentViewId returns getLayoutId
 * and init calls initViews. Saving goes through requestSave, which reaches onResumeSave at once
 * when ads are off, or else after the base reports an ad closed.
 */
package com.dravetec.signmaker.base;

import android.view.View;
import android.view.ViewGroup;

import com.rendarix.mone.ad.AdActivity;
import com.rendarix.mone.ad.AdConfig;

/**
 * Base of the sign-maker screens: the app's ad-hosting base screen under the names these screens
 * use (getLayoutId, initViews), with their tip, banner and save gate.
 */
public abstract class BaseActivity extends AdActivity {

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public int getContentViewId() {
        return getLayoutId();
    }

    @Override
    public void init() {
        initViews();
    }

    /** A tip about {@code view}, shown over the screen like the base's other tips. */
    protected void showTipOnView(View view, String msg) {
        showNormalTip(msg);
    }

    /** The screen's banner placeholder. */
    protected void attachContainer(ViewGroup container) {
        showSecondPageAd(container);
    }

    /** The save gate: with ads on, the ad (or VIP) choice comes first; the save then goes on in {@link #onResumeSave}. */
    protected void requestSave() {
        // With ads disabled the save runs straight away; otherwise showVip runs first and the save
        // waits for adCloseCallBack.
        if (AdConfig.INSTANCE.getAdDisable()) onResumeSave();
        else showVip();
    }

    @Override
    public void adCloseCallBack() {
        super.adCloseCallBack();
        // onResumeSave follows every ad close this callback reports, after the base's own
        // handling.
        onResumeSave();
    }

    /** The screen's save, once the gate is passed. */
    protected void onResumeSave() {
    }
}
