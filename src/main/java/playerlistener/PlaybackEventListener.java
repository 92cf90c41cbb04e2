package playerlistener;

/**
 * Hears the player prepare, buffer, and be cut off from outside (such as audio focus lost).
 */
public interface PlaybackEventListener {
    void onPreparing();

    void onBufferUpdate(int percent);

    /**
     * Sent on audio focus loss while playing; VideoView does not pause by itself.
     */
    void onPlaybackInterrupted();
}
