package com.rendarix.mone.activity

internal class InitSignDataRunnable(val outer: InitSignDataLambda, val sList: List<*>): Runnable {
    override fun run() {
        // Adapter changes must happen on the UI thread.
        outer.activity.mSignLibAdapter.addData(sList)
    }
}
