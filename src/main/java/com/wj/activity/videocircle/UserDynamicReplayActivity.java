/*
 * Bottom-docked reply box where the user types a reply to a thread or post, which is then sent
 * with PostReplyTask. ReplyResultCallback handles the result. setListeners sizes the window, binds
 * the views and forces the keyboard open. initViews reads tid, pid, uid, name, isReplay and
 * position from the intent and restores a saved draft. initData wires the text, key and click
 * listeners and broadcasts the input area's position. Closing by tapping outside, tapping the root
 * view or pressing back saves the trimmed text as a draft. The submitting flag blocks a second
 * send until the callback clears it.
 */
package com.wj.activity.videocircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.ApiUrls;
import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseActivity;
import com.wj.customview.LoadingDialog;
import com.wj.taskload.PostReplyTask;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.ToastUtil;
import com.bramerel.util.UserSession;

import java.util.LinkedHashMap;

public class UserDynamicReplayActivity extends BaseActivity {
    RelativeLayout rootLayout;
    LinearLayout inputContainer;
    EditText replyInput;
    TextView sendButton;
    private LoadingDialog loadingDialog;
    private String replyContent;
    private boolean isReply;
    private int replyPosition;
    private String threadId, postId, userId, userName;
    private String extraText;
    /**
     * Set by submitReply and cleared by ReplyResultCallback.onResult, or at once when the network
     * is unavailable.
     */
    private boolean submitting = false;
    /**
     * Bound to the looper of the thread that creates the activity, so the delayed broadcast task
     * runs there.
     */
    private Handler handler10 = new Handler();

    /**
     * Package-level static accessors let ReplyResultCallback read the private reply fields and
     * clear the submitting flag.
     */
    static String getUserName(UserDynamicReplayActivity activity) {
        return activity.userName;
    }

    static String getUserId(UserDynamicReplayActivity activity) {
        return activity.userId;
    }

    static String getPostId(UserDynamicReplayActivity activity) {
        return activity.postId;
    }

    static String getReplyContent(UserDynamicReplayActivity activity) {
        return activity.replyContent;
    }

    static String getThreadId(UserDynamicReplayActivity activity) {
        return activity.threadId;
    }

    static boolean isReply(UserDynamicReplayActivity activity) {
        return activity.isReply;
    }

    static void setSubmitting(UserDynamicReplayActivity activity, boolean submitting) {
        activity.submitting = submitting;
    }

    @Override
    protected void initPage() {

    }

    /***
     * 隐藏软键盘
     */
    private void hideKeyboard4() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Event coordinates are relative to the window; a touch counts as outside only beyond the
     * decor bounds plus the scaled slop. For example, with slop 16 and width 1080, x=1100 is
     * outside and x=1090 is not.
     */
    private boolean isTouchOutsideWindow(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

    public  void submitReply() {

        // Ignores taps while a request is in flight, so one reply cannot be posted twice.
        if (submitting) {
            return;
        }
        submitting = true;
        // Form fields in insertion order: mobiletype "2", the session formhash, the message,
        // allownoticeauthor "1", and reppost only when replying to a specific post.
        LinkedHashMap<String, String> postParams = new LinkedHashMap<>();
        postParams.put("mobiletype", "2");
        postParams.put("formhash", UserSession.getFormHash());
        // 回帖内容
        postParams.put("message", replyContent);
        postParams.put("allownoticeauthor", "1");
        if (!TextUtils.isEmpty(postId)) {
            postParams.put("reppost", postId);
        }
        XLog.d("动态评论: " + replyContent);
        // The target URL is base + reply path + threadId + submit parameter.
        if (NetworkUtil.isNetworkAvailable(this)) {
            ReplyResultCallback callback = new ReplyResultCallback(this);
            PostReplyTask fetch = new PostReplyTask(this, postParams, callback, true);
            fetch.execute(ApiUrls.baseUrl + ApiUrls.sendReplyPath + threadId + ApiUrls.replySubmitParam);
        } else {
            submitting = false;
            showToast(getString(res.R.string.network_unavailable));
        }
    }

    @Override
    public void initViews() {
        threadId = getIntent().getStringExtra("tid");
        postId = getIntent().getStringExtra("pid");
        userId = getIntent().getStringExtra("uid");
        userName = getIntent().getStringExtra("name");
        isReply = getIntent().getBooleanExtra("isReplay", false);
        // -1 marks a missing list position; it is only forwarded in the broadcast.
        replyPosition = getIntent().getIntExtra("position",-1);
        // The draft key is the session prefix plus tid plus pid. String concatenation turns a null
        // pid into the text "null", so thread-level drafts still get a stable key.
        String key = UserSession.getKeyPrefix() + threadId + postId;
        replyContent = UserSession.getString(key, "");
        // A restored draft marks the send button active and puts the caret after the text.
        if (!TextUtils.isEmpty(replyContent)) {
            sendButton.setTextColor(Color.parseColor("#ffffff"));
            sendButton.setBackgroundResource(res.R.drawable.draftboxthr);
            replyInput.setText(replyContent);
            replyInput.setSelection(replyContent.length());
        } else {
            replyInput.setHint("回复：" + userName);
        }
    }

    @Override
    public void initData() {
        rootLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        replyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // replyContent is rebuilt as trimmed text on every edit, and both send paths read
                // it. Empty text switches the send button to the grey inactive style.
                replyContent = replyInput.getText().toString().trim();
                if (replyContent.length() == 0) {
                    sendButton.setTextColor(Color.parseColor("#dcdcdc"));
                    sendButton.setBackgroundResource(res.R.drawable.graywhiffletteru);
                    replyInput.setHint("回复：" + userName);
                } else {
                    sendButton.setTextColor(Color.parseColor("#ffffff"));
                    sendButton.setBackgroundResource(res.R.drawable.draftboxthr);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        replyInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // Acting only on ACTION_UP sends once per Enter press. Returning false lets the
                // EditText still handle the key, and the keyboard is hidden either way.
                if (i == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        XLog.d("onKey: "+replyContent);
                        if (!TextUtils.isEmpty(replyContent)) {
                            if (!TextUtils.isEmpty(replyContent)) {
                                submitReply();
                            } else {
                                ToastUtil.show(activityContext, "请输入回复内容");
                            }

                        }
                        hideKeyboard4();

                    }
                }
                return false;
            }
        });

        // After 300 ms, broadcasts "refreshSoftInput" with the input container's on-screen y as
        // softInputHeight, plus the list position. setPackage limits delivery to this app.
        handler10.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                inputContainer.getLocationOnScreen(location);
                int y = location[1];
                Intent intent = new Intent("refreshSoftInput");
                intent.setPackage(getPackageName());
                intent.putExtra("softInputHeight", y);
                intent.putExtra("position",replyPosition);
                sendBroadcast(intent);
            }
        }, 300L);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i1 = v.getId();
        if (i1 == res.R.id.root_layout) {
            rootLayout.setVisibility(View.GONE);

            // Saves the trimmed text under the same key initViews reads, so reopening the box for
            // the same tid and pid restores it.
            replyContent = replyInput.getText().toString().trim();
            String key = UserSession.getKeyPrefix() + threadId + postId;
            UserSession.putString(key, replyContent);
            finish();

        } else if (i1 == res.R.id.send_button) {
            // Empty or whitespace-only text only shows a prompt.
            if (!TextUtils.isEmpty(replyContent)) {
                submitReply();
            } else {
                ToastUtil.show(activityContext, "请输入回复内容");
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.R.layout.activity_dynamic_reply);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves the draft like an outside tap and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            rootLayout.setVisibility(View.GONE);
            replyContent = replyInput.getText().toString().trim();
            String key = UserSession.getKeyPrefix() + threadId + postId;
            UserSession.putString(key, replyContent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch below the input container's top passes through; a touch above it saves the
            // draft and closes.
            if (event.getY() > inputContainer.getY()) {
                return false;
            } else {
                rootLayout.setVisibility(View.GONE);
                replyContent = replyInput.getText().toString().trim();
                String key = UserSession.getKeyPrefix() + threadId + postId;
                UserSession.putString(key, replyContent);
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setListeners() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        // Called before screenWidth is read, which makes the window span the screen width at a
        // height of 112 dp, docked at the bottom.
        initScreenMetrics();
        params.width = screenWidth;
        params.height = display.DensityUtil.dip2px(activityContext, 112);
        window.setAttributes(params);

        rootLayout = (RelativeLayout) findViewById(res.R.id.root_layout);
        inputContainer = (LinearLayout) findViewById(res.R.id.input_container);
        replyInput = (EditText) findViewById(res.R.id.reply_input);
        sendButton = (TextView) findViewById(res.R.id.send_button);
        // Focusing the input and setting SOFT_INPUT_STATE_ALWAYS_VISIBLE opens the keyboard as
        // soon as the box appears.
        replyInput.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
