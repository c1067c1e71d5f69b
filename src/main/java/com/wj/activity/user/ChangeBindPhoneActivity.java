/*
 * Changes the phone number bound to the account using an SMS code. The activity is its own click
 * listener and the listener for both request tasks. The send-code button requests a code for the
 * new number; onLocal then either starts a 60-second CodeCountDownTimer or, on code -4, opens a
 * dialog. The dialog offers to send anyway with nounique=1, to log in with that number, or to
 * cancel. Submit posts the old number, new number and code to bindUrl, and onOpen maps the numeric
 * result; on 1 it stores the new number, closes UserDataActivity and notifies other screens.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wj.activity.base.BaseActivity;
import com.wj.activity.common.LoginActivity;
import com.wj.interfac.FileActionListener;
import com.wj.taskload.ApiResultTask;
import com.wj.taskload.SimpleRequestTask;
import com.bramerel.util.ActivityStack;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.ToastUtil;
import com.bramerel.util.UserSession;

import java.util.HashMap;

import event.LoginStateEvent;
import app.net.ApiUrls;
import res.R;

/**
 * 更换绑定手机
 */

public class ChangeBindPhoneActivity extends BaseActivity implements View.OnClickListener, FileActionListener {

	private EditText oldPhoneInput;
	private EditText newPhoneInput;
	private EditText codeInput;
	private Button sendCodeButton;
	private Button submitButton;
	private ImageButton closeButton;
	/**
	 * Read from the phone extra and shown only as a hint, so the user must still type the old
	 * number.
	 */
	private String originalPhone;
	private String oldPhone;
	private String newPhone;
	private String bindUrl = ApiUrls.baseUrl + ApiUrls.changeBindPath;
	private int uniqueFlag;
	/**
	 * The dialog widgets are assigned only when showPhoneExistsDialog runs, and their click
	 * branches in onClick rely on that.
	 */
	private TextView dialogMessage;
	private Button confirmButton;
	private Button loginButton;
	private Button cancelButton;
	private Dialog phoneExistsDialog;
	/**
	 * Filled from the phone_exists_dialog string array, which must hold at least four entries: the
	 * message, then three button labels.
	 */
	private String[] dialogOptions = new String[]{};

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_send_code) {
			// Both fields are re-read on each click; newPhone is kept for the dialog's resend and
			// login actions.
			newPhone = newPhoneInput.getText().toString().trim();
			oldPhone = oldPhoneInput.getText().toString().trim();

			if (NetworkUtil.isConnected(activityContext)) {
				if (!TextUtils.isEmpty(newPhone)) {
					// The phone is appended directly onto the code URL; the button is greyed and
					// made unclickable until a reply re-enables it.
					new SimpleRequestTask(ChangeBindPhoneActivity.this, ChangeBindPhoneActivity.this).execute(ApiUrls.sendRegisterCodeUrl + newPhone);
					uniqueFlag = 0;
					sendCodeButton.setClickable(false);
					sendCodeButton.setTextColor(Color.rgb(156, 160, 165));
				} else {
					showToast( "号码不能为空");
					sendCodeButton.setClickable(true);
					sendCodeButton.setTextColor(Color.WHITE);
				}

			} else {
				showToast( "网络状态不佳");
			}
		} else if (id == R.id.btn_submit) {
			String code = codeInput.getText().toString().trim();
			newPhone = newPhoneInput.getText().toString().trim();
			oldPhone = oldPhoneInput.getText().toString().trim();
			if (NetworkUtil.isConnected(activityContext)) {
				// All three fields must be non-empty; any blank one shows the same empty-number
				// message.
				if (!TextUtils.isEmpty(oldPhone) && !TextUtils.isEmpty(newPhone) && !TextUtils.isEmpty(code)) {
					HashMap<String, String> para = new HashMap<String, String>();
					para.put("oldtel", oldPhone);
					para.put("tel", newPhone);
					para.put("code", code);
					// The submit button stays disabled until onOpen re-enables it.
					new ApiResultTask(ChangeBindPhoneActivity.this, para, ChangeBindPhoneActivity.this).execute(bindUrl);
					submitButton.setClickable(false);
					submitButton.setTextColor(Color.rgb(156, 160, 165));
				} else {
					showToast( "号码不能为空");
					submitButton.setClickable(true);
					submitButton.setTextColor(Color.WHITE);
				}
			} else if (!NetworkUtil.isConnected(activityContext)) {
				showToast( "网络状态不佳");
			}
		} else if (id == R.id.ib_close) {
			finish();
		} else if (id == R.id.btn_dialog_confirm) {
			// Resends the code for the same newPhone with nounique=1 appended, after the server
			// reported the number as already in use.
			new SimpleRequestTask(ChangeBindPhoneActivity.this, ChangeBindPhoneActivity.this).execute(ApiUrls.sendRegisterCodeUrl + newPhone + "&nounique=1");
			uniqueFlag = 1;
			phoneExistsDialog.dismiss();
		} else if (id == R.id.btn_dialog_login) {
			// Passes the new number to the login screen, then closes both the dialog and this
			// screen.
			Intent i = new Intent(ChangeBindPhoneActivity.this, LoginActivity.class);
			i.putExtra("phone", newPhone);
			startActivity(i);
			phoneExistsDialog.dismiss();
			finish();
		} else if (id == R.id.btn_dialog_cancel) {
			phoneExistsDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_change_bind_phone);
	}

	@Override
	public void initViews() {
		originalPhone = getIntent().getStringExtra("phone");
		oldPhoneInput.setHint("请输入原手机号: " + originalPhone);
	}

	@Override
	public void initData() {
		closeButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onOpen(String result) {
		// The submit button is re-enabled before the result is inspected, so every reply allows
		// another attempt.
		submitButton.setClickable(true);
		submitButton.setTextColor(Color.WHITE);
		if ("-1".equals(result)) {
			showToast( "您还未登录");
		} else if ("-2".equals(result)) {
			showToast( "验证码错误");
		} else if ("-7".equals(result)) {
			showToast( "验证码不存在或已失效");
		} else if ("-8".equals(result)) {
			showToast( "原手机号不存在或原手机号有误");
		} else if ("-9".equals(result)) {
			showToast( "新手机号已被使用");
		} else if ("-10".equals(result)) {
			showToast( "必添项或必填格式有误");
		} else if ("1".equals(result)) {
			hideKeyboard();
			showToast( "修改成功");
			// On success the new number is saved under the baseUrl-prefixed phone key, the profile
			// screen is finished, a refresh broadcast limited to this package and a login-state
			// event are sent, and this screen closes.
			UserSession.putString(ApiUrls.baseUrl + "phone", newPhone);
            ActivityStack.finishActivity(UserDataActivity.class.getName());
			sendBroadcast(new Intent("action_web_refresh").setPackage(getPackageName()));
			org.greenrobot.eventbus.EventBus.getDefault().post(new LoginStateEvent(true));
			finish();
		} else {
			showToast("错误");
		}
	}

	@Override
	public void setListeners() {
		oldPhoneInput = findViewById(R.id.et_old_phone);
		newPhoneInput = findViewById(R.id.et_new_phone);
		codeInput = findViewById(R.id.et_code);
		sendCodeButton = findViewById(R.id.btn_send_code);
		submitButton = findViewById(R.id.btn_submit);
		closeButton = findViewById(R.id.ib_close);
	}

	@Override
	protected void initPage() {

	}

	@Override
	public void onLocal(String result) {
		// The send button is re-enabled first; on ok, the countdown below disables it again while
		// counting.
		sendCodeButton.setClickable(true);
		sendCodeButton.setTextColor(Color.WHITE);
		String code = JsonParser2.parseCode(result);
		String msg = JsonParser2.parseMessage(result);
		if ("ok".equals(code)) {
			// 60000 ms in 1000 ms steps updates the label about once a second for a minute.
			CodeCountDownTimer countDownTimer = new CodeCountDownTimer(60000, 1000);
			countDownTimer.start();
			ToastUtil.show(activityContext, "验证码获取成功");
		} else if ("-4".equals(code)) {
			// Code -4 opens the three-way dialog about a number already in use.
			showPhoneExistsDialog();
		} else if (!"ok".equals(code)) {
			ToastUtil.show(activityContext, msg);
		}
	}

	@SuppressWarnings("deprecation")
	class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the original background, label, text colour and
			// clickability are restored.
			sendCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_send_code));
			sendCodeButton.setText("获取验证码");
			sendCodeButton.setClickable(true);
			sendCodeButton.setTextColor(Color.WHITE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Seconds left come from integer division; for example, 59400 ms shows 59.
			String time = "<font color='" + "#ffffff" + "'>" + millisUntilFinished / 1000 + "</font>";
			sendCodeButton.setText(Html.fromHtml(time + "<font color='" + "#ffffff" + "'>秒后重发</font>"));
			// Clickability is forced off on every tick, because onLocal's reset could otherwise
			// leave the button active mid-count.
			sendCodeButton.setClickable(false);
			sendCodeButton.setBackgroundResource(R.drawable.bg_send_code_counting);
		}
	}

	@Override
	public void onUpload(String result) {
		// Re-enables the send button and shows the server message only when the code is not ok.
		sendCodeButton.setClickable(true);
		sendCodeButton.setTextColor(Color.WHITE);
		String code = JsonParser2.parseCode(result);
		String msg = JsonParser2.parseMessage(result);
		if (!"ok".equals(code)) {
			ToastUtil.show(activityContext, msg);
		}
	}

	private void showPhoneExistsDialog() {
		// The dialog is shown before its views are looked up, and its buttons route back into
		// onClick by view id.
		phoneExistsDialog = DialogUtil2.createPanelDialog(ChangeBindPhoneActivity.this);
		phoneExistsDialog.show();
		dialogMessage = phoneExistsDialog.findViewById(R.id.tv_dialog_message);
		confirmButton = phoneExistsDialog.findViewById(R.id.btn_dialog_confirm);
		loginButton = phoneExistsDialog.findViewById(R.id.btn_dialog_login);
		cancelButton = phoneExistsDialog.findViewById(R.id.btn_dialog_cancel);
		dialogOptions = getResources().getStringArray(R.array.phone_exists_dialog);
		dialogMessage.setText(dialogOptions[0]);
		confirmButton.setText(dialogOptions[1]);
		loginButton.setText(dialogOptions[2]);
		cancelButton.setText(dialogOptions[3]);
		confirmButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
}
