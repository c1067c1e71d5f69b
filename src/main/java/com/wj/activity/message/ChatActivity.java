/*
 * Shows a private-message conversation with one partner and lets the user send replies. Once
 * setListeners has bound the views and initData has read the intent values, initPage fetches the
 * latest page into messages through ChatReplyListTask. onReplysLoaded then merges each fetched
 * batch into that same list according to its refresh mode and hands the list to the adapter.
 * Pulling the list down asks for earlier pages by counting page down. Each reply is shown at once
 * as a local entry while SendMessageTask posts it, and onResult only reports the outcome as a
 * toast.
 */
package com.wj.activity.message;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UserSession;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.ZhanNeiMessageReplyAdapter;
import com.wj.bean.ZhanNeiMessageReplyBean;
import com.wj.interfac.DynamicCallback;
import com.wj.interfac.ZhanNeiReplyListener;
import com.wj.me.maxwin.view.XListView;
import com.wj.taskload.ChatReplyListTask;
import com.wj.taskload.SendMessageTask;
import app.net.ApiUrls;
import res.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatActivity extends BaseActivity implements ZhanNeiReplyListener, OnClickListener, XListView.IXListViewListener, DynamicCallback {

	private XListView listView;
	private ZhanNeiMessageReplyAdapter adapter;
	/**
	 * Backing list for the adapter: earlier pages are put in front, and locally sent replies are
	 * added at the end.
	 */
	private List<ZhanNeiMessageReplyBean> messages;
	private ImageButton backButton;
	private Button sendButton;
	private EditText inputEditText;
	private TextView chatTitleView;
	private TextView timeView;

	/**
	 * Page number as reported in the first item of the last batch; onRefresh counts it down to
	 * fetch earlier pages and stops once it is 1 or less.
	 */
	private int page;
	/**
	 * Set only by onReplysLoaded, falling back to toUid when a batch is empty, and sent as pmid
	 * with each reply, so it stays null until a batch has arrived.
	 */
	private String pmId;
	private String toUid;
	private String formHash;
	private String uid;
	private ImageLoader imageLoader;
	private Handler uiHandler = new Handler();

	/**
	 * Static, so it holds the partner name of the most recently opened chat for the whole process
	 * rather than per screen.
	 */
	public static String partnerName;

	private boolean pendingScroll;
	/**
	 * Cleared once onRefresh finds no earlier page and never set back to true in this class, so
	 * later pulls only show the no-more toast.
	 */
	private boolean canLoadMore = true;
	/**
	 * Set by the scroll listener when the last row is visible and consumed once scrolling comes to
	 * rest.
	 */
	private boolean atBottom = false;

	public ChatActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
	}


	@Override
	protected void initPage() {
		// Needs toUid from initData. Page 0 is requested in refresh mode 1, which appends the
		// batch and scrolls to the bottom; without a network only a toast is shown and the list
		// stays empty.
		if (NetworkUtil.isNetworkAvailable(activityContext)) {
			showWaitDialog();
			new ChatReplyListTask(ChatActivity.this, ChatActivity.this, 1).execute(ApiUrls.pmViewUrl + "&touid="
					+ toUid + "&page=0");
		} else {
			showToast("网络异常，请检查网络!");
		}
	}

	@Override
	public void initData() {
		imageLoader = ImageLoader.getInstance();
		// Falls back to an empty string when no uid is stored under this base URL.
		uid = UserSession.getStringOrDefault(ApiUrls.baseUrl + "uid", "");

		Intent intent = getIntent();
		// Uses views bound in setListeners, so this method must run after it.
		chatTitleView.setText("与" + intent.getStringExtra("uName") + "的对话");
		partnerName = intent.getStringExtra("uName");
		toUid = intent.getStringExtra("touid");
		formHash = intent.getStringExtra("formhash");

		messages = new ArrayList<ZhanNeiMessageReplyBean>();

		// Fixed at the moment the screen is set up; nothing in this class updates it later.
		timeView.setText(new SimpleDateFormat("MM月dd日" + "   " + "HH:mm:ss" + "     ").format(new Date(System
				.currentTimeMillis())));
		adapter = new ZhanNeiMessageReplyAdapter(this, uid);
	}

	@Override
	public void initViews() {
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		inputEditText.addTextChangedListener(textWatcher);

		listView.setOnScrollListener(createScrollListener());
		listView.setXListViewListener(this);
		listView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on touch-down but returns false, so the list still receives
				// the touch and can scroll.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideKeyboard();
				}
				return false;
			}
		});
		inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// While typing, ALWAYS_SCROLL keeps the newest rows in view as the list grows;
				// NORMAL lets the user read older rows without being pulled to the end.
				if (hasFocus) {
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				} else {
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				}
			}
		});
		inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event maps to -1, so editor actions without a key event fall through, and
				// only the Enter key is handled.
				int keyCode = event == null ? -1 : event.getKeyCode();
				if (keyCode != KeyEvent.KEYCODE_ENTER) {
					return false;
				}
				// Returns true on both down and up so Enter is consumed, but sends only on up, so
				// one press sends one message.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					sendMessage();
				}
				return true;
			}
		});
	}

	private AbsListView.OnScrollListener createScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// atBottom is only set here, never cleared, so it stays true until
				// onScrollStateChanged consumes it.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					atBottom = true;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checking on idle rather than in onScroll calls onLoadMore once per scroll
				// gesture instead of on every frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atBottom) {
					onLoadMore();
					atBottom = false;
				}
			}
		};
	}

	@Override
	public void onLoadMore() {
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only checks the network; nothing is loaded at the bottom
				if (NetworkUtil.isNetworkAvailable(activityContext)) {
				}
			}
		}, 300);

	}

	@Override
	public void onResult(String result) {
		// A substring match means success and an exact match means no privilege; any other answer,
		// including an empty one, is reported as sending too quickly.
		if (result.contains("success")) {
			Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
		} else if (result.equals("no_privilege_sendpm")) {
			Toast.makeText(this, "您没权限发送消息", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "两次消息发送时间太短", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.chat_back) {
			hideKeyboard();
			finish();
		} else if (id == R.id.chat_send) {
			sendMessage();
		}
	}

	private void sendMessage() {
		// A stored value of 1 blocks sending and shows the stored reason in a dialog instead.
		int cannotpm = UserSession.getInt("cannotpm");
		if (cannotpm == 1) {
			String msg = UserSession.getString("cannoterrmsg");
			showFinishDialog(msg, true, false);
		} else {
			// Trimmed, so input made only of spaces counts as empty and is rejected below.
			String messageStr = inputEditText.getText().toString().trim();

			if (!TextUtils.isEmpty(messageStr)) {
				final ZhanNeiMessageReplyBean localBean = new ZhanNeiMessageReplyBean();
				localBean.setAuthorid(uid);
				String sendTime = "" + DateUtil2.convertFormat(DateUtil2.formatNow("MM-dd hh:mm"), "yyyy-MM-dd HH:mm");
				localBean.setDateline(sendTime);
				localBean.setMessage(messageStr);
				localBean.setAuthor(localBean.getAuthor());
				localBean.setAvatar(UserSession.getStringOrDefault(ApiUrls.baseUrl + "headerurl", ""));

				// The message is shown at once, before the server answers; onResult only
				// reports the outcome with a toast.
				messages.add(localBean);

				adapter.setData(messages, this, imageLoader);

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("formhash", formHash);
				params.put("message", messageStr);
				// pmId comes from the last loaded batch.
				params.put("pmid", pmId);
				params.put("touid", toUid);
				new SendMessageTask(this, params, this).execute(ApiUrls.sendPmUrl + ApiUrls.pmSubmitParam);

				inputEditText.setText("");
				pendingScroll = false;

				// Re-attaching the adapter and selecting its count jumps the list to the end, so
				// the new local entry is visible.
				listView.setAdapter(adapter);
				listView.setSelection(adapter.getCount());
				adapter.notifyDataSetChanged();

			} else {
				Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void scrollToBottom() {
		listView.post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after the list has laid out the new rows; the count check
				// avoids selecting -1 on an empty list.
				if (adapter != null && adapter.getCount() > 0) {
					listView.setSelection(adapter.getCount() - 1);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NetworkUtil.isNetworkAvailable(activityContext)) {
					// With page 3, for example, page becomes 2 and is requested in mode 2, which
					// puts that batch in front; NORMAL transcript mode keeps the prepend from
					// jumping to the bottom. At page 1 or below there is nothing earlier, so
					// loading stops for good.
					if (page > 1 && canLoadMore) {
						listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						pendingScroll = true;
						new ChatReplyListTask(ChatActivity.this, ChatActivity.this, 2).execute(ApiUrls.pmViewUrl
								+ "&touid=" + toUid + "&page=" + (--page));
					} else {
						pendingScroll = true;
						canLoadMore = false;
						Toast.makeText(ChatActivity.this, "已经没有更多消息了", Toast.LENGTH_SHORT).show();
						listView.stopRefresh();
					}
				} else {
					Toast.makeText(ChatActivity.this, "网络状态不佳", Toast.LENGTH_SHORT).show();
					listView.stopRefresh();
				}

			}
		}, 300);
	}

	@Override
	public void onReplysLoaded(List<ZhanNeiMessageReplyBean> result, int refreshMode) {
		listView.stopRefresh();
		listView.stopLoadMore();
		// An empty batch resets page to 0, so the next pull reports that there are no more
		// messages.
		this.page = Integer.parseInt(result.isEmpty() ? "0" : result.get(0).getPage());
		this.pmId = result.isEmpty() ? toUid : result.get(0).getPmid();
		if (result.isEmpty() && result.size() <= 0) {
			pendingScroll = false;
		}
		if (refreshMode == 2) {
			if (result.size() > 0) {
				messages.addAll(0, result);
				// The top row's pixel offset is read before the data changes: with 10 rows
				// prepended, the selection moves to position 11 at the same offset, keeping the
				// row the user was reading in place.
				int currentPosition = listView.getChildAt(0).getTop();
				adapter.setData(messages, this, imageLoader);
				adapter.notifyDataSetChanged();
				listView.setSelectionFromTop(result.size() + 1, currentPosition);
			}
		} else if (refreshMode == 1) {
			// Initial load: the batch is appended and the posted scroll lands on the last row
			// after the adapter is re-attached.
			if (result.size() > 0) {
				messages.addAll(result);
				adapter.setData(messages, this, imageLoader);
				scrollToBottom();
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		} else {
			// Any other mode puts the batch in front by appending the current messages to it and
			// adopting result itself as the backing list.
			if (result.size() > 0) {
				result.addAll(messages);
				messages = result;
				adapter.setData(messages, this, imageLoader);
				adapter.notifyDataSetChanged();
			}
		}
		// Runs for every mode, including empty batches, so the wait dialog from initPage always
		// closes.
		dismissWaitDialog();
	}

	@Override
	public void setListeners() {
		// Binds the views; initData and initViews dereference these fields, so this must run
		// before both.
		listView = (XListView) findViewById(R.id.chat_list);
		backButton = (ImageButton) findViewById(R.id.chat_back);
		sendButton = (Button) findViewById(R.id.chat_send);

		inputEditText = (EditText) findViewById(R.id.chat_input);
		timeView = (TextView) findViewById(R.id.chat_time);
		chatTitleView = (TextView) findViewById(R.id.chat_title);
		listView.setPullLoadEnable(true);
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Colours the send button from the input length: green for any text, grey for none,
			// which includes the field being cleared after a send.
			if (s.length() > 0) {
				sendButton.setTextColor(Color.rgb(1, 217, 133));
			} else if (s.length() <= 0) {
				sendButton.setTextColor(Color.rgb(185, 193, 198));
			}
		}
	};

}
