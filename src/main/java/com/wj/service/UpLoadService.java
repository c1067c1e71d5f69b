/*
 * IntentService named "uploadPost" whose handler does nothing, so every delivered intent is
 * consumed without effect.
 */
package com.wj.service;

import android.app.IntentService;
import android.content.Intent;

public class UpLoadService extends IntentService {

	public UpLoadService() {
		super("uploadPost");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

	}
}
