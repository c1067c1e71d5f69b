/*
 * Base fragment that connects the page lifecycle to shared UI helpers. onAttach stores the host as
 * context and baseActivity. onCreateView optionally pads rootView for a translucent status bar,
 * then calls setListeners, initViews and initData, registers the broadcast receiver, and calls
 * loadContent last before returning rootView. onCreateView never inflates anything, so a subclass
 * has to assign rootView, and the top padding is added only if rootView is already set when
 * onCreateView starts. The receiver passes broadcasts to the onNewCommon and onLoginSuccess hooks
 * and is unregistered in onDestroy. The loading and progress dialogs, the popup tip and the toast
 * are created when first needed and then reused.
 */
package com.exam.fragment.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import display.DensityUtil;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.base.BaseActivity;
import com.wj.appmessage.AppMessage;
import com.wj.bean.AreaBean;
import com.wj.interfac.FragmentView;
import com.bramerel.util.CacheManager;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.UrlUtil;
import com.zf.iosdialog.widget.AlertDialog;

public abstract class BaseFragment extends Fragment implements FragmentView,
		View.OnClickListener {

	/**
	 * The host activity, set in onAttach. Receiver registration, the confirm dialog and toasts all
	 * use it.
	 */
	public Context context;
	private Handler handler;
	private Toast toast;
	private PopupWindow popupWindow;
	private Dialog loadingDialog;
	private Dialog progressDialog;
	private boolean slideAnimation = false;
	/**
	 * Cast in onAttach, so a host that is not a BaseActivity throws ClassCastException there. The
	 * sendActivity methods delegate to it.
	 */
	protected BaseActivity baseActivity; // 当前Activity
	/**
	 * True between onAttach and onDetach. While it is false, showPopupTip does nothing.
	 */
	protected boolean attached = false;

	/**
	 * 是否注册网络及通用广播接收器
	 */
	protected boolean receiverEnabled = true;
	/**
	 * Non-null while registered. The null check in onCreateView prevents a second registration
	 * when the view is created again.
	 */
	private NetworkReceiver networkReceiver;

	protected int screenWidth;
	protected int screenHeight;
	protected float screenDensity;

	// Fragment的根布局
	protected View rootView;

	protected abstract void loadContent();

	/**
	 * Reads the default display's metrics in pixels. getActivity() returns null when detached, so
	 * call this only while the fragment is attached.
	 */
	protected void initScreenMetrics() {
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenHeight = metric.heightPixels;
		screenWidth = metric.widthPixels;
		screenDensity = metric.density;
	}

	public void onPageStart() {

	}

	/**
	 * 收到action_newcommon广播时调用
	 * 
	 * @param intent
	 */
	public void onNewCommon(Intent intent) {

	}

	@Override
	public void onAttach(Activity activity) {
		// The fields are set before super.onAttach so they are ready for any code that runs during
		// attachment.
		attached = true;
		context = activity;
		baseActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		// With the "translucent" argument, the status bar height is added to the existing top
		// padding. For example, a top padding of 0 and a status bar of 72 px gives 72 px.
		if (arguments != null && arguments.getBoolean("translucent", false)) {
			if (rootView != null) {
				rootView.setPadding(rootView.getPaddingLeft(), rootView
						.getPaddingTop() + DensityUtil.getStatusBarHeight(context), rootView
						.getPaddingRight(), rootView.getPaddingBottom());
			}
		}
		// The FragmentView steps always run in this order. loadContent comes last so that views,
		// data and the receiver exist before content loads.
		setListeners();
		initViews();
		initData();
		if (receiverEnabled && networkReceiver == null) {
			registerNetworkReceiver();
		}
		loadContent();
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (networkReceiver != null) {
			// Unregisters through the same context that was used to register.
			context.unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		attached = false;
		// Closes a loading dialog that is still showing while the host goes away.
		dismissLoadingDialog();
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the change to visible triggers the hook; becoming hidden calls nothing.
		if (isVisibleToUser) {
			onUserVisible();
		}
	}

	/**
	 * 用于子Fragment在展现给用户时的逻辑处理
	 */
	protected void onUserVisible() {

	}

	private void registerNetworkReceiver() {
		networkReceiver = new NetworkReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("action_newcommon");
		intentFilter.addAction("action_urlchanged");
		intentFilter.addAction("action_loginsuccess");
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(networkReceiver ,intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(networkReceiver ,intentFilter);
		}
	}

	public void showMessage(String key, String value) {
		// Stores the value in CacheManager under key. Nothing is stored when the value is empty or
		// there is no activity.
		if (!UrlUtil.isEmpty(value)) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				CacheManager.getInstance(activity).putString(key, value);
			}
		}
	}

	public void dismissLoadingDialog() {
		// Any exception from isShowing or dismiss is printed and swallowed.
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCachedString(String key) {
		// Reads back a value written by showMessage, using the host activity's CacheManager.
		return CacheManager.getInstance(getActivity()).getString(key);
	}

	protected void onLoginSuccess(Intent data) {

	}

	protected void onAreaPicked(AreaBean area) {

	}

	/**
	 * 显示确认对话框
	 * 
	 * @param msg
	 * @param showOkBtn
	 * @param showCancelBtn
	 * @param okClick
	 * @param cancelClick
	 */
	public void showConfirmDialog(String msg, boolean showOkBtn,
			boolean showCancelBtn, View.OnClickListener okClick,
			View.OnClickListener cancelClick) {
		// Nothing is shown for a null or empty message. The 确定 (OK) button goes on the negative
		// slot and 取消 (Cancel) on the positive slot.
		if (!TextUtils.isEmpty(msg)) {
			AlertDialog dialog = new AlertDialog(context).builder();
			dialog.setMsg(msg);
			if (showOkBtn) {
				dialog.setNegativeButton("确定", okClick);
			}
			if (showCancelBtn) {
				dialog.setPositiveButton("取消", cancelClick);
			}
			dialog.show();
		}
	}

	/**
	 * 显示消息通知
	 * 
	 * @param msg
	 * @param listener
	 * @param delay
	 */
	public void showAppMessage(String msg, AppMessage.MessageListener listener, int delay) {
		AppMessage appMessage = AppMessage.create(getActivity(), msg, listener);
		// The slide animations are applied only when slideAnimation is true. delay becomes the
		// message duration.
		if (slideAnimation) {
			appMessage.setAnimations(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
		appMessage.setDuration(delay);
		appMessage.setCancelable(true);
		appMessage.show();
	}

	/**
	 * 显示列表空数据状态
	 * 
	 * @param listView
	 * @param emptyState
	 */
	public void showEmptyState(PullToRefreshListView listView, View emptyState) {
		emptyState.setVisibility(View.VISIBLE);
		// GONE takes the list out of layout, so the empty view can fill its space.
		listView.setVisibility(View.GONE);
	}

	/**
	 * 显示列表数据
	 * 
	 * @param listView
	 * @param emptyState
	 */
	public void showListState(PullToRefreshListView listView, View emptyState) {
		emptyState.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * 在anchor下方显示提示弹窗，1秒后自动关闭
	 */
	protected void showPopupTip(View anchor, int layoutId, int res) {
		if (attached) {
			// The popup is built once, from the layoutId of the first call, at full width and a
			// fixed height of 250 px. Later calls reuse it and its layout.
			if (popupWindow == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popupWindow_view = inflater.inflate(layoutId, null);
				popupWindow = new PopupWindow(popupWindow_view,
						ViewGroup.LayoutParams.MATCH_PARENT, 250);
				handler = new Handler();
			}
			popupWindow.showAsDropDown(anchor);
			// Each call schedules its own dismissal 1000 ms later, on the Handler created with the
			// popup.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getPopupWindow(BaseFragment.this) != null
							&& popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			}, 1000);
		}
	}

	/**
	 * 显示loading框
	 */
	public void showLoading() {
		try {
			// Created lazily from the host activity on first use and reused after that. Failures
			// are printed, not thrown.
			if (loadingDialog == null) {
				loadingDialog = DialogUtil2.createTipDialog(getActivity());
			}
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示进度框
	 */
	public void showProgress() {
		try {
			// Created lazily on first use, like the loading dialog, and reused on later calls.
			if (progressDialog == null) {
				progressDialog = DialogUtil2.createRelativeDialog(getActivity());
			}
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示toast
	 */
	public void showToast(String tip) {
		// A null tip is ignored. Cancelling the previous toast lets the new one replace it
		// immediately instead of waiting in a queue.
		if (tip == null)
			return;
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, tip, Toast.LENGTH_SHORT);
		toast.show();
	}

	protected void sendActivityMessage(String link) {
		// Delegates to baseActivity, so the fragment must have been attached at least once.
		baseActivity.openWebUrl(link);
	}

	protected void sendActivityAlert(String content) {
		baseActivity.openDetailById(content);
	}

	protected void sendActivityPair(String content, String link) {
		baseActivity.openDetailByIdAndFid(content, link);
	}

	/**
	 * Connectivity changes reach this receiver but nothing is done for them. action_urlchanged is
	 * registered but has no branch.
	 */
	class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			} else if (action.equals("action_newcommon")) {
				BaseFragment.this.onNewCommon(intent);
			} else if (action.equals("action_loginsuccess")) {
				BaseFragment.this.onLoginSuccess(intent);
			}
		}
	}

	/**
	 * Static accessor for the popup field, used by the delayed dismiss task.
	 */
	static PopupWindow getPopupWindow(BaseFragment fragment) {
		return fragment.popupWindow;
	}

}
