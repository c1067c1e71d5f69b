/*
 * Shares a link to the app through the Umeng social library. initViews fills a ShareModel with a
 * title, text, icon URL and download URL built from ApiUrls.baseUrl. Each share button passes its
 * SHARE_MEDIA target to share2, which wraps that model in a UMWeb card and sends it. The close
 * image finishes the activity, and initPage is empty because nothing has to load.
 */
package com.wj.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import res.R;
import app.net.ApiUrls;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wj.activity.base.BaseActivity;
import com.wj.bean.ShareModel;

public class RecommendUsActivity extends BaseActivity implements
        View.OnClickListener {
    public final static String SHARE_APP_KEY = "YOUR_SHARE_APP_KEY";
    private ImageButton wechatButton, qqButton, wechatCircleButton;
    private ShareModel shareModel;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
    }

    @Override
    public void setListeners() {
        closeButton = (ImageView) findViewById(R.id.iv_close_share);
        wechatButton = (ImageButton) findViewById(R.id.ib_share_wechat);
        qqButton = (ImageButton) findViewById(R.id.ib_share_qq);
        wechatCircleButton = (ImageButton) findViewById(R.id.ib_share_wechat_circle);
    }

    @Override
    public void initViews() {
        // Built once here and read by every share2 call, so all targets receive the same content.
        shareModel = new ShareModel();
        // Both URLs are relative paths appended to ApiUrls.baseUrl.
        shareModel.setImageUrl(ApiUrls.baseUrl + "/app/ic.png");
        shareModel.setText("示例应用，有你更精彩");
        shareModel.setTitle("示例应用");
        shareModel.setUrl(ApiUrls.baseUrl + "/e/download");
    }

    @Override
    public void initData() {
        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        wechatCircleButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void initPage() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each button maps to one share target, and the close icon only finishes the activity.
        if (id == R.id.ib_share_wechat) {
            share2(SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.ib_share_qq) {
            share2(SHARE_MEDIA.QQ);
        } else if (id == R.id.ib_share_wechat_circle) {
            share2(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (id == R.id.iv_close_share) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void share2(SHARE_MEDIA target) {
        // The card combines the model's link, title, thumbnail loaded from the image URL, and
        // description; the ShareAction is tied to this activity.
        UMWeb web = new UMWeb(shareModel.getUrl());
        web.setTitle(shareModel.getTitle());
        web.setThumb((new UMImage(this, shareModel.getImageUrl())));
        web.setDescription(shareModel.getText());

        new ShareAction(this).withMedia(web)
                .setPlatform(target).share();
    }
}
