/*
 * Moves a pull-to-refresh list's selection near its end, waits until the layout shows that row,
 * then tells the wrapper the scroll came to rest.
 */
package testsupport;

import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/** What a person does with a pull-to-refresh list: scroll to its end. */
public final class Lists {
    private Lists() {
    }

    /** Scrolls a pull-to-refresh list to its last row and lets the scroll come to rest there. */
    public static void scrollToEnd(PullToRefreshAdapterViewBase<? extends ListView> pull) {
        ListView list = pull.getRefreshableView();
        // With 20 rows the selection goes to row 18, and the wait holds once the last visible
        // position reaches 18.
        list.setSelection(list.getCount() - 2);
        Waits.until(() -> list.getLastVisiblePosition() >= list.getCount() - 2);
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
