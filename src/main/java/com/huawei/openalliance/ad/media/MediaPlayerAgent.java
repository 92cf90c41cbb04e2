package com.huawei.openalliance.ad.media;

import android.media.MediaPlayer;

import playerstate.PlayState;

/**
 * Owns the video view's MediaPlayer and the state it is in.
 */
public class MediaPlayerAgent {
    public final MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Starts IDLE, matching a new MediaPlayer that has no data source yet.
     */
    public PlayState state = PlayState.IDLE;
}
