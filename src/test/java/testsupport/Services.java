/*
 * Finds the intents the application recorded for startService and runs a service with the one
 * recorded last. run() waits until such an intent exists, so it can be called right after the
 * action that starts the service.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The services the app started. Robolectric records startService without running the service;
 * run() runs it as the system would (created, then given the start intent).
 */
public final class Services {
    private Services() {
    }

    /** The latest intent the app started service with, or null. */
    public static Intent started(Class<? extends Service> service) {
        List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        // Searches from the end so the newest start wins; implicit intents without a component are
        // skipped.
        for (int i = all.size() - 1; i >= 0; i--) {
            Intent intent = all.get(i);
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits until the app has started service, then runs it with that start intent. */
    public static <T extends Service> T run(Class<T> service) {
        Waits.until(() -> started(service) != null);
        // onCreate comes before onStartCommand (flags 0, start id 1), the order in which the
        // system calls them.
        return Robolectric.buildService(service, started(service)).create().startCommand(0, 1).get();
    }
}
