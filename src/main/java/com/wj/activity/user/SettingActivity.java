/*
 * Runs the settings screen: it shows the app version and the combined cache size, and sends each
 * row tap to navigation, cache clearing or logout. At startup initPage requests forum data through
 * LoginResultTask, and onLoginsWithKey stores the returned formhash, which the reply row later
 * passes to ReplyActivity. Logout clears the session state, broadcasts "action_logout" within the
 * app's own package, and sets RESULT_LOGOUT for the caller.
 */
package com.wj.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorvalio.app.event.FlutterEvent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.post.ReplyActivity;
import com.wj.bean.LoginBean;
import com.wj.interfac.LoginKeyListener;
import com.wj.taskload.LoginResultTask;
import com.bramerel.util.AppInfoUtil;
import com.bramerel.util.CacheUtil;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.SizeUtils;
import com.bramerel.util.UserSession;

import java.util.List;

import app.net.ApiUrls;
import res.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener, LoginKeyListener {
    public static final int RESULT_NORMAL = 1000;
    public static final int RESULT_LOGOUT = 1001;
    private ImageView backButton;
    private RelativeLayout  recommendLayout , feedbackLayout, replyLayout, clearCacheLayout,
            logoutLayout,aboutLayout;
    private ImageLoader imageLoader;
    private TextView versionText,cacheSizeText;
    /**
     * Stays null until onLoginsWithKey runs, which happens only if the network was available in
     * initPage. A reply tap before that passes null.
     */
    private String formhash;

    @Override
    protected void initPage() {
        if (NetworkUtil.isNetworkAvailable(activityContext)) {
            // The task calls back into onLoginsWithKey on this activity; this activity serves as
            // both the context and the listener.
            new LoginResultTask(this, this).execute(ApiUrls.forumIndexNoticeUrl);
        } else {
            showToast("网络不给力，请稍后重试!");
        }
    }

    @Override
    public void initViews() {
        imageLoader = ImageLoader.getInstance();
        versionText.setText("v" + AppInfoUtil.getVersionName(this));
        // The shown size is the sum of the app cache directory and the image loader's own cache
        // directory. For example, 3,000,000 plus 2,000,000 bytes passes 5,000,000 to
        // SizeUtils.formatSize.
        long cacheSize = SizeUtils.getFolderSize(this.getApplicationContext().getCacheDir());
        long fileSize = SizeUtils.getFolderSize(StorageUtils.getOwnCacheDirectory(this, "imageLoader/Cache"));
        cacheSize += fileSize;
        // When both directories are empty, the label keeps whatever text the layout gives it.
        if (cacheSize > 0) {
            cacheSizeText.setText(SizeUtils.formatSize(cacheSize));
        }
    }

    @Override
    public void initData() {
        // Uses the views found in setListeners, so that method must already have run.
        backButton.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }  else if(id == R.id.layout_recommend){
                Intent intent = new Intent(this, RecommendUsActivity.class);
                startActivity(intent);
            }else if(id == R.id.layout_reply){
                Intent intent1 = new Intent(this, ReplyActivity.class);
                // The thread and post identifiers are fixed values, and formhash comes from the
                // earlier fetch.
                intent1.putExtra("tid", "1696605");
                intent1.putExtra("formhash", formhash);
                intent1.putExtra("reppid", "418");
                startActivity(intent1);
            }else if(id == R.id.layout_clear_cache){ // 清除缓存
                    // Only the ImageLoader disk cache is cleared here. The label is set to a fixed
                    // text rather than measured again.
                    imageLoader.clearDiskCache();
                    showToast("清除缓存成功");
                    cacheSizeText.setText("0M");

            }else if(id == R.id.layout_logout){ // 退出登录
                    // Clears cached responses for the base URL, flags the session as logged out
                    // and empties the auth token before any listener reacts.
                    CacheUtil.clear(ApiUrls.baseUrl);
                    UserSession.setLoginOut(true);
                    UserSession.setAuth("");
                    // setPackage limits delivery of the broadcast to receivers inside this app.
                    sendBroadcast(new Intent("action_logout").setPackage(getPackageName()));
                    setResult(RESULT_LOGOUT);
                    finish();
                // These calls still run after finish(), because finish only schedules the activity
                // to close.
                FlutterEvent.logout(null);
                FlutterEvent.clearCache();
            }else if(id == R.id.layout_about){ // 关于我们
                    Intent intent1 = new Intent(this, AboutUsActivity.class);
                    startActivity(intent1);
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void onLoginsWithKey(List<LoginBean> loginBeans, String message) {
        // Only the first element is read, so an empty list throws IndexOutOfBoundsException.
        LoginBean loginBean = loginBeans.get(0);
        formhash = loginBean.getFormhash();
    }

    @Override
    public void setListeners() {
        // Looks up every view that initViews and initData later dereference.
        backButton = (ImageView) findViewById(R.id.iv_back);
        recommendLayout = (RelativeLayout) findViewById(R.id.layout_recommend);
        feedbackLayout = (RelativeLayout) findViewById(R.id.layout_feedback);
        replyLayout = (RelativeLayout) findViewById(R.id.layout_reply);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.layout_clear_cache);
        logoutLayout = (RelativeLayout) findViewById(R.id.layout_logout);
        aboutLayout = (RelativeLayout) findViewById(R.id.layout_about);
        versionText = (TextView) findViewById(R.id.tv_version);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);

    }
}
