/*
 * Builds a resumed MainActivity and asks DeepLinkRouter to navigate to type/action with id 0 and
 * no extra. It returns the intent of the activity that was started, or fails with the route in the
 * message.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

import cn.dorvalio.app.activity.main.MainActivity;
import cn.dorvalio.app.util.DeepLinkRouter;

/** Opens a native screen by its route, as the main screen's Flutter page asks DeepLinkRouter to. */
public final class Routes {
    private Routes() {
    }

    /** Routes type/action from the main screen and returns the intent of the screen it started. */
    public static Intent open(String type, String action) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeepLinkRouter.navigateResource(main, type, 0, action, null);
        // Takes the next recorded start, so only the first screen the route opens is returned.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("route " + type + "/" + action + " started no screen");
        }
        return next;
    }
}
