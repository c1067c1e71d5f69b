// Stand-in for handmark Android-PullToRefresh's PullToRefreshListView: a ListView with pull-to-refresh
// and last-item callbacks (see PullToRefreshBase and PullToRefreshAdapterViewBase).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        // The pull header sits in the list as its first, unselectable row (callers map row n to item n - 1).
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }
}
