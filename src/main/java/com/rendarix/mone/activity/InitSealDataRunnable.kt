package com.rendarix.mone.activity

internal class InitSealDataRunnable(val outer: InitSealDataLambda, val sList: List<*>) :
    Runnable {
    /**
     * Adapter changes must happen on the UI thread.
     */
    override fun run() {
        outer.activity.mSealLibAdapter.addData(sList)
    }
}
