/*
 * Robolectric tests that drive NativeVideoPresenter through a real VideoView and control panel
 * placed in an activity, starting on Wi-Fi. Taps and broadcasts are each followed by idling the
 * main looper, so queued tasks, player callbacks and receivers run before the assertions. idle
 * with a duration also moves the clock that the shadow player's position follows; after idle(1000)
 * the position is 1000.
 */
package com.huawei.openalliance.ad.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.hms.ads.nativead.R;
import com.huawei.openalliance.ad.inter.data.VideoInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import playerstate.PlayState;

@RunWith(RobolectricTestRunner.class)
public class NativeVideoPresenterTest {
    private static final String URL = "https://localhost/ad.mp4";

    private Activity activity;
    private VideoView videoView;
    private NativeVideoControlPanel panel;
    private NativeVideoPresenter presenter;
    private ShadowMediaPlayer player;

    @Before
    public void setUp() {
        // MediaInfo(10000, 0) is a 10000 ms duration with no preparation delay, so prepareAsync
        // completes on the next looper idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        videoView = new VideoView(activity);
        panel = new NativeVideoControlPanel(activity);
        root.addView(videoView);
        root.addView(panel);
        activity.setContentView(root);
        presenter = new NativeVideoPresenter(videoView, panel);
        presenter.setVideoUrl(URL);
        // The shadow is used to read the volumes and to inject player errors.
        player = shadowOf(videoView.agent.mediaPlayer);
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    private void setNetwork(Integer type) {
        ConnectivityManager manager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null means no active network; otherwise the active network is a connected network of the
        // given type.
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void changeNetwork(int type) {
        setNetwork(type);
        // The broadcast reaches VideoView's receiver because the view was attached under the
        // activity's content.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Receiver delivery is posted to the main looper, so idle(0) runs it.
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tapPlay() {
        panel.getPlayButton().performClick();
        idle(0);
    }

    @Test
    public void playButtonPlaysFromPreferredTimeAndPauses() {
        presenter.setPreferStartPlayTime(3000);
        tapPlay();
        assertTrue(videoView.isPlaying());
        // The player sought to 3000 and no time has passed since the start.
        assertEquals(3000, videoView.getCurrentPosition());
        assertEquals(View.GONE, panel.getPreviewImage().getVisibility());
        assertEquals(View.GONE, panel.getPlayButton().getVisibility());

        // The second tap on the same button pauses, and the play button comes back.
        tapPlay();
        assertEquals(PlayState.PAUSED, videoView.getCurrentState());
        assertEquals(View.VISIBLE, panel.getPlayButton().getVisibility());
    }

    @Test
    public void noNetworkShowsToastAndMobileDataShowsNotice() {
        setNetwork(null);
        tapPlay();
        // With no network, the tap shows the no-network toast and leaves the player IDLE.
        assertEquals(activity.getString(R.string.hiad_network_no_available),
                ShadowToast.getTextOfLatestToast());
        assertEquals(PlayState.IDLE, videoView.getCurrentState());

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        tapPlay();
        assertFalse(videoView.isPlaying());
        // On mobile data, the tap shows the notice in place of the bottom bar and does not play.
        assertEquals(View.VISIBLE, panel.getProgressView().getVisibility());
        assertEquals(View.GONE, panel.getPanelView().getVisibility());
    }

    @Test
    public void autoPlayWaitsForDelayAndCanBeCancelled() {
        presenter.setAutoPlayEnabled(true);
        presenter.autoPlay(500);
        // 499 ms is one short of the 500 ms delay; the next 1 ms reaches it.
        idle(499);
        assertFalse(videoView.isPlaying());
        idle(1);
        assertTrue(videoView.isPlaying());

        videoView.pause();
        presenter.autoPlay(500);
        // Cancelling before the delay elapses means the 1000 ms idle starts nothing.
        presenter.cancelDelayedPlay();
        idle(1000);
        assertFalse(videoView.isPlaying());
    }

    @Test
    public void networkChangesStopAndResumePlayback() {
        presenter.setAutoPlayEnabled(true);
        tapPlay();
        // Plays for one second, so the position to resume from is 1000.
        idle(1000);
        changeNetwork(ConnectivityManager.TYPE_MOBILE);
        // The switch to mobile data stops playback all the way to IDLE and shows the notice.
        assertEquals(PlayState.IDLE, videoView.getCurrentState());
        assertEquals(View.VISIBLE, panel.getProgressView().getVisibility());

        changeNetwork(ConnectivityManager.TYPE_WIFI);
        assertTrue(videoView.isPlaying());
        assertEquals(View.GONE, panel.getProgressView().getVisibility());
        // Playback resumes at the position reached before the stop, not at 0.
        assertEquals(1000, videoView.getCurrentPosition());
    }

    @Test
    public void muteButtonSwitchesSoundEachTap() {
        // Muted before the first play, so the volume set by the start must already be 0.
        presenter.toggleMute(true);
        tapPlay();
        // A tolerance of 0 requires the exact volume.
        assertEquals(0f, player.getLeftVolume(), 0f);
        panel.getMuteButton().performClick();
        assertEquals(1f, player.getLeftVolume(), 0f);
        // After each tap the button is selected exactly when the sound is on, the opposite of
        // isMuted.
        assertTrue(panel.getMuteButton().isSelected());
        assertFalse(presenter.isMuted());
        panel.getMuteButton().performClick();
        assertEquals(0f, player.getLeftVolume(), 0f);
        assertFalse(panel.getMuteButton().isSelected());
        assertTrue(presenter.isMuted());
    }

    @Test
    public void endCoverShowsAndReplayStartsFromZero() {
        VideoInfo videoInfo = new VideoInfo();
        presenter.setVideoInfo(videoInfo);
        tapPlay();
        idle(300);
        // After 300 ms the recorded duration must equal the media's 10000 ms.
        assertEquals(10000, videoInfo.getVideoDuration());
        // Ten more seconds passes the end of the 10-second media, so completion fires and the end
        // cover shows.
        idle(10000);
        assertEquals(PlayState.PLAYBACK_COMPLETED, videoView.getCurrentState());
        assertEquals(View.VISIBLE, panel.getEndCoverView().getVisibility());

        panel.getReplayView().performClick();
        idle(0);
        assertTrue(videoView.isPlaying());
        // Replay starts from 0, not from where the video ended.
        assertEquals(0, videoView.getCurrentPosition());
        assertEquals(View.GONE, panel.getEndCoverView().getVisibility());
    }

    @Test
    public void clicksReachListenerAndLinkedModeForwardsPlayTap() {
        List<View> clicked = new ArrayList<>();
        presenter.setClickListener(clicked::add);
        videoView.performClick();
        panel.getPreviewImage().performClick();
        // In linked mode, a tap on the play button goes to the click listener with the panel as
        // the view and must not start playback.
        presenter.setLinkedVideoMode(10);
        tapPlay();
        // The expected order is the video view, then the preview image, then the panel for the
        // play tap.
        assertEquals(Arrays.asList(videoView, panel.getPreviewImage(), panel), clicked);
        assertFalse(videoView.isPlaying());
    }

    @Test
    public void lostAudioFocusPausesAndPlayerErrorShowsPreview() {
        tapPlay();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Delivers a permanent focus loss to the most recently registered focus listener.
        shadowOf(audio).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlayState.PAUSED, videoView.getCurrentState());

        tapPlay();
        // Injects a server-died error while the video plays after being resumed from the pause.
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(PlayState.ERROR, videoView.getCurrentState());
        assertEquals(View.VISIBLE, panel.getPreviewImage().getVisibility());
        assertEquals(View.VISIBLE, panel.getPlayButton().getVisibility());
        // A tap after an error plays again, because play prepares anew from ERROR.
        tapPlay();
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void lifecyclePausesThenStopsAndShowsPreview() {
        tapPlay();
        // The presenter's onPause only pauses; onDestroy stops the player to IDLE and shows the
        // preview again.
        presenter.onPause();
        assertEquals(PlayState.PAUSED, videoView.getCurrentState());
        presenter.onDestroy();
        assertEquals(PlayState.IDLE, videoView.getCurrentState());
        assertEquals(View.VISIBLE, panel.getPreviewImage().getVisibility());
    }
}
