/*
 * Receives the outcome of a web client request: onLoaded with the loaded page, or onError.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Answers the web client's requests: the page that was loaded, or why it was not.
 */
public interface CommandHost {
    void onLoaded(String url, String method, Hashtable headers, AsyncImageLoader page);

    void onError(String url, Throwable error);
}
