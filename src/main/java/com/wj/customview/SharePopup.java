/*
 * Builds a PopupWindow panel in code with BottomMenuViews: a grid of share platforms, a grid of
 * page actions, and a cancel row. The intent given to the constructor, or later to updateIntent,
 * is the state both grids read. A platform tap reads its ShareModel, and the action grid's adapter
 * is rebuilt from its list. Showing through showAtLocation dims the background first.
 */
package com.wj.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wj.adapter.CustomShareAdapter;
import com.wj.adapter.ShareAdapter;
import com.wj.bean.ShareBean;
import com.wj.bean.ShareModel;

import java.util.ArrayList;

import display.DensityUtil;

/**
 * Bottom share panel. The intent it is given carries the page to share ("share", a ShareModel) and
 * the extra actions of the page ("extra_share_bean_list", ShareBeans such as 收藏, 复制链接, 举报).
 * The top row shares the page on a platform; a tap on an action closes the panel and hands the
 * ShareActionListener the intent's extras with the tapped ShareBean under "extra_share_bean".
 */
public class SharePopup extends PopupWindow {

    public interface ShareActionListener {
        void onShareAction(Intent data);
    }

    /**
     * A tapped platform is looked up here by its grid position, so this order pairs with the order
     * of ShareAdapter's cells: position 2 shares to QQ.
     */
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};

    private final Context context;
    private final GridView actionGrid;
    private Intent intent;
    private ShareActionListener shareActionListener;

    public SharePopup(Context context, Intent intent) {
        super(context);
        this.context = context;
        LinearLayout panel = BottomMenuViews.createPanel(context);
        int padding = DensityUtil.dip2px(context, 10);
        panel.setPadding(0, padding, 0, 0);

        GridView platformGrid = new OtherGridView(context, null);
        platformGrid.setNumColumns(5);
        platformGrid.setAdapter(new ShareAdapter(context));
        platformGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The panel closes first, whether or not share goes on to share anything.
                dismiss();
                share(PLATFORMS[position]);
            }
        });
        panel.addView(platformGrid);

        actionGrid = new OtherGridView(context, null);
        actionGrid.setNumColumns(5);
        actionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (shareActionListener != null) {
                    // The copy carries every extra of the current intent, including "share" and
                    // the action list, and gets the tapped bean added. The stored intent is left
                    // unchanged for later taps.
                    Intent data = new Intent(SharePopup.this.intent);
                    // The bean comes from the adapter that updateIntent last set.
                    data.putExtra("extra_share_bean", (ShareBean) parent.getItemAtPosition(position));
                    shareActionListener.onShareAction(data);
                }
            }
        });
        panel.addView(actionGrid);

        BottomMenuViews.addRow(panel, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        BottomMenuViews.setUp(this, context, panel);
        // This call comes last because it needs actionGrid and context, and both are assigned
        // above.
        updateIntent(intent);
    }

    /**
     * Takes the page and the actions of another intent.
     */
    @SuppressWarnings("unchecked")
    public void updateIntent(Intent intent) {
        this.intent = intent;
        // The extra may be absent; a missing list becomes an empty adapter, so the action grid
        // shows no cells instead of failing.
        ArrayList<ShareBean> actions = (ArrayList<ShareBean>) intent.getSerializableExtra("extra_share_bean_list");
        actionGrid.setAdapter(new CustomShareAdapter(context, actions != null ? actions : new ArrayList<ShareBean>()));
    }

    public void setShareActionListener(ShareActionListener listener) {
        this.shareActionListener = listener;
    }

    private void share(SHARE_MEDIA media) {
        ShareModel model = (ShareModel) intent.getSerializableExtra("share");
        // Nothing happens without a ShareModel, or when the context is not an Activity, because
        // ShareAction is built from an Activity.
        if (model == null || !(context instanceof Activity)) {
            return;
        }
        UMWeb web = new UMWeb(model.getUrl());
        web.setTitle(model.getTitle());
        web.setThumb(new UMImage(context, model.getImageUrl()));
        web.setDescription(model.getText());
        new ShareAction((Activity) context).withMedia(web).setPlatform(media).share();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The background is dimmed before the popup appears.
        BottomMenuViews.dimBackground(context);
        super.showAtLocation(parent, gravity, x, y);
    }
}
