/*
 * Drives the video circle in tests: open() hosts a VideoCircleTabFragment, waits for its page-0
 * child fragment's view and first rows, and wraps the ListView inside its PULL_LIST view. Rows are
 * read straight from the list's adapter as VideoDynamicTopicBean items and addressed by tid.
 * row(), menu() and share() render a row through the adapter, click views inside it, then reach
 * the opened popup through Taps.latestPopup(). refresh() starts the pull wrapper's refresh and
 * polls its private refreshing flag by reflection until the feed's reload clears it.
 */
package testsupport;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.exam.fragment.VideoCircleDynamicTopicFragment;
import com.exam.fragment.VideoCircleTabFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.bean.ShareBean;
import com.wj.bean.VideoDynamicTopicBean;
import com.wj.customview.PullListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import res.R;

/**
 * The video circle as a person sees it: VideoCircleTabFragment (shown in a FragmentHost, since no
 * screen of the app adds it) with its feeds 最新动态 (page 0) and 关注动态 (page 1), their rows, and
 * the row's menu and share panel.
 */
public final class VodFeed {
    public final VideoCircleTabFragment tab;
    public final VideoCircleDynamicTopicFragment page;
    public final ListView list;

    private VodFeed(VideoCircleTabFragment tab, VideoCircleDynamicTopicFragment page) {
        this.tab = tab;
        this.page = page;
        // Reached only from page(), which waited for getView() to be non-null, so this lookup
        // always has a view to search.
        this.list = ((PullListView) page.getView().findViewById(R.id.PULL_LIST)).getRefreshableView();
    }

    /** Opens the video circle and returns its feed 最新动态 once its first page has come. */
    public static VodFeed open() {
        VodFeed latest = page(FragmentHost.show(new VideoCircleTabFragment()), 0);
        // Waiting on rows, not just the view, means the first page has reached the adapter; a feed
        // that stays empty fails after 30 s.
        Waits.until(() -> !latest.rows().isEmpty());
        return latest;
    }

    /** The feed at index (0 最新动态, 1 关注动态) of the open video circle. */
    public static VodFeed page(VideoCircleTabFragment tab, int index) {
        // Both the child fragment and its view are awaited, because the constructor reads a view
        // inside the fragment.
        Waits.until(() -> find(tab, index) != null && find(tab, index).getView() != null);
        return new VodFeed(tab, find(tab, index));
    }

    private static VideoCircleDynamicTopicFragment find(VideoCircleTabFragment tab, int index) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Pages are told apart by their int argument "index"; getInt gives 0 for a missing
            // key, so a page without one would match page 0.
            if (f.getArguments() != null && f.getArguments().getInt("index") == index) {
                return (VideoCircleDynamicTopicFragment) f;
            }
        }
        return null;
    }

    public List<VideoDynamicTopicBean> rows() {
        List<VideoDynamicTopicBean> rows = new ArrayList<>();
        if (list.getAdapter() != null) {
            // Starts past the header rows and keeps only bean items, so with one header, adapter
            // item 1 becomes rows().get(0).
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof VideoDynamicTopicBean) {
                    rows.add((VideoDynamicTopicBean) item);
                }
            }
        }
        return rows;
    }

    public List<String> tids() {
        List<String> tids = new ArrayList<>();
        for (VideoDynamicTopicBean row : rows()) {
            tids.add(row.getTid());
        }
        return tids;
    }

    public VideoDynamicTopicBean bean(String tid) {
        for (VideoDynamicTopicBean row : rows()) {
            // A row whose tid is null throws NullPointerException here; with duplicate tids the
            // first row wins.
            if (row.getTid().equals(tid)) {
                return row;
            }
        }
        throw new AssertionError("no row " + tid + " in " + tids());
    }

    /** Pulls the feed down as a person would and returns once the reload has come back. */
    public VodFeed refresh() {
        // The cast relies on the list sitting directly inside its PullListView wrapper.
        PullListView pull = (PullListView) list.getParent();
        // Calls the feed's OnRefreshListener within this call; if a refresh is already running, it
        // does nothing.
        pull.setRefreshing();
        // The flag clears only when onRefreshComplete() runs, so this waits until the feed has
        // handled the reload; a feed that never completes fails after 30 s.
        Waits.until(() -> !refreshing(pull));
        return this;
    }

    private static boolean refreshing(PullListView pull) {
        try {
            // The flag is a private field named refreshing with no getter, so it is read by
            // reflection; if that field is renamed, every refresh() throws IllegalStateException.
            Field field = PullToRefreshBase.class.getDeclaredField("refreshing");
            field.setAccessible(true);
            return field.getBoolean(pull);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The row of the post as the list draws it. */
    public View row(String tid) {
        int position = tids().indexOf(tid);
        assertTrue("no row " + tid, position >= 0);
        // Index in tids() plus the header count gives the adapter position, which holds while
        // every item after the headers is a bean: with one header, tid at index 2 is position 3. A
        // null convertView makes getView build a fresh, detached row, so its click listeners run
        // without scrolling.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** Opens the row's menu (the author area) and taps the entry. */
    public void menu(String tid, String entry) {
        // The click on the author area opens a popup, which Taps.latestPopup() then picks up so
        // the entry can be tapped by its text.
        row(tid).findViewById(R.id.one_picture_user_layout).performClick();
        Taps.text(Taps.latestPopup(), entry);
    }

    /** Opens the row's share panel. */
    public SharePanel share(String tid) {
        row(tid).findViewById(R.id.one_picture_share_layout).performClick();
        return new SharePanel(Taps.latestPopup());
    }

    /** The share panel: the platforms on top, the post's actions (收藏, 复制链接, 举报, ...) below. */
    public static final class SharePanel {
        public final GridView platforms;
        public final GridView actions;

        SharePanel(View content) {
            List<GridView> grids = new ArrayList<>();
            // Grids are gathered depth-first in child order, so the first GridView found is taken
            // as the platforms and the second as the actions; a panel with fewer than two throws
            // IndexOutOfBoundsException.
            collectGrids(content, grids);
            platforms = grids.get(0);
            actions = grids.get(1);
        }

        public void action(String name) {
            for (int i = 0; i < actions.getAdapter().getCount(); i++) {
                if (name.equals(((ShareBean) actions.getAdapter().getItem(i)).getName())) {
                    // A null view with position and id both i runs the grid's OnItemClickListener
                    // for that item without needing its cell view.
                    actions.performItemClick(null, i, i);
                    return;
                }
            }
            throw new AssertionError("no action " + name);
        }

        private static void collectGrids(View view, List<GridView> grids) {
            // Stops at a GridView without looking inside it, so a grid nested in another grid is
            // never collected.
            if (view instanceof GridView) {
                grids.add((GridView) view);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectGrids(((ViewGroup) view).getChildAt(i), grids);
                }
            }
        }
    }
}
