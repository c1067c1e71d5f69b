/*
 * Lets a signed-in user change their password: onClick checks the three fields and sends old and
 * new password through GeneralRequestTask, and onOpen parses the JSON reply. On result "1" it
 * saves the new password with the stored name and, when a login key exists, logs in again through
 * LoginTask, whose success reaches onLoginsWithKey to post an account-change event, store the
 * login and close the page. The new password stays in a field because both callbacks read it after
 * the request returns.
 */
package com.wj.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wj.activity.base.BaseActivity;
import com.wj.bean.LoginBean;
import com.wj.interfac.FileActionListener;
import com.wj.interfac.LoginKeyListener;
import com.wj.taskload.GeneralRequestTask;
import com.wj.taskload.LoginTask;
import com.bramerel.util.ForumListSorter;
import com.bramerel.util.UrlUtil;
import com.bramerel.util.UserCacheUtil;
import com.bramerel.util.UserSession;

import app.net.ApiUrls;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import event.AccountChangeEvent;
import res.R;

public class UpdatePwdActivity extends BaseActivity implements android.view.View.OnClickListener,FileActionListener, LoginKeyListener {
	private  ImageView backButton;// 返回按钮
	private  TextView oldPwdText;// 输入原密码
	private  TextView newPwdText;// 输入新密码
	private  TextView confirmPwdText;// 确认新密码
	private  Button submitButton;// 提交按钮
	
	private  String oldPassword;// 原密码
	private  String newPassword;// 新密码
	private  String confirmPassword;// 确认密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
	}
	
	@Override
	public void setListeners() {
		backButton = (ImageView)findViewById(R.id.iv_back);
		oldPwdText = (TextView)findViewById(R.id.et_old_password);
		newPwdText = (TextView)findViewById(R.id.et_new_password);
		confirmPwdText = (TextView)findViewById(R.id.et_confirm_password);
		submitButton = (Button)findViewById(R.id.btn_submit);
	}

	@Override
	protected void initPage() {
		
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void initData() {
		// Relies on setListeners having bound the views first, or these calls throw
		// NullPointerException.
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.iv_back){//返回
			finish();
		} else if (id == R.id.btn_submit) {//提交
			oldPassword = oldPwdText.getText().toString().trim();
			newPassword = newPwdText.getText().toString().trim();
			confirmPassword = confirmPwdText.getText().toString().trim();
			// Checks run in order and only the first failure is shown; for example "abc12" stops
			// at the length check, while "123456" passes length and confirmation but fails
			// isValidPassword.
			if (ForumListSorter.anyEmpty(new String[]{oldPassword,newPassword,confirmPassword})) {
				showToast("新旧密码均不可为空");
			} else if (newPassword.length()<6||newPassword.length()>20) {
				showToast("密码长度至少6到20位");
			}else if (!newPassword.equals(confirmPassword)) {
				showToast("两次输入的新密码不一致");
			} else if(!isValidPassword(newPassword)){
				showToast("密码必须包含字母和数字");
			}else{
				// The confirmation is only checked on the device; it is not sent.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("oldpassword", oldPassword);
				params.put("newpassword", newPassword);
				new GeneralRequestTask(this, params, this).execute(ApiUrls.changePwdUrl);
			}
		}
	}
	
	@Override
	public void onOpen(String msg) {
		
		// An empty reply is ignored; a missing "result" or "errMsg" key throws JSONException,
		// which is caught and only logged.
		if(UrlUtil.isNotEmpty(msg)){
			try {
				JSONObject obj = new JSONObject(msg);
				String result = obj.getString("result");
				if("0".equals(result)){
					showToast(obj.getString("errMsg"));
				}
				if ("1".equals(result)) {
					// Saves the account before any re-login, so the cache holds the new password
					// even when no login key exists.
					UserCacheUtil.saveAccount(newPassword, UserSession.getString(ApiUrls.baseUrl+"name"), ApiUrls.baseUrl);
					showToast("密码修改成功");
					if(UserSession.getLoginKey().length()>0){
						String pwd = UserSession.getString(ApiUrls.baseUrl+"name");
						LoginTask task = new LoginTask(new LoginTask.LoginCallback() {
							
							@Override
							public void onSuccess(List<LoginBean> list) {
								onLoginsWithKey(list,"1");
							}
							
							@Override
							public void onError(String error) {
								showToast(error);
								dismissProgressDialog();
							}
						},pwd,newPassword,this);
						task.execute(ApiUrls.loginUrl);
					}
				}else if("-4".equals(result)){
					// Failure codes make the button clickable again; "0" and unknown codes leave
					// it as it is.
					submitButton.setClickable(true);
					showToast("密码修改失败");
				}else if("-6".equals(result)){
					submitButton.setClickable(true);
					showToast("密码不能与原密码相同");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onUpload(String msg) {
		
	}
	
	@Override
	public void onLocal(String msg) {
		
	}

	public static boolean isValidPassword(String password) {
		// 6到20位，只能是字母和数字，且不能全为数字或全为字母
		String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
		return matchesRegex(regex, password);
	}

	private static boolean matchesRegex(String regex, String input) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
		return matcher.matches();
	}
	
	
	/**
	 * 重新登录成功后保存登录信息并关闭页面
	 */
	@Override
	public void onLoginsWithKey(List<LoginBean> list,String type) {
		org.greenrobot.eventbus.EventBus.getDefault().post(new AccountChangeEvent(true));
		// Takes the first bean only, so an empty list throws IndexOutOfBoundsException.
		UserSession.saveLogin(list.get(0), newPassword);
		finish();
	}
}
