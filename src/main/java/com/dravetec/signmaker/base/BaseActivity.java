package com.dravetec.signmaker.base;

/**
 * Base of the sign-maker screens: the app's base screen under the names these screens use
 * (getLayoutId, initViews).
 */
public abstract class BaseActivity extends com.rendarix.mone.base.BaseActivity {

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
}
