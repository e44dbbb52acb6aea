/*
 * Receives download progress as current and max values, an error, or completion.
 */
package com.cytevia.oocllite.callback;

public interface DownloadListener {
    void onProgress(long current, long max);

    void onError(Throwable throwable);

    void onComplete();
}
