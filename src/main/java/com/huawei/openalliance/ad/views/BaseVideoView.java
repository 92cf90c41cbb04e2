/*
 * A SurfaceView that registers itself as its own holder's callback and hands the surface to the
 * MediaPlayer its agent owns. The player gets the holder when the surface is created and null when
 * the surface is destroyed. Subclasses drive playback and call surfaceListener to show or hide the
 * end cover.
 */
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.huawei.openalliance.ad.media.MediaPlayerAgent;

/**
 * Holds the surface that the player draws the video on.
 */
public class BaseVideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Shows and hides the cover that stands over the video when it ends.
     */
    public interface SurfaceListener {
        void showEndCover();

        void hideEndCover();
    }

    public final MediaPlayerAgent agent = new MediaPlayerAgent();

    public SurfaceListener surfaceListener;

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering in the constructor lets the very first surfaceCreated reach this view.
        getHolder().addCallback(this);
    }

    public void setSurfaceListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        agent.mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the display so the player never keeps drawing on a surface that has been
        // destroyed.
        agent.mediaPlayer.setDisplay(null);
    }
}
