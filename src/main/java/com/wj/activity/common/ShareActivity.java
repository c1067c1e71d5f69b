/*
 * Presents a share sheet docked to the bottom of the screen, with a grid of share targets built
 * from parallel name and icon arrays. initViews binds the grid and the close area, and initData
 * fills the grid, reads the "extra_plate_type" extra and resizes the window. The window takes the
 * full screen width and a height chosen by the entry count. Tapping a grid item passes its
 * position to dispatchShare and closes the activity; tapping the close area also closes it.
 */
package com.wj.activity.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.wj.activity.base.BaseActivity;
import com.wj.adapter.CustomShareAdapter;
import com.wj.bean.ShareBean;
import com.wj.bean.ShareModel;
import com.bramerel.util.DeviceInfo;

import display.DensityUtil;

import java.util.ArrayList;

public class ShareActivity extends BaseActivity {

    /**
     * Holds -1 unless the launching intent carries the "extra_plate_type" extra.
     */
    private int plateType = DEFAULT_PLATE_TYPE;
    public static final int DEFAULT_PLATE_TYPE = -1;
    private GridView shareGrid;
    private CustomShareAdapter shareAdapter;

    private RelativeLayout closeLayout;
    @Override
    public void initViews() {
        // Both views must be bound here before setListeners runs, because that method attaches
        // listeners to them.
        shareGrid = findViewById(res.R.id.share_grid);
        closeLayout = findViewById(res.R.id.share_close_layout);
    }

    /**
     * Maps a grid position to a share platform key. Positions 0 and 1 first check that the
     * required messaging package is installed; if it is missing, a not-installed toast is shown
     * and an empty string is returned. A position outside 0 to 5 also gets an empty string.
     */
    private String getPlatformName(int platformIndex) {
        switch (platformIndex) {
            case 0: {
                if (DeviceInfo.isAppInstalled(activityContext, "com.tencent.mm")) {
                    return "Wechat";
                }
                showToast("您未安装微信");
                return "";
            }
            case 1: {
                if (DeviceInfo.isAppInstalled(activityContext, "com.tencent.mm")) {
                    return "WechatMoments";
                }
                showToast("您未安装微信");
                return "";
            }
            case 2: {
                return "QQ";

            }
            case 3: {
                return "QZone";
            }
            case 4: {
                return "SinaWeibo";
            }
            case 5: {
                return "ShortMessage";
            }
        }
        return "";
    }

    private void shareToQZone() {

    }

    private void shareToSinaWeibo() {

    }

    private void shareToQq() {

    }


    /**
     * Routes a grid position to a per-platform share routine. Only positions 2, 3 and 4 have a
     * routine, so any other position does nothing here.
     */
    private void dispatchShare(int platformIndex) {
        if (platformIndex == 2) {
            shareToQq();
        } else if (platformIndex == 3) {
            shareToQZone();
        } else if (platformIndex == 4) {
            shareToSinaWeibo();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == res.R.id.share_close_layout) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.R.layout.activity_share);
    }

    @Override
    public void initData() {
        // Names and icons are parallel arrays read with the same index, so both must keep the same
        // length and order. Entry i becomes grid position i.
        String[] shareNames = new String[] {"微信", "微信朋友圈", "QQ", "QQ空间", "新浪微博"};
        int[] logoIds = new int[] {
                res.R.drawable.ic_share_wechat,
                res.R.drawable.ic_share_wechat_moments,
                res.R.drawable.ic_share_qq,
                res.R.drawable.ic_share_qzone,
                res.R.drawable.ic_share_sina_weibo
        };
        ArrayList<ShareBean> shareBeans = new ArrayList<>();
        ShareBean shareBean;
        for (int i = 0; i < shareNames.length; i++) {
            shareBean = new ShareBean();
            shareBean.setName(shareNames[i]);
            shareBean.setIco(logoIds[i]);
            shareBeans.add(shareBean);
        }
        plateType = getIntent().getIntExtra("extra_plate_type",DEFAULT_PLATE_TYPE);
        readShareModel(plateType);
        shareAdapter = new CustomShareAdapter(this, shareBeans);
        shareGrid.setAdapter(shareAdapter);

        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        initScreenMetrics();
        // screenWidth is filled by initScreenMetrics on the line above, so that call must come
        // first.
        lp.width = screenWidth;
        int shareCount = shareBeans.size();
        // The height steps with the entry count: up to 5 entries get 163dp, 6 to 10 get 255dp, and
        // more get 346dp. The five fixed entries here take the 163dp branch.
        if (shareCount <= 5) {
            lp.height = DensityUtil.dip2px(activityContext, 163.0F);
        } else if (shareCount > 5 && shareCount <= 10) {
            lp.height = DensityUtil.dip2px(activityContext, 255.0F);
        } else {
            lp.height = DensityUtil.dip2px(activityContext, 346.0F);
        }
        // The changed attributes must be written back for the new size and bottom gravity to take
        // effect.
        dialogWindow.setAttributes(lp);
    }

    private void readShareModel(int plateType) {
        ShareModel intent = (ShareModel) getIntent().getSerializableExtra("share");
    }

    @Override
    public void setListeners() {
        closeLayout.setOnClickListener(this);
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The grid position doubles as the platform index, and the sheet closes straight
                // after dispatching.
                dispatchShare(position);
                finish();
            }
        });
    }

    @Override
    protected void initPage() {

    }

    /**
     * Shows a success toast for any message it receives, whatever its contents.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showToast("分享成功");
        }
    };
}
