package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.hms.ads.nativead.R;

import utils.ViewUtils;

/**
 * The controls laid over a video view: preview image, play button, bottom bar with the mute
 * button, the notice shown on mobile data, and the end cover with its replay view.
 */
public class NativeVideoControlPanel extends FrameLayout {

    public NativeVideoControlPanel(Context context) {
        this(context, null);
    }

    public NativeVideoControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view, so the getters below find children by id; each returns null if
        // the layout lacks that id.
        inflate(context, R.layout.hiad_native_video_control_panel, this);
    }

    public ImageView getPreviewImage() {
        return findViewById(R.id.hiad_preview_image);
    }

    public ImageView getPlayButton() {
        return findViewById(R.id.hiad_play_button);
    }

    public int getPlayButtonImageRes() {
        // A platform drawable, not one from this library's resources.
        return android.R.drawable.ic_media_play;
    }

    public ImageView getMuteButton() {
        return findViewById(R.id.hiad_mute_button);
    }

    public View getPanelView() {
        return findViewById(R.id.hiad_bottom_bar);
    }

    public View getProgressView() {
        // The view returned is the mobile-data notice.
        return findViewById(R.id.hiad_non_wifi_notice);
    }

    public View getEndCoverView() {
        return findViewById(R.id.hiad_end_cover);
    }

    public View getReplayView() {
        return findViewById(R.id.hiad_replay);
    }

    /**
     * The play button shows only while the video is not playing.
     */
    public void setPlaying(boolean playing) {
        // GONE, not INVISIBLE, so the button takes no space while playing.
        ViewUtils.setVisible(getPlayButton(), !playing);
    }
}
