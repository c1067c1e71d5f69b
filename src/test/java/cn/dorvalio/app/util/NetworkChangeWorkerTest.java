/*
 * Checks that a NetworkChangeWorker, tagged with its class name, runs to success after app start.
 * It also checks that the worker leaves a NetworkChangeCallback registered with the
 * ConnectivityManager.
 */
package cn.dorvalio.app.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeWorkerTest extends AppTest {

    @Test
    public void theWorkerTheAppEnqueuesAtStartWatchesTheNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        // Polls until exactly one piece of work with this tag exists and it has SUCCEEDED.
        Waits.until(() -> {
            try {
                List<WorkInfo> work = WorkManager.getInstance(app)
                        .getWorkInfosByTag(NetworkChangeWorker.class.getName()).get();
                return work.size() == 1 && work.get(0).getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                // A failed or interrupted lookup fails the test at once instead of being polled
                // again.
                throw new AssertionError(e);
            }
        });
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The check runs only after the worker has succeeded, so the callback is registered by
        // then.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().stream().anyMatch(c -> c instanceof NetworkChangeCallback));
    }
}
