/*
 * Runs CheckResourceService directly and blocks until its results are cached: a "setting" JSON
 * object in CacheManager and a non-empty forum list in PostBeanStore.
 */
package testsupport;

import android.app.Application;
import android.content.Intent;

import com.bramerel.util.CacheManager;
import com.wj.service.CheckResourceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import data.PostBeanStore;

/**
 * The resource check the app runs when it starts (WelcomeActivity starts CheckResourceService):
 * the site settings (credits, exchange, VIP ranges) and the board list are fetched and cached.
 */
public final class ResourceCheck {
    private ResourceCheck() {
    }

    /** Runs the check as the app's start does and waits until the settings and boards are cached. */
    public static void run() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CheckResourceService.class);
        // create then startCommand (flags 0, start id 1) runs the service as a start would; the
        // wait below covers results that are stored after this call returns.
        Robolectric.buildIntentService(CheckResourceService.class, intent).create().startCommand(0, 1);
        Waits.until(() -> CacheManager.getInstance(app).getJsonObject("setting") != null
                && !PostBeanStore.getAllForums(app).isEmpty());
    }
}
