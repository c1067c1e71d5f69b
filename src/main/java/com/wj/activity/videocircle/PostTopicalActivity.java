/*
 * Lets the user compose and publish a text, image or video post. The kind comes from the typepost
 * extra and can change after a picker result. initViews finds the views, reads the intent and
 * builds the image grid or the video thumbnail. initData uses those views to wire clicks and the
 * text watcher, so it must run after initViews. publish leads to publishText, uploadImagesThenPost
 * or the video chain (requestVideoAuth, onVideoAuthLoaded, resultHandler, onVideoIdReceived), and
 * each of these ends in submitPost. publishDialog is opened before network work and closed by the
 * callback that ends it, and extraParams carries the location fields into every submission.
 */
package com.wj.activity.videocircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvalio.app.activity.main.MainActivity;

import com.elvishew.xlog.XLog;
import com.dalriro.VideoRecordActivity;
import com.wj.activity.base.BaseSourceCheckActivity;
import com.wj.activity.post.ImageFileListActivity;
import com.wj.activity.question.CustomToast;
import com.wj.activity.topical.GestureTouchListener;
import com.wj.activity.topical.TopicalDragCallback;
import com.wj.adapter.ImageStripAdapter;
import com.wj.bean.EventData;
import com.wj.bean.RewardInfoBean;
import com.wj.bean.TopicBean;
import com.wj.bean.TopicMatcherBean;
import com.wj.bean.VideoAuthBean;
import com.wj.customview.BottomChoosePopupwindowNew;
import com.wj.customview.LoadingDialog;
import com.exam.fragment.VideoCircleTabFragment;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.AttachmentUploadTask;
import com.wj.taskload.NewThreadTask;
import com.wj.taskload.PostFormTask;
import com.bramerel.util.CacheManager;
import com.bramerel.util.EventBusUtil;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.ResourceUtil;
import com.bramerel.util.TopicMatcherUtil;
import com.bramerel.util.ToastUtil;
import com.bramerel.util.UserSession;
import com.bramerel.util.TopicSpanUtil;
import com.bramerel.util.UrlUtil;
import com.zf.iosdialog.widget.AlertDialog;

import media.BitmapUtil;
import media.DisplayUtils;
import media.VideoMediaHelper;
import media.VideoPlayLauncher;

import app.net.ApiUrls;

import display.DensityUtil;
import json.JsonUtil;
import res.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PostTopicalActivity extends BaseSourceCheckActivity {

    // Post types
    public static final int TYPE_TEXT   = 777;
    /**
     * Matched against the typepost extra. TYPE_IMAGES builds the image grid and TYPE_VIDEO the
     * thumbnail; publish, confirmExit and the text watcher branch on the same values.
     */
    public static final int TYPE_IMAGES = 888;
    public static final int TYPE_VIDEO  = 999;

    // Request codes
    public static final int REQUEST_LOCATION        = 1002;
    /**
     * Results for REQUEST_PICK_IMAGES are accepted with result codes 2001 or 2002, not RESULT_OK.
     * The other request codes need RESULT_OK in onActivityResult.
     */
    public static final int REQUEST_PICK_IMAGES     = 10003;
    public static final int REQUEST_PREVIEW_IMAGES  = 1004;
    public static final int REQUEST_RECORD_VIDEO    = 1005;

    public static final int MODE_NONE     = 10;
    public static final int MODE_RESERVED = 11;

    /**
     * Message codes for resultHandler. uploadVideo is given MSG_VIDEO_ID to tag the video id it
     * sends back.
     */
    public static final int MSG_VIDEO_ID   = 12;
    public static final int MSG_VIDEO_AUTH = 13;

    /**
     * Passed to the image picker as extra_max_count.
     */
    public static final int MAX_PICK_COUNT = 9;

    public static final int REQUEST_CHOOSE_TOPIC = 1006;

    /**
     * Shown in the location row after the picked location is cleared.
     */
    public static final String LOCATION_HINT = "所在位置";
    /**
     * Form key sent with "1" or "0", taken from hideLocation at the moment saveLocation runs.
     */
    public final static String HIDE_LOC_KEY = "hideLoc";

    /**
     * Set only by publishText, so a second tap on publish is ignored. It goes back to false on
     * empty input or on a non-ok reply in onPublishResult.
     */
    private boolean submitting = false;

    private CacheManager cacheManager;
    /**
     * Most-recent-first topic history, persisted under topic_list_cache. It is loaded in
     * setListeners and must be non-null before saveTopicHistory runs.
     */
    private ArrayList<TopicBean> topicCache;
    private TopicBean selectedTopic;
    /**
     * Regex set in initViews and used by saveTopicHistory to find hashtags in the text.
     */
    private String topicPattern;

    /**
     * addImageTag is the resource URI of the add-image tile, which is always the last entry of
     * imagePaths.
     */
    private String className, addImageTag, videoPath;
    private String thumbPath, videoName;

    /**
     * Starts true in setListeners. It turns false when an address is picked and true again when
     * the location is cleared.
     */
    private boolean hideLocation;
    private String postName; // tag name

    private BottomChoosePopupwindowNew choosePopup;
    /**
     * Opened before any network request. Each success or failure callback is responsible for
     * closing it.
     */
    private LoadingDialog publishDialog;

    private final static int MSG_KEYBOARD_SHOWN  = 16;
    private final static int MSG_KEYBOARD_HIDDEN = 32;

    EditText contentEdit;
    ImageView videoThumbView;
    /**
     * The grid's data: selectedImages followed by addImageTag. It is rebuilt whenever
     * selectedImages changes, so the last position is always the add tile.
     */
    private List<String> imagePaths;
    /**
     * Created only for TYPE_IMAGES and otherwise null. submitPost and PostCallback rely on the
     * difference between null and empty.
     */
    private ArrayList<String> selectedImages;
    TextView cancelButton;
    TextView publishButton;
    RelativeLayout mediaContainer;
    RecyclerView imageRecyclerView;
    RelativeLayout rootLayout;
    LinearLayout topicLayout;
    ImageView locationIcon;
    TextView locationText;
    ImageView locationArrow;
    Button submitButton;
    TextView mentionButton;
    private int postType;
    private ItemTouchHelper itemTouchHelper;
    private TopicalDragCallback dragCallback;
    /**
     * Written by keyboardHandler and read by toggleInputMethod to choose between showing and
     * hiding the keyboard.
     */
    private boolean keyboardHidden;

    /**
     * Holds only location fields in the shown code. copyExtraParams merges them into each form,
     * and clearing the location empties the whole map.
     */
    Map<String, String> extraParams = new HashMap<>();

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Results
     * posted from upload threads therefore reach onVideoIdReceived on that thread.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_VIDEO_ID:
                    String videoId = (String) msg.obj;
                    onVideoIdReceived(videoId);
                    break;
                case MSG_VIDEO_AUTH:
                    VideoAuthBean videoAuthBean = (VideoAuthBean) msg.obj;
                    onVideoAuthLoaded(videoAuthBean);
                    break;
            }
        }
    };

    // ---- Layout state ----
    private boolean layoutMeasured = false;
    /**
     * Recorded once in onWindowFocusChanged from the media container's height.
     */
    private int editorHeight = 0;

    private ImageStripAdapter imageAdapter;

    // ---- Listeners ----
    private Handler keyboardHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The toggle button shows keyboard_hide while the keyboard is up and keyboard_show
                // while it is down.
                case MSG_KEYBOARD_SHOWN:
                    keyboardHidden = false;
                    submitButton.setBackgroundResource(R.drawable.keyboard_hide);
                    break;
                case MSG_KEYBOARD_HIDDEN:
                    submitButton.setBackgroundResource(R.drawable.keyboard_show);
                    keyboardHidden = true;
                    break;
            }
        }
    };

    /**
     * Index 0 opens the recorder with recordAction set, and its result returns under
     * REQUEST_RECORD_VIDEO. Index 1 opens the image picker.
     */
    private BottomChoosePopupwindowNew.OnPopupItemClickListener popupListener = new BottomChoosePopupwindowNew.OnPopupItemClickListener() {
        @Override
        public void onPopupItemClick(int index, View v) {
            DensityUtil.restoreBackground(activityContext);
            switch (index) {
                case 0: // record
                    Intent intent = new Intent(activityContext, VideoRecordActivity.class);
                    intent.putExtra("recordAction", true);
                    startActivityForResult(intent, REQUEST_RECORD_VIDEO);
                    break;
                case 1: // album
                    openImagePicker();
                    break;
            }
        }
    };

    /**
     * Package-level accessors that let PostCallback reach the private dialog and the image list.
     */
    static LoadingDialog getLoadingDialog(PostTopicalActivity activity) {
        return activity.publishDialog;
    }

    static ArrayList<String> getSelectedImages(PostTopicalActivity activity) {
        return activity.selectedImages;
    }

    /**
     * Gives every grid item the same top and right offset and no left or bottom offset.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int space;
        public SpaceItemDecoration(int space) { this.space = space; }
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = outRect.right = space;
        }
    }

    /**
     * Copies every extra param into the form, replacing any value already stored under the same
     * key. submitPost calls it after the form fields, so location keys win.
     */
    private void copyExtraParams(HashMap<String, String> form) {
        if (extraParams != null && extraParams.size() > 0) {
            Set<String> keys = extraParams.keySet();
            if (keys != null && keys.size() > 0) {
                for (String k : keys) form.put(k, extraParams.get(k));
            }
        }
    }

    /**
     * Asks for confirmation only when something would be lost: typed text for a text post, picked
     * images for an image post, a video path for a video post.
     */
    private void confirmExit() {
        String input = contentEdit.getText().toString().trim();
        if (postType == TYPE_TEXT) {
            if (!TextUtils.isEmpty(input)) {
                showCancelableDialog("确定取消编辑吗？", "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { finish(); }
                });
            } else finish();
        } else if (postType == TYPE_IMAGES) {
            if (selectedImages != null && selectedImages.size() > 0) {
                showCancelableDialog("确定取消编辑吗？", "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { finish(); }
                });
            } else finish();
        } else if (postType == TYPE_VIDEO) {
            if (!TextUtils.isEmpty(videoPath)) {
                showCancelableDialog("确定取消编辑吗？", "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { finish(); }
                });
            } else finish();
        }
    }

    /**
     * First step of a video post. Non-empty text is required. An empty form goes to the auth URL,
     * and an ok reply passes the parsed grant to onVideoAuthLoaded with the dialog still open. Any
     * other reply closes the dialog with an error toast.
     */
    private void requestVideoAuth() {
        String input = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(input)) { ToastUtil.show(activityContext, "请输入话题"); return; }
        publishDialog.show();
        HashMap<String, String> form = new HashMap<>();
        new PostFormTask(activityContext, form,
                new BeginSuccessListener() {
                    // Used as the failure path here: it closes the dialog and shows a network
                    // error.
                    @Override public void onBegin() {
                        getLoadingDialog(PostTopicalActivity.this).dismiss();
                        XLog.d("onFailed调用自己接口: 发布失败");
                        new CustomToast(activityContext).showError("网络不给力，请稍后重试");
                    }
                    @Override public void onSuccess(String txt) {
                        String errcode = JsonParser2.getStatus(txt);
                        if ("ok".equals(errcode)) {
                            VideoAuthBean b = JsonParser2.parseVideoAuth(txt);
                            onVideoAuthLoaded(b);
                        } else {
                            getLoadingDialog(PostTopicalActivity.this).dismiss();
                            XLog.d("onSuccess调用自己接口: 发布失败");
                            ToastUtil.show(PostTopicalActivity.this, "发布失败");
                        }
                    }
                }, false).execute(ApiUrls.vodAuthUrl);
    }

    /**
     * Builds the grid in code with 15dp side margins and a 96.5dp top margin. Its layout manager,
     * adapter and touch handling are added later in initViews.
     */
    private void initImageRecycler() {
        imageRecyclerView = new RecyclerView(this);
        int margin = DisplayUtils.dip2px(this, 15.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = DisplayUtils.dip2px(this, 96.5F);
        imageRecyclerView.setClipToPadding(true);
        imageRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mediaContainer.addView(imageRecyclerView, params);
    }

    /**
     * Adds an 80dp black thumbnail 15dp from the left and 105dp from the top, with a centered 35dp
     * play icon. Tapping it plays videoPath, using thumbPath as the cover.
     */
    private void initVideoThumb() {
        RelativeLayout thumbLayout = new RelativeLayout(this);
        int size = DisplayUtils.dip2px(this, 80.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.leftMargin = DisplayUtils.dip2px(this, 15.0F);
        params.topMargin = DisplayUtils.dip2px(this, 105.0F);
        mediaContainer.addView(thumbLayout, params);
        videoThumbView = new ImageView(this);
        RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoThumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoThumbView.setBackgroundColor(Color.parseColor("#000000"));
        thumbLayout.addView(videoThumbView, thumbParams);
        // play icon centered over the thumbnail
        View playIcon = new ImageView(this);
        int iconSize = DisplayUtils.dip2px(this, 35.0F);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playIcon.setBackgroundResource(R.drawable.video_play);
        thumbLayout.addView(playIcon, iconParams);
        thumbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { playVideo(v); }
        });
    }

    /**
     * keyboardHidden reflects the last layout check, so this shows the keyboard when it is down
     * and hides it otherwise.
     */
    private void toggleInputMethod() {
        if (keyboardHidden) {
            toggleKeyboard();
        } else {
            hideKeyboard();
        }
    }

    private void playVideo(View view) {
        VideoPlayLauncher.play(this, view, thumbPath, videoPath, null, true);
    }

    /**
     * Routes by postType. Image posts need at least one picked image before anything is uploaded.
     */
    private void publish() {
        if (postType == TYPE_TEXT) {
            publishText();
        } else if (postType == TYPE_IMAGES) {
            if (selectedImages != null && selectedImages.size() > 0) {
                uploadImagesThenPost();
            } else {
                ToastUtil.show(this, "请选择图片");
            }
        } else if (postType == TYPE_VIDEO) {
            requestVideoAuth();
        }
    }

    /**
     * The guard is set before validation, so the empty-input branch must clear it again or
     * publishing would stay blocked.
     */
    private void publishText() {
        if (submitting) return;
        submitting = true;
        HashMap<String, String> form = new HashMap<>();
        String input = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            submitting = false;
            ToastUtil.show(activityContext, "请输入话题");
            return;
        }
        publishDialog.show();
        // The trimmed text is sent as both subject and message, with no attachments.
        form.put("subject", input);
        form.put("message", input);
        submitPost(new ArrayList<String>(), form);
    }

    /**
     * Moves each matched hashtag to the front of the history, then saves the list. contains and
     * remove rely on TopicBean equality. With history [A, B], text containing B gives [B, A]. Text
     * containing A and then C gives [C, A, B], because later matches are inserted last.
     */
    private void saveTopicHistory(String text) {
        if (!TextUtils.isEmpty(text)) {
            List matches = TopicMatcherUtil.match(topicPattern, text);
            XLog.d("存储的数据: " + matches.toString());
            for (int i = 0; i < matches.size(); i++) {
                String matcherStr = ((TopicMatcherBean) matches.get(i)).getMatcherStr();
                TopicBean topic = new TopicBean();
                topic.setTagName(matcherStr);
                if (topicCache.contains(topic)) {
                    topicCache.remove(topic);
                }
                topicCache.add(0, topic);
            }
            cacheManager.put("topic_list_cache", topicCache);
            XLog.d("历史记录: " + ((List) cacheManager.getAsObject("topic_list_cache")).toString());
        }
    }

    /**
     * Created on first use and then reused, always anchored to the bottom of the window.
     */
    private void showChoosePopup() {
        if (choosePopup == null) {
            choosePopup = BottomChoosePopupwindowNew.create(activityContext);
            choosePopup.setOnPopupItemClickListener(popupListener);
        }
        choosePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * A picked location shows dark text with selected icons. The hint state shows grey text with
     * normal icons.
     */
    private void updateLocationText(String text, boolean selected) {
        locationText.setText(text);
        if (selected) {
            locationText.setTextColor(Color.parseColor("#323232"));
            locationIcon.setBackgroundResource(R.drawable.location_selected);
            locationArrow.setBackgroundResource(R.drawable.arrow_selected);
        } else {
            locationText.setTextColor(Color.parseColor("#969696"));
            locationIcon.setBackgroundResource(R.drawable.location_normal);
            locationArrow.setBackgroundResource(R.drawable.arrow_normal);
        }
    }

    @Override
    protected void initPage() { }

    /**
     * Sends the recorded file to the grant's upload address; the video id then goes to
     * resultHandler as MSG_VIDEO_ID, and a refused or failed upload ends like a refused grant.
     */
    private void onVideoAuthLoaded(final VideoAuthBean bean) {
        // The dialog opened in requestVideoAuth stays open through the upload. This failure
        // callback closes it, and on success PostCallback does.
        HttpUtil.uploadVideo(bean, videoPath, resultHandler, MSG_VIDEO_ID, () -> {
            getLoadingDialog(PostTopicalActivity.this).dismiss();
            ToastUtil.show(PostTopicalActivity.this, "发布失败");
        }, activityContext);
    }

    /**
     * Runs when resultHandler delivers MSG_VIDEO_ID. The trimmed text is read again here, so edits
     * made during the upload are included.
     */
    private void onVideoIdReceived(String videoId) {
        HashMap<String, String> form = new HashMap<>();
        String input = contentEdit.getText().toString().trim();
        form.put("subject", input);
        form.put("message", input);
        form.put("videoId", videoId);
        // Width and height are always sent as 720 by 1280, whatever the recorded file measures.
        form.put("videoWidth", "720");
        form.put("videoHeight", "1280");
        XLog.d("发布成功的视频id: " + videoId);
        submitPost(new ArrayList<String>(), form);
    }


    /**
     * Reads the credit, the reward info and the level change, posts them on the event bus and
     * finishes. The event tag comes from className: 1005 for VideoCircleTabFragment, 1012 for
     * MainActivity and 1011 for any other caller.
     */
    public void onPublishResult(String txt, String input) {
        publishDialog.dismiss();
        String errcode = JsonParser2.getStatus(txt);
        String err_msg = JsonParser2.getMessage(txt);
        JSONObject obj1 = JsonUtil.parse(txt);
        if ("ok".equals(errcode)) {
            String credit = JsonUtil.getString("credit", obj1);
            JsonUtil.getString("tid", obj1);
            JSONObject obj2 = JsonUtil.getJsonObject("rewardInfo", obj1);
            String gift = JsonUtil.getString("gift", obj2);
            String url = JsonUtil.getString("url", obj2);
            String thumb = JsonUtil.getString("thumb", obj2);
            String cashier = JsonUtil.getString("cashier", obj2);
            String types = JsonUtil.getString("type", obj2);
            String tid = JsonUtil.getString("tid", obj2);
            String subject = JsonUtil.getString("subject", obj2);

            JSONObject obj3 = JsonUtil.getJsonObject("levelChangeInfo", obj1);
            JSONObject obj4 = JsonUtil.getJsonObject("newLevel", obj3);
            String level = JsonUtil.getString("level", obj4);
            String name = JsonUtil.getString("name", obj4);
            String rank = JsonUtil.getString("rank", obj3);

            CustomToast toast = new CustomToast(this);
            toast.showSuccess(credit);

            RewardInfoBean bean = new RewardInfoBean();
            bean.setGift(gift);
            bean.setCashier(cashier);
            bean.setThumb(thumb);
            bean.setTid(tid);
            bean.setUrl(url);
            bean.setSubject(subject);
            bean.setType(types);
            bean.setLevel(level);
            bean.setName(name);
            bean.setRank(rank);
            EventData eventData = new EventData();
            if (VideoCircleTabFragment.class.getName().equals(className))
                eventData.setEventTag(1005);
            else if (MainActivity.class.getName().equals(className))
                eventData.setEventTag(1012);
            else
                eventData.setEventTag(1011);
            eventData.setContent(bean);
            EventBusUtil.getBus().post(eventData);
            // Store topic history
            saveTopicHistory(input);
            finish();
        } else {
            // Reopens publishing after a rejected post, so the user can correct it and retry.
            submitting = false;
            CustomToast toast = new CustomToast(this);
            toast.showError(err_msg);
        }
    }

    @Override
    public void setListeners() {
        hideLocation = true;
        cacheManager = CacheManager.get(activityContext);
        // The cast is unchecked. A missing cache entry gives an empty history, not null.
        topicCache = (ArrayList<TopicBean>) cacheManager.getAsObject("topic_list_cache");
        if (topicCache == null) topicCache = new ArrayList<>();
    }

    /**
     * A maximum of 0 counts as unlimited and returns Integer.MAX_VALUE. Otherwise the result is
     * maximum minus used today and can be negative. A maximum of 9 with 7 used gives 2, so picking
     * 3 images fails the check in uploadImagesThenPost.
     */
    public int getRemainingAttachCount() {
        int maxAllowed = UserSession.getInt("maxattachnum");
        int used = UserSession.getInt("todayattachs");
        if (maxAllowed == 0) return Integer.MAX_VALUE; // unlimited
        return maxAllowed - used;
    }

    @Override
    public void initData() {
        cancelButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        topicLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        mentionButton.setOnClickListener(this);
        // Tapping the empty media area toggles the keyboard.
        mediaContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) { toggleKeyboard(); }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only text posts change the publish button color: dark when text is present and
                // grey when the field is empty.
                if (postType == TYPE_TEXT) {
                    if (s.length() > 0)
                        publishButton.setTextColor(Color.parseColor("#323232"));
                    else
                        publishButton.setTextColor(Color.parseColor("#969696"));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                onTopicTextChanged(s);
            }
        });
    }

    /**
     * Empty hook, called from the text watcher and once from initViews.
     */
    public void onTopicTextChanged(Editable s) { }

    /**
     * Pairs are sent in insertion order: form fields and extra params, then each attachment id as a key with an
     * empty value, then the fixed fields. A later put replaces an earlier value for the same key.
     * allowphoto is "0" only when selectedImages exists and is empty, so text and video posts,
     * where it is null, send "1".
     */
    public void submitPost(ArrayList<String> uploadedAttachments, HashMap<String, String> formParams) {
        LinkedHashMap<String, String> formPairs = new LinkedHashMap<>();
        formPairs.putAll(formParams);
        copyExtraParams(formPairs);
        for (String att : uploadedAttachments) formPairs.put(att, "");
        if (selectedImages != null && selectedImages.size() == 0) formPairs.put("allowphoto", "0");
        else formPairs.put("allowphoto", "1");
        formPairs.put("mobiletype", "2");
        formPairs.put("formhash", UserSession.getFormHash());

        String postUrl = "vod";
        // PostCallback receives the attachment ids that were sent and compares their count with
        // selectedImages. With 4 picked and 3 ids it reports 1 failed image.
        NewThreadTask task = new NewThreadTask(postUrl, formPairs,
                new PostCallback(PostTopicalActivity.this, uploadedAttachments),
                activityContext);
        task.execute();
    }

    /**
     * Images are uploaded only when the remaining quota covers the number picked. Otherwise a
     * dialog offers to post the text with no attachments or to cancel. Cancelling closes the
     * loading dialog.
     */
    public void uploadImagesThenPost() {
        String input = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(input)) { ToastUtil.show(activityContext, "请输入话题"); return; }
        // The dialog opens before the quota check. The quota-dialog branches close it either
        // through PostCallback or through Cancel.
        publishDialog.show();
        final HashMap<String, String> textForm = new HashMap<>();
        textForm.put("subject", input);
        textForm.put("message", input);
        // Uploads only when the remaining quota covers every picked image. With 2 left and 3
        // picked, the user gets the dialog instead.
        if (getRemainingAttachCount() >= selectedImages.size()) {
            AttachmentUploadTask.UploadCallback callback = new AttachmentUploadTask.UploadCallback() {
                @Override
                public void onSingleResult(String result) {
                    submitPost(new ArrayList<String>(), textForm);
                    getLoadingDialog(PostTopicalActivity.this).dismiss();
               }

                @Override
                public void onAttachmentsUploaded(ArrayList<String> attachmentIds) {
                    HashMap<String, String> form = new HashMap<>();
                    form.put("subject", input);
                    form.put("message", input);
                    submitPost(attachmentIds, form);
                }

            };
            String uploadUrl = UrlUtil.buildUrl(ApiUrls.forumUploadUrl, "vod", "&simple=1&mobile=no");
            new AttachmentUploadTask(this, callback, selectedImages).execute(uploadUrl);
        } else {
            new AlertDialog(activityContext).builder()
                    .setMsg("您当前所在的用户组最多发布" + UserSession.getInt("maxattachnum") + "张图片,现已超出限制,将不会为您上传,选择继续上传将只上传除了图片以外的内容")
                    .setPositiveButton("继续上传", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts text only. The dialog stays open until PostCallback closes it, and
                    // PostCallback then reports every picked image as failed.
                    submitPost(new ArrayList<String>(), textForm);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLoadingDialog(PostTopicalActivity.this).dismiss();
                        }
                    })
                    .show();
        }
    }

    public void saveLocation(double lat, double lng, String address, String addressId) {
        // Stores nothing unless both coordinates are above zero, so the 0.0 defaults from a result
        // without coordinates are skipped.
        if (lat > 0 && lng > 0) {
            // Sent as "lat|lng|address" in one field.
            extraParams.put("location", lat + "|" + lng + "|" + address);
            extraParams.put(HIDE_LOC_KEY, hideLocation ? "1" : "0");
            // A 6-character id is padded to 12 characters: "123456" becomes "123456000000". Ids of
            // any other length are stored unchanged.
            if (!UrlUtil.isEmpty(addressId) && addressId.length() == 6) addressId = addressId + "000000";
            extraParams.put("districtId", addressId);
            XLog.d("定位信息: " + extraParams.toString());
        }
    }

    public void openImagePicker() {
        Intent intent = new Intent(activityContext, ImageFileListActivity.class);
        // Sends the current selection so the picker can show it as checked, with a limit of 9.
        intent.putStringArrayListExtra("checkedList", selectedImages);
        intent.putExtra("usedCount", 0);
        intent.putExtra("extra_max_count", MAX_PICK_COUNT);
        // A video can be offered only while no image is picked.
        if (selectedImages.size() == 0) intent.putExtra("show_video", 1);
        startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_LOCATION) {
            // A result with an address sets hideLocation to false before saveLocation, so the
            // stored flag is "0". A result without an address clears every extra param.
            if (data.hasExtra("address")) {
                double lat = data.getDoubleExtra("lat", 0.0);
                double lng = data.getDoubleExtra("lng", 0.0);
                String address = data.getStringExtra("address");
                String addrId = data.getStringExtra("extraTownId");
                hideLocation = false;
                updateLocationText(address, true);
                saveLocation(lat, lng, address, addrId);
            } else {
                hideLocation = true;
                extraParams.clear();
                updateLocationText(LOCATION_HINT, false);
            }
        } else if ((resultCode == 2001 || resultCode == 2002) && requestCode == REQUEST_PICK_IMAGES) {
            // A non-empty videopath turns the post into a video post with a new thumbnail.
            // Otherwise the checked list replaces the selection.
            videoPath = data.getStringExtra("videopath");
            if (!TextUtils.isEmpty(videoPath)) {
                postType = TYPE_VIDEO;
                thumbPath = VideoMediaHelper.createFilePath(this, "thumbNail", "thumb", ".jpg");
                initVideoThumb();
                Bitmap b = BitmapUtil.createVideoThumbnail(videoPath, thumbPath);
                if (b != null) videoThumbView.setImageBitmap(b);
            } else {
                postType = TYPE_IMAGES;
                ArrayList<String> imgs = data.getStringArrayListExtra("checkedList");
                selectedImages.clear(); selectedImages.addAll(imgs);
                // imagePaths is rebuilt from selectedImages with the add tile last, which the grid
                // click handler depends on.
                imagePaths.clear(); imagePaths.addAll(selectedImages); imagePaths.add(addImageTag);
                imageAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_PREVIEW_IMAGES) {
            ArrayList<String> imgs = data.getStringArrayListExtra("resultList");
            selectedImages.clear(); selectedImages.addAll(imgs);
            imagePaths.clear(); imagePaths.addAll(selectedImages); imagePaths.add(addImageTag);
            imageAdapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_RECORD_VIDEO) {
            // The recorded result's photopath is appended to the current selection, not swapped in
            // for it.
            String path = data.getStringExtra("photopath");
            selectedImages.add(path);
            imagePaths.clear(); imagePaths.addAll(selectedImages); imagePaths.add(addImageTag);
            imageAdapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CHOOSE_TOPIC) {
            selectedTopic = (TopicBean) data.getSerializableExtra("ChooseTopic");
            XLog.d("选择的话题: " + selectedTopic.toString());
            // The chosen tag is appended to the trimmed text, spans are rebuilt over the whole
            // text, and the cursor moves to the end. Only the tag itself is saved to history.
            StringBuffer buffer = new StringBuffer();
            buffer.append(contentEdit.getText().toString().trim());
            buffer.append(selectedTopic.getTagName());
            if (buffer.length() > 0) {
                SpannableString string = TopicSpanUtil.buildTopicSpan(activityContext, buffer.toString(), selectedTopic);
                contentEdit.setText(string);
                contentEdit.setSelection(buffer.length());
                saveTopicHistory(selectedTopic.getTagName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int resId = v.getId();
        if (resId == R.id.post_cancel) {
            confirmExit();
        } else if (resId == R.id.post_publish) {
            // Publishing starts only with a network connection. Otherwise the same network toast
            // used by PostCallback is shown.
            if (NetworkUtil.isConnected(activityContext)) {
                publish();
            } else showToast("网络不给力，请稍后重试!");
        } else if (resId == R.id.square_makesure) {
            toggleInputMethod();
        } else if (resId == R.id.topic_layout) {
            // Passes this class's name so the topic screen can tell which screen called it.
            Intent intent = new Intent(activityContext, ChooseTopicActivity.class);
            intent.putExtra("ClassName", PostTopicalActivity.class.getName());
            startActivityForResult(intent, REQUEST_CHOOSE_TOPIC);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_topical);
        // Removes the window background drawable.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus gain comes after layout, so the container height is known by then. It is
        // recorded once and passed to dragCallback, which exists only for image posts.
        if (!layoutMeasured && hasFocus) {
            layoutMeasured = true;
            int height = editorHeight = mediaContainer.getHeight();
            if (dragCallback != null) {
                dragCallback.setContainerHeight(height);
            }
        }
    }

    @Override
    public void initViews() {
        cancelButton = (TextView) findViewById(R.id.post_cancel);
        publishButton = (TextView) findViewById(R.id.post_publish);
        mediaContainer = (RelativeLayout) findViewById(R.id.content_layout);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        topicLayout = (LinearLayout) findViewById(R.id.topic_layout);
        locationIcon = (ImageView) findViewById(R.id.location_icon);
        locationText = (TextView) findViewById(R.id.location_text);
        locationArrow = (ImageView) findViewById(R.id.location_arrow);
        submitButton = (Button) findViewById(R.id.square_makesure);
        mentionButton = (TextView) findViewById(R.id.mention);
        // # followed by 2 to 32 characters other than #, then #: "#ab#" matches, "#a#" does not.
        topicPattern = "#[^#]{2,32}#";
        publishDialog = new LoadingDialog(activityContext, "正在发布,请稍候");
        // InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
        contentEdit.setInputType(262144);
        contentEdit.setSingleLine(false);
        contentEdit.setHorizontallyScrolling(false);
        Intent intent = getIntent();
        className = intent.getStringExtra("ClassName");
        XLog.d("className: " + className);
        // A missing extra gives 0, which matches no post type.
        postType = intent.getIntExtra("typepost", 0);
        postName = intent.getStringExtra("postname");
        XLog.d("postType: " + postType);
        XLog.d("tagName: " + postName);
        contentEdit.setText(postName);
        // Called by hand because the text watcher is added later in initData, so this setText does
        // not reach it.
        onTopicTextChanged(contentEdit.getText());
        if (postType == TYPE_TEXT) {
            publishButton.setTextColor(Color.parseColor("#969696"));
        } else if (postType == TYPE_IMAGES) {
            initImageRecycler();
            // Created only for image posts. It starts with the albumselectlist extra when that
            // extra is present and non-empty.
            selectedImages = new ArrayList<>();
            ArrayList<String> albumList = intent.getStringArrayListExtra("albumselectlist");
            if (albumList != null && albumList.size() > 0) {
                selectedImages.addAll(albumList);
            }
            imagePaths = new ArrayList<>();
            addImageTag = ResourceUtil.getResourceUri(this, R.drawable.add_image);
            imagePaths.addAll(selectedImages);
            imagePaths.add(addImageTag);
            // Four columns, each item spaced by 8.5dp through SpaceItemDecoration.
            GridLayoutManager manager = new GridLayoutManager(this, 4);
            imageRecyclerView.setLayoutManager(manager);
            imageRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 8.5F)));
            imageAdapter = new ImageStripAdapter(this, imagePaths);
            imageRecyclerView.setAdapter(imageAdapter);
            // The drag callback is given the adapter and both lists, so a drag can reorder the
            // grid and the selection together.
            dragCallback = new TopicalDragCallback(this, imageAdapter, imagePaths, selectedImages);
            itemTouchHelper = new ItemTouchHelper(dragCallback);
            itemTouchHelper.attachToRecyclerView(imageRecyclerView);
            imageRecyclerView.addOnItemTouchListener(new GestureTouchListener(imageRecyclerView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder) {
                    hideKeyboard();
                    // The keyboard is hidden directly and the hidden state is posted at once, so
                    // the toggle icon updates before the next layout check.
                    keyboardHandler.sendMessage(keyboardHandler.obtainMessage(MSG_KEYBOARD_HIDDEN));
                    // the last item is the "add image" entry
                    if (holder.getLayoutPosition() == imagePaths.size() - 1) {
                        // The size counts the add tile. With 8 images the size is 9 and the popup
                        // opens; with 9 images the size is 10 and the tile does nothing.
                        if (imagePaths.size() <= 9) {
                            showChoosePopup();
                        }
                    } else {
                        // Because the tile is last, a layout position before it is also that
                        // image's index in selectedImages.
                        int position = holder.getLayoutPosition();
                        Intent previewIntent = new Intent(PostTopicalActivity.this, PhotoPageDetailActivity.class);
                        previewIntent.putExtra("position", position);
                        previewIntent.putExtra("imageList", selectedImages);
                        startActivityForResult(previewIntent, REQUEST_PREVIEW_IMAGES);
                    }
                }

                @Override
                public void onItemLongPress(RecyclerView.ViewHolder holder, MotionEvent event) {
                    // Any item except the add tile can be dragged.
                    if (holder.getLayoutPosition() != imagePaths.size() - 1) {
                        itemTouchHelper.startDrag(holder);
                    }
                }
            });
        } else if (postType == TYPE_VIDEO) {
            // The video path and name come from the intent. The thumbnail is written to a fresh
            // JPEG path.
            videoPath = intent.getStringExtra("videopath");
            videoName = intent.getStringExtra("videoname");
            thumbPath = VideoMediaHelper.createFilePath(this, "thumbNail", "thumb", ".jpg");
            initVideoThumb();
            Bitmap bitmap = BitmapUtil.createVideoThumbnail(videoPath, thumbPath);
            if (bitmap != null) {
                XLog.d("本地视频的原始宽高: " + bitmap.getWidth() + "==" + bitmap.getHeight());
                videoThumbView.setImageBitmap(bitmap);
            }
        }
        // a large height difference means the soft keyboard is showing
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass and posts a message even when the state has not
                // changed. The threshold is a 350-pixel difference between the root view height
                // and the container height.
                if (mediaContainer.getRootView().getHeight() - mediaContainer.getHeight() > 350) {
                    keyboardHandler.sendMessage(keyboardHandler.obtainMessage(MSG_KEYBOARD_SHOWN));
                } else {
                    keyboardHandler.sendMessage(keyboardHandler.obtainMessage(MSG_KEYBOARD_HIDDEN));
                }
            }
        });
    }

    /**
     * Empty override.
     */
    @Override
    protected void onResourceReady(Intent intent) { }

}
