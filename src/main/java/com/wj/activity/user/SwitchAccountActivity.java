/*
 * Manages the accounts saved for the current base URL: it lists them with the logged-in account
 * first, logs in as a tapped account, deletes an account on long press, and opens LoginActivity
 * from the footer to add one, up to 10. initPage loads accountList on a background thread and
 * hands it to the adapter through handler8 on the main thread. A tap runs LoginTask, and
 * handleLoginResult either saves the new session or, when the returned member uid is "0", clears
 * the stored login data and cookies and sends the user to LoginActivity. In both cases the notice
 * service is stopped and started again. Shared state such as password, selectedUserId and
 * selectedPosition is written by the list listeners and read by the callbacks.
 */
package com.wj.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.wj.activity.base.BaseActivity;
import com.wj.activity.common.LoginActivity;
import com.wj.adapter.ChangeAccountAdapter;
import com.wj.bean.LoginBean;
import com.wj.bean.UserInfo;
import com.wj.dao.UserDao;
import com.wj.db.CommDBUtil;
import com.wj.service.NoticeService;
import com.wj.taskload.LoginTask;
import com.wj.app.AppApplication;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.net.ApiUrls;
import res.R;
import event.AccountChangeEvent;

/**
 * 账号切换
 */

public class SwitchAccountActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private ListView accountListView;
    private View addAccountFooter;
    private ChangeAccountAdapter accountAdapter;
    private List<UserInfo> accountList;
    public String currentUserId;
    private String selectedUserId;
    private CommDBUtil dbUtil;
    private Dialog deleteDialog;
    private View confirmView, footerView;
    private UserDao userDao;
    /**
     * Holds the password of the last tapped account until the login callback passes it to
     * UserSession.saveLogin.
     */
    private String password;
    /**
     * The list row chosen by the last long press, which the confirm button's handler then deletes.
     */
    private int selectedPosition;
    private SharedPreferences prefs;

    /**
     * Created on the main thread, so handleMessage runs there. This lets the background query in
     * initPage update the adapter without touching views from the worker thread.
     */
    private Handler handler8 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            accountAdapter.setData(accountList);
        }
    };

    private void handleLoginResult(LoginBean loginBean) {
        String logId = loginBean.getMemeber_uid();
        String params = "";
        // A member uid of "0" takes the re-login path, which wipes the stored credentials and
        // closes this screen.
        if ("0".equals(logId)) {
            CommDBUtil dbUtil = new CommDBUtil(activityContext);
            dbUtil.delete("userId=?", new String[]{params + logId}, "user");
            Toast.makeText(this, "账号密码已更改，请重新登录", Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(activityContext, LoginActivity.class);
            startActivity(loginIntent);

            // The per-site keys are prefixed with the base URL. None of these changes reach
            // storage until editor.commit() runs below.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ApiUrls.baseUrl + "auth", "");
            editor.putString(ApiUrls.baseUrl + "uid", "");
            editor.putString(ApiUrls.baseUrl + "dateString", "");
            editor.putString(ApiUrls.baseUrl + "today", "");
            editor.putBoolean(ApiUrls.baseUrl + "loginOut", true);

            // Reads the other site's cookies first, because removeAllCookie wipes cookies for
            // every site. For example, a raw value "a=1; b=2" is split into "a=1" and " b=2", and
            // each is written back with the domain suffix appended.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookieUrl = "";
            String host = "";
            // 把另一个站点的 cookie 重新写入，并带上对应的 domain
            if (ApiUrls.baseUrl.equals(ApiUrls.siteUrl)) {
                cookieUrl = ApiUrls.mainUrl;
                host = "domain=.forum-a.example";
            } else if (ApiUrls.baseUrl.equals(ApiUrls.mainUrl)) {
                cookieUrl = ApiUrls.siteUrl;
                host = "domain=.forum-b.example";
            }
            String rawCookie = cookieManager.getCookie(cookieUrl);
            cookieManager.removeAllCookie();
            if (rawCookie != null) {
                String[] webviewCookies = rawCookie.split(";");
                for (int i = 0; i < webviewCookies.length; i++) {
                    cookieManager.setCookie(cookieUrl, webviewCookies[i] + ";" + host);
                }
                CookieSyncManager.getInstance().sync();
            }

            editor.commit();
            finish();
        } else {
            EventBus.getDefault().post(new AccountChangeEvent(true));
            UserSession.saveLogin(loginBean, password);
            currentUserId = UserSession.getUserId();
            accountAdapter.setCheckedUserId(currentUserId);
            Toast.makeText(this, "账号切换成功", Toast.LENGTH_SHORT).show();
        }
        // Runs on both branches, so the progress dialog closes and the notice service restarts
        // whichever result came back.
        dismissProgressDialog();
        Intent intent = new Intent(this, NoticeService.class);
        stopService(intent);
        startNoticeService();
    }


    @Override
    protected void initPage() {
        // The database query runs off the main thread, and the result reaches the adapter only
        // through handler8.
        new Thread(new Runnable() {
            @Override
            public void run() {
                accountList = userDao.queryUsers(ApiUrls.baseUrl);
                // Moves the current account to the top. For example, with [A, B, C] and current
                // user C at index 2, the list becomes [C, A, B]. The loop stops at the first match
                // because the removal shifts the indices.
                for (int i = 0; i < accountList.size(); i++) {    //收索当前账户
                    UserInfo user = accountList.get(i);
                    if (user.getUserId().equals(currentUserId)) {    //搜到
                        accountList.remove(i);
                        accountList.add(0, user);       //在首行添加
                        break;
                    }
                }
                if (accountList != null) {
                    handler8.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    @Override
    public void initViews() {
        // dbUtil is closed in onDestroy. The other CommDBUtil instances created in this class are
        // separate objects.
        dbUtil = new CommDBUtil(activityContext);
        userDao = new UserDao(activityContext);
        Intent intent = getIntent();
        // Overwritten whenever a row is tapped.
        selectedUserId = intent.getStringExtra("uid");    //获得传递过来的值
        currentUserId = UserSession.getUserId();
        accountList = new ArrayList<UserInfo>();
        // The adapter starts with this empty list. initPage later replaces accountList with a new
        // list, which the adapter receives through setData.
        accountAdapter = new ChangeAccountAdapter(accountList, currentUserId, activityContext);
        accountListView.setAdapter(accountAdapter);
    }

    @Override
    public void initData() {
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo userInfo = accountList.get(position);
                selectedUserId = userInfo.getUserId();
                String username = userInfo.getUserName();

                password = userInfo.getPwd();

                // An account saved without a password is removed from the user table, and no login
                // is attempted.
                if (TextUtils.isEmpty(password)) {
                    CommDBUtil dbUtil = new CommDBUtil(AppApplication.appContext);
                    String params = "";
                    dbUtil.delete("userId=?", new String[]{params + selectedUserId}, "user");
                    Toast.makeText(SwitchAccountActivity.this, "账号或密码不存在", Toast.LENGTH_SHORT).show();
                } else {
                    // The password is stored before the same-account and network checks, so it is
                    // written even when those checks return early.
                    UserSession.putString(ApiUrls.baseUrl + "pwd", password);
                    if (selectedUserId.equals(currentUserId)) {
                        Toast.makeText(activityContext, "当前账号已登录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!NetworkUtil.isNetworkAvailable(activityContext)) {
                        Toast.makeText(activityContext, "未连接网络", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The tapped account moves to the top before the login finishes, matching the
                    // order initPage produces for the current user.
                    accountList.remove(position);
                    accountList.add(0, userInfo);
                    accountAdapter.setData(accountList);
                    LoginTask loginTaskLoadTask = new LoginTask(new LoginTask.LoginCallback() {
                        @Override
                        public void onError(String error) {
                            dismissProgressDialog();
                            showToast(error);
                        }

                        @Override
                        public void onSuccess(List<LoginBean> loginBeans) {
                            final LoginBean loginBean = loginBeans.get(0);
                            handleLoginResult(loginBean);

                        }
                    }, username, password, activityContext);
                    loginTaskLoadTask.execute(ApiUrls.loginUrl);
                    // Both LoginTask callbacks dismiss this dialog, the error path directly and
                    // the success path through handleLoginResult.
                    showProgressDialog();

                }
            }
        });

        accountListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 holds the current account after reordering, so it cannot be deleted
                // from here.
                if (position == 0) {
                    return false;
                }
                // Each long press builds a new dialog and rebinds its confirm button to this
                // activity's onClick.
                deleteDialog = DialogUtil2.createFullWidthDialog(activityContext);

                selectedPosition = position;
                deleteDialog.show();
                confirmView = deleteDialog.findViewById(R.id.btn_confirm);
                confirmView.setOnClickListener(SwitchAccountActivity.this);
                return true;
            }

        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            finish();
        } else if (id == R.id.btn_confirm) {
            // When offline nothing is deleted, but the dialog still closes. Otherwise the row is
            // removed and initPage reloads the list from the database.
            if (NetworkUtil.isNetworkAvailable(activityContext)) {
                String userId = accountList.get(selectedPosition).getUserId();
                String params = "";
                dbUtil.delete("userId=?", new String[]{params + userId}, "user");
                initPage();
            }
            deleteDialog.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
    }

    @Override
    protected void onDestroy() {
        if (dbUtil != null) {
            dbUtil.close();
        }
        super.onDestroy();
    }

    @Override
    public void setListeners() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        accountListView = (ListView) findViewById(R.id.lv_accounts);
        backButton.setOnClickListener(this);
        footerView = getLayoutInflater().inflate(R.layout.account_footer, null);
        addAccountFooter = footerView.findViewById(R.id.add_account);
        accountListView.addFooterView(addAccountFooter);
        addAccountFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit counts the accounts currently loaded in accountList. At 10 or more, a
                // toast is shown instead of opening the login screen.
                if (accountList != null && accountList.size() < 10) {
                    Intent loginIntent = new Intent(activityContext, LoginActivity.class);
                    loginIntent.putExtra("changeAccount", "1");
                    startActivity(loginIntent);
                } else {
                    Toast.makeText(SwitchAccountActivity.this, "最多只能添加10个账号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Mode 0 is Context.MODE_PRIVATE. handleLoginResult edits these preferences, so they must
        // be set before any login result arrives.
        prefs = getSharedPreferences("Http", 0);
    }

}
