/*
 * Makes a new Gson on each call and turns obj's fields into JSON text.
 */
package com.rendarix.mone.util

import com.google.gson.Gson

object GsonUtil {
    fun gsonString(obj: Any): String = Gson().toJson(obj)
}
