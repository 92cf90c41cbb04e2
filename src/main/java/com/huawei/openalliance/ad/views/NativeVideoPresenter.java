/*
 * Drives a native ad's video by binding the control panel's play, mute, replay, preview, progress
 * and bottom-panel views to a VideoView and keeping them in step with the player's state, error,
 * playback and network events. Each play request ends in startPlayInternal, which tells the
 * Callback and passes the saved start position to the view. Stop, pause, error and completion all
 * go through updatePlayState, which keeps the resume position and restores the idle UI. Auto-play
 * waits in TaskScheduler under this presenter's token, and play off Wi-Fi is blocked unless the
 * network type is 1 or allowedByNonWifi is set.
 */
package com.huawei.openalliance.ad.views;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.huawei.hms.ads.AdLog;
import com.huawei.hms.ads.nativead.R;
import com.huawei.openalliance.ad.inter.data.VideoInfo;
import com.huawei.openalliance.ad.media.MediaPlayerAgent;
import com.huawei.openalliance.ad.media.listener.MediaStateListener;

import utils.ImageViewUtils;
import utils.NetworkUtils;
import utils.TaskScheduler;
import utils.ViewUtils;

public class NativeVideoPresenter implements MediaStateListener, playerlistener.MediaErrorListener,
        playerlistener.PlaybackEventListener, BaseVideoView.SurfaceListener, NetworkChangeListener {

    public static final String TAG = "Oooo0";

    /**
     * Receives play notices: onPlayStarted and onPlayStopped fire when the bottom panel's
     * visibility changes, and resumeOrPlay reads shouldAutoPlay to overwrite isAutoPlayEnabled.
     */
    public interface Callback {
        boolean shouldAutoPlay();

        void onPlayStarted(boolean byAnim, int state);

        void onPlayButtonClick();

        void onPlayStopped(boolean byAnim, int state);

        void onPlayStateChanged(boolean isOutMedia);
    }

    /**
     * Key for this presenter's delayed play in TaskScheduler; autoPlay schedules under it and
     * cancelDelayedPlay cancels under it.
     */
    public final String token;

    public VideoView videoView;

    public NativeVideoControlPanel controlPanel;

    public ImageView playButton;

    /**
     * Gates auto-play; when a callback is set, resumeOrPlay replaces this with the callback's
     * answer.
     */
    public boolean isAutoPlayEnabled;

    public ImageView previewImage;

    public ImageView soundButton;

    public View replayView;

    public View endCoverView;

    public View panelView;

    public View progressView;

    public View.OnClickListener clickListener;

    public View.OnClickListener controlClickListener;

    public Callback callback;

    /**
     * Compared with 1 in every non-Wi-Fi check; when it equals 1, those checks never block
     * playback.
     */
    public int networkType;

    /**
     * Start position in ms handed to the view on each play; updatePlayState keeps the last
     * position, or 0 after completion.
     */
    public int preferStartPlayTime;

    public VideoInfo videoInfo;

    /**
     * In mode 10 a play-button click fires the panel click instead of toggling playback, and
     * replay fires the panel click before playing.
     */
    public int linkedVideoMode;

    /**
     * Set by onPause and cleared by onResume; while it is set, resumeOrPlay does not auto-start.
     */
    public boolean paused;

    /**
     * When true, handleNetworkChange, stopForNonWifi and onPlayClick let playback go on without
     * Wi-Fi.
     */
    public boolean allowedByNonWifi = false;

    /**
     * Written only by the mute-button listener, so toggleMute does not change what isMuted
     * returns.
     */
    public boolean muted = false;

    // delay to auto play
    public Runnable delayPlayCmd = new Runnable() {
        @Override
        public void run() {
            // The view and the flag are checked again when the delay ends, because either may have
            // changed during the wait.
            if (videoView == null || !isAutoPlayEnabled) {
                return;
            }
            startPlayInternal(true);
        }
    };

    public NativeVideoPresenter(VideoView videoView, NativeVideoControlPanel controlPanel) {
        this.token = "aPT" + hashCode();
        this.linkedVideoMode = 0;
        // This must exist before setControlPanel below, because bindMuteButton attaches it to the
        // mute button. The button is selected while sound is on (see setMuteButtonState), so a
        // click records the sound as muted when it was on, flips that state and switches the
        // sound to match.
        this.controlClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muted = view.isSelected();
                view.setSelected(!view.isSelected());
                switchSound(view.isSelected());
            }
        };
        // The video view is set first because bindControlPanel, run inside setControlPanel,
        // registers this presenter's listeners on it; calling setVideoView alone later registers
        // none.
        setVideoView(videoView);
        setControlPanel(controlPanel);
    }

    /**
     * Needs both a video view and a click listener; the clicked view passed on is the video view.
     */
    public final void fireVideoClick() {
        if (videoView != null && clickListener != null) {
            clickListener.onClick(videoView);
        }
    }

    /**
     * Also needs a video view, although the view passed on as clicked is the control panel.
     */
    public final void firePanelClick() {
        if (videoView != null && clickListener != null) {
            clickListener.onClick(controlPanel);
        }
    }

    public boolean isMuted() {
        return muted;
    }

    public void setLinkedVideoMode(int linkedVideoMode) {
        AdLog.d(TAG, "linkedVideoMode is " + linkedVideoMode);
        this.linkedVideoMode = linkedVideoMode;
    }

    /**
     * The button is selected while sound is on, so muting clears the selection; a control panel
     * must be set, which toggleMute checks before calling this.
     */
    public void setMuteButtonState(boolean isMute) {
        AdLog.i(TAG, "setMuteBtn: " + isMute);
        ImageView muteButton = controlPanel.getMuteButton();
        if (muteButton != null) {
            muteButton.setSelected(!isMute);
        }
    }

    public void setPlayButtonEnabled(boolean enabled) {
        if (AdLog.isDebugEnabled()) {
            AdLog.d(TAG, "setPlayBtn: %s", enabled);
        }
        if (playButton != null) {
            playButton.setEnabled(enabled);
        }
    }

    public void showImageOnly() {
        AdLog.d(TAG, "setForImageOnly");
        // Clearing the video view first means the bar hidden here reaches no Callback, since
        // notifyPlayStopped needs a video view.
        setVideoView(null);
        toggleBottomBar(false, false);
        setPanelPlaying(false);
    }

    @Override
    public void showEndCover() {
        // Acts only when the cover is not yet visible; the play button goes INVISIBLE, so it keeps
        // its place in the layout.
        if (endCoverView != null && endCoverView.getVisibility() != View.VISIBLE) {
            endCoverView.setVisibility(View.VISIBLE);
            if (playButton != null) {
                playButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBufferUpdate(int percent) {
    }

    public final void bindPlayButton(NativeVideoControlPanel controlPanel) {
        this.playButton = controlPanel.getPlayButton();
        if (this.playButton != null) {
            this.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onPlayButtonClick();
                    }
                    // Mode 10 passes the click to the panel click listener instead of starting or
                    // pausing playback.
                    if (linkedVideoMode == 10) {
                        AdLog.d(TAG,
                                "linkedVideoMode is " + linkedVideoMode);
                        firePanelClick();
                    } else {
                        onPlayClick();
                    }
                }
            });
            // A resource id of 0 or less leaves the button's own image in place.
            if (controlPanel.getPlayButtonImageRes() > 0) {
                this.playButton.setImageResource(controlPanel.getPlayButtonImageRes());
                ImageViewUtils.refreshDrawable(this.playButton);
            }
        }
    }

    public void setVideoUrl(String videoUrl) {
        // The URL is passed on only when both a panel and a video view are present; otherwise it
        // is dropped.
        if (controlPanel != null && videoView != null) {
            videoView.setVideoFileUrl(videoUrl);
        }
    }

    public void autoPlay(long delayMs) {
        AdLog.i(TAG, "autoPlay - delayMs: %d", delayMs);
        // Any play still pending under this token is cancelled first; with auto-play off or no
        // view, that cancel is all this method does.
        cancelDelayedPlay();
        if (isAutoPlayEnabled && videoView != null) {
            // A view that is already playing is told to play again at once, with no delay;
            // otherwise it preloads while the delay runs.
            if (videoView.isPlaying()) {
                AdLog.d(TAG, "autoPlay - video is playing");
                startPlayInternal(true);
            } else {
                AdLog.d(TAG, "autoPlay - start delay runnable");
                videoView.preload();
                TaskScheduler.schedule(delayPlayCmd, this.token, delayMs);
            }
        }
    }

    public void cancelDelayedPlay() {
        TaskScheduler.cancel(this.token);
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        if (previewImage != null) {
            previewImage.setImageBitmap(bitmap);
        }
    }

    public void setPreviewDrawable(Drawable drawable) {
        if (previewImage != null) {
            previewImage.setImageDrawable(drawable);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setControlPanel(NativeVideoControlPanel controlPanel) {
        this.controlPanel = controlPanel;
        bindControlPanel();
    }

    /**
     * Reads each view from the panel and wires its clicks, then resets the UI to idle: progress
     * hidden, panel not playing, bottom bar shown.
     */
    public final void bindControlPanel() {
        if (controlPanel == null) {
            return;
        }
        endCoverView = controlPanel.getEndCoverView();
        panelView = controlPanel.getPanelView();
        progressView = controlPanel.getProgressView();
        if (progressView != null) {
            progressView.setClickable(true);
        }
        previewImage = controlPanel.getPreviewImage();
        if (previewImage != null) {
            previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firePreviewClick();
                }
            });
        }

        bindMuteButton(controlPanel);

        // This also registers the video view listeners, so videoView must already be set.
        bindViews();
        hideProgressView();
        setPanelPlaying(false);
        // If the bar actually becomes visible, this calls onPlayStarted on the callback.
        showBottomBar();
    }

    public final void bindMuteButton(NativeVideoControlPanel controlPanel) {

        soundButton = controlPanel.getMuteButton();
        if (soundButton != null) {
            soundButton.setOnClickListener(controlClickListener);
        }
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setAutoPlayEnabled(boolean isAutoPlayEnabled) {
        this.isAutoPlayEnabled = isAutoPlayEnabled;
    }

    /**
     * The stored value is pushed again in startPlayInternal, so it takes effect even when set
     * before a view exists.
     */
    public void setPreferStartPlayTime(int posMs) {
        AdLog.d(TAG, "setPreferStartPlayTime " + posMs);
        this.preferStartPlayTime = posMs;
        if (videoView != null) {
            videoView.setPreferStartPlayTime(posMs);
        }
    }

    public void toggleMute(boolean isMute) {
        AdLog.i(TAG, "toggleMute: " + isMute);
        // Button and player are changed together, and only when both a video view and a panel are
        // present.
        if (videoView != null && controlPanel != null) {
            setMuteButtonState(isMute);
            if (isMute) {
                videoView.mute();
            } else {
                videoView.unmute();
            }
        }
    }

    public void stopVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public final void replay() {
        cancelDelayedPlay();
        hideProgressView();
        if (linkedVideoMode == 10) {
            firePanelClick();
        }
        // An inactive player is covered by the preview, which onMediaStart hides once playback
        // begins; the replay itself plays with isOutMedia false.
        if (videoView != null && !videoView.getCurrentState().isActive()) {
            showPreviewView();
        }

        startPlayInternal(false);
    }

    public void setDefaultDuration(int defaultDuration) {
        if (videoView != null) {
            videoView.setDefaultDuration(defaultDuration);
        }
    }

    public void showBottomBar() {
        toggleBottomBar(true, false);
    }

    public void onResume() {
        paused = false;
        if (videoView != null) {
            videoView.resumeView();
        }
    }

    public void onPause() {
        paused = true;
        if (videoView != null) {
            videoView.pauseView();
        }
    }

    /**
     * Cancels a delayed play, stops playback and returns the UI to the idle state with the preview
     * shown.
     */
    public void onDestroy() {
        cancelDelayedPlay();
        if (videoView != null) {
            videoView.stop();
        }
        hideProgressView();
        setPanelPlaying(false);
        showBottomBar();
        showPreviewView();
    }

    public void reset(boolean isClear) {
        // With isClear the URL, start time, duration and preview image are cleared; setVideoUrl
        // skips the URL when either view is missing.
        if (isClear) {
            setVideoUrl(null);
            setPreferStartPlayTime(0);
            setDefaultDuration(0);
            setPreviewBitmap(null);
        }
        showPreviewView();
        showBottomBar();
    }

    @Override
    public void onPlaybackInterrupted() {
        stopIfPreparing();
    }

    @Override
    public void hideEndCover() {
        if (endCoverView != null && endCoverView.getVisibility() == View.VISIBLE) {
            endCoverView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(int progress, int videoDuration) {
        // Only a positive duration is copied into VideoInfo, so a report of zero or less keeps the
        // last value.
        if (videoDuration > 0 && videoInfo != null) {
            videoInfo.setVideoDuration(videoDuration);
        }
    }

    @Override
    public void onNetworkConnectedOrChanged(boolean isWifi) {
        AdLog.d(TAG, "onNetworkConnectedOrChanged, isWifi= %s", isWifi);
        handleNetworkChange(isWifi);
    }

    @Override
    public void onPreparing() {
        showPreviewView();
        setPanelPlaying(false);
    }

    @Override
    public void onMediaStart(MediaPlayerAgent mediaPlayerAgent, int currentPosition) {
        hidePreviewView();
        toggleBottomBar(false, false);
        setPanelPlaying(true);
    }

    /**
     * Shared end-of-play handler. A pause at 4200 ms stores 4200, so the next play starts there;
     * completion stores 0, so the next play starts from the beginning.
     */
    public final void updatePlayState(int currentPosition, boolean isPause, boolean isFinish) {
        cancelDelayedPlay();
        preferStartPlayTime = isFinish ? 0 : currentPosition;
        if (playButton != null && controlPanel != null && controlPanel.getPlayButtonImageRes() != 0) {
            playButton.setImageResource(controlPanel.getPlayButtonImageRes());
            ImageViewUtils.refreshDrawable(playButton);
        }
        // Stop, error and completion show the preview again, while a pause leaves it as it is.
        if (!isPause) {
            showPreviewView();
        }
        setPanelPlaying(false);
        // The bar is skipped while the progress view shown by the non-Wi-Fi block is up, so the
        // two are never restored together here.
        if (progressView == null || progressView.getVisibility() != View.VISIBLE) {
            toggleBottomBar(true, true);
        }
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMediaStop(MediaPlayerAgent mediaPlayerAgent, int currentPosition) {
        updatePlayState(currentPosition, false, false);
    }

    @Override
    public void onMediaError(MediaPlayerAgent mediaPlayerAgent, int currentPosition, int what,
            int extra) {
        updatePlayState(currentPosition, false, false);
    }

    @Override
    public void onMediaPause(MediaPlayerAgent mediaPlayerAgent, int currentPosition) {

        updatePlayState(currentPosition, true, false);

    }

    @Override
    public void onMediaCompletion(MediaPlayerAgent mediaPlayerAgent, int currentPosition) {
        updatePlayState(currentPosition, false, true);
    }

    public final void handleNetworkChange(boolean isWifi) {

        if (videoView == null) {
            return;
        }

        // Without Wi-Fi, with a network type other than 1 and without permission, playback stops;
        // in every other case it resumes or plays.
        if (!isWifi && networkType != 1 && !allowedByNonWifi) {
            stopForNonWifi();
        } else {
            resumeOrPlay();
        }
    }

    public final void resumeOrPlay() {
        if (videoView == null) {
            return;
        }

        hideProgressView();
        // An inactive player stays covered by the preview until onMediaStart hides it.
        if (!videoView.getCurrentState().isActive()) {
            showPreviewView();
        }
        if (callback != null) {
            // The callback's answer overwrites the flag on each call, so a callback overrides
            // setAutoPlayEnabled.
            this.isAutoPlayEnabled = callback.shouldAutoPlay();
        }
        if (isAutoPlayEnabled && !paused) {
            startPlayInternal(true);
        } else if (!videoView.isPlaying()) {
            showBottomBar();
        }
    }

    public final void stopForNonWifi() {
        // Uses the same gate as handleNetworkChange and stops only a view that is preparing or
        // playing; the progress view replaces the bar only if a progress view exists.
        if (videoView != null
                && (videoView.getCurrentState().isState(playerstate.PlayState.PREPARING)
                || videoView.isPlaying())
                && !allowedByNonWifi && networkType != 1) {
            videoView.stop();
            if (progressView != null) {
                showProgressView();
                hideBottomBar();
            }
        }
    }

    /**
     * Unlike stopForNonWifi, this pauses instead of stopping and ignores the network state.
     */
    public final void stopIfPreparing() {
        if (videoView != null
                && (videoView.getCurrentState().isState(playerstate.PlayState.PREPARING)
                || videoView.isPlaying())) {
            videoView.pause();
        }
    }

    public final void notifyPlayStateChanged(boolean isOutMedia) {
        if (callback != null) {
            callback.onPlayStateChanged(isOutMedia);
        }
    }

    /**
     * Every play path in this class ends here: the Callback is told first, then the saved start
     * position is pushed before play.
     */
    public void startPlayInternal(boolean isOutMedia) {
        if (videoView == null) {
            return;
        }
        notifyPlayStateChanged(isOutMedia);
        videoView.setPreferStartPlayTime(preferStartPlayTime);
        videoView.play(isOutMedia);
    }

    public final void hidePreviewView() {
        AdLog.d(TAG, "hidePreviewView");
        // The preview fades out and the video is made fully opaque; showPreviewView reverses this
        // by setting the video alpha to 0.
        ViewUtils.fadeToVisibility(previewImage, View.GONE, 300, 300);
        if (null != previewImage && videoView != null) {
            videoView.setAlpha(1);
        }
    }

    public final void showPreviewView() {
        if (previewImage == null) {
            return;
        }
        AdLog.d(TAG, "showPreviewView");
        Animation animation = previewImage.getAnimation();
        // A fade still running from hidePreviewView is cancelled before the preview is made
        // visible.
        if (animation != null) {
            animation.cancel();
        }
        ViewUtils.setVisible(previewImage, true);

        if (videoView != null) {
            videoView.setAlpha(0);
        }
    }

    public final void toggleBottomBar(boolean show, boolean byAnim) {

        boolean visibilityChanged;
        if (byAnim) {
            visibilityChanged =
                    ViewUtils.animateVisibility(panelView, show ? View.VISIBLE : View.GONE);
        } else {
            visibilityChanged = ViewUtils.setVisible(panelView, show);
        }
        // Callbacks fire only when the ViewUtils call reports a real change, so repeated shows or
        // hides notify only once.
        if (visibilityChanged) {
            if (show) {
                notifyPlayStarted(byAnim);
            } else {
                notifyPlayStopped(byAnim);
            }
        }
    }

    public final void hideBottomBar() {
        toggleBottomBar(false, false);
    }

    public final void setPanelPlaying(boolean playing) {
        if (controlPanel != null) {
            controlPanel.setPlaying(playing);
        }
    }

    public final void notifyPlayStopped(boolean byAnim) {
        // Both notices need a video view because they report its current state code.
        if (callback != null && videoView != null) {
            callback.onPlayStopped(byAnim, videoView.getCurrentState()
                    .getStateCode());
        }
    }

    public final void notifyPlayStarted(boolean byAnim) {
        if (callback != null && videoView != null) {
            callback.onPlayStarted(byAnim, videoView.getCurrentState()
                    .getStateCode());
        }
    }

    public final void hideProgressView() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public final void showProgressView() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public final void bindViews() {
        bindVideoViewListeners();
        bindPlayButton(controlPanel);
        bindReplayView(controlPanel);
        // in linked video mode a click on the panel is forwarded to the click listener
        if (controlPanel != null && linkedVideoMode == 10) {
            bindRootClick();
        }
    }

    /**
     * Registers this presenter for state, error, playback, network and surface events, and sends
     * clicks on the video to the click listener.
     */
    public final void bindVideoViewListeners() {
        if (videoView != null) {
            videoView.addMediaStateListener(this);
            videoView.addMediaErrorListener(this);
            videoView.addPlaybackEventListener(this);
            videoView.addNetworkChangeListener(this);
            videoView.setSurfaceListener(this);
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fireVideoClick();
                }
            });
        }
    }

    public final void bindRootClick() {
        if (controlPanel != null) {
            controlPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firePanelClick();
                }
            });
        }
    }

    /**
     * A playing view is paused; otherwise playback starts, unless there is no network, which shows
     * a toast, or the non-Wi-Fi rule applies, in which case the progress view replaces the bar.
     */
    public final void onPlayClick() {
        if (videoView == null) {
            return;
        }
        cancelDelayedPlay();
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            if (!NetworkUtils.isNetworkAvailable(videoView.getContext())) {
                Toast.makeText(videoView.getContext(), R.string.hiad_network_no_available,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // This checks the live Wi-Fi state, not the isWifi flag that arrives with network
            // events.
            if (!allowedByNonWifi && this.networkType != 1
                    && !NetworkUtils.isWifiConnected(videoView.getContext())) {
                AdLog.i(TAG, "non wifi, show alert");
                videoView.pause();
                showProgressView();
                hideBottomBar();
            } else {
                startPlayInternal(false);
            }
        }
    }

    /**
     * Unlike the other click forwards, this one does not need a video view.
     */
    public final void firePreviewClick() {
        if (clickListener != null) {
            clickListener.onClick(previewImage);
        }
    }

    /**
     * Called from the mute listener with the button's new selected state, so true means sound on
     * and unmutes the view.
     */
    public final void switchSound(boolean soundOn) {
        AdLog.i(TAG, "switchSound: " + soundOn);
        if (videoView == null) {
            return;
        }
        if (soundOn) {
            videoView.unmute();
        } else {
            videoView.mute();
        }
    }

    /**
     * Each replay click goes through replay, which cancels any delayed play before starting again.
     */
    public final void bindReplayView(NativeVideoControlPanel controlPanel) {
        replayView = controlPanel.getReplayView();
        if (replayView != null) {
            replayView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    replay();
                }
            });
        }
    }
}
