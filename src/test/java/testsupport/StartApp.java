/*
 * Walks the app's start-up from WelcomeActivity and prints each screen. The launch intent is
 * either a VIEW of the link or a launcher MAIN, and the consent dialog is accepted if it is
 * showing. Up to four more screens are then built from the intents recorded on the current screen
 * or the application. A link that is not a launch link is sent as navigateUrl through
 * AppApplication.methodChannel after the first followed screen.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.wj.activity.common.WelcomeActivity;
import com.wj.app.AppApplication;
import res.R;

/**
 * The README's start command: opens the app from its launcher intent as a person would (the
 * consent accepted), follows each screen it starts and prints what it shows. With -Dlink=... a
 * launch link (angjingapp://url/..., ...fid=X&tid=Y) is opened as the launch intent's data; any
 * other link (app://...) is handed to the app by the Flutter page once it is up, as a tap on it
 * would. Not part of the test run (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void start() {
        String link = System.getProperty("link", "");
        // A link with the angjingapp scheme or a tid= parameter becomes the launch intent's data;
        // any other link is kept for the method channel, and an empty link means a plain launcher
        // start.
        boolean launchLink = link.startsWith("angjingapp://") || link.contains("tid=");
        Intent launch = launchLink
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        print(screen);
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            System.out.println("  consent dialog: " + Screens.visibleTexts(consent.getWindow().getDecorView()));
            consent.findViewById(R.id.agree_button).performClick();
        }
        // At most four screens are followed after the first; the loop ends early when no start
        // appears within the wait, which Waits.until reports as an AssertionError.
        for (int i = 0; i < 4; i++) {
            final Activity current = screen;
            try {
                Waits.until(() -> shadowOf(current).peekNextStartedActivity() != null
                        || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            } catch (AssertionError noMore) {
                break;
            }
            // Starts recorded on the screen come first; starts made through the application
            // context are the fallback.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            print(screen);
            // Sent once, right after the first followed screen is built.
            if (i == 0 && !link.isEmpty() && !launchLink) {
                Map<String, Object> args = new HashMap<>();
                args.put("url", link);
                AppApplication.methodChannel.callFromFlutter("navigateUrl", args, null);
            }
        }
    }

    /**
     * Loads the class named by the intent's component, so every followed intent must be explicit.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + Screens.describe(activity));
    }
}
