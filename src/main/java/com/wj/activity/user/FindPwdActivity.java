/*
 * Lets a user recover a password either by email or by a phone verification code, with the two
 * forms in layouts on the same screen that can be swapped. setListeners looks up the views and
 * must run before initViews and initData, since both use those views to attach listeners. onClick
 * sends every tap by view id. The phone path takes two requests: the send button posts the number
 * to get a code, and the submit button posts the number and the code, opening
 * FoundPwdStep2Activity when the status is "ok". The sending flag and lastSendTime are shared by
 * the send handler, the phone text watcher and ResendTimer to pace resends.
 */
package com.wj.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wj.activity.base.BaseActivity;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostFormTask;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.RandomUtil;
import com.bramerel.util.TextUtil;

import app.net.ApiUrls;
import json.JsonUtil;
import res.R;

import java.util.HashMap;

import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity {

	private EditText emailInput;
	private EditText phoneInput;
	private EditText codeInput;
	private Button emailSubmitButton;
	private Button submitCodeButton;
	private Button sendCodeButton;

	private TextView switchToPhoneText;
	private TextView switchToEmailText;
	private LinearLayout phoneLayout;
	private LinearLayout emailLayout;

	private String phoneNumber;
	/**
	 * True from the moment a ResendTimer is built until its onFinish or the send response clears
	 * it; while true, the phone watcher keeps the send button's disabled background.
	 */
	private boolean sending;
	/**
	 * Epoch milliseconds of the last successful code request; it starts at 0, so the first tap
	 * always passes the 60-second check in onClick.
	 */
	private long lastSendTime;
	/**
	 * This field and the three dialog buttons below are assigned only by showLoadingDialog.
	 */
	private Dialog loadingDialog;
	private TextView dialogTitle;
	private Button dialogButton1;
	private Button dialogButton2;
	private Button dialogButton3;

	private String getTrimmedText(EditText inputView) {
		return inputView.getText().toString().trim();
	}

	/**
	 * Switches only the look, text and clickability of the send button; the sending flag is left
	 * alone.
	 */
	private void updateSendButton(boolean isSending) {
		if (isSending) {
			sendCodeButton.setClickable(false);
			sendCodeButton.setBackgroundResource(R.drawable.btnDisabled);
			sendCodeButton.setText("发送中...");
		} else {
			sendCodeButton.setClickable(true);
			sendCodeButton.setBackgroundResource(R.drawable.btnEnabled);
			sendCodeButton.setText("获取验证码");
		}
	}

	/**
	 * The title and buttons are looked up on the dialog itself, after it is shown, and all three
	 * buttons send their clicks to this activity's onClick.
	 */
	private void showLoadingDialog() {
		loadingDialog = DialogUtil2.createPanelDialog(this);
		loadingDialog.show();
		dialogTitle = (TextView) loadingDialog.findViewById(R.id.dialogTitle);
		dialogButton1 = (Button) loadingDialog.findViewById(R.id.dialogButton1);
		dialogButton2 = (Button) loadingDialog.findViewById(R.id.dialogButton2);
		dialogButton3 = (Button) loadingDialog.findViewById(R.id.dialogButton3);
		dialogButton1.setOnClickListener(this);
		dialogButton2.setOnClickListener(this);
		dialogButton3.setOnClickListener(this);
	}

	/**
	 * Posts phoneNumber with nounique=1 to sendFindPwdCodeUrl, so onClick must set phoneNumber
	 * before calling this.
	 */
	public void requestVerifyCode(String token, String captcha) {
		updateSendButton(true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneNumber);
		params.put("nounique", "1");
		new PostFormTask(activityContext, params, new BeginSuccessListener() {

			@Override
			public void onSuccess(String loadedString) {
				String status = JsonParser2.getStatus(loadedString);
				String message = JsonParser2.getMessage(loadedString);
				// When the status is "ok", a 60 000 ms countdown that ticks every 1 000 ms starts
				// and the send time is recorded; otherwise the server's message is shown.
				if ("ok".equals(status)) {
					sendCodeButton.setClickable(false);
					sendCodeButton.setBackgroundResource(R.drawable.btnDisabled);
					new ResendTimer(60000, 1000).start();
					lastSendTime = System.currentTimeMillis();
					showToast("验证码获取成功");
				} else {
					showToast(message);
				}
				// Runs for both outcomes: it restores the enabled background, the default text and
				// clickability, and clears sending.
				sendCodeButton.setBackgroundResource(R.drawable.btnEnabled);
				sendCodeButton.setText("获取验证码");
				sendCodeButton.setClickable(true);
				sending = false;
			}

			@Override
			public void onBegin() {
				updateSendButton(false);
			}
		}).execute(ApiUrls.sendFindPwdCodeUrl);
	}

	@Override
	protected void initPage() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitleBarSimple(true, "忘记密码", false, false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findPwdActivity);
	}

	@Override
	public void setListeners() {
		phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
		emailLayout = (LinearLayout) findViewById(R.id.emailLayout);
		emailInput = (EditText) findViewById(R.id.emailInput);
		phoneInput = (EditText) findViewById(R.id.phoneInput);
		codeInput = (EditText) findViewById(R.id.codeInput);
		sendCodeButton = (Button) findViewById(R.id.sendCodeButton);
		submitCodeButton = (Button) findViewById(R.id.submitCodeButton);

		emailSubmitButton = (Button) findViewById(R.id.submitEmailButton);
		switchToPhoneText = (TextView) findViewById(R.id.switchToPhoneText);
		switchToEmailText = (TextView) findViewById(R.id.switchToEmailText);
	}

	@Override
	public void initViews() {
		emailSubmitButton.setOnClickListener(this);

	}

	@Override
	public void initData() {
		switchToPhoneText.setOnClickListener(this);
		switchToEmailText.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		submitCodeButton.setOnClickListener(this);
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button looks enabled only at exactly 11 trimmed characters while no
				// countdown runs; for example, "13800000000" with sending false gets btnEnabled,
				// and a 12th digit turns it back. Only the background changes, not clickability.
				if (getTrimmedText(phoneInput).length() == 11 && sending == false) {
					sendCodeButton.setBackgroundResource(R.drawable.btnEnabled);
				} else {
					sendCodeButton.setBackgroundResource(R.drawable.btnDisabled);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		emailInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text that is not empty enables submit, even text that is only spaces,
				// because the raw length is checked and not a trimmed one.
				if (s.length() > 0) {
					emailSubmitButton.setBackgroundResource(R.drawable.submitEnabled);
					emailSubmitButton.setClickable(true);
				} else {
					emailSubmitButton.setClickable(false);
					emailSubmitButton.setBackgroundResource(R.drawable.submitDisabled);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.submitEmailButton) {
			// The email is sent as typed, without trimming.
			String email = emailInput.getText().toString();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("email", email);
			new PostFormTask(activityContext, params, new BeginSuccessListener() {

				@Override
				public void onSuccess(String loadedString) {
					if (TextUtil.isNotEmpty(loadedString)) {
						JSONObject result = JsonUtil.parse(loadedString);
						String messageval = JsonUtil.getString("messageval", result);
						// On the success message the activity finishes, but the toast below still
						// shows messagestr in every case.
						if ("getpasswd_send_succeed".equals(messageval)) {
							finish();
						}
						String messagestr = JsonUtil.getString("messagestr", result);
						showToast(messagestr);
					}

				}

				@Override
				public void onBegin() {
					showToast("网络不给力，请稍后重试");
				}
			}).execute(ApiUrls.findPwdUrl);
		} else if (v.getId() == R.id.switchToEmailText) {
			phoneLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.switchToPhoneText) {
			phoneLayout.setVisibility(View.VISIBLE);
			emailLayout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.sendCodeButton) {
			// Rejects a tap within 60 000 ms of the last successful send; for example, a tap 45 s
			// later gives a distance of 45 000, which is under 60 000, so only a toast is shown.
			long distance = System.currentTimeMillis() - lastSendTime;
			if (distance < 60 * 1000) {
				showToast("距离上次请求时间太短");
			} else {
				phoneNumber = getTrimmedText(phoneInput);
				if (TextUtils.isEmpty(phoneNumber)) {
					showToast("手机号不能为空");
					return;
				}
				// Only the leading "1" is checked on this path; the length is not, so "123" still
				// reaches the request.
				if (phoneNumber.startsWith("1") == false) {
					showToast("手机号格式错误");
					return;
				}
				if (NetworkUtil.isNetworkAvailable(activityContext)) {
					// An 18-character random string is passed as the token.
					String imageCode = RandomUtil.randomString(18);
					requestVerifyCode(imageCode, "");
				} else {
					showToast("网络不给力，请稍后重试");
				}
			}

		} else if (v.getId() == R.id.submitCodeButton) {
			// Checks run in order: empty phone, phone shorter than 11, then empty code; a number
			// longer than 11 digits passes.
			final String code = codeInput.getText().toString().trim();
			final String phone = phoneInput.getText().toString().trim();

			if (TextUtil.isEmpty(phone)) {
				showToast("");
				return;
			}
			if (phone.length() < 11) {
				showToast("手机号不足11位");
				return;
			}
			if (TextUtils.isEmpty(code)) {
				showToast("请输入验证码");
				return;
			}
			// Without a network, nothing is sent and no message is shown.
			if (NetworkUtil.isNetworkAvailable(activityContext)) {
				// The wait dialog is dismissed in both callbacks of the request below.
				showWaitDialogWithMessage("验证码校验中");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("mobile", phone);
				params.put("code", code);
				new PostFormTask(activityContext, params, new BeginSuccessListener() {

					@Override
					public void onSuccess(String loadedString) {
						dismissWaitDialog();
						String status = JsonParser2.getStatus(loadedString);
						String message = JsonParser2.getMessage(loadedString);
						if ("ok".equals(status)) {
							// The trimmed phone and code go to step 2 as "tel" and "code", and
							// finish removes this screen from the back stack.
							Intent intent = new Intent(activityContext, FoundPwdStep2Activity.class);
							intent.putExtra("tel", phone);
							intent.putExtra("code", code);
							startActivity(intent);
							finish();
						} else {
							showToast(message);
						}
					}

					@Override
					public void onBegin() {
						dismissWaitDialog();
					}
				}).execute(ApiUrls.checkCodeUrl);
			}
		}

	}

	/**
	 * Counts down the resend wait on the send button; building one sets sending, and onFinish
	 * restores the button and clears the flag.
	 */
	class ResendTimer extends CountDownTimer {

		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			sending = true;
		}

		@Override
		public void onFinish() {
			sendCodeButton.setBackgroundResource(R.drawable.btnEnabled);
			sendCodeButton.setText("获取验证码");
			sendCodeButton.setClickable(true);
			sending = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the remaining whole seconds in orange, then the suffix in white; integer
			// division truncates, so 59 400 ms left shows 59. Each tick also keeps the button
			// unclickable.
			String firstPart = "<font color='#ffa200'>" + millisUntilFinished / 1000 + "</font>";
			String secondPart = "<font color='#ffffff'>秒后重发</font>";
			sendCodeButton.setText(Html.fromHtml(firstPart + secondPart));
			sendCodeButton.setClickable(false);
		}
	}

}
