package auth.token;

/**
 * A token string with its expiration.
 */
public interface TokenInfo {

    /**
     * The interface fixes no unit or epoch for the expiration value.
     */
    long getExpiration();
    String getTokenString();
}
