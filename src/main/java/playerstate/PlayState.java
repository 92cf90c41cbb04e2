package playerstate;

/**
 * The states of a video view's player; the state code is the position in this list.
 */
public enum PlayState {
    /**
     * Reordering changes every state code; PLAYING is 4 in this order.
     */
    ERROR, IDLE, PREPARING, PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED;

    public int getStateCode() {
        return ordinal();
    }

    public boolean isState(PlayState state) {
        return this == state;
    }

    /**
     * True from the start of preparing until the player stops, completes or fails.
     */
    public boolean isActive() {
        // ERROR, IDLE and PLAYBACK_COMPLETED are not active.
        return this == PREPARING || this == PREPARED || this == PLAYING || this == PAUSED;
    }
}
