/*
 * Shows ForumFragment inside TabFragmentContainerActivity and finds its board grid by walking the
 * window's view tree. Board names are the texts of R.id.grid_title views, and a board's icon is
 * the R.id.grid_icon in the same parent as its title.
 */
package testsupport;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.exam.fragment.ForumFragment;
import com.wj.activity.common.TabFragmentContainerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import res.R;

/**
 * The community page (ForumFragment: banner, the user's board grid, new threads). No screen of the
 * app hosts it yet, so it is shown in the app's fragment container screen.
 */
public final class Community {
    private Community() {
    }

    /** The community page, shown once its board grid has loaded. */
    public static TabFragmentContainerActivity open() {
        // The container is built with type "latest", and its fragment is then replaced by a
        // ForumFragment.
        TabFragmentContainerActivity host = Robolectric.buildActivity(TabFragmentContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabFragmentContainerActivity.class).putExtra("type", "latest"))
                .setup().get();
        // commitNow attaches the fragment at once, so the wait below sees its views.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new ForumFragment()).commitNow();
        // open() returns only after at least one board title is in the view tree.
        Waits.until(() -> !boards(host).isEmpty());
        return host;
    }

    /** The icon of the board named name in the grid. */
    public static View board(TabFragmentContainerActivity host, String name) {
        TextView title = find(host.getWindow().getDecorView(), name);
        if (title == null) {
            // A missing board fails with the list of names that are present, which shows what the
            // grid loaded.
            throw new AssertionError("no board " + name + " in " + boards(host));
        }
        return ((View) title.getParent()).findViewById(R.id.grid_icon);
    }

    /** The board names of the grid, in grid order (all pages). */
    public static java.util.List<String> boards(TabFragmentContainerActivity host) {
        java.util.List<String> names = new java.util.ArrayList<>();
        collect(host.getWindow().getDecorView(), names);
        return names;
    }

    /**
     * The walk is depth-first in child order, so names come out in view-tree order, pages
     * included.
     */
    private static void collect(View view, java.util.List<String> names) {
        if (view.getId() == R.id.grid_title) {
            names.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    /**
     * Returns the first grid title whose text matches exactly, or null if there is none.
     */
    private static TextView find(View view, String text) {
        if (view.getId() == R.id.grid_title && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
