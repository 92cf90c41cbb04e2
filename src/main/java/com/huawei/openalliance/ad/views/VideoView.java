/*
 * Plays one URL through the agent's MediaPlayer, and the agent's state field records each step.
 * play or preload calls prepare, which calls prepareAsync; onPrepared then starts the player
 * through startPlayer only if startWhenPrepared is set. setState is the single place the state
 * changes, and every state except PLAYING cancels the progress loop and gives up audio focus.
 * While the view is attached to a window, a connectivity receiver forwards connected-network
 * changes to the network listeners; each player callback is likewise passed on to its own listener
 * list.
 */
package com.huawei.openalliance.ad.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.util.AttributeSet;

import com.huawei.openalliance.ad.media.listener.MediaStateListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import playerlistener.MediaErrorListener;
import playerlistener.PlaybackEventListener;
import playerstate.PlayState;
import utils.NetworkUtils;
import utils.TaskScheduler;

/**
 * Plays a video file URL with Android's MediaPlayer and reports the player's and the network's
 * events to its listeners.
 */
public class VideoView extends BaseVideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Delay between progress reports; a 10000 ms video gets about 50 reports.
     */
    public static final long PROGRESS_INTERVAL_MS = 200;

    public final List<MediaStateListener> mediaStateListeners = new ArrayList<>();

    public final List<MediaErrorListener> mediaErrorListeners = new ArrayList<>();

    public final List<PlaybackEventListener> playbackEventListeners = new ArrayList<>();

    public final List<NetworkChangeListener> networkChangeListeners = new ArrayList<>();

    public String videoFileUrl;

    /**
     * In ms. startPlayer seeks here before every start, and getCurrentPosition returns it outside
     * PLAYING and PAUSED.
     */
    public int preferStartPlayTime;

    /**
     * getDuration falls back to this while the player reports no positive duration.
     */
    public int defaultDuration;

    public boolean muted;

    // Set by play while the player is still preparing, so it starts once prepared.
    public boolean startWhenPrepared;

    /**
     * Stops the receiver from being registered twice or unregistered when it was never registered.
     */
    public boolean networkReceiverRegistered;

    /**
     * Reports progress and then queues itself again with this view as the token, so the
     * cancel(this) in setState ends the loop once the state leaves PLAYING.
     */
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int duration = getDuration();
            // Example: position 2500 with duration 10000 gives 25; a duration of 0 gives 0 instead
            // of dividing by zero.
            int percent = duration > 0 ? getCurrentPosition() * 100 / duration : 0;
            for (MediaStateListener listener : mediaStateListeners) {
                // Capped at 100 in case the position runs past the duration.
                listener.onProgress(Math.min(percent, 100), duration);
            }
            TaskScheduler.schedule(this, VideoView.this, PROGRESS_INTERVAL_MS);
        }
    };

    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while nothing is connected are dropped, so listeners only
            // hear about a connected network, with a flag for Wi-Fi.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }
            boolean isWifi = NetworkUtils.isWifiConnected(context);
            for (NetworkChangeListener listener : networkChangeListeners) {
                listener.onNetworkConnectedOrChanged(isWifi);
            }
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        agent.mediaPlayer.setOnPreparedListener(this);
        agent.mediaPlayer.setOnCompletionListener(this);
        agent.mediaPlayer.setOnErrorListener(this);
        agent.mediaPlayer.setOnBufferingUpdateListener(this);
    }

    /**
     * A new URL stops what plays; null clears it.
     */
    public void setVideoFileUrl(String url) {
        // Comparison that allows null: the same URL again, or null twice, changes nothing. Any
        // other value stops the current playback before the URL is swapped.
        if (url == null ? videoFileUrl != null : !url.equals(videoFileUrl)) {
            stop();
            videoFileUrl = url;
        }
    }

    public void setPreferStartPlayTime(int posMs) {
        this.preferStartPlayTime = posMs;
    }

    public void setDefaultDuration(int defaultDuration) {
        this.defaultDuration = defaultDuration;
    }

    public PlayState getCurrentState() {
        return agent.state;
    }

    public boolean isPlaying() {
        return agent.state == PlayState.PLAYING;
    }

    /**
     * Starts preparing the video without playing it.
     */
    public void preload() {
        // Skips when the player is already preparing, prepared, playing or paused. From IDLE,
        // ERROR or PLAYBACK_COMPLETED it prepares again.
        if (videoFileUrl != null && !agent.state.isActive()) {
            prepare();
        }
    }

    public void play(boolean isOutMedia) {
        if (videoFileUrl == null || isPlaying()) {
            return;
        }
        // Set before either branch, so a prepare started here or one already running starts the
        // player in onPrepared.
        startWhenPrepared = true;
        // In these states the player is already prepared and can start without preparing again.
        if (agent.state == PlayState.PREPARED || agent.state == PlayState.PAUSED
                || agent.state == PlayState.PLAYBACK_COMPLETED) {
            startPlayer();
        } else if (agent.state != PlayState.PREPARING) {
            prepare();
        }
    }

    public void pause() {
        // Cleared even when not playing, so a prepare still running will not start playback
        // afterwards.
        startWhenPrepared = false;
        if (isPlaying()) {
            // Read before the pause, while the state is still PLAYING, so the value comes from the
            // player.
            int position = getCurrentPosition();
            agent.mediaPlayer.pause();
            setState(PlayState.PAUSED);
            for (MediaStateListener listener : mediaStateListeners) {
                listener.onMediaPause(agent, position);
            }
        }
    }

    public void stop() {
        startWhenPrepared = false;
        if (agent.state != PlayState.IDLE) {
            // Read before the reset, because after setState(IDLE) getCurrentPosition returns
            // preferStartPlayTime instead of the player's position.
            int position = getCurrentPosition();
            agent.mediaPlayer.reset();
            setState(PlayState.IDLE);
            for (MediaStateListener listener : mediaStateListeners) {
                listener.onMediaStop(agent, position);
            }
        }
    }

    public void mute() {
        muted = true;
        applyVolume();
    }

    public void unmute() {
        muted = false;
        applyVolume();
    }

    /**
     * Has an effect only while the view is attached; see registerNetworkReceiver.
     */
    public void resumeView() {
        registerNetworkReceiver();
    }

    /**
     * Pauses the video and stops listening to the network until resumeView.
     */
    public void pauseView() {
        pause();
        unregisterNetworkReceiver();
    }

    public void addMediaStateListener(MediaStateListener listener) {
        mediaStateListeners.add(listener);
    }

    public void addMediaErrorListener(MediaErrorListener listener) {
        mediaErrorListeners.add(listener);
    }

    public void addPlaybackEventListener(PlaybackEventListener listener) {
        playbackEventListeners.add(listener);
    }

    public void addNetworkChangeListener(NetworkChangeListener listener) {
        networkChangeListeners.add(listener);
    }

    /**
     * The player's position while it has one, else where the next play starts.
     */
    public int getCurrentPosition() {
        if (agent.state == PlayState.PLAYING || agent.state == PlayState.PAUSED) {
            return agent.mediaPlayer.getCurrentPosition();
        }
        return preferStartPlayTime;
    }

    /**
     * The player's duration, or the default duration while the player reports none.
     */
    public int getDuration() {
        // Any value of 0 or below falls back to defaultDuration.
        int duration = agent.mediaPlayer.getDuration();
        return duration > 0 ? duration : defaultDuration;
    }

    public final AudioManager getAudioManager() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Resets first so a new data source can be set. If setDataSource fails, the error goes through
     * onError, so the view ends in ERROR, error listeners get MEDIA_ERROR_IO, and preparing is
     * never reported.
     */
    public final void prepare() {
        agent.mediaPlayer.reset();
        try {
            agent.mediaPlayer.setDataSource(videoFileUrl);
        } catch (IOException e) {
            onError(agent.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        setState(PlayState.PREPARING);
        // Returns at once; the player later calls onPrepared, or onError if preparing fails.
        agent.mediaPlayer.prepareAsync();
        for (PlaybackEventListener listener : playbackEventListeners) {
            listener.onPreparing();
        }
    }

    public final void startPlayer() {
        getAudioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        applyVolume();
        // Every start, including one after a pause or a completion, seeks to preferStartPlayTime,
        // so a caller who wants to resume where playback stopped sets that value first.
        agent.mediaPlayer.seekTo(preferStartPlayTime);
        agent.mediaPlayer.start();
        // The state becomes PLAYING before the listeners hear the start, so isPlaying is already
        // true inside their callbacks.
        setState(PlayState.PLAYING);
        if (surfaceListener != null) {
            surfaceListener.hideEndCover();
        }
        for (MediaStateListener listener : mediaStateListeners) {
            listener.onMediaStart(agent, preferStartPlayTime);
        }
        // The first progress report is queued with no delay, and each report queues the next.
        TaskScheduler.schedule(progressTask, this, 0);
    }

    public final void applyVolume() {
        // 0 when muted and 1 when not, on both channels. It is applied on every start, so a mute
        // set before playing takes effect.
        float volume = muted ? 0f : 1f;
        agent.mediaPlayer.setVolume(volume, volume);
    }

    /**
     * Leaving PLAYING ends the progress reports and gives the audio focus back.
     */
    public final void setState(PlayState state) {
        // pause, stop, completion and error all pass through here, so each of them ends the
        // progress reports.
        agent.state = state;
        if (state != PlayState.PLAYING) {
            TaskScheduler.cancel(this);
            getAudioManager().abandonAudioFocus(this);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setState(PlayState.PREPARED);
        // Starts only when play asked for it; after preload the player waits in PREPARED.
        if (startWhenPrepared) {
            startPlayer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Read before the state changes, and passed on as the final position.
        int duration = getDuration();
        setState(PlayState.PLAYBACK_COMPLETED);
        for (MediaStateListener listener : mediaStateListeners) {
            listener.onMediaCompletion(agent, duration);
        }
        if (surfaceListener != null) {
            surfaceListener.showEndCover();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Read before the state becomes ERROR, after which getCurrentPosition would return
        // preferStartPlayTime.
        int position = getCurrentPosition();
        startWhenPrepared = false;
        setState(PlayState.ERROR);
        for (MediaErrorListener listener : mediaErrorListeners) {
            listener.onMediaError(agent, position, what, extra);
        }
        // Returning true tells MediaPlayer the error was handled, so it does not call onCompletion
        // as well.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        for (PlaybackEventListener listener : playbackEventListeners) {
            listener.onBufferUpdate(percent);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Negative values are the focus-loss kinds, such as AUDIOFOCUS_LOSS and
        // AUDIOFOCUS_LOSS_TRANSIENT. The view only reports the interruption and leaves any pause
        // to its listeners.
        if (focusChange < 0 && isPlaying()) {
            for (PlaybackEventListener listener : playbackEventListeners) {
                listener.onPlaybackInterrupted();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerNetworkReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receiver is registered only while the view is attached, so no broadcast reaches a
        // detached view.
        unregisterNetworkReceiver();
        super.onDetachedFromWindow();
    }

    public final void registerNetworkReceiver() {
        // Requires the view to be attached, so resumeView called earlier does nothing and
        // onAttachedToWindow registers later.
        if (!networkReceiverRegistered && isAttachedToWindow()) {
            getContext().registerReceiver(networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            networkReceiverRegistered = true;
        }
    }

    public final void unregisterNetworkReceiver() {
        if (networkReceiverRegistered) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiverRegistered = false;
        }
    }
}
