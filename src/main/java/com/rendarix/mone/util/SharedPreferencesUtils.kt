/*
 * Wraps one private preferences file with int and boolean getters and setters. Puts go through
 * apply, and reads in this process see them at once; reading a key through the other type's getter
 * throws ClassCastException.
 */
package com.rendarix.mone.util

import android.content.Context
import com.rendarix.mone.App

/** One preferences file, by name. */
class SharedPreferencesUtils(context: Context, name: String) {

    constructor(name: String) : this(App.getContext(), name)

    private val sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getValue(key: String, def: Int) = sp.getInt(key, def)

    fun getValue(key: String, def: Boolean) = sp.getBoolean(key, def)

    fun putValue(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun putValue(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
}
