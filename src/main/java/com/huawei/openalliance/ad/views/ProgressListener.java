/*
 * Callback that reports a single integer progress value to a listener.
 */
package com.huawei.openalliance.ad.views;

public interface ProgressListener {
    void onProgress(int progress);
}
