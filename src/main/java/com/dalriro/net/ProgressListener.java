/*
 * A single callback that receives bytes read so far, the total, and an end-of-stream flag.
 */
package com.dalriro.net;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
