/*
 * Receives a download's saved path, its byte progress, or its failure.
 */
package com.dalriro.net;

public interface DownloadListener {
    void onComplete(String path);

    void onProgress(long totalBytes, long contentLength);

    void onFailure();
}
