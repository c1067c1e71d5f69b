/*
 * Downloads and installs an APK update. Constructing it shows a non-cancelable progress dialog and
 * starts a background thread that streams AppInfoUtil.updateUrl into a file at the external
 * storage root. When the download ends, the thread posts back through a Handler made on the
 * constructing thread, which closes the dialog and, on success, opens the package installer.
 * Because Handler() binds to the current thread's Looper, the constructor must run on a Looper
 * thread such as the main thread.
 */
package com.bramerel.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import res.R;

/**
 * 
 * @ClassName UpdateUI
 * @Description 自动更新
 *
 */
public class UpdateUI {
	long totalBytes;
	String downloadUrl;
	String apkFileName;
	Handler handler;
	ProgressDialog progressDialog;

	private Context context;

	public UpdateUI(Context context) {
		this.context = context;
		// Must come before startUpdate: it creates the handler and the dialog and sets
		// apkFileName, all of which the download thread uses.
		initProgressDialog();
		startUpdate();
	}

	static void notifyDownloadFinished(UpdateUI updateUI) {
		updateUI.finishDownload();
	}

	private void startUpdate() {
		progressDialog.setMessage("版本更新:");
		String updateFileUrl = AppInfoUtil.updateUrl;
		downloadApk(updateFileUrl);
	}

	private void finishDownload() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				progressDialog.cancel();
				installApk();
			}
		});

	}

	private void failDownload() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				progressDialog.cancel();
			}
		});
	}

	private void downloadApk(final String url) {
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(httpGet);
					HttpEntity httpEntity = response.getEntity();
					// Content length is -1 when the server sends none, and progress is then left
					// unchanged. The int cast limits the maximum to about 2 GB.
					long contentLength = httpEntity.getContentLength();
					progressDialog.setMax((int) contentLength);
					InputStream is = httpEntity.getContent();
					FileOutputStream fos = null;
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								apkFileName);
						fos = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fos.write(buf, 0, ch);
							count += ch;
							if (contentLength > 0)
								progressDialog.setProgress(count);
						}

					}
					fos.flush();
					if (fos != null) {
						fos.close();
						fos = null;
					}
					// Reached after the body is written and the file closed; the handler then runs
					// the install on the constructing thread.
					UpdateUI.notifyDownloadFinished(UpdateUI.this);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// A failure only closes the dialog; no retry or message follows.
					failDownload();
				} catch (IOException e) {
					e.printStackTrace();
					failDownload();
				}
			}
		}.start();
	}

	private void initProgressDialog() {
		handler = new Handler();
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressDrawable(context.getResources().getDrawable(
				R.drawable.update_progress));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		apkFileName = "示例应用.apk";
	}

	private void showVersionInfo() {
		int versionCode = AppInfoUtil.getVersionCode(context);
		String msg = "当前版本:" + AppInfoUtil.getVersionName(context) + " Code:" + versionCode
				+ ",/n已是最新版,无需更新!";
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("软件更新")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	void installApk() {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start even when the context is not an Activity.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT > 23) {
			uri = CameraUtils.createFileUri(context, Environment
					.getExternalStorageDirectory().toString(), apkFileName);
			installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			File SDcardRoot = Environment.getExternalStorageDirectory();
			File file = new File(SDcardRoot, apkFileName);
			uri = Uri.fromFile(file);
		}
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		installIntent.addCategory(Intent.CATEGORY_DEFAULT);
		context.startActivity(installIntent);
	}
}
