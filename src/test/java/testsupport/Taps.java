/*
 * Simulates taps for tests. It returns the content of the last popup, clicks the view that shows a
 * given text, and sends a real down/up touch pair to the centre of a RecyclerView cell.
 */
package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/** A finger's taps: on the entry of a menu showing a text, on a cell of a RecyclerView. */
public final class Taps {
    private Taps() {
    }

    /** The popup menu the app showed last (it must be showing). */
    public static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        // A dismissed popup is still the latest one recorded, so it is rejected here.
        if (!popup.isShowing()) {
            throw new AssertionError("the popup is closed");
        }
        return popup.getContentView();
    }

    /** Taps the view showing the text (the clickable one holding it). */
    public static void text(View root, String text) {
        View view = find(root, text);
        assertNotNull("no \"" + text + "\" in " + Screens.visibleTexts(root), view);
        // Climbs from the text's view to the nearest ancestor with a click listener, so a label
        // inside a clickable row clicks the row; if none has a listener, the topmost view is
        // clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the RecyclerView's cell at position; the finger then stays off a while (no double tap). */
    public static void cell(RecyclerView list, int position) {
        // Waits until the cell exists and has been laid out, since with zero width the touch would
        // land on its left edge.
        Waits.until(() -> list.getLayoutManager().findViewByPosition(position) != null
                && list.getLayoutManager().findViewByPosition(position).getWidth() > 0);
        View cell = list.getLayoutManager().findViewByPosition(position);
        // Left and top are in the list's coordinates, where dispatchTouchEvent expects them: a
        // cell at left 0, top 300, sized 1080×200, is touched at (540, 400).
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper by 500 ms runs the delayed click handling and spaces out any
        // following tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Matches the exact, untrimmed text and returns the first match, depth first.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
