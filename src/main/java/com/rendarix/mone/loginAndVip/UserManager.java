/*
 * Holds a single instance. getUserId reads the id from the "user" preferences file, or creates it
 * there on first need, while vip is a plain field, so any value set is lost when the process ends.
 */
package com.rendarix.mone.loginAndVip;

import android.content.SharedPreferences;

import com.rendarix.mone.App;

import java.util.UUID;

/**
 * The user. Sign-in and billing are not rebuilt: the user is a local id made once on this device,
 * and never VIP unless a test's own call sets it.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private boolean vip;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        SharedPreferences sp = App.getContext().getSharedPreferences("user", 0);
        String id = sp.getString("userId", null);
        if (id == null) {
            // Made on the first call only: a random UUID without its dashes, 32 hex characters,
            // stored so that every later call returns the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("userId", id).apply();
        }
        return id;
    }

    public boolean isVip() {
        return vip;
    }

    /** Nothing in the app calls this (billing answers unpaid); tests do. */
    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
