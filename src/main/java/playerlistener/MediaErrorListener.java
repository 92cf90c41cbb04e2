package playerlistener;

import com.huawei.openalliance.ad.media.MediaPlayerAgent;

/**
 * Hears a player error, with the MediaPlayer's what and extra codes.
 */
public interface MediaErrorListener {
    /**
     * An IO failure in setDataSource arrives as MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO.
     */
    void onMediaError(MediaPlayerAgent agent, int positionMs, int what, int extra);
}
