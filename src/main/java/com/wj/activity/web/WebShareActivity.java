/*
 * initViews reads the ShareModel, fills the grid with ShareAdapter, pins the window to the bottom
 * at full screen width and four fifths of that as height, and builds the one UMShareListener every
 * share uses. A grid tap maps its position to a SHARE_MEDIA target and shares a UMWeb carrying the
 * model's url, title, thumbnail and text. onActivityResult hands every activity result to
 * UMShareAPI after the default handling. The cancel button closes the sheet directly through
 * onClick.
 */
package com.wj.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.ShareAdapter;
import com.wj.bean.ShareModel;
import res.R;

/**
 * Bottom sheet of share targets. It shares the "share" extra as a web link and closes once the
 * share reports a result, an error or a cancel.
 */
public class WebShareActivity extends BaseActivity {

    private GridView shareGrid;
    private ShareModel shareModel;
    private Button closeButton;
    private UMShareListener shareListener;

    /**
     * Positions 0 to 4 map to five fixed SHARE_MEDIA targets; any other position yields null, and
     * shareToPlatform then does nothing.
     */
    private SHARE_MEDIA getShareMedia(int position) {
        SHARE_MEDIA media = null;
        switch (position) {
            case 0:
                media = SHARE_MEDIA.WEIXIN;
                break;
            case 1:
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 2:
                media = SHARE_MEDIA.QQ;
                break;
            case 3:
                media = SHARE_MEDIA.QZONE;
                break;
            case 4:
                media = SHARE_MEDIA.SINA;
                break;
        }
        return media;
    }

    private void loadShareModel() {
        // shareToPlatform reads this model with no null check, so it expects the "share" extra to
        // be present.
        this.shareModel = (ShareModel) this.getIntent().getSerializableExtra("share");
    }

    private void shareToPlatform(int position) {
        SHARE_MEDIA media = getShareMedia(position);
        if (media != null) {
            UMWeb web = new UMWeb(shareModel.getUrl());
            web.setTitle(shareModel.getTitle());
            web.setThumb(new UMImage(this, shareModel.getImageUrl()));
            web.setDescription(shareModel.getText());
            // Uses the listener built in initViews; had initViews not run, the callback would be
            // null.
            new ShareAction(this)
                    .withMedia(web)
                    .setPlatform(media)
                    .setCallback(shareListener)
                    .share();
        }
    }

    @Override
    protected void initPage() {
    }

    @Override
    public void initViews() {
        this.loadShareModel();
        ShareAdapter adapter = new ShareAdapter(this);
        this.shareGrid.setAdapter(adapter);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // initScreenMetrics fills screenWidth before it is read; a width of 1080 gives a height of
        // 1080 * 4 / 5 = 864 px.
        this.initScreenMetrics();
        lp.width = screenWidth;
        lp.height = screenWidth * 4 / 5;
        window.setAttributes(lp);
        // onStart only logs; result, error and cancel each log and finish, and onError also shows
        // a toast with throwable.getMessage(), which reads "null" when the throwable has no
        // message.
        shareListener = new UMShareListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.i("WebShare", "开始分享: " + share_media);
            }


            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Log.i("WebShare", "分享完成");
                WebShareActivity.this.finish();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(activityContext, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                Log.i("WebShare", "分享出错: " + throwable.getMessage());
                WebShareActivity.this.finish();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

                Log.i("WebShare", "分享取消");
                WebShareActivity.this.finish();
            }
        };
    }

    @Override
    public void initData() {
        // The activity is the close button's listener; onClick acts only on the cancel id.
        this.closeButton.setOnClickListener(this);
        this.shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shareToPlatform(position);
                // The share listener finishes this activity once the share ends.
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to UMShareAPI after the default handling.
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_share_cancel) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_share);
    }

    @Override
    public void setListeners() {
        // initViews and initData use both views, so these lookups must come first.
        this.shareGrid = (GridView) this.findViewById(R.id.gv_share);
        this.closeButton = (Button) this.findViewById(R.id.btn_share_cancel);
    }
}
