/*
 * Service with no behaviour; onBind returns null, so clients cannot bind to it.
 */
package com.wj.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WebEmptyService extends Service {

	public WebEmptyService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
