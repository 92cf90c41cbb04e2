package com.huawei.openalliance.ad.inter.data;

/**
 * What is known of an ad's video; the presenter records the duration the player reports.
 */
public class VideoInfo {
    /**
     * In milliseconds, as the player reports it; 0 until it is set.
     */
    public int videoDuration;

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }
}
