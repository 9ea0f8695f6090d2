/*
 * recognition posts the Base64 picture as the form field image and hands the JSON reply, or the
 * reason it failed, to callback after switching to the main thread.
 */
package com.rendarix.mone.util.baidu

import android.app.Activity
import com.google.gson.JsonObject
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

/** The image-enhancement service: POST image/enhance on the app's server (RxHttp's base URL, a setting). */
object RecognitionUtils {
    /** Sends the picture ([imageBase64]) off the main thread; [callback] gets the reply or why it failed. */
    fun recognition(activity: Activity, imageBase64: String, type: Int, callback: Callback) {
        RxHttp.postForm("image/enhance")
            .add("image", imageBase64)
            .asClass(JsonObject::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // {"code":200,...} goes whole, as text, to onSuccess, and
                // {"code":500,"msg":"busy"} gives onFail("busy"). A reply with no code or no msg,
                // or a failed request without a message, gives onFail("").
                if (it.get("code")?.asInt == 200) callback.onSuccess(it.toString())
                else callback.onFail(it.get("msg")?.asString ?: "")
            }, { callback.onFail(it.message ?: "") })
    }
}
