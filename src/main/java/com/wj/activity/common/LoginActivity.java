/*
 * Runs the login screen: a username and password login, a switch-account login, and QQ or WeChat
 * third-party login, each gated by the agreement checkbox except the QQ button. Each path starts
 * an async task whose result comes back through one of the listener methods (onLoginLoaded,
 * onLoginsWithKey, onLoginsLoaded), which write the user to SharedPreferences and UserSession,
 * post EventBus events and close the screen. Third-party sign-in first collects an access token
 * and openId, then wakes handler2, which starts the server login. Intent extras read in initViews
 * pick where the screen goes after a successful login. setListeners must bind the views before
 * initViews and initData use them.
 */
package com.wj.activity.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.jpush.android.api.JPushInterface;
import cn.dorvalio.app.activity.main.MainActivity;
import cn.dorvalio.app.util.DeepLinkRouter;

import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.post.PostForumActivity;
import com.wj.activity.user.BindPhoneActivity;
import com.wj.activity.user.FindPwdActivity;
import com.wj.activity.user.SwitchAccountActivity;
import com.wj.activity.user.UserDataActivity;
import com.wj.app.AppApplication;
import com.wj.bean.LoginBean;
import com.wj.interfac.LoginKeyListener;
import com.wj.interfac.LoginListListener;
import com.wj.interfac.LoginListener;
import com.wj.interfac.LoginTokenListener;
import com.wj.interfac.TencentLoginListener;
import com.wj.taskload.LoginTask;
import com.wj.taskload.NetRequestTask;
import com.wj.taskload.SimpleLoginTask;
import com.wj.taskload.WeChatLoginTask;
import com.bramerel.util.ActivityStack;
import com.bramerel.util.CookieUtils;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.AppPaths;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UserCacheUtil;
import com.bramerel.util.UserSession;
import com.zf.iosdialog.widget.AlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import event.AccountChangeEvent;
import event.LoginStateEvent;
import event.OutLinkLoginEvent;
import app.net.ApiUrls;
import org.greenrobot.eventbus.EventBus;
import res.R;

/**
 * 登录界面
 */
public class LoginActivity<V> extends BaseActivity implements View.OnClickListener, LoginTokenListener, LoginListener, LoginListListener, LoginKeyListener {
    public static final int REQUEST_CODE_LOGIN = 1001;
    private String loginType;
    public String accessToken;
    private String openId;
    /**
     * Member uid of the account last returned by the server; the string "0" means no one is logged
     * in, and onLoginsWithKey treats it that way.
     */
    private String memberUid = "0";
    public String tencentAppId;
    public String expiresIn;
    private Tencent tencent;
    private UMAuthListener authListener;
    private LinearLayout closeLayout;
    private ImageView logoView;
    private ImageView qqButton;
    private ImageView sinaButton;
    private ImageView weixinButton;
    private LinearLayout thirdLoginLayout;
    private LinearLayout agreementLayout;
    private TextView forgotPasswordView;
    private EditText usernameEdit;
    private EditText passwordEdit;
    public Button loginButton;
    public Button registerButton;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    /**
     * Intent extra "isInput"; the value "isInput" makes a successful login store the group id and
     * then either open the camera or close.
     */
    private String inputFlag = "";
    private String takePhotoFlag = "";
    private String photoDir = AppPaths.photoDir;
    /**
     * Set in onLoginsWithKey; when true, finish() broadcasts the login result to this app's
     * receivers.
     */
    private boolean loginSuccess;
    private String password;
    private String username;
    private String phone;
    private String outLink;
    private ApiUrls config;
    /**
     * Intent extra "changeAccount"; "1" makes the login button check the account through
     * SimpleLoginTask instead of LoginTask.
     */
    private String changeAccount;
    private String needFormHash;
    public String tempString = "";
    /**
     * Target file of the camera capture, kept so onActivityResult can pass it to PostForumActivity
     * once the photo is taken.
     */
    private String imagePath;
    private final int photoRequestCode = 1002;
    public String mode = "rr";
    private CheckBox agreementCheckBox;

    /**
     * Returns true only when the agreement box is ticked; otherwise it shows a one-button dialog
     * and returns false so the caller stops.
     */
    private boolean checkAgreement() {
        if (!agreementCheckBox.isChecked()) {
            new AlertDialog(this).builder()
                    .setMsg("请先阅读并同意\n宠医帮用户协议和隐私协议。")
                    .setPositiveButton("确定", LoginActivity::onAgreementConfirm)
                    .show();
            return false;
        }
        return true;
    }

    private static void onAgreementConfirm(View v) {
    }

    public void loginWithQQ() {

        // A new Tencent instance is made on each QQ tap. The listener gets handler2 and this
        // activity, which implements LoginTokenListener with onAccessToken and onOpenId.
        tencentAppId = DateUtil2.QQ_APP_ID;
        tencent = Tencent.createInstance(tencentAppId, getApplicationContext());
        tencent.login(this, "all", new TencentLoginListener(this, tencent, handler2, this));
    }

    /**
     * Bridges third-party sign-in to the server login. The QQ listener or the WeChat authListener
     * (which sends message 2) posts here after accessToken and openId are set.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {// 处理消息

            // What -1 is the cancel signal and only closes the progress dialog. Any other value
            // starts the server login, but only if an openId has arrived; without one nothing is
            // done here.
            if (msg.what == -1) {
                // 取消登录
                hideLoadingDialog(activityContext);
            } else if (!TextUtils.isEmpty(openId)) {
                // 拿到openId后调用第三方登录接口
                showLoginProgress(activityContext);
                // The task's result comes back to this activity through the listener interfaces it
                // implements, with loginType telling the server which platform the token is from.
                new WeChatLoginTask(LoginActivity.this, loginType, accessToken, openId, LoginActivity.this).execute(ApiUrls.thirdLoginUrl);

            }

        }
    };

    @Override
    protected void initPage() {
    }

    @Override
    public void initViews() {
        // The "Http" preferences file holds the session and user fields; other methods get their
        // editors from it.
        preferences = getSharedPreferences("Http", MODE_PRIVATE);
        //获取网关地址
        config = ApiUrls.getInstance();
        Intent intent = getIntent();
        // Each extra is null when the caller did not set it; the string comparisons later put the
        // literal first, so null simply matches no branch.
        changeAccount = intent.getStringExtra("changeAccount");
        inputFlag = intent.getStringExtra("isInput");
        needFormHash = intent.getStringExtra("isNeedFormHash");
        takePhotoFlag = intent.getStringExtra("isTakePhoto");
        outLink = intent.getStringExtra("outlink");
        phone = intent.getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            // usernameEdit is assigned in setListeners, so that must have run before this line or
            // the call throws a NullPointerException.
            usernameEdit.setText(phone);
        }

        authListener = new UMAuthListener() {
            /**
             * @desc 授权开始的回调
             * @param platform 平台名称
             */
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            /**
             * @desc 授权成功的回调
             * @param platform 平台名称
             */
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {

                switch (platform) {
                    case WEIXIN:
                        // The token and openid come from the WeChat authorization map; they must
                        // be stored before the message is sent, since handler2 reads them from the
                        // fields.
                        accessToken = map.get("access_token");
                        openId = map.get("openid");
                        // Message 2 is not -1, so handler2 takes its login branch.
                        handler2.sendEmptyMessage(2);//发送消息,告诉调用接口
                        break;
                    default:
                        // Only WeChat is routed here by onClick, so any other platform just gets a
                        // notice.
                        Toast.makeText(activityContext, "尚未支持的登录方式", Toast.LENGTH_LONG).show();
                }
            }

            /**
             * @desc 授权失败的回调
             * @param platform 平台名称
             * @param t 错误原因
             */
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.makeText(activityContext, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
                hideLoadingDialog(activityContext);
            }

            /**
             * @desc 授权取消的回调
             * @param platform 平台名称
             */
            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                hideLoadingDialog(activityContext);
            }

        };

    }

    @Override
    public void initData() {
        // Each button routes to onClick, which branches on the view id; the views must already be
        // bound by setListeners.
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
    }

    @Override
    public void finish() {
        // Fires only after a successful login, so closing the screen without logging in sends
        // nothing.
        if (loginSuccess) {//只有在登录成功的情况下，才发送广播

            Intent i = new Intent("action_loginsuccess");
            i.putExtra("auth", UserSession.getAuth());
            i.putExtra("cookie", CookieUtils.getCookie(ApiUrls.baseUrl));
            i.putExtra("baseUrl", ApiUrls.baseUrl);
            // setPackage limits delivery to receivers in this app, so the auth value and cookie
            // are not broadcast to other apps.
            i.setPackage(getPackageName());
            sendBroadcast(i);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or phone screen returns early, so no post screen opens and the
        // username is left unchanged.
        if (resultCode != RESULT_OK) return;

        Intent i;
        switch (requestCode) {
            // Reached after the camera started at the end of onLoginsWithKey has saved the photo
            // to imagePath.
            case photoRequestCode:
                i = new Intent(this, PostForumActivity.class);
                i.putExtra("imgPath", imagePath);
                startActivity(i);
                break;
            case 1005:
                // Request 1005 fills the username box with a phone number sent back by the called
                // screen.
                usernameEdit.setText(data.getStringExtra("phone"));
                break;


        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_login) {//登录
            if (!checkAgreement()) return;

            username = usernameEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();

            // The first network check decides the branch: if changeAccount is "1" but the device
            // is offline, control falls to the else branch, which shows the network toast.
            if ("1".equals(changeAccount) && NetworkUtil.isConnected(activityContext)) {
                //登录之前正在切换账号
                ActivityStack.finishActivity(SwitchAccountActivity.class.getName());// 关闭切换页面
                if (NetworkUtil.isConnected(activityContext)) {
                    // This path does not check for empty fields before sending them.
                    new SimpleLoginTask(this, username, password, this).execute(ApiUrls.checkAccountUrl);
                    showLoginProgress(this);
                }


            } else {
                if (NetworkUtil.isConnected(activityContext)) {// 检测网络是否连接
                    // Blank input is rejected locally; trim() means a password of only spaces
                    // counts as empty.
                    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                        Toast.makeText(this, "请填写完整的用户名和密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LoginTask.LoginCallback loginCallback = new LoginTask.LoginCallback() {

                        @Override
                        public void onSuccess(List<LoginBean> result) {
                            // A successful password login is handled by the same code as
                            // third-party results, with a key of "1".
                            onLoginsWithKey(result, "1");
                        }

                        @Override
                        public void onError(String message) {
                            showToast(message);
                            hideLoadingDialog(activityContext);
                        }
                    };
                    // The progress dialog is shown right after the task starts; onLoginsWithKey or
                    // onError closes it.
                    new LoginTask(loginCallback, username, password, this).execute(ApiUrls.loginUrl);
                    showLoginProgress(this);
                } else {
                    Toast.makeText(this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (id == R.id.btn_register) {//注册
            DeepLinkRouter.navigateResource(null, "user", 0L, "register", null);
        } else if (id == R.id.layout_close) {//关闭
            hideKeyboard();
            finish();

        } else if (id == R.id.tv_forget_pwd) {//找回密码
            startActivity(new Intent(this, FindPwdActivity.class));

        } else if (id == R.id.iv_qq) {//QQ
            loginType = "qq";
            loginWithQQ();
            showLoginProgress(this);

        } else if (id == R.id.iv_sina) {//新浪
            loginType = "sina";
            showLoginProgress(this);
        } else if (id == R.id.iv_weixin) {//微信登录
            if ((!checkAgreement())) return;

            // Authorization only starts if the WeChat app is installed; the result arrives in
            // authListener set up in initViews.
            if (AppApplication.shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                loginType = "weixin";
                // 调用官方交互登录页面
                AppApplication.shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);//在这一步返回给 authListener
            } else {

                new AlertDialog(this).builder().setMsg("您未安装微信！").setNegativeButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    }
                }).show();
            }

        } else if (id == R.id.tv_user_agreement) {
            DialogUtil2.createUserAgreementDialog(activityContext, false, null).show();

        } else if (id == R.id.tv_privacy_policy) {
            DialogUtil2.createNoticeDialog(activityContext).show();

        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog still open, so it does not outlive the activity.
        hideLoadingDialog(activityContext);
        super.onDestroy();
    }

    @Override
    public void onLoginLoaded(List<LoginBean> list) {
        // Only the first bean is read; an empty list would make get(0) throw.
        LoginBean message = list.get(0);
        // A third-party error code of "0" means success: the user is cached, account listeners are
        // told, and both the switch-account screen and this one close.
        if (!TextUtils.isEmpty(message.getThirdLoginError()) && "0".equals(message.getThirdLoginError())) {
            //表示第三方登录成功
            UserCacheUtil.editSave(editor = preferences.edit(), message);
            editor.commit();
            EventBus.getDefault().post(new AccountChangeEvent(true));
            // 切换登录成功后，取消切换账号界面
            ActivityStack.finishActivity(SwitchAccountActivity.class.getName());
            finish();
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
        } else if ("2".equals(message.getThirdLoginError())) {//授权失败
            showToast("授权失败");
        } else {
            // Any other code only records the uid, with no navigation.
            memberUid = message.getMemeber_uid();
        }
    }

    @Override
    public void onAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public void onLoginsWithKey(List<LoginBean> list, String key) {
        // The dialog and keyboard are cleared first, whatever the result is.
        hideLoadingDialog(activityContext);
        hideKeyboard();// 隐藏软键盘

        if (list != null && list.size() > 0) {
            LoginBean message = list.get(0);
            // 第三方登录结果码: 0 成功, 2 授权失败, 10 需要注册
            if (!TextUtils.isEmpty(message.getThirdLoginError()) && "0".equals(message.getThirdLoginError())) {
                memberUid = message.getMemeber_uid();
            } else if ("2".equals(message.getThirdLoginError())) {
                //授权失败
                showToast("授权失败");
            } else if ("10".equals(message.getThirdLoginError())) {//需要注册
                DeepLinkRouter.navigateResource(null, "user", 0L, "register", null);
                finish();
                return;
            } else {
                memberUid = message.getMemeber_uid();
            }

            // For example, an ordinary password login with no third-party code and uid "123" sets
            // loginSuccess; a uid of "0" leaves the user logged out.
            if ("0".equals(memberUid)) {
                loginSuccess = false;//没有登录
            } else {
                loginSuccess = true;//登录成功
                //获取编辑器
                editor = preferences.edit();
                //更新UserSession
                UserSession.saveLogin(message, password);
                AppApplication.refreshLoginState();

                // An empty third-party code marks a username and password login; the two "0"
                // branches handle third-party logins.
                if (TextUtils.isEmpty(message.getThirdLoginError())) {
                    // 保存用户状态
                    UserCacheUtil.saveUser(message, password, preferences);

                } else if ("0".equals(message.getThirdLoginError()) && "1".equals(message.getIdNew())) {
                    // 第三方登录成功且为新用户，跳转绑定手机
                    Intent i = new Intent(this, BindPhoneActivity.class);
                    startActivity(i);
                    EventBus.getDefault().post(new AccountChangeEvent(true));
                    // 切换登录成功后，取消切换账号界面
                    ActivityStack.finishActivity(SwitchAccountActivity.class.getName());
                    // finish() does not return, so the flag checks below still run for this login.
                    finish();

                } else if ("0".equals(message.getThirdLoginError())) {//第三方登录成功
                    EventBus.getDefault().post(new AccountChangeEvent(true));
                    ActivityStack.finishActivity(SwitchAccountActivity.class.getName());
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            // Group ids are stored under keys prefixed with the base URL, the same scheme used for
            // the other saved fields.
            if ("isInput".equals(inputFlag) && loginSuccess) {
                editor = preferences.edit();
                editor.putString(ApiUrls.baseUrl + "groupid", message.getGroupid());
                editor.commit();

                if ("isTakePhoto".equals(takePhotoFlag)) {
                    // The current time, to the minute, names the photo file, so two photos taken
                    // in the same minute get the same path.
                    String format = DateUtil2.formatCurrentTime("MM-dd hh:mm");

                    File file = new File(photoDir);
                    // Creates the photo folder if it is missing before the camera writes into it.
                    file.mkdirs();
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    imagePath = photoDir + File.separator + format + ".jpg";
                    // The camera app writes through a content URI; a file URI is refused from Android 7.
                    i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The authority is the package name plus ".fileprovider" and must match the
                    // provider declared for this app.
                    i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imagePath)));
                    // The result comes back to onActivityResult under photoRequestCode, which
                    // opens the post screen.
                    startActivityForResult(i, photoRequestCode);
                } else {
                    finish();
                }

            } else if ("NeedFormHash".equals(needFormHash) && loginSuccess) {

                editor = preferences.edit();
                editor.putString(ApiUrls.baseUrl + "groupid", message.getGroupid());
                editor.commit();
                EventBus.getDefault().post(new LoginStateEvent(true));
                EventBus.getDefault().post(new AccountChangeEvent(true));
                finish();

            } else if ("outlink".equals(outLink)) {//外链进入

                editor = preferences.edit();
                editor.putString(ApiUrls.baseUrl + "groupid", message.getGroupid());
                editor.commit();
                EventBus.getDefault().post(new OutLinkLoginEvent(true));
                finish();

            } else if (loginSuccess && !"0".equals(memberUid) && TextUtils.isEmpty(message.getThirdLoginError())) {

                // 获取推送注册ID
                String regid = JPushInterface.getRegistrationID(LoginActivity.this);
                HashMap<String, String> params = new HashMap<>();
                //绑定这个用户到这台手机
                params.put(ApiUrls.baseUrl + "dev", regid);
                params.put(ApiUrls.baseUrl + "action", "bind");
                // 发送
                if (NetworkUtil.isConnected(activityContext)) {
                    // The bind request is only sent when online; the events and screen closing
                    // below happen either way.
                    new NetRequestTask(
                            activityContext,
                            params, null)
                            .execute(ApiUrls.regDevBindUrl);
                }
                EventBus.getDefault().post(new AccountChangeEvent(true));
                // Closes the user-data and switch-account screens so the stack returns to the
                // caller with the new account.
                ActivityStack.finishActivity(UserDataActivity.class.getName());
                ActivityStack.finishActivity(SwitchAccountActivity.class.getName());
                finish();

            } else if (!loginSuccess && !TextUtils.isEmpty(loginType)) {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
    }

    @Override
    public void onOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Turns the server's login result into a number, mapping anything unparsable, null included,
     * to 0. For example "3" gives 3 and "abc" gives 0.
     */
    private static int parseLoginResult(String result) {
        try {
            return Integer.parseInt(result);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Handles a result list whose login result must be above zero. Success writes the uid, name,
     * avatar URLs and auth value under base-URL-prefixed keys, sets the session uid, and closes
     * the screen. A result of zero or below changes nothing here.
     */
    @Override
    public void onLoginsLoaded(List<LoginBean> lisLoginBeans) {
        if (lisLoginBeans != null && lisLoginBeans.size() > 0) {
            LoginBean message = lisLoginBeans.get(0);
            if (parseLoginResult(message.getLoginResult()) > 0) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(ApiUrls.baseUrl + "uid", message.getMemeber_uid());
                editor.putString(ApiUrls.baseUrl + "name", message.getMemeber_username());
                editor.putBoolean(ApiUrls.baseUrl + "loginOut", true);
                editor.putString(ApiUrls.baseUrl + "headerurl", message.getAvatarSmall());
                editor.putString(ApiUrls.baseUrl + "headerUrlBig", message.getAvatarBig());
                // The auth key gets a fixed string rather than a value from the response.
                editor.putString(ApiUrls.baseUrl + "auth", "hpoasjmdlfkmasl");
                editor.commit();

                //更新Session
                UserSession.setUid(message.getMemeber_uid());
                hideLoadingDialog(this);
                EventBus.getDefault().post(new AccountChangeEvent(true));

                UserCacheUtil.saveUser(message, password, preferences);
                // 切换登录成功后，取消切换账号界面
                ActivityStack.finishActivity(SwitchAccountActivity.class.getName());
                finish();
            }
        } else {
            // A null or empty list closes the progress dialog so the screen stays usable.
            hideLoadingDialog(this);
        }

    }

    @Override
    public void setListeners() {
        // Binds every view used by the other methods; this must run before initViews and initData,
        // which read these fields.
        usernameEdit = (EditText) findViewById(R.id.et_username);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton = (Button) findViewById(R.id.btn_register);
        closeLayout = (LinearLayout) findViewById(R.id.layout_close);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        forgotPasswordView = (TextView) findViewById(R.id.tv_forget_pwd);
        qqButton = (ImageView) findViewById(R.id.iv_qq);
        sinaButton = (ImageView) findViewById(R.id.iv_sina);
        weixinButton = (ImageView) findViewById(R.id.iv_weixin);

        thirdLoginLayout = (LinearLayout) findViewById(R.id.ll_third_login);
        agreementLayout = (LinearLayout) findViewById(R.id.ll_agreement);
        agreementCheckBox = (CheckBox) findViewById(R.id.cb_agreement);
    }


}
