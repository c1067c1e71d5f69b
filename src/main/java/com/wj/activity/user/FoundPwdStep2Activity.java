/*
 * Second step of password recovery: the phone number and verification code arrive in the launching
 * intent, and the user enters a new password twice. Once the password is checked, it is posted to
 * the recovery URL through GeneralRequestTask, which reports back to onOpen. On an "ok" status,
 * onOpen updates the cached password, closes the earlier login and recovery screens, and offers
 * either a fresh login screen or an immediate login. That login reports to onLoginsLoaded when
 * switching accounts and to onLoginsWithKey otherwise. The password field set in onClick is the
 * state those later callbacks reuse.
 */
package com.wj.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.dorvalio.app.activity.main.MainActivity;

import com.wj.activity.base.BaseActivity;
import com.wj.activity.common.LoginActivity;
import com.wj.app.AppApplication;
import com.wj.bean.LoginBean;
import com.wj.interfac.LoginKeyListener;
import com.wj.interfac.LoginListListener;
import com.wj.interfac.FileActionListener;
import com.wj.taskload.GeneralRequestTask;
import com.wj.taskload.LoginTask;
import com.wj.taskload.SimpleLoginTask;
import com.wj.taskload.NetRequestTask;
import com.bramerel.util.ActivityStack;
import com.bramerel.util.UserCacheUtil;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.ForumListSorter;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UserSession;
import com.zf.iosdialog.widget.AlertDialog;

import org.greenrobot.eventbus.EventBus;

import app.net.ApiUrls;
import res.R;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import event.AccountChangeEvent;

/**
 * Implements the listener interfaces so the activity itself can be handed to the request and login
 * tasks as their callback.
 */
public class FoundPwdStep2Activity extends BaseActivity implements
		View.OnClickListener, FileActionListener, LoginKeyListener, LoginListListener {

	private ImageView backImageView;
	private TextView passwordEreditView, passwordTwiceEreditView;
	private Button nextBtn;

	/**
	 * tel and code come only from the intent extras read in initViews and are sent unchanged with
	 * the recovery request.
	 */
	private String tel;
	private boolean bound;
	/**
	 * "0" means no member is bound; onLoginsWithKey overwrites it from the login result, and it
	 * stays "0" when the result carries error "2".
	 */
	private String memberUid = "0";
	/**
	 * password holds the confirmation field's text from the last button press, and both login
	 * paths and the cached-password update read it.
	 */
	private String code, changeAccount, password;
	private SharedPreferences httpPrefs;
	private SharedPreferences.Editor prefsEditor;

	@Override
	public void initViews() {
		httpPrefs = getSharedPreferences("Http", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		tel = intent.getStringExtra("tel");
		code = intent.getStringExtra("code");
		changeAccount = intent.getStringExtra("changeAccount");
		
	}

	@Override
	public void onLocal(String result) {
		
	}

	/**
	 * 密码须同时包含字母和数字，长度6-20位
	 */
	public static boolean isValidPassword(String pwd) {

		// The two lookaheads reject all-digit and all-letter input, and the class limits
		// characters to ASCII letters and digits. So "abc123" passes, "123456" and "abcdef" fail,
		// "abc12" is too short, and "abc_123" fails on the underscore.
		return matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$", pwd);
	}

	/**
	 * The pattern is compiled on every call, and matches() requires the whole string to fit, not
	 * just a substring.
	 */
	private static boolean matches(String regx, String msg) {
		Pattern pattern = Pattern.compile(regx);
		Matcher matcher = pattern.matcher(msg);
		boolean isMatch = matcher.matches();
		return isMatch;
	}

	@Override
	public void onUpload(String result) {

	}

	@Override
	public void onOpen(String result) {
		// 直接登录or重新登录
		String status = JsonParser2.getStatus(result);
		JsonParser2.getMessage(result);
		if ("ok".equals(status)) {

			// The username is looked up under a key prefixed with ApiUrls.baseUrl, the same prefix
			// used for every session value in this class.
			UserCacheUtil.updateSavedPassword(password, UserSession.getString(ApiUrls.baseUrl + "name",
					"aaa"), ApiUrls.baseUrl);

			// These screens are closed before the dialog appears, so neither choice leads back to
			// the old login or recovery pages.
			ActivityStack.finishActivities(LoginActivity.class.getName(), FoundPwdStep1Activity.class.getName());
			ActivityStack.finishActivity(SwitchAccountActivity.class.getName());
			new AlertDialog(FoundPwdStep2Activity.this).builder().setTitle("已找回密码，是否使用当前密码登录？")
					.setPositiveButton("重新登录", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 重新登录
							Intent intent = new Intent(
									FoundPwdStep2Activity.this,
									LoginActivity.class);
							// changeAccount is forwarded so the login screen knows whether it was
							// reached from the account-switch flow.
							intent.putExtra("changeAccount", changeAccount);
							startActivity(intent);
							finish();
						}
					}).setNegativeButton("直接登录", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 直接登录
							if (NetworkUtil.isNetworkAvailable(activityContext)) {
								// changeAccount "1" selects the switch-account login. It uses the
								// stored username, or tel if none is stored, and its result goes
								// to onLoginsLoaded. Any other value logs in with tel through
								// LoginTask, which feeds onLoginsWithKey.
								if("1".equals(changeAccount)
										){
									ActivityStack.finishActivity(SwitchAccountActivity.class.getName());
									new SimpleLoginTask(
													FoundPwdStep2Activity.this,
													UserSession.getString(ApiUrls.baseUrl
																	+ "name",
															tel),
													password,
													FoundPwdStep2Activity.this)
											.execute(ApiUrls.checkAccountUrl);
								}else {
									// 密码登录
									new LoginTask(new LoginTask.LoginCallback() {

										@Override
										public void onError(String msg) {
											showToast(msg);
											dismissProgressDialog();
										}

										@Override
										public void onSuccess(
												List<LoginBean> logins) {
											onLoginsWithKey(logins, "1");
										}
									}, tel, password,FoundPwdStep2Activity.this).execute(ApiUrls.loginUrl);
								}
							} else {
								// Without a network, the screen closes with no login attempt; the
								// password has already been changed on the server.
								showToast("网络不给力，请稍后重试!");
								finish();
							}
						}
					}).show();
		}
	}

	@Override
	protected void initPage() {

	}

	@Override
	public void initData() {
		// The views used here are looked up in setListeners, so that method must have run first or
		// these calls fail on null.
		backImageView.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nav_back) {
			finish();
		} else if (v.getId() == R.id.bt_findpassword) {
			String pwd = passwordEreditView.getText().toString().trim();
			String pwd2 = passwordTwiceEreditView.getText().toString().trim();
			// The confirmation field is stored. The request below is sent only when both fields
			// are equal, so the value later used to log in matches the one sent.
			password = pwd2;
			// Checks run in order: empty fields, then mismatch, then format. Only the first
			// failure shows a toast, and no request is sent.
			if (ForumListSorter.hasEmpty(pwd, pwd2)) {
				showToast("密码不可为空");
			} else {

				if (pwd.equals(pwd2)) {

					if (isValidPassword(pwd)) {
						HashMap<String, String> params = new HashMap<String, String>();

						params.put("tel", tel);
						params.put("code", code);
						params.put("password", pwd);

						// The server's reply arrives in onOpen.
						new GeneralRequestTask(
										FoundPwdStep2Activity.this, params,
										FoundPwdStep2Activity.this).execute(
										ApiUrls.findPwdUrl);
					} else {
						showToast("密码长度至少6到20位");
					}

				} else {
					showToast("两次输入的密码不一致");
				}

			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foundpwd_step2);
	}

	@Override
	public void onLoginsWithKey(List<LoginBean> loginBeans, String codes) {
		// A null or empty list is ignored and the screen stays as it is.
		if (loginBeans != null && loginBeans.size() > 0) {
			// 获取登录信息成功，保存信息，进入主页
			LoginBean loginBean = loginBeans.get(0);
			// Error "0" or any other unlisted value takes the member uid. "2" shows a toast and
			// leaves memberUid as it was, so with the default "0" the code later opens
			// MainActivity. "10" sends the user to registration and stops.
			if (!TextUtils.isEmpty(loginBean.getThirdLoginError())
					&& "0".equals(loginBean.getThirdLoginError())) {
				memberUid = loginBean.getMemeber_uid();
			} else if ("2".equals(loginBean.getThirdLoginError())) {
				// 授权失败
				showToast("授权失败");
			} else if ("10".equals(loginBean.getThirdLoginError())) {
				Intent intent = new Intent(FoundPwdStep2Activity.this,
						RegisterStep1Activity.class);
				startActivity(intent);
				finish();
				return;
			} else {
				memberUid = loginBean.getMemeber_uid();
			}

			// A uid of "0" counts as unbound; any other uid is treated as a logged-in member and
			// saved to the session.
			if ("0".equals(memberUid)) {
				bound = false;
			} else {
				bound = true;
				prefsEditor = httpPrefs.edit();
				// 更新登录信息
				UserSession.saveLoginBean(loginBean, password);
				AppApplication.bindJPushAlias();
				// An empty third-party error marks a plain password login, whose details are also
				// written to the "Http" preferences. A "0" error with idNew "1" is a new
				// third-party user who must bind a phone.
				if (TextUtils.isEmpty(loginBean.getThirdLoginError())) {
					UserCacheUtil.saveLoginInfo(loginBean, password, httpPrefs);
				} else if ("0".equals(loginBean.getThirdLoginError())
						&& "1".equals(loginBean.getIdNew())) {
					// 三方登录 新用户
					Intent intent = new Intent(this, BindPhoneActivity.class);
					startActivity(intent);
					EventBus.getDefault().post(new AccountChangeEvent(true));
					ActivityStack.finishActivity(SwitchAccountActivity.class.getName());
					finish();
				} else if ("0".equals(loginBean.getThirdLoginError())) {
					// 三方登录 老用户
					EventBus.getDefault().post(new AccountChangeEvent(true));
					ActivityStack.finishActivity(SwitchAccountActivity.class.getName());
					Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			// Only a bound plain password login reaches this branch: the push device is
			// registered, then the account screens close.
			if (bound && !("0".equals(memberUid))
					&& TextUtils.isEmpty(loginBean.getThirdLoginError())) {
				// 向服务器绑定推送设备
				String JPushRegId = JPushInterface
						.getRegistrationID(FoundPwdStep2Activity.this);
				HashMap<String, String> params = new HashMap<String, String>();
				// Both parameter keys carry the ApiUrls.baseUrl prefix, matching the session keys.
				params.put(ApiUrls.baseUrl + "dev", JPushRegId);
				params.put(ApiUrls.baseUrl + "action", "bind");
				if (NetworkUtil.isNetworkAvailable(activityContext)) {
					// A null listener means the bind request's response is not handled here, and
					// the request is skipped entirely when offline.
					new NetRequestTask(activityContext, params, null)
							.execute(ApiUrls.regDevBindUrl);
				}
				EventBus.getDefault().post(new AccountChangeEvent(true));
				ActivityStack.finishActivity(UserDataActivity.class.getName());
				ActivityStack.finishActivity(SwitchAccountActivity.class
						.getName());
				finish();
			} else if (!bound) {
				// An unbound result opens the main screen without finishing this activity.
				Intent intent1 = new Intent(this, MainActivity.class);
				startActivity(intent1);
			}
		}
	}

	@Override
	public void onLoginsLoaded(List<LoginBean> list) {
		// 登录结果大于0表示成功
		LoginBean uInfo = list.get(0);
		// Expects at least one element. The login result must be numeric, since parseInt throws
		// NumberFormatException otherwise. Any positive value is success, so "1" logs in and "0"
		// or "-1" shows the error toast.
		int code = Integer.parseInt(uInfo.getLoginResult());
		if (code > 0) {
			UserSession.putString(ApiUrls.baseUrl + "uid", uInfo.getMemeber_uid());
			UserSession.putString(ApiUrls.baseUrl + "name", uInfo.getMemeber_username());
			UserSession.putBoolean(ApiUrls.baseUrl + "loginOut", true);
			UserSession.putString(ApiUrls.baseUrl + "cookie", "asdf");
			UserSession.putString(ApiUrls.baseUrl + "auth", "asdf");
			UserSession.putString(ApiUrls.baseUrl + "saltkey", "asdf");
			this.finish();
			ActivityStack.finishActivity(SwitchAccountActivity.class.getName());
		} else {
			Toast.makeText(FoundPwdStep2Activity.this, "用户名或密码错误",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setListeners() {
		// Only looks up views, despite the method's role; initData attaches the click listeners.
		backImageView = (ImageView) this.findViewById(R.id.nav_back);

		passwordEreditView = (TextView) this
				.findViewById(R.id.reg_password_et);
		passwordTwiceEreditView = (TextView) this
				.findViewById(R.id.reg_password_et2);

		nextBtn = (Button) this.findViewById(R.id.bt_findpassword);

	}
}
