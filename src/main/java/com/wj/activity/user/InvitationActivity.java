/*
 * Invitation page: a banner and logo are sized from the screen width. On every resume, the profile
 * is fetched, and its invite URL and text are taken from the first parsed entry. The text is
 * shown, and initPage renders the URL as a QR code on a background thread, posting the bitmap back
 * through mainHandler. The share button sends the same URL through the share board with the app
 * icon as thumbnail.
 */
package com.wj.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvalio.app.util.ShareUtils;

import com.elvishew.xlog.XLog;
import com.google.zxing.WriterException;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wj.activity.base.BaseActivity;
import com.wj.bean.UserCenterBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PersonalCenterTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UserSession;
import com.bramerel.util.UrlUtil;
import com.zxing.utils.QrCodeEncoder;

import app.net.ApiUrls;
import res.R;
import display.DensityUtil;

import java.util.List;

public class InvitationActivity extends BaseActivity {

	/**
	 * Filled only by a successful profile response; both the QR code and the share link read it.
	 */
	private String inviteUrl;
	// 二维码
	private ImageView qrImage;
	private ImageView bannerImage;
	private ImageView logoImage;
	private TextView shareButton,inviteTextView;
	/**
	 * Created in initViews with no looper argument, so it binds to the thread running that method,
	 * and QR results are posted to it.
	 */
	private Handler mainHandler;
	private String inviteText;
	@Override
	public void initViews() {
		mainHandler = new Handler();
	}

	@Override
	public void initData() {
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareInvitation();
			}
		});
	}

	@Override
	public void setListeners() {
		initScreenMetrics();
		bannerImage = (ImageView) this.findViewById(R.id.iv_banner);
		// For a 1080 px wide screen: 1080 / 2.6041666 = 414.72, truncated to a 414 px high banner.
		int height = (int) (screenWidth / 2.6041666666666665);// 图片（已知图片的宽=500px，高=192px）
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				screenWidth, height);
		bannerImage.setLayoutParams(layoutParams);
		bannerImage.setImageResource(R.drawable.iv_banner);

		shareButton = (TextView) this.findViewById(R.id.tv_share_all);

		qrImage = (ImageView) this.findViewById(R.id.iv_qr);
		
		logoImage = (ImageView) this.findViewById(R.id.iv_logo);
		
		// For a 1080 px wide screen: 1080 / 7.0408 = 153.4, so the logo is 153 px high.
		int height1 = (int) (screenWidth / 7.040816326530612);// 按图片宽高比 690:98 计算高度
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				screenWidth, height1);
		// DensityUtil converts the 28 dp gap to pixels for the current screen density.
		layoutParams1.topMargin = DensityUtil.dip2px(activityContext, 28);
		logoImage.setLayoutParams(layoutParams1);
		
		inviteTextView = (TextView) this.findViewById(R.id.tv_invite);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarSimple(true, "邀请", false, false);
		setContentView(R.layout.activity_invite);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The profile is reloaded on every resume, so the invite text and QR code refresh after
		// returning to the page.
		loadInviteInfo();
	}

	@Override
	protected void initPage() {
		// initPage can run before the profile reply arrives; with no URL yet it does nothing, and
		// the reply calls it again.
		if(UrlUtil.isEmpty(inviteUrl)) return;
		// Encoding happens off the main thread, and only the setImageBitmap call is posted back.
		// If the encoder throws WriterException, the trace is printed and the QR view stays blank.
		new Thread() {
			public void run() {
				try {
					final Bitmap qrBmp = QrCodeEncoder.createQrCode(inviteUrl,
							DensityUtil.dip2px(activityContext, 128),
							DensityUtil.dip2px(activityContext, 128));
					mainHandler.post(new Runnable() {
						public void run() {
							qrImage.setImageBitmap(qrBmp);
						}
					});
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void loadInviteInfo(){
		// Offline, no request is made and the earlier invite values stay on screen.
		if (NetworkUtil.isNetworkAvailable(activityContext)) {
				new PersonalCenterTask(
								new BeginSuccessListener() {
									// The onBegin callback is where this listener shows the
									// server-failure toast.
									@Override
									public void onBegin() {
										Toast.makeText(
												activityContext,
												"请求服务器失败",
												Toast.LENGTH_SHORT)
												.show();
									}

									@Override
									public void onSuccess(
											String jsonStr) {
										// 缓存信息
										saveCacheValue(
												ApiUrls.baseUrl, jsonStr);
										List<UserCenterBean> list = JsonParser2
												.parseUserCenterList(jsonStr);
										// An empty list leaves the previous invite URL and text
										// unchanged.
										if (list.size() > 0) {
											UserCenterBean userCenterBean = list
													.get(0);
											inviteUrl = userCenterBean.getInviteUrl();
											inviteText = userCenterBean.getInviteText();
											inviteTextView.setText(inviteText);
											initPage();
										}

									}
								}, activityContext).execute(
								ApiUrls.profileUrl);
			}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded to the share SDK so that shares which open another app can
		// report back.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void shareInvitation(){
		String appIcon = UserSession.getString("appIcon", "");
		XLog.d(appIcon);
		// An empty cached icon falls back to a fixed remote icon for the share thumbnail.
		if (TextUtils.isEmpty(appIcon)) {
			appIcon = "https://cdn.example/static/image/common/icon.png";
		}
		XLog.d("新的appIcon为" + appIcon);
		UMWeb web = new UMWeb(inviteUrl);
		web.setTitle("星河APP宠物医生的专业交流平台");
		web.setDescription("星河专家团队参与交流讨论病例并有大量资料及课程供学习");
		web.setThumb(new UMImage(InvitationActivity.this, appIcon));
		ShareUtils.openShareBoard(InvitationActivity.this, web, null);
	}
}
