/*
 * Removes an item from a SignAdapter2 once the launched screen finishes with RESULT_OK. It asks
 * the provider for the item only at that moment, so it gets whatever the caller stored just before
 * launching.
 */
package com.dravetec.signmaker.activity

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.dravetec.signmaker.adapter.SignAdapter2
import com.dravetec.signmaker.entity.MySignModel

/**
 * Passes the previewed sign to the adapter when the preview screen returns RESULT_OK.
 */
class ResultCallback(
    private val signAdapter: SignAdapter2,
    private val signProvider: Provider<MySignModel?>
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            signProvider.get()?.let { signAdapter.remove(it) }
        }
    }

    /**
     * Lets the caller supply the target lazily; a null result skips the removal.
     */
    fun interface Provider<T> {
        fun get(): T?
    }

}
