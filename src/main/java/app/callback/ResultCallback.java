/*
 * Receives an upload's outcome: onError on failure, or onSuccess with a URL string.
 */
package app.callback;

public interface ResultCallback {
    void onError();

    void onSuccess(String imageUrl);
}
