/*
 * Verifies a phone number by code as a step before FoundPwdStep2Activity: the user enters a
 * number, asks for a code, enters the code, and on success moves on. Both requests add their
 * parameters to a URL and run as tasks that report back through FileActionListener with short
 * status strings. As the handling shows, onOpen deals with verification results and onLocal and
 * onUpload with send results. The send tap records phoneNumber, so verification uses the number
 * from the last send, not the field's current text.
 */
package com.wj.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wj.activity.base.BaseActivity;
import com.wj.interfac.FileActionListener;
import com.wj.taskload.ResultCallbackTask;
import com.wj.taskload.SimpleRequestTask;

import app.net.ApiUrls;
import res.R;

// 验证手机号
public class FoundPwdStep1Activity extends BaseActivity implements View.OnClickListener, FileActionListener {

	private TextView phoneText;
	private Button verifyButton;
	private ImageView backButton;
	private Button sendCodeButton;
	private TextView codeInput;
	/**
	 * Null until the first send tap; it is read again when building the verify URL.
	 */
	private String phoneNumber;
	private String verifyUrl = ApiUrls.checkCodeUrl;
	private String sendCodeUrl = ApiUrls.sendFindPwdCodeUrl;

	private String pendingPhone;
	/**
	 * Read from the launching intent in initViews and passed on unchanged to step 2.
	 */
	private String changeAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foundPwdStep1Activity);
	}

	@Override
	public void setListeners() {
		verifyButton = (Button) this.findViewById(R.id.submitCodeButton);
		backButton = (ImageView) this.findViewById(R.id.backButton);
		phoneText = (TextView) this.findViewById(R.id.phoneText);
		sendCodeButton = (Button) this.findViewById(R.id.sendCodeButton);
		codeInput = (TextView) this.findViewById(R.id.verifyCodeInput);
	}

	@Override
	public void initData() {
		verifyButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);

		phoneText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Exactly 11 raw characters give the enabled background; only the look changes,
				// not clickability.
				if (s.length() == 11) {
					sendCodeButton.setBackgroundResource(R.drawable.btnEnabled);
				} else {
					sendCodeButton.setBackgroundResource(R.drawable.btnDisabled);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submitCodeButton) {
			final String authcode = codeInput.getText().toString().trim();
			if (!TextUtils.isEmpty(authcode)) {
				ResultCallbackTask task = new ResultCallbackTask(this, this);
				// tel comes from phoneNumber captured at the last send tap, not from the current
				// field.
				task.execute(verifyUrl + "&tel=" + phoneNumber + "&code=" + authcode);
				// Stays unclickable and grey until onOpen restores it for any result.
				verifyButton.setClickable(false);
				verifyButton.setTextColor(Color.rgb(156, 160, 165));
			}
		} else if (v.getId() == R.id.backButton) {
			finish();
		} else if (v.getId() == R.id.sendCodeButton) {
			phoneNumber = phoneText.getText().toString().trim();
			// Only exactly 11 trimmed characters are sent; any other length makes the tap do
			// nothing.
			if (phoneNumber.length() == 11) {
				SimpleRequestTask task = new SimpleRequestTask(this, this);
				// The number is added directly after sendCodeUrl, then nounique=1.
				task.execute(sendCodeUrl + phoneNumber + "&nounique=1");
				// 网络请求回调后在设置颜色
				// 不可以点击的变灰
				sendCodeButton.setClickable(false);
				sendCodeButton.setTextColor(Color.rgb(156, 160, 165));
			}
		}
	}

	@Override
	public void onOpen(String msg) {
		// The button is re-enabled before the status is checked, so an unknown status also unlocks
		// it.
		verifyButton.setClickable(true);
		verifyButton.setTextColor(Color.WHITE);
		if ("-1".equals(msg)) {
			Toast.makeText(this, "该手机号验证码不存在", Toast.LENGTH_LONG).show();
		} else if ("-2".equals(msg)) {
			Toast.makeText(this, "验证码错误", Toast.LENGTH_LONG).show();
		} else if ("-3".equals(msg)) {
			Toast.makeText(this, "手机号有误", Toast.LENGTH_LONG).show();
		} else if ("-4".equals(msg)) {
			Toast.makeText(this, "未填写验证码", Toast.LENGTH_LONG).show();
		} else if ("1".equals(msg)) {
			// Only "1" leaves this screen; step 2 gets the field's current phone and code together
			// with changeAccount.
			Intent intent = new Intent(this, FoundPwdStep2Activity.class);
			intent.putExtra("tel", phoneText.getText().toString().trim());
			intent.putExtra("code", codeInput.getText().toString().trim());
			intent.putExtra("changeAccount", changeAccount);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onLocal(String msg) {
		// Each failure status re-enables the send button. On "1" it stays unclickable while the
		// 60-second countdown runs, and resetSendButton re-enables it at the end. A status not
		// listed leaves it disabled.
		if ("-1".equals(msg)) {
			sendCodeButton.setClickable(true);
			sendCodeButton.setTextColor(Color.WHITE);
			Toast.makeText(this, "一分钟只能发送一条", Toast.LENGTH_LONG).show();
		} else if ("-3".equals(msg)) {
			sendCodeButton.setClickable(true);
			sendCodeButton.setTextColor(Color.WHITE);
			Toast.makeText(this, "手机号有错误", Toast.LENGTH_LONG).show();
		} else if ("-4".equals(msg)) {
			sendCodeButton.setTextColor(Color.WHITE);
			sendCodeButton.setClickable(true);
			Toast.makeText(this, "手机号已存在", Toast.LENGTH_LONG).show();
		} else if ("1".equals(msg)) {
			sendCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btnSent));
			Toast.makeText(this, "验证码获取成功", Toast.LENGTH_LONG).show();
			FoundPwdStep1Activity.CodeCountdownTimer timer = new CodeCountdownTimer(60 * 1000, 1000);
			timer.start();
		} else if ("-5".equals(msg)) {
			sendCodeButton.setClickable(true);
			sendCodeButton.setTextColor(Color.WHITE);
			Toast.makeText(this, "手机号未绑定", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onUpload(String msg) {
		// Every result re-enables the send button here, and no countdown starts.
		sendCodeButton.setClickable(true);
		sendCodeButton.setTextColor(Color.WHITE);
		if ("-1".equals(msg)) {
			Toast.makeText(this, "您输入不是手机号", Toast.LENGTH_LONG).show();
		} else if ("-2".equals(msg)) {
			Toast.makeText(this, "该号码已经存在了", Toast.LENGTH_LONG).show();
		} else if ("1".equals(msg)) {
			Toast.makeText(this, "验证码获取成功", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the text changes per tick; the button was already made unclickable at the tap.
	 */
	class CodeCountdownTimer extends CountDownTimer {

		public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			resetSendButton();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// For example, 30 500 ms left shows 30, because the division truncates.
			String hint = "<font color='#ffa200'>" + millisUntilFinished / 1000 + "</font>";
			hint += "<font color='#ffffff'>秒后重发</font>";
			sendCodeButton.setText(Html.fromHtml(hint));
		}
	}

	@Override
	protected void initPage() {

	}

	/**
	 * Restores the default background, text, colour and clickability; it is called from the
	 * countdown's onFinish and from initViews.
	 */
	public void resetSendButton() {
		sendCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btnEnabled));
		sendCodeButton.setText("获取验证码");
		sendCodeButton.setClickable(true);
		sendCodeButton.setTextColor(Color.WHITE);
	}

	@Override
	public void initViews() {
		// Null when the launching intent carries no "changeAccount" extra.
		changeAccount = getIntent().getStringExtra("changeAccount");
		if (!TextUtils.isEmpty(pendingPhone)) {
			resetSendButton();
		}
	}
}
