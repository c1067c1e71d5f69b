/*
 * Collects registration details, an SMS captcha request and a certificate image, then uploads the
 * form fields together with the image file. When the server replies "register_manual_verify", it
 * logs in with the same credentials. Every edit in a watched input recolours the captcha and
 * submit buttons through onTextChanged, updateSubmitButton and isFormComplete; this changes only
 * backgrounds, and submitRegister validates the fields again itself. Captcha requests are
 * throttled by lastCaptchaTime and a 60-second CaptchaTimer, which sets countingDown for
 * onTextChanged to read. After login the session is stored and MainActivity started; if an access
 * token came in the intent, a third-party bind request runs before the activity finishes.
 */
package com.wj.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorvalio.app.activity.main.MainActivity;

import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseActivity;
import com.wj.app.AppApplication;
import com.wj.bean.LoginBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.interfac.LoginListener;
import com.wj.taskload.FileUploadTask;
import com.wj.taskload.LoginTask;
import com.wj.taskload.PostFormTask;
import com.wj.taskload.ThirdPartyLoginTask;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.RandomUtil;
import com.bramerel.util.TextUtil;
import com.bramerel.util.UserCacheUtil;
import com.bramerel.util.UserSession;
import com.zf.iosdialog.widget.AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import app.net.ApiUrls;
import event.AccountChangeEvent;
import json.JsonUtil;
import res.R;

/**
 * 注册主页面，完成资料提交
 *
 */
public class RegisterStep1Activity extends BaseActivity implements TextWatcher {

    /**
     * Request code for SelectPictureActivity; onActivityResult accepts this code only together
     * with the custom result code 2000, not RESULT_OK.
     */
    public static final int REQUEST_CODE_PICTURE = 1000;  //上传职业证明
    private TextView dialogTitle;
    private CheckBox agreementCheckBox;
    private Button submitButton;

    private View pictureLayout;
    private TextView pictureHint;
    private EditText usernameInput, passwordInput, confirmPasswordInput, emailInput, realNameInput, phoneInput, hospitalInput, extraInput;
    private ImageView certificateImage;

    private Button captchaButton, dialogConfirmButton,dialogFoundPwdButton,dialogCancelButton;

    /**
     * phone is captured when a captcha is requested and reused by the captcha post and the verify
     * dialog intents, while submitRegister reads the mobile input afresh, so the two can differ if
     * the user edits the field in between.
     */
    private String loginWhat, accessToken, deviceUuid, phone, certificatePath;

    /**
     * Dialog built by showVerifyDialog; its three button ids are routed through this activity's
     * onClick, and each of them dismisses it.
     */
    private Dialog verifyDialog;
    /**
     * Decoded certificate image shown in certificateImage; recycled and cleared in onDestroy.
     */
    private Bitmap certificateBitmap;
    /**
     * Millisecond time of the last successful captcha send; it starts at 0, so the first request
     * always passes the 60000 ms check.
     */
    private long lastCaptchaTime;
    /**
     * True from CaptchaTimer construction until its onFinish; while set, onTextChanged keeps the
     * captcha button grey.
     */
    private boolean countingDown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTitleBarSimple(true, "注册", false, false);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register_step1);
    }

    @Override
    protected void onDestroy() {
        if(certificateBitmap != null){
            certificateBitmap.recycle();
            certificateBitmap = null;
        }
        super.onDestroy();
    }

    // * 初始化控件
    @Override
    public void initViews() {
        pictureLayout = findViewById(R.id.certificate_layout);
        pictureHint = (TextView) findViewById(R.id.certificate_hint);
        // 输入框
        usernameInput = (EditText) findViewById(R.id.register_username);
        passwordInput = (EditText) findViewById(R.id.register_password);
        confirmPasswordInput = (EditText) findViewById(R.id.register_password_again);
        emailInput = (EditText) findViewById(R.id.register_email);
        submitButton = (Button) findViewById(R.id.register_submit);
        certificateImage = (ImageView) findViewById(R.id.certificate_image);
        realNameInput = (EditText) findViewById(R.id.register_realname);
        phoneInput = (EditText) findViewById(R.id.register_mobile);
        hospitalInput = (EditText) findViewById(R.id.register_hospital);
        extraInput = (EditText) findViewById(R.id.register_extra);
        captchaButton = (Button) findViewById(R.id.get_captcha);
        agreementCheckBox = (CheckBox) findViewById(R.id.agreement_checkbox);
    }

    // * 初始化页面
    @Override
    protected void initPage() {
    }


    @Override
    public void initData() {
        // These three extras are used only by the third-party bind after login; an absent or empty
        // access_token makes onLoginSuccess finish straight away.
        loginWhat = this.getIntent().getStringExtra("loginWhat");
        accessToken = this.getIntent().getStringExtra("access_token");
        deviceUuid = this.getIntent().getStringExtra("uuid");
    }

    // * 设置按钮监听
    @Override
    public void setListeners() {
        initViews(); // BaseActivity runs setListeners before initViews
        submitButton.setOnClickListener(this);
        pictureLayout.setOnClickListener(this);
        usernameInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        confirmPasswordInput.addTextChangedListener(this);
        emailInput.addTextChangedListener(this);
        realNameInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);
        hospitalInput.addTextChangedListener(this);
        captchaButton.setOnClickListener(this);


        this.findViewById(R.id.user_agreement).setOnClickListener(this);
        this.findViewById(R.id.privacy_policy).setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICTURE && resultCode == 2000) {
            pictureHint.setVisibility(View.GONE);
            certificateImage.setVisibility(View.VISIBLE);
            certificatePath = data.getStringExtra("filePath");
            // isFormComplete and submitRegister look only at certificatePath, so a path whose file
            // fails to decode still counts as uploaded.
            certificateBitmap=BitmapFactory.decodeFile(certificatePath);
            certificateImage.setImageBitmap(certificateBitmap);
            updateSubmitButton();
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.register_submit) { //注册提交
            // Submission is blocked until the agreement box is ticked; checkAgreement shows the
            // prompt itself.
            if (checkAgreement()) {
                submitRegister();
            }
        } else if (id == R.id.certificate_layout) { // 上传职业证明
            startActivityForResult(new Intent(this, SelectPictureActivity.class), REQUEST_CODE_PICTURE);

        } else if (id == R.id.get_captcha) {  //获取验证码
            // Throttle: a successful send at t followed by a tap at t+30000 gives 30000 < 60000,
            // so the toast appears and nothing is sent.
            long now = System.currentTimeMillis();
            if ((now - lastCaptchaTime) < 60000) {
                showToast("距离上次请求时间太短");
                return;
            }
            phone = getTrimmedText(phoneInput);
            if (TextUtils.isEmpty(phone)) {
                showToast("手机号不能为空");
                return;
            }
            // Only the leading digit is checked here; the 11-digit length is used just to colour
            // the button in onTextChanged.
            if (!phone.startsWith("1")) {
                showToast("手机号格式错误");
                return;
            }
            if (NetworkUtil.isConnected(activityContext)) {
                // Sends an 18-character random string as randomStr; the empty captcha argument
                // makes requestCaptcha leave out the captcha field.
                requestCaptcha(RandomUtil.randomString(18), "");
            } else {
                showToast("网络不给力，请稍后重试");
            }
        } else if (id == R.id.dialog_confirm) {
            Intent intent = new Intent();
            intent.putExtra("phone", phone);
            setResult(RESULT_OK, intent);
            verifyDialog.dismiss();
            finish();

        } else if (id == R.id.dialog_found_pwd) {
            Intent intent = new Intent(this, FoundPwdStep1Activity.class);
            intent.putExtra("phone", phone);
            startActivity(intent);
            verifyDialog.dismiss();
            finish();
        } else if (id == R.id.dialog_cancel) {
            verifyDialog.dismiss();
        } else if (id == R.id.user_agreement) { // 协议对话框
            DialogUtil2.createUserAgreementDialog(activityContext, false, null).show();
        } else if (id == R.id.privacy_policy) { // 隐私协议
            DialogUtil2.createNoticeDialog(activityContext).show();
        }
    }

    // * 监听函数，输入框文字改变
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        XLog.d("onTextChanged: " + getTrimmedText(phoneInput).length() + "==" + countingDown);
        // Any change in any watched field reruns this check. The button looks enabled only for an
        // 11-character trimmed phone with no countdown running; clickability is managed separately
        // by setCaptchaButtonState and CaptchaTimer.
        if (getTrimmedText(phoneInput).length() == 11 && !countingDown) {
            captchaButton.setBackgroundResource(R.drawable.captcha_enabled_bg);
        }else{
            captchaButton.setBackgroundResource(R.drawable.captcha_disabled_bg);
        }
        this.updateSubmitButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    private boolean checkAgreement() {
        if (agreementCheckBox.isChecked()) {
            return true;
        }
        // The method reference supplies a no-op click handler, so the button just closes the
        // prompt.
        new AlertDialog(this).builder().setMsg("请先阅读并同意\n示例应用用户协议和隐私协议。").setPositiveButton("确定", RegisterStep1Activity::ignoreView).show();
        return false;
    }

    /**
     * Empty body used only as the prompt's positive-button listener.
     */
    private static void ignoreView(View view) {
    }

    private String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    // * 判断是否信息填写全，修改提交按钮状态
    public void updateSubmitButton() {
        if (isFormComplete()) {
            submitButton.setBackgroundResource(R.drawable.submit_enabled_bg);
        } else {
            submitButton.setBackgroundResource(R.drawable.submit_disabled_bg);
        }
    }

    /**
     * true disables the button and shows the sending label; false restores the clickable "get
     * code" state.
     */
    private void setCaptchaButtonState(boolean sending) {
        if (sending) {
            captchaButton.setClickable(false);
            captchaButton.setBackgroundResource(R.drawable.captcha_disabled_bg);
            captchaButton.setText("发送中...");
        } else {
            captchaButton.setClickable(true);
            captchaButton.setBackgroundResource(R.drawable.captcha_enabled_bg);
            captchaButton.setText("获取验证码");
        }
    }

    public void requestCaptcha(String str, String code) {
        this.setCaptchaButtonState(true);
        HashMap<String, String> map = new HashMap();
        map.put("mobile", phone);
        map.put("randomStr", str);
        if (!TextUtils.isEmpty(code)) {
            map.put("captcha", code);
        }
        map.put("from", "1");
        // Both onBegin and onSuccess restore the button via setCaptchaButtonState(false); on an
        // "ok" reply it is immediately disabled again and the countdown takes over.
        PostFormTask task = new PostFormTask(activityContext, map, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                RegisterStep1Activity.this.setCaptchaButtonState(false);
            }

            @Override
            public void onSuccess(String jsonData) {
                RegisterStep1Activity.this.setCaptchaButtonState(false);
                String result = JsonParser2.getResultCode(jsonData);
                String messageStr = JsonParser2.getResultMessage(jsonData);
                if ("ok".equals(result)) {
                    captchaButton.setClickable(false);
                    captchaButton.setBackgroundResource(R.drawable.captcha_disabled_bg);
                    // A 60 s countdown ticking every second, the same window as the 60000 ms
                    // throttle in onClick.
                    CaptchaTimer timer = new CaptchaTimer(60000, 1000);
                    timer.start();
                    // Recorded only on "ok", so a failed send can be retried without waiting.
                    lastCaptchaTime = System.currentTimeMillis();
                    showToast("验证码获取成功");
                } else {
                    showToast(messageStr);
                }
            }
        });
        task.execute(new String[]{ApiUrls.sendRegisterCodeUrl});
    }

    /**
     * Inner class so it can reach captchaButton and countingDown; countingDown is set in the
     * constructor rather than on start.
     */
    class CaptchaTimer extends CountDownTimer {
        public CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            countingDown = true;
        }

        @Override
        public void onFinish() {
            captchaButton.setBackgroundResource(R.drawable.captcha_enabled_bg);
            captchaButton.setText("获取验证码");
            captchaButton.setClickable(true);
            countingDown = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 59400 ms left shows as 59.
            String time = "<font color='#ffa200'>" + millisUntilFinished / 1000 + "</font>";
            captchaButton.setText(Html.fromHtml(time + "<font color='#ffffff'>秒后重发</font>"));
            captchaButton.setClickable(false);
        }
    }

    /**
     * Views are looked up after show(); this activity is their click listener, so the dialog ids
     * are handled in onClick.
     */
    private void showVerifyDialog() {
        verifyDialog = DialogUtil2.createPanelDialog(this);
        verifyDialog.show();
        dialogTitle = verifyDialog.findViewById(R.id.dialog_title);
        dialogConfirmButton = verifyDialog.findViewById(R.id.dialog_confirm);
        dialogFoundPwdButton = verifyDialog.findViewById(R.id.dialog_found_pwd);
        dialogCancelButton = verifyDialog.findViewById(R.id.dialog_cancel);
        dialogConfirmButton.setOnClickListener(this);
        dialogFoundPwdButton.setOnClickListener(this);
        dialogCancelButton.setOnClickListener(this);
    }

    // * 注册提交
    public void submitRegister() {
        // Only username and password are final, because the login callback below captures them.
        final String username = getTrimmedText(usernameInput);
        final String password = getTrimmedText(passwordInput);
        String passwordRepeat = getTrimmedText(confirmPasswordInput);
        String email = getTrimmedText(emailInput);
        String realName = getTrimmedText(realNameInput);
        String mobile = getTrimmedText(phoneInput);
        String hospital = getTrimmedText(hospitalInput);
        // Checks run in this order and the first empty field wins; email is never checked and may
        // be sent empty.
        if (TextUtil.isEmpty(username)) {
            showToast("用户名不能为空");
            return;
        } else if (TextUtil.isEmpty(password)) {
            showToast("密码不能为空");
            return;
        } else if (TextUtil.isEmpty(passwordRepeat)) {
            showToast("再次输入密码不能为空");
            return;
        } else if (TextUtil.isEmpty(certificatePath)) {
            showToast("请上传职业证明");
            return;
        } else if (TextUtil.isEmpty(realName)) {
            showToast("请输入真实姓名");
            return;
        } else if (TextUtil.isEmpty(mobile)) {
            showToast("请输入手机号");
            return;
        } else if (TextUtil.isEmpty(hospital)) {
            showToast("请输入所在医院诊所或学校");
            return;
        }
        // The password match is checked only after all fields are known to be non-empty.
        if (!password.equals(passwordRepeat)) {
            showToast("两次输入的密码不一致");
            return;
        }

        HashMap<String, String> map = new HashMap();
        map.put("username", username);
        map.put("password", password);
        map.put("email", email);
        map.put("realname", realName);
        map.put("mobile", mobile);
        // The hospital text is sent under the form key field1; the certificate file path is passed
        // separately to the upload task.
        map.put("field1", hospital);
        FileUploadTask task = new FileUploadTask(activityContext, map, certificatePath, new BeginSuccessListener(){
            @Override
            public void onBegin() {
            }

            @Override
            public void onSuccess(String jsonData) {
                JSONObject json = JsonUtil.parseJson(jsonData);
                String messageval = JsonUtil.getString("messageval", json);
                String message = JsonUtil.getString("messagestr", json);
                showToast(message);
                // Only this messageval triggers the automatic login; any other reply just shows
                // its message. A login error does nothing.
                if ("register_manual_verify".equals(messageval)) {
                    new LoginTask(new LoginTask.LoginCallback() {
                        @Override
                        public void onSuccess(List<LoginBean> loginBeans) {
                            onLoginSuccess(loginBeans, username, password);
                        }
                        @Override
                        public void onError(String messageStr) {
                        }
                    }, username, password, activityContext).execute(new String[]{ApiUrls.loginUrl});
                }
            }
        });
        // The execute arguments are the register URL and the string "field2", which the upload
        // task receives next to the map and file path.
        task.execute(new String[]{ApiUrls.registerUrl, "field2"});
    }

    /**
     * 登录请求响应处理
     */
    public void onLoginSuccess(List<LoginBean> loginBeans, String username, String password) {
        this.hideKeyboard();
        // A null or empty list does nothing, so the activity stays open.
        if (loginBeans != null && loginBeans.size() > 0) {
            LoginBean loginBean = loginBeans.get(0);
            String uid = loginBean.getMemeber_uid();
            // When uid equals "0", no session, push alias or cache is stored, but MainActivity is
            // still started below.
            if (!"0".equals(uid)) {
                UserSession.saveLoginBean(loginBean, password);
                AppApplication.bindJPushAlias();
                UserCacheUtil.saveUserCache(uid, username, password);
                EventBus.getDefault().post(new AccountChangeEvent(true));
            }
            startActivity(new Intent(activityContext, MainActivity.class));
            // The bind request uses the login type, token and uuid read in initData; the activity
            // finishes only when that request reports back.
            if (!TextUtils.isEmpty(accessToken)) { // 第三方登录绑定请求
                new ThirdPartyLoginTask(new LoginListener() {
                    @Override
                    public void onLoginLoaded(List<LoginBean> loginBeans) {
                        finish();
                    }
                }, loginWhat, accessToken, deviceUuid, this).execute(ApiUrls.thirdBindUrl);
            } else {
                finish();
            }
        }
    }

    // * 监测是否信息都完整了
    public boolean isFormComplete() {
        // Email is not among the required values, matching the checks in submitRegister.
        return TextUtil.allFilled(getTrimmedText(usernameInput), getTrimmedText(passwordInput), getTrimmedText(confirmPasswordInput), getTrimmedText(realNameInput), getTrimmedText(phoneInput), getTrimmedText(hospitalInput), certificatePath);
    }
}
