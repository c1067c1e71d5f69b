/*
 * Lets the user write a reply to one thread, optionally with images or a video, and posts it. A
 * send click disables the input, shows a loading dialog, then takes one of three paths. A video
 * first fetches an upload grant and uploads, and its id comes back through messageHandler. Images
 * are uploaded by AttachmentUploadTask, whose ids come back to submitReplyWithImages, and plain
 * text goes straight there. Every path ends in a PostReplyTask whose response PostResultListener
 * handles, and failures call restoreViews to reopen the input. checkedList2, messageText and
 * videoId are shared between these steps and read at submit time.
 */
package com.wj.activity.post;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.elvishew.xlog.XLog;
import com.wj.activity.base.BasePostActivity;
import com.wj.activity.question.CustomToast;
import com.wj.bean.VideoAuthBean;
import com.wj.customview.LoadingDialog;
import com.exam.fragment.PostInputFragment;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.AttachmentUploadTask;
import com.wj.taskload.PostFormTask;
import com.wj.taskload.PostReplyTask;
import com.bramerel.util.ActionLogger;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.ConfigUtil;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.ToastUtil;
import com.bramerel.util.UrlUtil;
import com.bramerel.util.UserSession;
import media.BitmapUtil;
import media.VideoMediaHelper;
import app.net.ApiUrls;
import res.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ReplyActivity extends BasePostActivity implements View.OnClickListener {

    private String logTag = DateUtil2.pageTag;// 日志标志

    //回复请求的tid
    private String threadId;
    //回复Pid
    private String replyPid;// 盖楼所回复的pid
    /**
     * Falls back to an empty string when the launching intent has no formhash; a session formhash
     * takes precedence at submit time.
     */
    private String formHash;
    //消息内容
    private String messageText;
    /**
     * Passed to the media fragment in initViews, so setListeners must assign it first.
     */
    public static EditText contentEditText;
    public static final int MESSAGE_SHOW_ERROR = 12;
    private LoadingDialog loadingDialog;
    private ActionLogger sessionStore = ActionLogger.getInstance();

    private ProgressBar progressBar;
    private ImageView attachButton;
    private Button submitButton;

    private String videoPath2;
    private String videoUrl;
    private String videoId;

    /**
     * Receives the uploaded video's id as message.obj under MESSAGE_SHOW_ERROR and submits the
     * reply with it.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MESSAGE_SHOW_ERROR:
                    String s = (String) message.obj;
                    setVideoIdAndSubmit(s);
                    break;
            }
        }
    };

    static ActionLogger getSessionStore(ReplyActivity activity) {
        return activity.sessionStore;
    }

    static Button getSubmitButton(ReplyActivity activity) {
        return activity.submitButton;
    }

    static ProgressBar getProgressBar(ReplyActivity activity) {
        return activity.progressBar;
    }

    static String getReplyPid(ReplyActivity activity) {
        return activity.replyPid;
    }

    /**
     * Static bridge that lets PostResultListener reopen the input after a failed post.
     */
    static void restoreAfterError(ReplyActivity activity) {
        activity.restoreViews();
    }

    /**
     * 设置视频ID并触发提交
     */
    private void setVideoIdAndSubmit(String videoId2) {
        videoId = videoId2;
        submitReply();
    }

    /**
     * Sets clickability on both buttons but the enabled state on the editor;
     * updateSubmitButtonState sets the submit button's enabled state separately.
     */
    private void setInputEnabled(boolean enabled) {
        attachButton.setClickable(enabled);
        submitButton.setClickable(enabled);
        contentEditText.setEnabled(enabled);
    }

    /**
     * 恢复界面状态
     */
    private void restoreViews() {
        setInputEnabled(true);
        progressBar.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        // loadingDialog is created on the send click, so this expects a send to have started.
        loadingDialog.dismiss();
    }

    /**
     * 请求阿里云上传权限
     */
    private void requestVideoAuth() {
        loadingDialog.show();
        HashMap<String, String> authParams = new HashMap<>();
        // The grant request carries no fields. onBegin here is wired to the failure handling: it
        // restores the views and shows a network error.
        new PostFormTask(activityContext, authParams, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                restoreViews();
                XLog.d("onFailed调用自己接口: " + "发布失败");
                new CustomToast(activityContext).showError("网络不给力，请稍后重试");
            }

            @Override
            public void onSuccess(String result) {
                XLog.d("阿里云配置: " + result);
                String rs = JsonParser2.getStatus(result);
                String message = JsonParser2.getMessage(result);
                // Only an ok status leads to the upload; any other status restores the input and
                // shows the server's message.
                if ("ok".equals(rs)) {
                    VideoAuthBean videoAuthBean = JsonParser2.parseVideoAuth(result);
                    uploadVideo(videoAuthBean);
                } else {
                    restoreViews();
                    ToastUtil.show(ReplyActivity.this, message);

                }
            }
        }, false).execute(ApiUrls.VIDEO_AUTH);
    }

    /**
     * 更新提交按钮状态
     */
    private void updateSubmitButtonState() {
        // The text is trimmed, so spaces alone do not count. With no images selected the button
        // stays disabled below 4 characters: 'abc' disables it, while 'abcd' or any selected image
        // enables it.
        int length = contentEditText.getText().toString().trim().length();
        if (length < 4 && checkedList2.size() == 0) {
            submitButton.setAlpha(0.5f);
            submitButton.setTextColor(Color.parseColor("#b4b4b4"));
            submitButton.setEnabled(false);
        } else {
            submitButton.setAlpha(1.0f);
            submitButton.setTextColor(Color.parseColor("#03ca45"));
            submitButton.setEnabled(true);
        }
    }

    /**
     * 生成视频缩略图并上传视频。videoPath2 goes to the grant's upload address, the video id then
     * goes to messageHandler, and a refused or failed upload restores the views.
     */
    private void uploadVideo(VideoAuthBean authBean) {
        // The thumbnail is written to a fresh timestamped path before the upload starts.
        String thumbPath = VideoMediaHelper.getTimestampedFilePath(this, "thumbNail", "thumb", ".jpg");
        BitmapUtil.createVideoThumbnail(videoPath2, thumbPath);
        HttpUtil.uploadVideo(authBean, videoPath2, messageHandler, MESSAGE_SHOW_ERROR, () -> {
            restoreViews();
            ToastUtil.show(ReplyActivity.this, "发布失败");
        }, activityContext);
    }


    @Override
    public void initPage() {
    }

    @Override
    public void initViews() {
        // Starts empty so updateSubmitButtonState can read its size before any image is selected.
        checkedList2 = new ArrayList<>();
        threadId = getIntent().getStringExtra("tid");
        // For this one thread id the title is replaced with a feedback title.
        if (!TextUtils.isEmpty(threadId) && threadId.equals("1696605")) {
            TextView textView = findViewById(R.id.reply_title);
            textView.setText("意见反馈");
        }
        formHash = TextUtils.isEmpty(getIntent().getStringExtra("formhash")) ? ""
                : getIntent().getStringExtra("formhash");
        // When present, the reply is posted against this pid through the reppost field.
        replyPid = getIntent().getStringExtra("reppid");
        // A video path from the intent is kept, but a send click overwrites it when the fragment
        // holds a video.
        videoPath2 = getIntent().getStringExtra("videopath");

        // 初始化PostInputFragment
        mediaFragment = new PostInputFragment();
        mediaFragment.setInputEditText(contentEditText);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment takes the video_image_layout container and shares contentEditText for
        // input.
        fragmentTransaction.replace(R.id.video_image_layout, mediaFragment).commit();


    }

    @Override
    public void initData() {
        attachButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Keeps checkedList2 in step with the fragment's selection, so the submit button state
        // reflects images as well as text.
        mediaFragment.setOnSelectionChangedListener(new PostInputFragment.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(ArrayList<String> checkedImages) {
                // 图片选择变化时的回调
                checkedList2 = checkedImages;
                updateSubmitButtonState();
            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // messageText is the trimmed text that submitReplyWithImages sends.
                messageText = contentEditText.getText().toString().trim();
                // Beyond 6 lines the editor switches to full-width, wrap-content params with 15dp
                // side margins; the params object is built once and reused.
                if (contentEditText.getLineCount() > 6) {
                    if (editLayoutParams == null) {
                        editLayoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        editLayoutParams.setMargins(ConfigUtil.dip2px(ReplyActivity.this, 15.0F), 0,
                                ConfigUtil.dip2px(ReplyActivity.this, 15.0F), 0);
                    }
                    contentEditText.setLayoutParams(editLayoutParams);
                }
                updateSubmitButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift the fragment's panel is shown with null; returning false lets the
                // editor still handle the touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mediaFragment.isAdded()) {
                        mediaFragment.showPanel(null);
                    }
                }
                return false;
            }
        });
    }

    private RelativeLayout.LayoutParams editLayoutParams;

    /**
     * 回复
     */
    public void submitReply() {
        ArrayList<String> arrayList = new ArrayList<>();
        // Sends with no attachment ids; used for text-only and video replies.
        submitReplyWithImages(arrayList);

    }

    /**
     * 回复
     */
    public void submitReplyWithImages(ArrayList<String> attachments) {
        // Proceeds when there are attachment ids or the editor holds any text; this test is
        // untrimmed, while the message sent is the trimmed messageText.
        if (attachments.size() != 0 || !TextUtils.isEmpty(contentEditText.getText())) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // Each attachment id becomes a key with an empty value, and the LinkedHashMap keeps
            // them ahead of the fixed fields in insertion order.
            for (String aid : attachments) {
                params.put(aid, "");
            }
            params.put("mobiletype", "2");
            // 优先使用会话中的formhash，没有时使用传入的值
            String cachedFormHash = UserSession.getFormHash();
            params.put("formhash", cachedFormHash != null ? cachedFormHash : formHash);
            params.put("message", messageText);
            params.put("allownoticeauthor", "1");
            if (!TextUtils.isEmpty(replyPid)) {
                params.put("reppost", replyPid);
            }
            // videoId is set only after a successful video upload through messageHandler.
            if (!TextUtils.isEmpty(videoId)) {
                params.put("videoId", videoId);
            }

            if (!NetworkUtil.isConnected(this)) {
                showToast(getString(R.string.network_unavailable));
                restoreViews();
            } else {
                // The listener gets this attachment list so it can count images that failed to
                // upload; the URL puts threadId between the reply path and the query.
                new PostReplyTask(this, params, new PostResultListener(this, attachments),
                        true).execute(ApiUrls.BASE_URL + ApiUrls.REPLY_PATH + threadId + ApiUrls.REPLY_QUERY);
            }
        } else {

            // Reached with no ids and an empty editor, so any selected images here all failed to
            // upload; e.g. 3 selected images give a dialog with a red 3 at index 7.
            int remain = checkedList2.size();
            if (remain > 0) {
                String message = "回复失败，您有" + remain + "张图片上传失败";
                SpannableString spannableString = new SpannableString(message);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                spannableString.setSpan(foregroundColorSpan, 7, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                showSimpleDialog(spannableString);
            } else {
                showToast("回复内容不可为空!");
            }
            // Both outcomes reopen the input so the user can edit and resend.
            restoreViews();

        }
    }

    // 上传图片附件
    public void uploadImages() {
        // Uploads checkedList2. The callback either reports a single message and reopens the input
        // inline, or hands the ids to submitReplyWithImages.
        new AttachmentUploadTask(this, new AttachmentUploadTask.UploadCallback() {
            @Override
            public void onSingleResult(String message) {
                showToast(message);
                progressBar.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                setInputEnabled(true);
                loadingDialog.dismiss();
            }

            @Override
            public void onAttachmentsUploaded(ArrayList<String> attachments) {
                submitReplyWithImages(attachments); // 继续使用现有的提交逻辑
            }
        }, checkedList2).execute(UrlUtil.build(ApiUrls.UPLOAD_IMAGE, replyPid, "&simple=1&mobile=no"));
    }


    // 页面绑定事件
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // attachButton is the reply_reback view, so its clicks land here and go to handleBack.
        if (id == R.id.reply_reback) {
            //退出
            handleBack(contentEditText);
        } else if (id == R.id.reply_sent) {
            //发送
            if (!NetworkUtil.isConnected(activityContext)) {
                // This is checked before any view is locked, so an offline click leaves the screen
                // untouched.
                showToast("网络不给力，请稍后重试!");
                return;
            }
            loadingDialog = new LoadingDialog(activityContext, "正在加载中");
            loadingDialog.show();
            progressBar.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            setInputEnabled(false);
            // The fragment's current selection replaces checkedList2 before a path is chosen.
            checkedList2 = mediaFragment.getCheckedImages();
            // 检查是否有视频
            if (mediaFragment != null && mediaFragment.isAdded() && !TextUtils.isEmpty(mediaFragment.getVideoPath())) {
                // A video takes priority: with a video and images both selected, only the video
                // path runs.
                videoPath2 = mediaFragment.getVideoPath();
                requestVideoAuth(); // 视频上传
            } else if (!checkedList2.isEmpty()) {
                uploadImages(); // 图片上传
            } else {
                submitReply(); // 纯文本提交
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        // The page is marked here on create and again in onDestroy, both times with the same tag.
        DateUtil2.markPage(logTag);
        DateUtil2.pageMode = 2;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DateUtil2.markPage(logTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setListeners() {
        attachButton = (ImageView) findViewById(R.id.reply_reback);
        submitButton = (Button) findViewById(R.id.reply_sent);
        submitButton.setClickable(false);
        contentEditText = (EditText) findViewById(R.id.post_message_hint);
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);
    }
}
