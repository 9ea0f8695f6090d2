/*
 * onSuccess gets the HEAD request's metadata, and onFailure the error message, which may be empty.
 */
package com.rendarix.mone.util.oss;

import com.alibaba.sdk.android.oss.model.ObjectMetadata;

/** The outcome of {@link OssRequest#getFileMetadata}, told on the main thread. */
public interface OssMetadataCallBack {
    void onSuccess(ObjectMetadata metadata);

    void onFailure(String msg);
}
