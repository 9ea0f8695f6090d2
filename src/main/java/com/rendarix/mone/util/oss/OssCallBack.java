/*
 * Each OssRequest operation given this callback calls exactly one of the two, after all its steps.
 */
package com.rendarix.mone.util.oss;

/** The outcome of an {@link OssRequest} call, told on the main thread. */
public interface OssCallBack {
    void onSuccess();

    /** @param msg why it failed, or "" (the caller then shows its own words) */
    void onFailure(String msg);
}
