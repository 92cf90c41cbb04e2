package com.huawei.openalliance.ad.media.listener;

import com.huawei.openalliance.ad.media.MediaPlayerAgent;

/**
 * Hears the player start, pause, stop and complete, with the position in ms, and its progress.
 */
public interface MediaStateListener {
    void onMediaStart(MediaPlayerAgent agent, int positionMs);

    void onMediaPause(MediaPlayerAgent agent, int positionMs);

    void onMediaStop(MediaPlayerAgent agent, int positionMs);

    /**
     * VideoView passes the duration here as the end position.
     */
    void onMediaCompletion(MediaPlayerAgent agent, int positionMs);

    /**
     * The percent is capped at 100; durationMs may be the view's default duration.
     */
    void onProgress(int percent, int durationMs);
}
