/*
 * Hosts the Flutter navbar route as the app's main screen and bridges native features into it.
 * Creation registers a package-local receiver that opens the post popup or the share board when
 * those broadcasts arrive. setContentView then handles any url or tid extras from the launch
 * intent and switches the Flutter tab, and onNewIntent repeats the tab switch with the new index.
 * Each resume refreshes the profile, which is cached and stored once a real uid comes back. With a
 * token present, each tab switch also runs the phone-binding check and the role lookup.
 */
package cn.dorvalio.app.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.net.ApiUrls;

import json.JsonUtil;

import cn.dorvalio.app.event.FlutterEvent;
import cn.dorvalio.app.framework.flutter.CustomFlutterBoostActivity;
import cn.dorvalio.app.util.PropertyUtils;
import cn.dorvalio.app.util.ShareUtils;

import com.elvishew.xlog.XLog;
import com.umeng.socialize.media.UMWeb;
import com.wj.activity.web.WebDetailActivity;
import com.wj.activity.web.WebOutLinkActivity;
import com.wj.bean.UserCenterBean;
import com.wj.customview.PostGlassAnimWindow;
import com.wj.interfac.BeginSuccessListener;
import com.wj.service.NoticeService;
import com.wj.taskload.PersonalCenterTask;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.ActivityStack;
import com.bramerel.util.CacheManager;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.ScreenUtil;
import com.bramerel.util.UrlUtil;
import com.bramerel.util.UserCacheUtil;
import com.bramerel.util.UserSession;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 应用主入口 Activity，承载 Flutter 底部导航，负责用户状态同步、发帖弹窗和分享。
 */
public class MainActivity extends CustomFlutterBoostActivity {
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String TITLE_KEY = "title";
    public static final String MESSAGE_KEY = "message";
    public static final String EXTRAS_KEY = "extras";
    /**
     * Time of the last back press that only showed the exit toast; a second press within 2000 ms
     * of it leaves the app.
     */
    private long lastBackPressTime;
    /**
     * Static, so it is shared by every instance and readable without a reference; true between
     * onResume and onPause.
     */
    public static boolean isResumed = false;
    /**
     * Flutter bottom tab to show, read from the switch_tab_index extra with 0 as default and
     * overwritten by onNewIntent before the tab switch.
     */
    private int switchTabIndex;
    /**
     * Root view passed to setContentView; the post popup is anchored on it, so the popup can only
     * be shown after setContentView has run.
     */
    private View contentView;
    private PopupReceiver receiver;
    /**
     * Latest post popup; each ShowNewPostPopup broadcast replaces it, and back press closes it
     * while it is showing.
     */
    private PostGlassAnimWindow postWindow;
    /**
     * Role codes from the last role response; only read by the loop that sets the expert flag.
     */
    private List<String> roleCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes opened from the Flutter tabs start their screens from the top of the stack.
        ActivityStack.push(this);
        // DateUtil2 is handed this activity through a static field.
        DateUtil2.activity = this;
        // Exactly the two actions handled by PopupReceiver's switch.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ShowNewPostPopup");
        filter.addAction("ShowSharePopup");
        receiver = new PopupReceiver();
        // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps delivery to this
        // app's own broadcasts, while older versions use the two-argument form.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter,RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops delivery to this instance once it is destroyed.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Undoes the push made in onCreate, identified by this class's name.
        ActivityStack.remove(getClass().getName());
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // A missing extra resets to tab 0 instead of keeping the current tab; initTabAndUserData
        // then switches Flutter to it and, with a token, reruns the phone and role requests.
        switchTabIndex = intent.getIntExtra("switch_tab_index", 0);
        initTabAndUserData();
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    public String getUrl() {
        // Flutter 首页路由
        return "/components/navbar";
    }

    @Override
    public void onBackPressed() {
        // Every back press first overwrites the forum-list entry for the current base URL with
        // "--", even when the press only closes the popup.
        UserSession.putString(ApiUrls.baseUrl + "forumListJson", "--");
        // Order matters: an open post popup absorbs the press before the double-press exit logic
        // is reached.
        if (postWindow != null && postWindow.isShowing()) {
            postWindow.dismissWindow();
        } else if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            // NoticeService is stopped only on this confirmed exit path.
            this.stopService(new Intent(MainActivity.this, NoticeService.class));
            super.onBackPressed();
        }
    }

    @Override
    public void setContentView(View layoutResID) {
        super.setContentView(layoutResID);
        // Kept as the post popup's anchor before anything else here runs.
        contentView = layoutResID;

        // Launch extras and the first tab switch run here rather than in onCreate, once the view
        // exists.
        handleLaunchIntent();
        initTabAndUserData();
    }

    @Override
    public void onResume() {
        isResumed = true;
        super.onResume();
        // Scoped to this package, so only receivers inside the app get it.
        Intent i = new Intent("StartBroadcastHandler");
        i.setPackage(getPackageName());
        sendBroadcast(i);

        // The profile is fetched again on every resume, not only at creation.
        fetchUserInfo(ApiUrls.profileUrl);
    }

    /**
     * 处理启动 Intent 中的跳转数据与 Flutter Tab 索引
     */
    private void handleLaunchIntent() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String tid = intent.getStringExtra("tid");
        // Read here so that the initTabAndUserData call that follows in setContentView uses the
        // launch intent's tab.
        switchTabIndex = getIntent().getIntExtra("switch_tab_index", 0);

        // url wins over tid: a non-empty url opens WebOutLinkActivity and tid is ignored; only
        // without a url does a non-empty tid open WebDetailActivity, together with the fid extra,
        // which may be null.
        if (!TextUtils.isEmpty(url)) {
            Intent noticeIntent = new Intent(this, WebOutLinkActivity.class);
            noticeIntent.putExtra("url", url);
            startActivity(noticeIntent);
        } else if (!TextUtils.isEmpty(tid)) {
            Intent detailIntent = new Intent(this, WebDetailActivity.class);
            detailIntent.putExtra("tid", tid);
            detailIntent.putExtra("fid", intent.getStringExtra("fid"));
            startActivity(detailIntent);
        }
    }

    private void fetchUserInfo(String personalCenterUrl) {

        // Offline, nothing is requested and no message is shown, so the stored profile stays as it
        // was.
        if (NetworkUtil.isConnected(MainActivity.this)) {
            PersonalCenterTask task = new PersonalCenterTask(new BeginSuccessListener() {

                @Override
                public void onBegin() {
                    Toast.makeText(MainActivity.this, "请求服务器失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String result) {
                    // The raw response is cached under the base URL key before parsing, so it is
                    // stored even when no valid user is found.
                    CacheManager.get(MainActivity.this)
                            .put(ApiUrls.baseUrl, result);
                    JsonUtil.parseUserInfo(result);
                    List<UserCenterBean> data = JsonParser2
                            .parseUserCenterList(result);
                    if (data != null && data.size() > 0) {
                        UserCenterBean userCenter = data.get(0);

                        // Only the first entry counts; an empty uid or "0" is treated as no user,
                        // and nothing is saved.
                        if (!TextUtils.isEmpty(userCenter.getUid()) && !"0".equals(userCenter.getUid())) {
                            saveUserInfo(data);
                        }
                    }
                }
            }, MainActivity.this);
            task.execute(personalCenterUrl);
        }
    }

    private void saveUserInfo(List<UserCenterBean> data) {
        // saveUserInfo is reached here only with a non-empty list, so this guard matters only for
        // other callers.
        if (data == null || data.size() <= 0) {
            return;
        }

        UserCenterBean userCenter = data.get(0);

        // Avatar URLs are normalized before storage; the phone number is passed on as given.
        String newAvatar = UrlUtil.normalizeUrl(userCenter.getAvatar_small());
        String avatarBigAvatar = UrlUtil.normalizeUrl(userCenter.getAvatar_big());
        String phone = userCenter.getMobile();

        // This method never applies the editor itself, so persisting the values depends on
        // UserCacheUtil.saveUser.
        SharedPreferences sp = this.getSharedPreferences("Http", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        UserCacheUtil.saveUser(newAvatar, editor, userCenter, avatarBigAvatar, phone);

    }


    // 检测手机号是否绑定，未绑定时弹窗提示
    private void checkBindPhone() {
        // Unlike fetchUserInfo, being offline here shows a network toast.
        if (NetworkUtil.isConnected(MainActivity.this)) {

            UrlFetchTask task = new UrlFetchTask(MainActivity.this, new BeginSuccessListener() {

                @Override
                public void onBegin() {
                }

                @Override
                public void onSuccess(String result) {
                    XLog.d("绑定手机号: " + result);
                    // Code "0" shows the bind-phone dialog and "-1" the not-logged-in toast; any
                    // other code does nothing.
                    String code = JsonParser2.getCode(result);
                    JsonParser2.getMessage(result);
                    if ("0".equals(code)) {
                        DialogUtil2.createBindPhoneDialog(MainActivity.this).show();
                    } else if ("-1".equals(code)) {
                        Toast.makeText(MainActivity.this, "未登录", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            task.execute(ApiUrls.checkUserMobileUrl);
        } else {
            Toast.makeText(MainActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    /**
     * Registered in onCreate for the two popup actions; it reads contentView and replaces
     * postWindow on the activity.
     */
    class PopupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ShowNewPostPopup":
                    XLog.i("收到显示发帖弹窗广播");
                    // contentView must already be set by setContentView; the popup sits at the
                    // bottom, raised by the navigation bar height.
                    postWindow = new PostGlassAnimWindow(MainActivity.this);
                    postWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, ScreenUtil.getNavigationBarHeight(MainActivity.this));
                    break;
                case "ShowSharePopup":
                    @SuppressWarnings("unchecked")
                    Map<String, Object> args = (Map<String, Object>) intent.getSerializableExtra("arguments");
                    String url = PropertyUtils.getPropertyAs(args, "url", String.class, "");
                    String title = PropertyUtils.getPropertyAs(args, "title", String.class, "");
                    String description = PropertyUtils.getPropertyAs(args, "description", String.class, "");
                    String imageUrl = PropertyUtils.getPropertyAs(args, "imageUrl", String.class, "");
                    UMWeb web = ShareUtils.createWebMedia(url, title, description, Collections.singletonList(imageUrl));
                    // The share board opens on whichever activity is on top of ActivityStack, not
                    // necessarily this one.
                    ShareUtils.openShareBoard(ActivityStack.currentActivity(), web, null);
                    break;
            }
        }

    }

    /**
     * 加载用户角色信息
     */
    private void loadUserRoles() {
        UrlFetchTask task = new UrlFetchTask(this, new BeginSuccessListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onSuccess(String result) {
                // The loop stops at the first "55" and sets the expert flag keyed by the current
                // uid; this method only ever sets it to true.
                roleCodes = JsonParser2.parseStringList(result);
                for (String role : roleCodes) {
                    if ("55".equals(role)) {
                        UserSession.putBoolean("expert_user_" + UserCacheUtil.getUid(), true);
                        break;
                    }
                }
            }
        });
        task.execute(ApiUrls.allowFidsUrl);
    }

    /**
     * 切换到 Flutter 底部 Tab 并加载用户角色信息
     */
    private void initTabAndUserData() {
        // The tab switch happens on every call, token or not; the two network requests need a
        // non-empty token.
        FlutterEvent.switchTabBar(switchTabIndex);

        if (!TextUtils.isEmpty(UserSession.getToken())) {
            //判断当前手机号是否绑定
            checkBindPhone();
            //加载用户角色
            loadUserRoles();
        }
    }
}
