package auth.token;

import async.AsyncResult;

/**
 * Holds logic to create fresh tokens.
 */
public interface TokenSource {

    /**
     * Creates a fresh copy of tokens
     *
     * @return a pending result that yields the tokens
     */
    public AsyncResult<TokenInfo> getTokens();

    /**
     * Creates a fresh copy of tokens
     *
     * @param refresh indicates if the tokens need to be refreshed
     * @return a pending result that yields the tokens
     */
    public AsyncResult<TokenInfo> getTokens(boolean refresh);
}
