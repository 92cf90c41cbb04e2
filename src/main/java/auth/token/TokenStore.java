package auth.token;

import async.AsyncResult;

/**
 * Supplies tokens asynchronously; the boolean overload lets a caller say whether the tokens need
 * to be refreshed.
 */
public interface TokenStore {

    /**
     * Gets the tokens from whichever mechanism the class adopts
     *
     * @return a pending result that yields the tokens from the store
     */
    public AsyncResult<TokenInfo> getTokens();

    /**
     * Gets the tokens from whichever mechanism the class adopts
     *
     * @param refresh indicates if the tokens need to be refreshed
     * @return a pending result that yields the tokens from the store
     */
    public AsyncResult<TokenInfo> getTokens(boolean refresh);
}
