/*
 * Lets the user bind or unbind a WeChat account, with a QQ login path available through
 * startQqLogin. setListeners fills the list and prepares authListener, and initData attaches the
 * row and back-button clicks. A WeChat bind flows from the platform-info callback into
 * bindHandler, which runs ThirdPartyLoginTask against the bind URL. An unbind runs LoginInfoTask
 * against the unbind URL after a confirmation dialog. Both tasks report to onLoginLoaded, which
 * uses loginType to tell a bind from an unbind and updates the static isThirdLogin list that
 * drives the adapter's row labels.
 */
package com.wj.activity.user;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.SlideAdapter;
import com.wj.app.AppApplication;
import com.wj.bean.LoginBean;
import com.wj.bean.MessageItem;
import com.wj.customview.ListViewCompat;
import com.wj.interfac.LoginListener;
import com.wj.interfac.LoginTokenListener;
import com.wj.interfac.TencentLoginListener;
import com.wj.taskload.LoginInfoTask;
import com.wj.taskload.ThirdPartyLoginTask;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.NetworkUtil;
import com.zf.iosdialog.widget.AlertDialog;

import app.net.ApiUrls;
import res.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindThirdAccountActivity extends BaseActivity implements LoginListener,
		OnClickListener, LoginTokenListener,android.os.Handler.Callback {
	private ListViewCompat listView;
	private ImageButton backImg;
	private ArrayList<MessageItem> messageItems = new ArrayList<MessageItem>();
	private SlideAdapter adapter = new SlideAdapter(BindThirdAccountActivity.this);
	private TextView bindStateTView;
	private Tencent mTencent;
	private LoginListener callback;
	/**
	 * Static fields are shared by every instance of this activity and keep their values after it
	 * is destroyed.
	 */
	public static String accessToken, thirdUserToken;
	public static String placeholderTag = "rr";
	public static String qqAppId;
	private String openId;
	private String loginType, mPlatform;
	private String platformName;
	/**
	 * Replaced in setListeners by the list passed in the launching intent.
	 */
	public static ArrayList<String> isThirdLogin = new ArrayList<String>();
	private UMAuthListener authListener;

	/**
	 * Kept so the anonymous dialog listener can hand this activity to LoginInfoTask as its
	 * LoginListener.
	 */
	public BindThirdAccountActivity() {
		callback = this;
	}

	/**
	 * Message codes: 0 carries a JSONObject in obj, 1 means failure and 2 means cancel. Codes 1
	 * and 2 are excluded from the bind request above, so they only show a toast.
	 */
	Handler authHandler = new Handler() {
		JSONObject json;

		@Override
		public void handleMessage(Message msg) {
			// This runs for every message kind except 1 and 2, whenever openId is already set
			// and the network is up.
			if (msg.what != 1 && msg.what != 2 && !TextUtils.isEmpty(openId)
					&&  NetworkUtil.isNetworkAvailable(activityContext)) {
				// 授权成功事件（微信和QQ），获取到数据后通过openId访问第三方登录接口
				ThirdPartyLoginTask thirdLoginTask = new ThirdPartyLoginTask(BindThirdAccountActivity.this, mPlatform,
						accessToken, openId, BindThirdAccountActivity.this);
				thirdLoginTask.execute(ApiUrls.thirdBindUrl);
			}
			if (msg.what == 0) {
				// Casting obj throws ClassCastException if a code-0 message carries anything other
				// than a JSONObject.
				json = (JSONObject) msg.obj;
				if (json.has("nickname")) {
					try {
						json.getString("nickname");
						json.getString("figureurl_qq_2");

					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			}
			if (msg.what == 1) {
				Toast.makeText(BindThirdAccountActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 2) {
				Toast.makeText(BindThirdAccountActivity.this, "取消绑定", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void initPage() {
	}

	/**
	 * TencentLoginListener receives authHandler and this activity, which is the link back to
	 * onAccessToken, onOpenId and the handler messages. The progress dialog is shown right after
	 * login is requested.
	 */
	public void startQqLogin() {

		qqAppId = DateUtil2.qqAppId;
		mTencent = Tencent.createInstance(qqAppId, getApplicationContext());
		mTencent.login(BindThirdAccountActivity.this, "all", new TencentLoginListener(
				BindThirdAccountActivity.this, mTencent, authHandler, BindThirdAccountActivity.this));
		DialogUtil2.showProgress(BindThirdAccountActivity.this, "正在绑定...");
	}

	/**
	 * Posting to this handler moves the progress dialog and the bind task onto the thread that
	 * created the activity, which in practice is the main thread.
	 */
	private Handler bindHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogUtil2.showProgress(BindThirdAccountActivity.this, "正在绑定...");
			ThirdPartyLoginTask thirdLoginTask = new ThirdPartyLoginTask(BindThirdAccountActivity.this, mPlatform,
					accessToken, openId, BindThirdAccountActivity.this);
			thirdLoginTask.execute(ApiUrls.thirdBindUrl);
		}

	};
	private TimerTask timerTask = null;

	// Dismisses the progress dialog after 15 seconds
	private void startDismissTimer() {
		// Each call creates a new Timer and thread, and only the latest task is kept in timerTask,
		// which is the one onDestroy cancels.
		timerTask = new TimerTask(){
			@Override
			public void run() {
				// The timer thread cannot touch the dialog directly, so it hands off to
				// dismissHandler.
				dismissHandler.sendEmptyMessage(0);
			}

		};
		new Timer().schedule(timerTask, 15000L);
	}

	private Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			DialogUtil2.dismissProgressDialog();
		}
	};

	@Override
	public void setListeners() {
		initViews(); // BaseActivity runs setListeners before initViews
		Resources res = getResources();
		TypedArray icon = res.obtainTypedArray(R.array.bind_icons);
		String[] names = res.getStringArray(R.array.bind_names);
		String[] msgs = res.getStringArray(R.array.bind_msgs);
		String[] times = res.getStringArray(R.array.bind_times);
		// Only index 1 of each resource array is added, so the list has exactly one row, which
		// appears as position 0 in onItemClick.
		messageItems.add(new MessageItem(icon.getResourceId(1, -1), names[1],
				msgs[1], times[1]));
		icon.recycle(); // 回收icon

		isThirdLogin = getIntent().getStringArrayListExtra("isThirdLogin");

		adapter.setData(messageItems, isThirdLogin);
		listView.setAdapter(adapter);

		authListener = new UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA share_media) {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int action,
					Map<String, String> data) {
				switch (platform) {
				case WEIXIN:
					// loginType is taken from the map's "name" entry. If that entry is missing,
					// loginType stays empty and onLoginLoaded treats a success code as an unbind.
					accessToken = data.get("access_token");
					openId = data.get("openid");
					loginType = data.get("name");
					bindHandler.sendEmptyMessage(0);
					break;
				default:
					Toast.makeText(activityContext,
							"尚未支持的登录方式",
							Toast.LENGTH_LONG).show();
					break;
				}
			}

			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
				// Routed through authHandler as code 1, so the user sees the failure toast.
				Message msg = new Message();
				msg.what = 1;
				authHandler.sendMessage(msg);
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {
				Message msg = new Message();
				msg.what = 2;
				authHandler.sendMessage(msg);
			}
		};

	}


	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
			case 0:
				Toast.makeText(BindThirdAccountActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(BindThirdAccountActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
				break;
		}
		return false;
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(createItemClickListener());
		backImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.item_back) {
			finish();
		}
	}

	private OnItemClickListener createItemClickListener() {
		return new OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row's button text is the bind state: the bind label starts a bind and the
				// cancel label starts an unbind.
				bindStateTView = (TextView) arg1.findViewById(R.id.bind_button);
				String bindState = bindStateTView.getText().toString();
				if (arg2 == 0) {
					if ("点击绑定".equals(bindState)) {
						if(AppApplication.shareApi.isInstall(BindThirdAccountActivity.this,SHARE_MEDIA.WEIXIN)){
							mPlatform = "weixin";
							platformName = "微信";
							AppApplication.shareApi.getPlatformInfo(BindThirdAccountActivity.this, SHARE_MEDIA.WEIXIN,authListener);
							// This timer dismisses whatever progress dialog is showing 15 seconds
							// later, including the one bindHandler opens after authorisation.
							startDismissTimer();
						}else {
							new AlertDialog(BindThirdAccountActivity.this).builder().setMsg("您未安装微信！").setNegativeButton("确定", new OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).show();
						}
					} else if ("取消绑定".equals(bindState)) {
						// Set before the dialog opens, so the unbind task receives the platform
						// key "weixin".
						mPlatform = "weixin";
						new AlertDialog(BindThirdAccountActivity.this)
								.builder()
								.setMsg("确定解除绑定的微信账号？")
								.setNegativeButton("取消", new OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								})
								.setPositiveButton("确定", new OnClickListener() {

									@Override
									public void onClick(View v) {
										LoginInfoTask lginTask = new LoginInfoTask(
												callback, mPlatform,
												BindThirdAccountActivity.this);
										lginTask.execute(ApiUrls.thirdUnbindUrl);
										// platformName names the entry that onLoginLoaded removes
										// from isThirdLogin.
										platformName = "微信";
									}
								}).show();

					}

				}
			}
		};
	}

	private void onPlatformSwitch(String platform) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_third_account);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the pending task stops a later dismiss from firing after the activity is
		// gone.
		DialogUtil2.dismissProgressDialog();
		if (timerTask != null)
			timerTask.cancel();
		super.onDestroy();
	}

	@Override
	public void initViews() {
		listView = (ListViewCompat) findViewById(R.id.list);
		backImg = (ImageButton) findViewById(R.id.item_back);
	}

	private void addThirdLoginState(String mPlatform) {
		// Appends without checking for duplicates, then refreshes the list so the row label
		// changes.
		isThirdLogin.add(mPlatform);
		adapter.setData(messageItems, isThirdLogin);
		adapter.notifyDataSetChanged();

	}

	private void removeThirdLoginState(String mPlatform) {
		// The adapter is refreshed after each matching removal.
		for (int i = 0; i < isThirdLogin.size(); i++) {
			if (mPlatform.equals(isThirdLogin.get(i))) {
				isThirdLogin.remove(i);
				adapter.setData(messageItems, isThirdLogin);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onLoginLoaded(List<LoginBean> loginBeans) {
		// Only the first bean is inspected, and error code "0" means success. Any other code, or
		// an empty list, leaves the bind state unchanged and only closes the progress dialog.
		if (loginBeans.size() > 0) {
			// Code "0" with an empty loginType counts as an unbind, with a loginType as a bind,
			// which clears loginType so a later unbind is recognised.
			if ("0".equals(loginBeans.get(0).getThirdLoginError()) && TextUtils.isEmpty(loginType)) {
				// 为解除绑定是设为空值
				removeThirdLoginState(platformName);
				Toast.makeText(BindThirdAccountActivity.this, "解除绑定成功",
						Toast.LENGTH_SHORT).show();
			} else if ("0".equals(loginBeans.get(0).getThirdLoginError())) {
				addThirdLoginState(platformName);
				Toast.makeText(BindThirdAccountActivity.this, "绑定成功",
						Toast.LENGTH_SHORT).show();
				// Cleared here so the next success, which comes from an unbind, is classified
				// correctly.
				loginType = "";
			}
		}
		DialogUtil2.dismissProgressDialog();
	}

	@Override
	public void onAccessToken(String token) {
		accessToken = token;
	}

	@Override
	public void onOpenId(String objectID) {
		// Setting loginType to "QQ" marks the next successful result as a bind.
		openId = objectID;
		loginType = "QQ";
	}
}
