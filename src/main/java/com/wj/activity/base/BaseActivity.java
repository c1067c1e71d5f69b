/*
 * Shared base for the app's screens. It builds the content view, optionally wrapping it in a
 * loading overlay or a configurable title bar, and then runs the subclass setup hooks in a fixed
 * order. onCreate registers a connectivity receiver and pushes the activity onto ActivityStack;
 * onDestroy and finish undo this and cancel any tracked AsyncTasks. Dialog, toast and popup
 * helpers reuse instances held in fields. Runtime permissions use request code 10: the requested
 * set and any pending video launch are stored, then onRequestPermissionsResult either resumes the
 * action or offers the system settings screen.
 */
package com.wj.activity.base;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cn.dorvalio.app.util.DeepLinkRouter;
import display.DensityUtil;
import cn.dorvalio.app.util.PermissionDialogHelper;

import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.dalriro.VideoRecordActivity;
import com.wj.activity.common.WelcomeActivity;
import com.wj.activity.user.SelectIconActivity;
import com.wj.activity.web.WebDetailActivity;
import com.wj.activity.web.WebOutLinkActivity;
import com.wj.appmessage.AppMessage;
import com.wj.bean.AreaBean;
import com.wj.customview.CustomProgressDialog;
import com.wj.customview.FrameView;
import com.wj.interfac.CancelListener;
import com.wj.interfac.FragmentView;
import com.wj.service.NoticeService;
import com.bramerel.util.ActivityCallbacks;
import com.bramerel.util.ActivityStack;
import com.bramerel.util.AppPaths;
import com.bramerel.util.CacheManager;
import com.bramerel.util.CameraUtils;
import com.bramerel.util.CaptchaDialog;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.EdgeToEdgeHelper;
import com.bramerel.util.UrlUtil;
import com.zf.iosdialog.widget.AlertDialog;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import res.R;

public abstract class BaseActivity extends AppCompatActivity implements FragmentView, View.OnClickListener, ActivityCallbacks {
	public static final int FLAG_ONE = 1;
	public static final int FLAG_ZERO = 0;
	public static final int FLAG_TWO = 2;
	public static final int REQUEST_CODE_PAGE_A = 3001;
	public static final int REQUEST_CODE_PAGE_B = 3002;
	public static final int DEFAULT_DURATION_MS = 200;
	public static final int REQUEST_CODE_PERMISSIONS = 10;
	/**
	 * Sent as the "page" value with the analytics events in onPause and onResume. Subclasses may
	 * overwrite it.
	 */
	protected String pageName = getClass().getSimpleName();
	/**
	 * When true, setContentView stacks a FrameView overlay above the content. This takes priority
	 * over customTitleBar.
	 */
	protected boolean wrapInFrame = false;
	protected boolean defaultFlag = true;
	protected boolean autoInitView = true;
	/**
	 * Set to true by setTitleBarConfig. It must be set before setContentView so that
	 * applyCustomTitleBar is used.
	 */
	protected boolean customTitleBar = false;
	/**
	 * When false, setContentView only installs the view. contentReady stays false and no init
	 * hooks run.
	 */
	protected boolean runInitHooks = true;
	private boolean transitionEnabled = true;
	private Dialog waitDialog;

	private boolean leftVisible;
	private boolean middleVisible;
	private boolean rightVisible;
	private boolean rightTextVisible;
	private String rightTextValue;
	protected TextView rightText;

	private String titleValue;
	public List<AsyncTask> asyncTasks;
	private PopupWindow popupWindow;
	private CustomProgressDialog progressDialog = null;
	private NetworkChangeReceiver networkReceiver;
	/**
	 * Becomes true in setContentView and false in onDestroy. While false, saveCacheValue and
	 * showPopupTip do nothing.
	 */
	public boolean contentReady;
	public int screenHeight;
	public int screenWidth;
	public float screenDensity;
	public Context activityContext;
	private Handler handler;
	protected View leftButton;
	public TextView titleView;
	protected View middleView;
	protected View rightButton;
	protected View titleBar;
	/**
	 * Holds the last permission set requested, not just the denied ones. The denied-dialog text
	 * and the retry after returning from settings both reuse it.
	 */
	private String[] permissions;
	/**
	 * Records whether a permission request is still outstanding. It is false once every requested
	 * permission is granted.
	 */
	public boolean permissionPending = false;
	public static final int REQUEST_APP_SETTINGS = 111;

	/**
	 * Looks up a vendor-specific utility class through reflection. On devices without that class,
	 * or on any reflection failure, the result is false.
	 */
	public static boolean isHuaweiNotchScreen(Context context) {
		try {
			ClassLoader classLoader = context.getClassLoader();
			// 加载华为刘海屏工具类
			Class<?> hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			// 调用是否有刘海屏的方法
			Method hasNotchInScreen = hwNotchSizeUtil.getMethod("hasNotchInScreen");
			return (Boolean) hasNotchInScreen.invoke(hwNotchSizeUtil);
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two must stay paired. On API 33
	 * and above, the overload that takes a flags argument is used.
	 */
	private void registerNetworkReceiver() {
		networkReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("action_urlchanged");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(networkReceiver, filter, 4);
		} else {
			registerReceiver(networkReceiver, filter);
		}
	}

	public boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	protected void sendWebRefreshBroadcast() {
		Intent intent = new Intent("action_web_refresh");
		// Restricting the broadcast to this package keeps it inside the app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * 保存数据到缓存中
	 */
	public void saveCacheValue(String key, String value) {
		// Empty values are never written. Writes are also skipped until setContentView has marked
		// the content ready.
		if (!UrlUtil.isEmpty(value)) {
			if (contentReady) {
				CacheManager.getInstance(BaseActivity.this).putString(key, value);
			}
		}
	}

	/**
	 * Writing back the object returned by getAttributes makes the window apply any changes that
	 * callers made to it in place.
	 */
	public void refreshWindowAttributes() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		this.getWindow().setAttributes(lp);
	}

	public void showCaptchaDialog(final CaptchaDialog.CaptchaListener listener) {
		// The dialog is 295 by 193 dp, converted to pixels for this activity's density.
		final int dialogWidth = DensityUtil.dpToPx(activityContext, 295.0F);
		final int dialogHeight = DensityUtil.dpToPx(activityContext, 193.0F);
		final DialogFragment captchaDialog = new CaptchaDialog(this, dialogWidth, dialogHeight, listener);
		captchaDialog.setCancelable(true);
		captchaDialog.show(getSupportFragmentManager(), "captchaImage");
	}

	/**
	 * hasCancel adds a "确定" button bound to yes on the negative slot. not adds a "取消" button bound
	 * to no on the positive slot. An empty message shows nothing.
	 */
	public void showAlertDialog(String message, boolean hasCancel, boolean not, View.OnClickListener yes, View.OnClickListener no) {
		if (!TextUtils.isEmpty(message)) {
			AlertDialog dialog = new AlertDialog(this).builder();
			dialog.setMsg(message);
			if (hasCancel) dialog.setNegativeButton("确定", yes);
			if (not) dialog.setPositiveButton("取消", no);
			dialog.show();
		}
	}

	protected void toggleKeyboard() {
		// Before the window's decor view exists there is nothing to attach the keyboard to, so the
		// call is skipped.
		if (getWindow().peekDecorView() == null)
			return;
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showLoginProgress(Context context) {
		DialogUtil2.showLoadingDialog(context, "正在登录...");
	}


	public void showAppMessage(String message, AppMessage.MessageListener listener, int styleId) {
		AppMessage message1 = AppMessage.create(this, message, listener);
		// The slide animations are applied only while transitionEnabled is true. Otherwise the
		// default animations are used.
		if (transitionEnabled)
			message1.setAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		message1.setDuration(styleId);
		message1.setCancelable(true);
		message1.show();
	}

	/**
	 * The tip dialog is created once and reused by showWaitDialogWithMessage and
	 * dismissWaitDialog. Failures are printed rather than thrown.
	 */
	public void showWaitDialog() {
		try {
			if (waitDialog == null) {
				waitDialog = DialogUtil2.createTipDialog(this);
			}
			waitDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showWaitDialogWithMessage(String message) {
		try {
			if (waitDialog == null) {
				waitDialog = DialogUtil2.createTipDialog(this);
			}
			// If the dialog has no view with android.R.id.message, the lookup returns null. The
			// resulting exception is caught below and the dialog is not shown.
			TextView txtMessage = (TextView) waitDialog.findViewById(android.R.id.message);
			txtMessage.setText(message);
			waitDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void dismissWaitDialog() {
		try {
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public void hideLoadingDialog(Context context) {
		DialogUtil2.dismissLoadingDialog();
	}

	public void showEmptyView(PullToRefreshListView listView, View emptyView) {
		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	public void hideEmptyView(PullToRefreshListView listView, View emptyView) {
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * The popup and its Handler are created on the first call. Later calls reuse that popup, so a
	 * different layout argument has no effect after the first call. The popup is 250 px tall.
	 */
	public void showPopupTip(View parent, int layout, int failCode) {
		if (contentReady) {
			if (popupWindow == null) {
				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = inflater
						.inflate(layout, null);
				popupWindow = new PopupWindow(popupView,
						LinearLayout.LayoutParams.MATCH_PARENT,
						250);
				handler = new Handler();
			}
			popupWindow.showAsDropDown(parent);
			//在1000毫秒后消失popwindow
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					popupWindow.dismiss();
				}
			}, 1000);
		}

	}

	public void showToast(String message) {
		if (message == null) return;
		// Cancelling the previous toast makes a rapid series of messages replace one another
		// instead of queueing.
		if (this.toast != null) {
			this.toast.cancel();
		}

		this.toast = Toast.makeText(this, message,
				Toast.LENGTH_SHORT);
		this.toast.show();
	}

	public androidx.appcompat.app.AlertDialog showMessageDialog(String message) {
		return buildAndShowDialog(null, message, "确定", null, null, null);
	}

	/**
	 * Tracked tasks are cancelled in onDestroy if they are still running at that point.
	 */
	public void addTask(AsyncTask task) {
		if (asyncTasks == null) asyncTasks = new ArrayList<>();
		asyncTasks.add(task);
	}

	public androidx.appcompat.app.AlertDialog showCancelableDialog(String message, String pBtnTxt, View.OnClickListener onClickListener) {
		return showDialogWithButton(message, pBtnTxt, "取消", onClickListener);
	}

	public androidx.appcompat.app.AlertDialog showDialogWithButton(String message, String pBtnTxt, String nBtnTxt, View.OnClickListener onClickListener) {
		return buildAndShowDialog(null, message, pBtnTxt, nBtnTxt, onClickListener, null);
	}

	@Override
	public void finish() {
		// Undoes the push made in onCreate. The entry is removed by class name.
		ActivityStack.remove(this.getClass().getName());
		super.finish();
	}

	public AlertDialog showConfirmDialog(CharSequence message, View.OnClickListener listener) {
		AlertDialog dialog = new AlertDialog(activityContext);
		dialog.builder().setMsg(message).setNegativeButton("确定", listener).show();
		return dialog;
	}

	class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public AlertDialog showFinishDialog(String message, boolean finishIt, boolean canceled) {
		AlertDialog dialog = new AlertDialog(activityContext);
		// With finishIt true, the confirm button closes this activity. Otherwise the button gets
		// no listener.
		dialog.builder().setMsg(message).setNegativeButton("确定", finishIt ? new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		} : null).show();
		dialog.setCancelable(canceled);
		return dialog;
	}

	/**
	 * The dialog cannot be dismissed by back or outside touch. A button is added only when its
	 * text is non-empty. A handler, when given, receives a null View. Without a handler, the
	 * button just dismisses the dialog.
	 */
	public androidx.appcompat.app.AlertDialog buildAndShowDialog(String title, String message, String pBtnTxt, String nBtnTxt, final View.OnClickListener pBtnHandler, final View.OnClickListener nBtnHandler) {
		final androidx.appcompat.app.AlertDialog.Builder mBuilder = new androidx.appcompat.app.AlertDialog.Builder(activityContext).setCancelable(false);
		if (!UrlUtil.isEmpty(title)) mBuilder.setTitle(title);
		if (!UrlUtil.isEmpty(message)) mBuilder.setMessage(message);
		if (!UrlUtil.isEmpty(pBtnTxt))
			mBuilder.setPositiveButton(pBtnTxt, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (pBtnHandler != null) {
						pBtnHandler.onClick(null);
					} else {
						dialog.dismiss();
					}
				}
			});
		if (!UrlUtil.isEmpty(nBtnTxt))
			mBuilder.setNegativeButton(nBtnTxt, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (nBtnHandler != null) {
						nBtnHandler.onClick(null);
					} else {
						dialog.dismiss();
					}
				}
			});
		androidx.appcompat.app.AlertDialog result = mBuilder.create();
		result.show();
		return result;
	}

	public void showResDialog(Context context,  int message, int btnYesRes) {
		AlertDialog dialog = new AlertDialog(context).builder().setMsg(getResources().getText(message).toString())
				.setNegativeButton(getResources().getText(btnYesRes).toString(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		dialog.show();

	}

	public void startNoticeService() {
		startNoticeServiceWithFlag(true);
	}

	public void showSimpleDialog(CharSequence message) {
		showConfirmDialog(message, null);
	}

	/**
	 * The flag travels to NoticeService as the "stopSelf" extra. startNoticeService always passes
	 * true.
	 */
	public void startNoticeServiceWithFlag(boolean flag) {
		Intent intent = new Intent(this, NoticeService.class);
		intent.putExtra("stopSelf", flag);
		startService(intent);
	}

	public void showDialogWithResText(CharSequence title, int pBtnTxt) {

		AlertDialog dialog = new AlertDialog(activityContext).builder().setMsg(title)
				.setNegativeButton(getResources().getText(pBtnTxt).toString(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		dialog.show();
	}

	public void showConfirmFinishDialog(String title, int yesRes, int noRes) {

		// The positive slot carries the noRes text and does nothing. The negative slot carries the
		// yesRes text, hides the keyboard and finishes the activity.
		AlertDialog dialog = new AlertDialog(activityContext).builder().setMsg(title)
				.setPositiveButton(getResources().getText(noRes).toString(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				})
				.setNegativeButton(getResources().getText(yesRes).toString(),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								hideKeyboard();
								finish();
							}
						});
		dialog.show();

	}

	public void showDialogNotCancelable(String message, boolean cancel) {

		showConfirmDialog(message, null).setCancelable(false);
	}

	public void openWebUrl(String url) {
		openUrl(activityContext, url);
	}

	/**
	 * CEILING rounds toward positive infinity. For example, 1.231 becomes 1.24 and -1.239 becomes
	 * -1.23.
	 */
	public double roundToTwoDecimals(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.CEILING).doubleValue();
	}

	public static void openUrl(Context context, String url) {
		openUrlWithParams(context, url, null);
	}

	/**
	 * Each query pair in the url becomes an extra. The value "true" is stored as a boolean, and
	 * any other value as a string. For "page?full=true&id=5", the extras are full=true (boolean)
	 * and id="5". Pieces that do not split into exactly two parts on "=", such as "a=" or "a=b=c",
	 * are skipped.
	 */
	public static void openUrlWithParams(Context context, String url, Map<String, Object> parameters) {
		Intent intent = new Intent(context, WebOutLinkActivity.class);
		intent.putExtra("url", url);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// If there is no "?", indexOf returns -1 and the whole url is scanned as if it were the
		// query.
		String params = url.substring(url.indexOf("?") + 1, url.length());
		String[] allParams = params.split("&");
		for (String p : allParams) {
			String[] kv = p.split("=");
			if (kv.length == 2) {
				if (kv[1].equals("true")) {
					intent.putExtra(kv[0], true);
				} else {
					intent.putExtra(kv[0], kv[1]);
				}
			}
		}
		// The parameters map is added after the query extras, so it goes in last.
		DeepLinkRouter.putArguments(intent, parameters);
		context.startActivity(intent);
	}

	public void openDetailById(String tid) {
		openDetailWithAll(tid, null, null, true);
	}

	public static void openWebDetailById(Context context, String tid) {
		openWebDetailWithIds(context, tid, null, null, true);
	}

	public void openDetailByIdAndFid(String tid, String fid) {
		openDetailWithAll(tid, fid, null, true);
	}

	public static void openWebDetailByIdAndFid(Context context, String tid, String fid) {
		openWebDetailWithIds(context, tid, fid, null, true);
	}

	/**
	 * All of the openDetail and openWebDetail variants funnel into openWebDetailFull. These two-id
	 * and one-id forms always pass isPull true.
	 */
	public static void openWebDetailWithIds(Context context, String tid, String fid, String pid, boolean ispull) {
		openWebDetailFull(context, tid, fid, pid, ispull, null);
	}

	public void openDetailWithAll(String id1, String id2, String id3, boolean addReply) {
		openWebDetailWithIds(activityContext, id1, id2, id3, addReply);
	}

	/**
	 * Keeps {0, 0} if the vendor class or method is missing or the call fails.
	 */
	public static int[] getNotchSize(Context context) {
		int[] ret = new int[]{0, 0};
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			ret = (int[]) get.invoke(HwNotchSizeUtil);
		} catch (Throwable e) {
		}
		return ret;
	}

	public static void openWebDetailFull(Context context, String tid, String fid, String pid, boolean isPull, Map<String, Object> parameters) {
		Intent intent = new Intent(context, WebDetailActivity.class);
		intent.putExtra("tid", tid);
		// fid and pid are added only when they are non-empty. tid and isPull are always added.
		if (!TextUtils.isEmpty(fid)) intent.putExtra("fid", fid);
		if (!TextUtils.isEmpty(pid)) intent.putExtra("pid", pid);
		intent.putExtra("isPull", isPull);
		DeepLinkRouter.putArguments(intent, parameters);
		context.startActivity(intent);
	}

	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the dimension does not exist, and the height is then
		// reported as 0.
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	public static void openWebDetailWithFid(Context context, String tid, String fid, Map<String, Object> parameters) {
		openWebDetailFull(context, tid, fid, null, true, parameters);
	}

	abstract protected void initPage();

	public void onBackHook() {
	}

	protected void onRightClicked() {
	}

	protected void onAreaSelected(AreaBean areaBean) {
	}

	@Override
	public void onClick(View v) {
		// The left button goes through closeCurrent and the right button through onRightClicked,
		// so subclasses can override either one.
		if (v.getId() == R.id.left_btn) {
			closeCurrent();
		} else if (v.getId() == R.id.right_btn) {
			onRightClicked();
		}
	}

	public boolean isTopActivity() {
		String name = getClass().getName();
		if (activityContext != null && !TextUtils.isEmpty(name)) {
			// Only the top task is fetched. The activity counts as top when that task's top class
			// name equals this class's name.
			List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) activityContext.getSystemService(ACTIVITY_SERVICE))
					.getRunningTasks(1);
			if (runningTasks != null && runningTasks.size() > 0
					&& name.equals(runningTasks.get(0).topActivity.getClassName())) {
				return true;
			}
		}
		return false;
	}

	protected void finishWithAnimation() {
		finish();
		overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
	}

	protected void startActivityWithBundle(Class<?> target, Bundle data) {
		Intent intent = new Intent();
		if (data != null) {
			intent.putExtras(data);
		}
		intent.setClass(this, target);
		// CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target, removing
		// the screens above it, instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	protected void startActivityWithAnimation(Class<?> activity, Bundle bundle) {
		startActivityWithBundle(activity, bundle);
		overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
	}

	protected void closeCurrent() {
		finish();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with no parent routes every layout through the View overload below, so the
		// wrapping and init hooks always apply.
		ViewGroup parent = (ViewGroup) LayoutInflater.from(this)
				.inflate(layoutResID, null);
		setContentView(parent);
	}

	@Override
	public void setContentView(View view) {
		// activityContext is first set here. Helpers that use it, such as the dialogs and
		// isTopActivity, need setContentView to have run.
		activityContext = this;
		if (wrapInFrame) {
			View loadingOverlay = new FrameView(this).getView();
			FrameLayout container = new FrameLayout(this);
			container.addView(view);
			container.addView(loadingOverlay);
			super.setContentView(container);
		} else if (customTitleBar) {
			applyCustomTitleBar(view);
		} else {
			super.setContentView(view);
		}

		// The hooks run in this order: setListeners, initViews, initData, then initPage if
		// autoInitView is true. contentReady is set first, so the hooks can already use the cache
		// and popup helpers.
		if (runInitHooks) {
			contentReady = true;
			setListeners();
			initViews();
			initData();
			if (autoInitView) {
				initPage();
			}
		}
	}

	protected void setTitleBarSimple(boolean left, String titleValue, boolean middle, boolean right) {
		setTitleBarConfig(left, titleValue, middle, right, false, "");
	}

	protected void setTitleBarWithRight(String title, String right) {
		setTitleBarConfig(true, title, false, false, true, right);
	}

	/**
	 * This only stores the settings and switches customTitleBar on. The views are built later in
	 * applyCustomTitleBar, so it must be called before setContentView.
	 */
	protected void setTitleBarConfig(boolean left, String titleValue, boolean middle, boolean right, boolean rightTextVisible, String rightTxt) {
		leftVisible = left;
		middleVisible = middle;
		rightVisible = right;
		this.rightTextVisible = rightTextVisible;
		rightTextValue = rightTxt;
		this.titleValue = titleValue;
		customTitleBar = true;
	}

	private void applyCustomTitleBar(View content) {
		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		titleBar = LayoutInflater.from(activityContext).inflate(R.layout.app_title_bar, null);
		leftButton = titleBar.findViewById(R.id.left_btn);
		titleView = titleBar.findViewById(R.id.title_tv);
		middleView = titleBar.findViewById(R.id.middle_btn);
		rightButton = titleBar.findViewById(R.id.right_btn);
		rightText = titleBar.findViewById(R.id.right_txt);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		titleView.setText(titleValue);
		if (!leftVisible) leftButton.setVisibility(View.GONE);
		if (!rightVisible) rightButton.setVisibility(View.GONE);
		if (!middleVisible) middleView.setVisibility(View.GONE);
		if(rightTextVisible) {
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(rightTextValue);
		} else {
			rightText.setVisibility(View.GONE);
		}
		// Weight 1 with MATCH_PARENT makes the content fill whatever height the title bar leaves
		// in the vertical container.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
		content.setLayoutParams(contentParams);
		container.addView(titleBar);
		container.addView(content);
		// When a subclass returns true from isNotchPaddingEnabled, the status bar height is added
		// to the top padding so the title bar sits below it.
		if (isNotchPaddingEnabled()) {
			container.setPadding(container.getPaddingLeft(), container.getPaddingTop() + DensityUtil.getStatusBarHeight(activityContext), container.getPaddingRight(), container.getPaddingBottom());
		}
		super.setContentView(container);
	}

	protected boolean isNotchPaddingEnabled() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order here: the receiver is registered, the activity is pushed onto ActivityStack, its
		// class name is logged, and edge-to-edge display is enabled.
		super.onCreate(savedInstanceState);
		registerNetworkReceiver();
		ActivityStack.push(this);
		XLog.d(this.getClass().getName());
		EdgeToEdgeHelper.enableEdgeToEdge(this);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver added in onCreate. Then the popup is closed, the ready flag is
		// cleared, and only tasks still in the RUNNING state are cancelled.
		unregisterReceiver(networkReceiver);
		if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
		contentReady = false;
		if (asyncTasks != null && asyncTasks.size() > 0) {
			for (int i = 0; i < asyncTasks.size(); i++) {
				AsyncTask task = asyncTasks.get(i);
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
			}
		}
	}

	public String getCacheValue(String key) {
		return CacheManager.getInstance(BaseActivity.this).getString(key);
	}

	public void hideKeyboard() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	protected void initScreenMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		screenDensity = dm.density;
	}

	/**
	 * The dialog is created lazily. dismissProgressDialog clears the field, so the next show
	 * creates a new dialog.
	 */
	protected void showProgressDialog() {
		if (this.progressDialog == null) {
			this.progressDialog = CustomProgressDialog.createDialog(this);
			this.progressDialog.setMessage("正在切换中...");
		}

		this.progressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	private Toast toast;

	private Unit requestPermissionsCompat(String[] perms) {
		ActivityCompat.requestPermissions(this, perms, 10);
		return null;
	}

	/**
	 * Clearing pendingActivity keeps a later result from launching a video recording left over
	 * from startCameraRecord. Only permissions not yet granted are requested. For example, with
	 * CAMERA granted and RECORD_AUDIO not, only RECORD_AUDIO goes to the explanation dialog, whose
	 * confirm action sends the request with code 10. The return value tells whether a request is
	 * pending.
	 */
	public boolean requestRuntimePermissions(@NonNull String... perms) {
		permissions = perms;
		pendingActivity = null;
		List<String> permissionsToRequest = new ArrayList();
		for (String permission : perms) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				permissionsToRequest.add(permission);
			}
		}
		String[] permissionArray = new String[permissionsToRequest.size()];
		for (int i = 0; i < permissionsToRequest.size(); i++) {
			permissionArray[i] = permissionsToRequest.get(i);
		}
		if (permissionArray.length > 0) {
			permissionPending = true;
			XLog.d("申请权限：" + Arrays.toString(permissionArray));
			PermissionDialogHelper.INSTANCE.showPermissionDialog(activityContext, permissionArray, () -> requestPermissionsCompat(permissionArray));
		} else {
			permissionPending = false;
			if (activityContext instanceof WelcomeActivity) {
				((WelcomeActivity) activityContext).checkFirstLaunch();
			}
		}
		return permissionPending;
	}

	private void showPermissionDeniedDialog() {
		String message = "请在设置-应用-宠医帮-权限中开启权限";
		// The first matching rule wins. The storage-plus-phone set is tested before phone alone,
		// and camera with mic before camera alone. For example, CAMERA with RECORD_AUDIO selects
		// permission_msg_camera_mic. If no rule matches, the generic text is used.
		if (permissions != null && permissions.length > 0) {
			List<String> permissionList = Arrays.asList(permissions);
			if (permissionList.contains("android.permission.WRITE_EXTERNAL_STORAGE") && permissionList.contains("android.permission.READ_EXTERNAL_STORAGE") && permissionList.contains("android.permission.READ_PHONE_STATE")) {
				message = getString(R.string.permission_msg_storage_phone);
			} else if (permissionList.contains("android.permission.READ_PHONE_STATE")) {
				message = getString(R.string.permission_msg_phone);
			} else if (permissionList.contains("android.permission.CAMERA") && permissionList.contains("android.permission.RECORD_AUDIO")) {
				message = getString(R.string.permission_msg_camera_mic);
			} else if (permissionList.contains("android.permission.CAMERA")) {
				message = getString(R.string.permission_msg_camera);
			} else if (permissionList.contains("android.permission.RECORD_AUDIO")) {
				message = getString(R.string.permission_msg_mic);
			} else if (permissionList.contains("android.permission.CALL_PHONE")) {
				message = getString(R.string.permission_msg_call);
			} else if (permissionList.contains("android.permission.WRITE_EXTERNAL_STORAGE") && permissionList.contains("android.permission.READ_EXTERNAL_STORAGE")) {
				message = getString(R.string.permission_msg_storage);
			}
		}
		DialogUtil2.createConfirmDialog(activityContext, message, new CancelListener() {
			@Override
			public void onConfirm() {
				openAppSettings();
			}

			@Override
			public void onCancel() {
				// Declining on the welcome screen closes it. Other screens stay open.
				if (activityContext instanceof WelcomeActivity) {
					finish();
				}
			}
		}).show();
	}

	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", activityContext.getPackageName(), null);
		intent.setData(uri);
		// The result comes back through onActivityResult with REQUEST_APP_SETTINGS.
		startActivityForResult(intent, REQUEST_APP_SETTINGS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from the settings screen, only the welcome screen asks again, using the stored
		// permission set.
		if (requestCode == REQUEST_APP_SETTINGS) {
			if (permissions != null && permissions.length > 0) {
				if (activityContext instanceof WelcomeActivity) {
					requestRuntimePermissions(permissions);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Map<String, String> data = new HashMap();
		data.put("page", pageName);
		MobclickAgent.onEvent(activityContext, "PageHide", data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Map<String, String> data = new HashMap();
		data.put("page", pageName);
		MobclickAgent.onEvent(activityContext, "PageShow", data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 10 is used by both requestRuntimePermissions and startCameraRecord, so both flows
		// end here.
		if (requestCode == 10) {
			if (grantResults.length > 0) {
				List<String> newIntArr = new ArrayList<>();
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						newIntArr.add(grantResults[i] + "");
					}
				}
				// All permissions count as granted only when the number of granted results equals
				// the number of permissions asked. For example, 2 asked with 1 granted goes to the
				// denied branch.
				if (permissions.length == newIntArr.size()) {
					permissionPending = false;
					// A stored video launch takes priority. The field is cleared before starting
					// so the same launch cannot run twice.
					if (pendingActivity != null) {
						BaseActivity target = pendingActivity;
						pendingActivity = null;
						startVideoRecord(target, pendingClassName, pendingRecordAction, pendingAlbumSelect, pendingCheckedList);
					} else if (this.permissions != null && this.permissions.length > 0) {
						if (activityContext instanceof WelcomeActivity) {
							((WelcomeActivity) activityContext).checkFirstLaunch();
						} else if (activityContext instanceof SelectIconActivity) {
							Uri uri;
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							SimpleDateFormat format = new SimpleDateFormat("yyyyMMDDHHmmss");
							Date date = new Date();
							String filename = format.format(date);
							// The photo file name is built from the current time, and the Uri is
							// handed to the activity so it can read the capture when request 1001
							// returns.
							uri = CameraUtils.createFileUri(activityContext, AppPaths.PHOTO_DIR, filename + ".jpg");
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							if (activityContext instanceof SelectIconActivity) {
								SelectIconActivity activity = (SelectIconActivity) activityContext;
								activity.setPendingUri(uri);
								activity.startActivityForResult(intent, 1001);
							}
						}
					}
				} else {
					permissionPending = true;
					showPermissionDeniedDialog();
				}
			} else {
				// Empty results mean the request ended without an answer. On the welcome screen, a
				// fresh WelcomeActivity is started and this one is finished.
				if (activityContext instanceof WelcomeActivity) {
					if (this.permissions != null && this.permissions.length > 0) {
						Intent intent = new Intent(activityContext, WelcomeActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}
	}

	/**
	 * These fields keep the startCameraRecord arguments so that onRequestPermissionsResult can
	 * finish the launch after the user grants access.
	 */
	private BaseActivity pendingActivity;
	private String pendingClassName;
	private boolean pendingRecordAction;
	private boolean pendingAlbumSelect;
	private ArrayList<String> pendingCheckedList;

	/**
	 * Camera and microphone are requested directly with code 10, with no explanation dialog. If
	 * both are already granted, recording starts at once.
	 */
	public void startCameraRecord(BaseActivity mContext, String className, boolean recordAction, boolean albumselect, ArrayList<String> checkedList) {
		permissions = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
		pendingActivity = mContext;
		pendingClassName = className;
		pendingRecordAction = recordAction;
		pendingAlbumSelect = albumselect;
		pendingCheckedList = checkedList;
		if (hasPermission(mContext, "android.permission.CAMERA") && hasPermission(mContext, "android.permission.RECORD_AUDIO")) {
			startVideoRecord(mContext, className, recordAction, albumselect, checkedList);
		} else {
			ActivityCompat.requestPermissions(this, permissions, 10);
		}
	}

	private void startVideoRecord(BaseActivity mContext, String className, boolean recordAction, boolean albumselect, ArrayList<String> checkedList) {
		Intent intent = new Intent(activityContext, VideoRecordActivity.class);
		intent.putExtra("recordAction", recordAction);
		intent.putExtra("albumselect", albumselect);
		intent.putExtra("checkedList", checkedList);
		intent.putExtra("ClassName", className);
		// The launch is made from mContext with request code 1001, so mContext, not necessarily
		// this activity, receives the result.
		mContext.startActivityForResult(intent, 1001);
		mContext.overridePendingTransition(R.anim.activity_bottom_in, 0);
	}
}
