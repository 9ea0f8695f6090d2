/*
 * On the UI thread, appends the loaded sign models to the sign library adapter.
 */
package com.rendarix.mone.activity

import com.rendarix.mone.entity.SignModel

internal class InitSignDataRunnable(val outer: InitSignDataLambda, val sList: List<SignModel>): Runnable {
    override fun run() {
        outer.activity.mSignLibAdapter.addData(sList)
    }
}
