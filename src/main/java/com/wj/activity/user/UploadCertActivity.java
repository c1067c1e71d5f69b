/*
 * Shows the user's professional certificate and uploads a new one: initViews shows the image at
 * the "cer" extra or a hint when none is given, and the upload button opens SelectPictureActivity
 * for a result. onActivityResult takes the returned "filePath", previews the decoded bitmap and
 * posts the file with the form hash through FileUploadTask at once, reporting the JSON "result"
 * through toasts.
 */
package com.wj.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseActivity;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.FileUploadTask;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.UrlUtil;
import com.bramerel.util.UserSession;

import app.net.ApiUrls;

import json.JsonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import res.R;

/**
 * 上传职业证明
 *
 */
public class UploadCertActivity extends BaseActivity {
	public static final int REQUEST_CODE_PICK = 1000;
	/**
	 * Compared with the incoming resultCode, so the picker must finish with 2000 for the preview
	 * and upload to start.
	 */
	private static final int RESULT_OK = 2000;
	
	
	
	private View uploadArea;
	private ImageView certImage;
	private TextView hintText;
	private Button uploadButton;
	private Bitmap certBitmap;
	private String certUrl;
	private String filePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true,"职业证明",false,false);
		setContentView(R.layout.activity_upload_cert);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setListeners() {
		uploadArea = findViewById(R.id.upload_area);
		certImage = (ImageView)findViewById(R.id.iv_cert);
		hintText = (TextView)findViewById(R.id.tv_cert_hint);
		uploadButton = (Button)findViewById(R.id.btn_upload);
	}

	@Override
	protected void initPage() {
		
	}

	@Override
	public void initViews() {
		
		certUrl = getIntent().getStringExtra("cer");
		
		// Null and empty extras both count as no certificate and show only the hint.
		if(TextUtils.isEmpty(certUrl)){
			hintText.setVisibility(View.VISIBLE);
			certImage.setVisibility(View.GONE);
		}else{
			hintText.setVisibility(View.GONE);
			certImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(certUrl, certImage, ImageOptionsUtil.getDisplayOptions());
		}
	}

	@Override
	public void initData() {
		uploadButton.setOnClickListener(this);
		uploadArea.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_CODE_PICK&&resultCode==RESULT_OK){
			hintText.setVisibility(View.GONE);
			certImage.setVisibility(View.VISIBLE);
			// The same path feeds both the preview decode and the upload task.
			filePath = data.getStringExtra("filePath");
			certBitmap = BitmapFactory.decodeFile(filePath);
			certImage.setImageBitmap(certBitmap);
			uploadButton.setBackgroundResource(R.drawable.upload_button_active);
			
			HashMap<String, String> mParams = new HashMap<String, String>();
			mParams.put("formhash", UserSession.getFormHash());
			new FileUploadTask(activityContext, mParams, filePath, new BeginSuccessListener() {
				
				@Override
				public void onSuccess(String responseBody) {
					XLog.d(responseBody);
					// An empty body toasts failure; a parsed result other than 1 shows nothing,
					// and malformed JSON is only logged.
					if(UrlUtil.isNotEmpty(responseBody)){
						try {
							JSONObject object = new JSONObject(responseBody);
							int result = JsonUtil.getInt(
									"result", object);
							if (result==1) {
								showToast("上传成功");
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						showToast("上传失败");
					}
				}
				
				@Override
				public void onBegin() {
					showToast("网络不给力，请稍后重试");
				}
			}).execute(ApiUrls.uploadAvatarUrl);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// Only the upload button is handled here; any other click, uploadArea included, goes no
		// further than super.onClick.
		if (id == R.id.btn_upload) {// 选择图片
			Intent intent = new Intent(activityContext,SelectPictureActivity.class);
			startActivityForResult(intent, REQUEST_CODE_PICK);
		}
	}
}
