/*
 * Opens a screen while holding back the app's requests until the first layout is done. A task that
 * waits on a latch is queued on AsyncTask's serial executor, so requests sent during onCreate
 * queue up behind it. The latch is released only after setup() returns.
 */
package testsupport;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;

/**
 * Opens a screen whose first replies come back after it is first drawn, as over a phone's network.
 * Robolectric lays a screen out only at the end of setup(), and the loopback server can answer the
 * requests the screen sent in onCreate before that; the app's request queue (AsyncTask's serial
 * executor) is held until setup() is done.
 */
public final class FirstDraw {
    private FirstDraw() {
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        CountDownLatch drawn = new CountDownLatch(1);
        // This task occupies the serial executor, so later tasks cannot run until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                drawn.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            return Robolectric.buildActivity(screen, intent).setup().get();
        } finally {
            // The latch is released in finally, so a failing setup() cannot leave the executor
            // blocked for later tests.
            drawn.countDown();
        }
    }
}
