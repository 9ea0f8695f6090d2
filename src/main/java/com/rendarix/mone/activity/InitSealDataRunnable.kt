/*
 * On the UI thread, appends the loaded seal models to the activity's seal library adapter.
 */
package com.rendarix.mone.activity

import com.rendarix.mone.entity.SignModel

internal class InitSealDataRunnable(val outer: InitSealDataLambda, val sList: List<SignModel>) :
    Runnable {
    override fun run() {
        outer.activity.mSealLibAdapter.addData(sList)
    }
}
