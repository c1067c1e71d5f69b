/*
 * Bound service that checks for private messages with one user every 10 seconds while a client
 * holds it. onBind records the "toUid" extra and the application context and returns a PollBinder;
 * the client sets a PollListener and calls startPolling. Each tick runs a new PmLoadTask and
 * passes its outcome to the listener. stopPolling or onDestroy cancels the timer.
 */
package com.wj.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.wj.taskload.PmLoadTask;
import com.bramerel.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息轮询服务
 */
public class PollMessageService extends Service {

	public interface PollListener {

		/**
		 * 接收到新消息,返回总数
		 * 
		 * @param size
		 *            消息总数
		 */
		public void onNewMessages(int size);

		/**
		 * 没有新消息
		 */
		public void onFailure();

		/**
		 * 任务完成
		 */
		public void onComplete();

	}

	public class PollBinder extends Binder {

		/**
		 * 获取此服务,直接访问此类方法
		 */
		public PollMessageService getService() {
			return PollMessageService.this;
		}

		/**
		 * 设置轮询监听器
		 */
		public void setListener(PollListener listener) {
			// The listener may be replaced or cleared at any time; each callback checks it for
			// null.
			PollMessageService.this.listener = listener;
		}

	}

	private Timer pollTimer;

	private TimerTask pollTask;

	private String toUid;

	private PollListener listener;

	private Context context;

	public PollMessageService() {
		super();
	}

	/**
	 * 取消定时器
	 */
	private void cancelTimers() {
		// Both are cancelled and nulled so startPolling can create new ones; a second call finds
		// both null and does nothing.
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}
	}

	/**
	 * 开始轮询
	 */
	public void startPolling() {
		// A non-null timer means polling is active, so repeat calls do nothing. It must follow
		// onBind, since the task reads context and toUid set there.
		if (pollTimer == null) {
			pollTimer = new Timer();
			pollTask = new TimerTask() {

				@Override
				public void run() {

					// 网络连接异常,不执行
					if (!NetworkUtil.isConnected(context)) {
						return;
					}

					// A new task per tick with the current toUid; a null listener drops the
					// outcome.
					PmLoadTask pmLoadTask = new PmLoadTask(context, false, toUid, new PmLoadTask.PmLoadListener() {

						@Override
						public void onMessagesLoaded(boolean isClear, int totalcount) {
							if (listener != null)
								listener.onNewMessages(totalcount);
						}

						@Override
						public void onLoadFailed(boolean isClear) {
							if (listener != null)
								listener.onComplete();
						}

						@Override
						public void onNoNewMessages(boolean isClear) {
							if (listener != null)
								listener.onFailure();
						}
					});
					pmLoadTask.execute();

				}
			};

			// First check after 100 ms, then every 10 s; this timer is not a daemon.
			pollTimer.schedule(pollTask, 100, 10 * 1000);
		}
	}

	/**
	 * 停止轮询
	 */
	public void stopPolling() {
		cancelTimers();

	}

	@Override
	public IBinder onBind(Intent intent) {

		toUid = intent.getStringExtra("toUid");

		context = getApplicationContext();
		return new PollBinder();
	}

	@Override
	public void onDestroy() {
		cancelTimers();
		super.onDestroy();
	}

}
