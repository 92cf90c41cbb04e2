package com.huawei.openalliance.ad.views;

/**
 * Hears the network connect or change while the video view is attached to a window.
 */
public interface NetworkChangeListener {
    /**
     * VideoView calls this only while a network is connected; losing every network is not
     * reported.
     */
    void onNetworkConnectedOrChanged(boolean isWifi);
}
