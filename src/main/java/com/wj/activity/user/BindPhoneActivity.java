/*
 * Binds a phone number to the user's account in two steps: request a verification code for the
 * typed number, then submit the number and code. One onClick serves the code, bind and close
 * buttons and the three buttons of a dialog shown when a code request returns "-4". Results come
 * back through the FileActionListener callbacks, which re-enable the button concerned and act on
 * the returned status. A successful code request starts a 60-second countdown on the code button.
 * A successful bind stores the number, refreshes dependent screens and returns it to the caller.
 * With forced_bind_phone true, back and close do nothing.
 */
package com.wj.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.net.ApiUrls;

import com.wj.activity.base.BaseActivity;
import com.wj.activity.common.LoginActivity;
import com.wj.interfac.FileActionListener;
import com.wj.taskload.ApiResultTask;
import com.wj.taskload.SimpleRequestTask;
import com.bramerel.util.ActivityStack;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.ToastUtil;
import com.bramerel.util.UserSession;

import org.greenrobot.eventbus.EventBus;

import res.R;

import event.LoginStateEvent;

import java.util.HashMap;

/**
 * 绑定手机
 */

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, FileActionListener {

    private Button codeButton, bindButton;
    private ImageButton closeButton;
    private TextView phoneInput, codeInput;
    /**
     * Set from the forced_bind_phone extra in initViews; false when the extra is absent.
     */
    private boolean forcedBind;
    private Dialog dialog;
    /**
     * Holds the number as typed at the last code or bind press; the dialog buttons and the success
     * path reuse it.
     */
    private String phoneNumber;
    private String bindUrl = ApiUrls.baseUrl + ApiUrls.bindTelPath;
    // 弹框内容
    private String[] dialogTexts = {};
    private TextView dialogTitle;
    private Button dialogButtonOne, dialogButtonTwo, dialogButtonThree;
    /**
     * Set to 0 for a normal code request and 1 for the request sent with nounique=1.
     */
    private int phoneCheckMode;
    /**
     * Result code given to setResult on success, with the number under the phoneNumber extra.
     */
    public final static int RESULT_BIND_SUCCESS = 2000;
    public final static int RESULT_BIND_OTHER = 2001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
    }

    @Override
    public void setListeners() {
        phoneInput = (TextView) findViewById(R.id.et_phone);
        codeInput = (TextView) findViewById(R.id.et_code);
        codeButton = (Button) findViewById(R.id.btn_get_code);
        bindButton = (Button) findViewById(R.id.btn_bind);
        closeButton = (ImageButton) findViewById(R.id.ib_close);
    }

    @Override
    protected void initPage() {

    }

    @Override
    public void initViews() {
        //是否为强制绑定手机页面
        forcedBind = getIntent().getBooleanExtra("forced_bind_phone",false);
        // Hidden in forced mode; onClick and onBackPressed also check the flag.
        closeButton.setVisibility(forcedBind ? View.GONE :View.VISIBLE);

    }

    @Override
    public void initData() {
        closeButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        //禁止返回
        if(!forcedBind)
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btn_get_code)
        {
            DateUtil2.hideSoftInput(this);
            // Trimmed, so a number made only of spaces counts as empty and sends no request.
            phoneNumber = phoneInput.getText().toString().trim();
            //验证手机号是否为空
            if(NetworkUtil.isNetworkAvailable(activityContext))
            {
                if(!TextUtils.isEmpty(phoneNumber))
                {
                    // The number is appended directly to the code URL; the button is greyed and
                    // made unclickable until a callback re-enables it.
                    new SimpleRequestTask(this, this).execute(ApiUrls.sendRegisterCodeUrl + phoneNumber);
                    phoneCheckMode = 0;
                    //验证码获取中
                    codeButton.setClickable(false);
                    codeButton.setTextColor(Color.rgb(156, 160, 165));
                }else {
                    codeButton.setClickable(true);
                    codeButton.setTextColor(0xffffffff);
                    showToast("号码不能为空");
                }
            }else {
                showToast("网络状态不佳");
            }
        }
        else if(id == R.id.btn_bind)
        {
            String checkCode = codeInput.getText().toString().trim();
            phoneNumber = phoneInput.getText().toString().trim();
            //验证手机号是否为空
            if(NetworkUtil.isNetworkAvailable(activityContext))
            {
                // Both fields must be non-empty after trimming; otherwise nothing is sent and the
                // button stays usable.
                if(!TextUtils.isEmpty(phoneNumber) &&!TextUtils.isEmpty(checkCode)) {
                    HashMap<String, String> par = new HashMap<>();
                    par.put("tel", phoneNumber);
                    par.put("code", checkCode);
                    // Sends tel and code in the parameter map to bindUrl; the bind button stays
                    // disabled until onOpen re-enables it.
                    ApiResultTask bindTask = new ApiResultTask(this,par, this);
                    bindTask.execute(bindUrl);
                    bindButton.setClickable(false);
                    bindButton.setTextColor(Color.rgb(156, 160, 165));
                }
                else {
                    showToast("号码不能为空");
                    bindButton.setClickable(true);
                    bindButton.setTextColor(-1);
                }
            }else if(!NetworkUtil.isNetworkAvailable(activityContext)){
                showToast("网络状态不佳");
            }
        }

        else if(id == R.id.ib_close)
        {
            if(!forcedBind)
            {
                hideKeyboard();
                finish();
            }
        }

        else if(id == R.id.dialog_btn_one)
        {
            // Repeats the code request for the same number with nounique=1 added; these dialog ids
            // get this listener only in showBindDialog, so dialog is set here.
            new SimpleRequestTask(this, this).execute(ApiUrls.sendRegisterCodeUrl + phoneNumber+"&nounique=1");
            phoneCheckMode = 1;
            dialog.dismiss();
        }

        else if(id == R.id.dialog_btn_two)
        {
            // Passes the number to LoginActivity under "phone", then closes the dialog and this
            // screen.
            Intent intent = new Intent(this,LoginActivity.class);
            intent.putExtra("phone",phoneNumber);
            startActivity(intent);
            dialog.dismiss();
            finish();
        }

        else if(id == R.id.dialog_btn_three)
        {
            dialog.dismiss();
        }
    }





    @Override
    public void onLocal(String param) {
        // Re-enabled before the result is read, so after any failure the user can ask again; on
        // success the countdown takes over the button.
        codeButton.setClickable(true);
        codeButton.setTextColor(0xffffffff);
        // Status and message are parsed from the same response: "ok" starts the countdown, "-4"
        // opens the bind dialog, and anything else shows the server's message.
        String result = JsonParser2.getCode(param);
        String message = JsonParser2.getMessage(param);
        if("ok".equals(result))
        {
            // 60 000 ms in 1 000 ms steps: onTick runs about once a second and onFinish restores
            // the button after a minute.
            CodeCountDownTimer timer = new CodeCountDownTimer(60 * 1000, 1000);
            timer.start();
            codeInput.requestFocus();
            DateUtil2.showSoftInput(this);
            ToastUtil.show(activityContext,"验证码获取成功");
        }
        else if("-4".equals(result))
        {
            //显示绑定弹框
            showBindDialog();
        }
        else
            ToastUtil.show(activityContext,message);
    }
    @Override
    public void onUpload(String param) {
        codeButton.setClickable(true);
        codeButton.setTextColor(0xffffffff);
        String result = JsonParser2.getCode(param);
        String message = JsonParser2.getMessage(param);
        // Only failures are reported; an "ok" result shows nothing.
        if (!"ok".equals(result)) {
            ToastUtil.show(activityContext, message);
        }
    }


    @Override
    public void onOpen(String param) {
        bindButton.setClickable(true);
        bindButton.setTextColor(-1);
        // The raw parameter is compared directly with status strings; "1" is success and any
        // unlisted value shows a generic error.
        if ("-1".equals(param)) {
            showToast("您还未登录");
        } else if ("-2".equals(param)) {
            showToast("验证码错误");
        } else if ("-7".equals(param)) {
            showToast("验证码不存在或已失效");
        } else if ("-8".equals(param)) {
            showToast("原手机号不存在或原手机号有误");
        } else if ("-9".equals(param)) {
            showToast("新手机号已被使用");
        } else if ("-10".equals(param)) {
            showToast("必添项或必填格式有误");
        } else if ("-6".equals(param)) {
            showToast("您已经绑定过手机号");
        } else if ("1".equals(param)) {
            hideKeyboard();
            showToast("绑定成功");
            // The number is saved under a key built from the API base URL plus "phone".
            UserSession.putString(ApiUrls.baseUrl + "phone", phoneNumber);
            ActivityStack.finishActivity(UserDataActivity.class.getName());
            // Limited to this app's package, so only its own receivers get the refresh broadcast.
            sendBroadcast(new Intent("action_web_refresh").setPackage(getPackageName()));        //由网页请求刷新用户信息
            // Posts a LoginStateEvent with true to EventBus subscribers.
            EventBus.getDefault().post(new LoginStateEvent(true));
            Intent intent = new Intent();
            intent.putExtra("phoneNumber", phoneNumber);
            setResult(RESULT_BIND_SUCCESS, intent);
            finish();
        }else
        {
            showToast("错误");
        }
    }




    class CodeCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            // Restores the normal background, label and white text so a code can be requested
            // again.
            codeButton.setBackgroundDrawable(
                    BindPhoneActivity.this.getResources().getDrawable(R.drawable.bg_code_button));
            codeButton.setText("获取验证码");
            codeButton.setClickable(true);
            codeButton.setTextColor(-1);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String top = "<font color='#ffffff'>";
            String bottom = "</font>";
            // Seconds left is the integer quotient; with 59 500 ms left it shows 59, and both
            // parts are white.
            codeButton.setText(Html.fromHtml(top + (millisUntilFinished / 1000) + bottom + "<font color='#ffffff'>秒后重发</font>"));
            // Each tick keeps the button disabled and on the counting background, even though
            // onLocal re-enabled it.
            codeButton.setClickable(false);
            codeButton.setBackgroundResource(R.drawable.bg_code_button_counting);
        }

    }


    /**
     * 显示绑定弹框
     */
    private void showBindDialog() {

        dialog = DialogUtil2.createPanelDialog(this);
        dialog.show();
        dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        dialogButtonOne = (Button) dialog.findViewById(R.id.dialog_btn_one);
        dialogButtonTwo = (Button) dialog.findViewById(R.id.dialog_btn_two);
        dialogButtonThree = (Button) dialog.findViewById(R.id.dialog_btn_three);
        // The array needs at least four entries: the title, then the three button labels, in that
        // order.
        dialogTexts = getResources().getStringArray(R.array.bind_phone_dialog_texts);
        dialogTitle.setText(dialogTexts[0]);
        dialogButtonOne.setText(dialogTexts[1]);
        dialogButtonTwo.setText(dialogTexts[2]);
        dialogButtonThree.setText(dialogTexts[3]);
        // All three buttons use this activity as listener, so their clicks reach the dialog
        // branches of onClick.
        dialogButtonOne.setOnClickListener(this);
        dialogButtonTwo.setOnClickListener(this);
        dialogButtonThree.setOnClickListener(this);
    }
}
