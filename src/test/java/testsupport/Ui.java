/*
 * Test helpers that act on Robolectric screens: next() takes the intent the previous activity
 * started and builds that activity, while row() and tapRow() search a ListView's laid-out children
 * by their text (through Screens.visibleTexts) and click one through the list's item-click path.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** What a person does between screens: follows the screen a tap started, finds and taps list rows by their text. */
public final class Ui {
    private Ui() {
    }

    /** The screen the activity started last (it must be of type), created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric removes the intent from its queue here, so a second call sees the following
        // start, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        // An implicit intent has no component and fails here with a NullPointerException.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the returned screen has its views
        // laid out.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row of the list that shows text, or null. */
    public static View row(ListView list, String text) {
        // Only children currently laid out are searched, so a row scrolled out of view is not
        // found; when texts repeat, the first match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row of the list that shows text, once it shows. */
    public static void tapRow(ListView list, String text) {
        // The list fills only as the main looper runs, so this waits; the row is then looked up
        // again because the lambda keeps no result.
        Waits.until(() -> row(list, text) != null);
        View row = row(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The text of the screen's TextView id. */
    public static String text(Activity screen, int id) {
        // Throws ClassCastException if the view is no TextView, and NullPointerException if the
        // screen has no view with that id.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
