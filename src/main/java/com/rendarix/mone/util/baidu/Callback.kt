/*
 * RecognitionUtils calls exactly one of these per request, passing "" to onFail when no message
 * exists.
 */
package com.rendarix.mone.util.baidu

/** The answer of [RecognitionUtils.recognition], on the main thread. */
interface Callback {
    /** [result]: the service's reply, JSON with the processed picture (Base64) under "image". */
    fun onSuccess(result: String)

    fun onFail(msg: String)
}
