/*
 * Provides the attachment and emoji area under a post or reply text box. The host hands in its
 * EditText with setInputEditText and a selection listener. The fragment then manages three panels
 * that setPanelVisible shows one at a time: a grid of chosen images, a pager of emoji grids and a
 * video thumbnail. Button taps go through onClick to showPanel, which reveals a panel or, when
 * that panel would be empty, launches the image picker or the video recorder instead. Results come
 * back in onActivityResult, which updates checkedImages or videoPath, refreshes the preview and
 * notifies the listener.
 */
package com.exam.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.exam.fragment.base.BaseFragment;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.base.BaseImageActivity;
import com.wj.activity.message.chatview.EmotionHelper;
import com.wj.activity.post.ImageFileListActivity;
import com.wj.activity.post.PostForumActivity;
import com.wj.activity.post.ReplyActivity;
import com.wj.adapter.EmotionGridViewAdapter;
import com.wj.adapter.GridPagerAdapter;
import com.wj.adapter.web.WebPostsImageListAdapter;
import com.wj.customview.MenuPopupWindow;
import com.wj.dao.EmotionDao;
import com.wj.service.EmotionDownLoadService;
import com.bramerel.util.CameraUtils;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.ConfigUtil;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.NetworkUtil;
import media.BitmapUtil;
import media.DisplayUtils;
import media.VideoMediaHelper;
import media.VideoPlayLauncher;
import res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PostInputFragment extends BaseFragment{

    /**
     * Request code for the image picker started by openImagePicker and by the grid's camera tile;
     * onActivityResult never checks it and dispatches on the result codes below instead.
     */
    public static final int REQUEST_IMAGE_LIST = 1001;
    /**
     * Result code meaning the picker returned a whole replacement list under the "checkedList"
     * extra.
     */
    public static final int RESULT_CHECKED_LIST = 2001;
    /**
     * Result code carrying a single photo path under the "photopath" extra, which is appended to
     * the selection.
     */
    public static final int RESULT_PHOTO_PATH = 2005;
    /**
     * Result code carrying a video path under the "videopath" extra, which becomes videoPath.
     */
    public static final int RESULT_VIDEO_PATH = 2002;

    /**
     * Called with the current image list after every activity result.
     */
    private OnSelectionChangedListener selectionListener;
    /**
     * Set by the host through setInputEditText; emoji taps are ignored until it is set.
     */
    private EditText inputEditText;
    private ImageView cameraButton;
    private ImageView imageButton;
    private TextView countText;
    private ImageView emotionToggleButton;
    private ImageView keyboardButton;
    private GridView imageGridView;
    private ViewPager emotionPager;
    private View placeholderView;
    /**
     * Shared by every emoji page through createEmotionGridView: the last cell of a page acts as
     * backspace, and any other cell inserts its key at the cursor.
     */
    private AdapterView.OnItemClickListener emotionItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (inputEditText == null) {
                return;
            }
            EmotionGridViewAdapter emotionAdapter = ((EmotionGridViewAdapter) parent.getAdapter());
            if (position == emotionAdapter.getCount() - 1) {
                // 删除表情图标
                KeyEvent delKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                // Dispatching a DEL key event deletes at the current cursor the same way the
                // keyboard's backspace key would.
                inputEditText.dispatchKeyEvent(delKeyEvent);
            } else {
                // 插入选中的表情
                String emotionKey = emotionAdapter.getItem(position).toString();
                int start = inputEditText.getSelectionStart();
                // Example: text "ab" with the cursor at 1 and a key of length 4 becomes "a" + key
                // + "b", and the cursor is placed at 1 + 4 = 5. The whole text is rebuilt into a
                // Spannable and replaced, which is why the cursor has to be set again afterwards.
                StringBuilder sb = new StringBuilder(inputEditText.getText().toString());
                sb.insert(start, emotionKey);
                Spannable emotionSb = EmotionHelper.buildSpannable(context, sb.toString());
                inputEditText.setText(emotionSb);
                // 光标移到插入的表情之后
                inputEditText.setSelection(start + emotionKey.length());
            }
        }
    };
    private MenuPopupWindow menuPopup;
    private ImageView videoButton;
    private RelativeLayout videoContainer;
    private WebPostsImageListAdapter imageListAdapter;
    /**
     * Paths of the chosen images; this list is sent to the picker and given to the list adapter,
     * and it is replaced outright when the picker returns RESULT_CHECKED_LIST.
     */
    private ArrayList<String> checkedImages;
    private EmotionDownloadReceiver downloadReceiver;

    private EmotionDao emotionDao;
    private GridPagerAdapter pagerAdapter;
    /**
     * Read from the "showEmotion" argument and defaults to true; when false, the emoji button is
     * hidden.
     */
    private boolean showEmotion;
    /**
     * Path of the chosen video. While it is non-empty the image button is refused, and
     * updateMediaPreview shows it only when no images are chosen.
     */
    private String videoPath;
    private String tempPath;
    /**
     * Sent to the picker as "show_video" and compared with 0 in showPanel when recording starts;
     * this class never changes it from 1.
     */
    private int showVideo = 1;
    private String tempName;
    /**
     * Cache path chosen in showVideoPreview and passed with videoPath to the video player.
     */
    private String thumbnailPath;
    private ImageView videoThumbnail;
    /**
     * Set by openCamera before the capture so that onActivityResult can append its path on
     * Activity.RESULT_OK.
     */
    private File cameraFile;


    /**
     * 下载表情完成的广播接收器
     */
    class EmotionDownloadReceiver extends BroadcastReceiver {

        /**
         * Only the JSON action has an effect: it rebuilds the pages and shows the pager, so the
         * panel can appear after checkEmotionDownload has had to start a download. The other
         * registered action is received and ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("action_download_emotion")) {

            } else if (action.equals("action_download_emotion_json")) {

                loadEmotionPages();
                showPanel(emotionPager);
            }
        }
    }


    /**
     * Returns false only when no emoji are stored and the network is available, after starting
     * EmotionDownLoadService, so the caller does not show an empty pager. Otherwise it returns
     * true, and first restarts the service if some emoji are still undownloaded. With no emoji and
     * no network it still returns true, and the pager gets zero pages.
     */
    private boolean checkEmotionDownload() {
        // 判断表情是否下载
        if (emotionDao.getEmotions().isEmpty() && NetworkUtil.isNetworkAvailable(context)) {
            Intent intent = new Intent(context, EmotionDownLoadService.class);
            context.startService(intent);
            return false;
        }
        if (emotionDao.getUndownloadedEmotions().size() > 0) {
            Intent intent = new Intent(context, EmotionDownLoadService.class);
            context.startService(intent);
        }
        return true;
    }


    /**
     * Emoji keys per pager page.
     */
    private static final int PAGE_EMOTION_NUM = 20;

    /**
     * Hides every panel through showPanel(null) before toggling the soft input, used by the
     * keyboard button.
     */
    private void hideKeyboard(){
        showPanel(null);
        DateUtil2.toggleSoftInput(context);
    }

    /**
     * Splits the stored emoji keys into pages of PAGE_EMOTION_NUM, each a GridView from
     * createEmotionGridView, and installs a new GridPagerAdapter. A non-null pagerAdapter
     * afterwards tells onClick that the pages already exist.
     */
    private void loadEmotionPages() {

        List<GridView> pages = new ArrayList<GridView>();
        EmotionGridViewAdapter emotionAdapter = null;

        List<String> emotionKeys = new ArrayList<String>();
        Set<String> keys = emotionDao.getEmotions().keySet();
        for (String k : keys) {
            emotionKeys.add(k);
        }
        // Example: 45 keys give ceil(45 / 20.0) = 3 pages covering indices 0–19, 20–39 and 40–44.
        // The last page takes whatever remains, so subList never runs past the end.
        int maxpage = (int) Math.ceil(keys.size() / (double) PAGE_EMOTION_NUM);
        for (int i = 0; i < maxpage; i++) {
            List<String> subList = null;
            if (i == maxpage - 1) {
                subList = emotionKeys.subList(i * PAGE_EMOTION_NUM, emotionKeys.size());
            } else {
                subList = emotionKeys.subList(i * PAGE_EMOTION_NUM, (i + 1) * PAGE_EMOTION_NUM);
            }
            emotionAdapter = new EmotionGridViewAdapter(context, subList, ConfigUtil.dip2px(context, 10.0F));

            // 构造每页显示的表情列表
            GridView gv = createEmotionGridView();
            gv.setAdapter(emotionAdapter);
            pages.add(gv);
        }
        emotionPager.setBackgroundColor(Color.rgb(230, 230, 230));
        pagerAdapter = new GridPagerAdapter(pages);
        emotionPager.setAdapter(pagerAdapter);
    }


    @Override
    protected void loadContent() {

    }

    /**
     * Reads the fragment arguments, registers the download receiver and binds the image grid to
     * its adapter. It dereferences emotionToggleButton and imageGridView, so setListeners must
     * already have assigned the view fields.
     */
    @Override
    public void initViews() {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            showEmotion = bundle.getBoolean("showEmotion", true);

        } else {
            showEmotion = true;
        }
        emotionDao = new EmotionDao(context);
        downloadReceiver = new EmotionDownloadReceiver();
        IntentFilter filter = new IntentFilter("action_download_emotion");
        filter.addAction("action_download_emotion_json");
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(downloadReceiver, filter);
        }

        if (!showEmotion) {
            emotionToggleButton.setVisibility(View.GONE);
        }
        // The adapter receives this list object, and later changes are pushed back to it with
        // setCheckedList.
        checkedImages = new ArrayList<String>();
        imageListAdapter = new WebPostsImageListAdapter(context, checkedImages, ImageLoader.getInstance());
        imageGridView.setAdapter(imageListAdapter);

    }

    /**
     * Attaches the click listeners, the image grid callbacks and a layout watcher that swaps the
     * keyboard icon.
     */
    @Override
    public void initData() {

        // 点击事件
        cameraButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        emotionToggleButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);

        imageListAdapter.setOnGridViewItemClickListener(new WebPostsImageListAdapter.WebPostsItemClickListener() {

            @Override
            public void onPicClick(int position, boolean cameraClick) {
                // Only the camera tile opens the picker; taps on an image tile do nothing here.
                if (cameraClick) {
                    Intent intent = new Intent(context, ImageFileListActivity.class);
                    intent.putStringArrayListExtra("checkedList", checkedImages);
                    startActivityForResult(intent, REQUEST_IMAGE_LIST);

                }
            }

            @Override
            public void onPicDelete(String filepath, String filename) {
                // Removes one entry equal to the path, then refreshes the grid and the count.
                checkedImages.remove(filepath);
                imageListAdapter.setCheckedList(checkedImages);
                updateMediaPreview();
            }

        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Compares the window's root height with this fragment's root height; a gap of
                // more than 100 pixels is read as an open keyboard. Example: 1920 minus 1200 gives
                // 720, so the keyboard-down icon is shown.
                int screenHeight = rootView.getRootView().getHeight();
                int heightDiff = screenHeight - rootView.getHeight();
                if (heightDiff > 100) {
                    keyboardButton.setImageResource(R.drawable.ic_keyboard_down);
                } else {
                    keyboardButton.setImageResource(R.drawable.ic_keyboard_up);
                }
            }
        });

    }


    /**
     * Checks the MAX_SELECT_COUNT image limit before asking for camera permission. Past the limit
     * it shows a confirmation dialog whose click handler is empty.
     */
    public void openCamera() {

        if (checkedImages.size() < BaseImageActivity.MAX_SELECT_COUNT) {
            String[] neededPermissions = {Manifest.permission.CAMERA};
            // The photo is taken only when requestRuntimePermissions returns false.
            if (!baseActivity.requestRuntimePermissions(neededPermissions)) {
                cameraFile = CameraUtils.captureImageFile(getActivity());
            }

        } else {
            showConfirmDialog("最多只能选9张图片", true, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }, null);
        }
    }


    /**
     * Each page gets its own inflated grid, and all pages share the same click listener.
     */
    public GridView createEmotionGridView() {

        GridView gv = (GridView) LayoutInflater.from(context).inflate(R.layout.emotion_grid_view, null);
        gv.setBackgroundColor(Color.rgb(230, 230, 230));
        gv.setOnItemClickListener(emotionItemClickListener);
        return gv;
    }

    /**
     * Adds an 86dp square tile with 1dp margins to videoContainer. The tile holds a black,
     * center-cropped ImageView kept in videoThumbnail and a 35dp play icon centred over it.
     * Tapping the tile opens the player.
     */
    private void addVideoThumbnailView() {

        RelativeLayout bglayout = new RelativeLayout(context);
        int width = DisplayUtils.dip2px(context, 86.0F);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
        lp.leftMargin = DisplayUtils.dip2px(context, 1.0F);
        lp.topMargin = DisplayUtils.dip2px(context, 1.0F);
        lp.bottomMargin = DisplayUtils.dip2px(context, 1.0F);
        lp.rightMargin = DisplayUtils.dip2px(context, 1.0F);

        videoContainer.addView(bglayout, lp);

        videoThumbnail = new ImageView(context);
        RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoThumbnail.setBackgroundColor(Color.parseColor("#000000"));
        bglayout.addView(videoThumbnail, ip);

        View playButton = new ImageView(context);
        int size = DisplayUtils.dip2px(context, 35.0F);
        ip = new RelativeLayout.LayoutParams(size, size);
        ip.addRule(RelativeLayout.CENTER_IN_PARENT);
        playButton.setBackgroundResource(R.drawable.ic_video_play);
        bglayout.addView(playButton, ip);
        bglayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                previewVideo(v);
            }
        });
    }


    /**
     * Handles the popup's take-photo and pick-photo items; the popup is dismissed after any item
     * id.
     */
    private void onPopupItemClick(View v) {

        int vid = v.getId();
        if (vid == R.id.takePhotoButton) {
            openCamera();
        } else if (vid == R.id.pickPhotoButton) {
            openImagePicker();
        }
        this.menuPopup.dismiss();
    }

    /**
     * Passes the tapped view, thumbnailPath and videoPath to the player launcher.
     */
    private void previewVideo(View v) {

        VideoPlayLauncher.launch(getActivity(), v, thumbnailPath, videoPath, null, true);
    }


    /**
     * Implemented by the host to receive the image list after each activity result.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(ArrayList<String> selectedList);
    }

    /**
     * Returns the live list while the fragment is added, so callers see later changes; otherwise
     * it returns a fresh empty list.
     */
    public ArrayList<String> getCheckedImages() {
        if (isAdded()) {
            return checkedImages;
        }
        return new ArrayList<String>();
    }

    public String getVideoPath() {
        return videoPath;
    }


    /**
     * Dispatches on resultCode alone, and each check is independent. After them, the preview is
     * refreshed and the listener is called for every result code, including a cancel.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {

        if (resultCode == RESULT_CHECKED_LIST) {
            ArrayList<String> list = data.getStringArrayListExtra("checkedList");
            // The list is replaced, not merged; updateMediaPreview hands the new list to the
            // adapter when it is not empty.
            checkedImages = list;
        }

        if (resultCode == RESULT_PHOTO_PATH) {

            String value = data.getStringExtra("photopath");
            checkedImages.add(value);
        }

        if (resultCode == Activity.RESULT_OK) {
            // The path comes from cameraFile, set in openCamera, not from data.
            checkedImages.add(cameraFile.toString());
        }


        if (resultCode == RESULT_VIDEO_PATH) {
            String value = data.getStringExtra("videopath");
            videoPath = value;
        }
        updateMediaPreview();

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(checkedImages);
        }
    }


    /**
     * Keeps images and video apart: the image button is refused while a video is set, and the
     * video button is refused while images are chosen; each shows a dialog instead. The emoji
     * button builds the pages only on first use, after checkEmotionDownload passes.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.iv_camera) {
            openCamera();
        } else if (vid == R.id.iv_image) {
            if (!TextUtils.isEmpty(videoPath)) {
                DialogUtil2.createSimpleDialog(context).show();
            } else {
                emotionPager.setVisibility(View.GONE);
                this.showPanel(imageGridView);
            }
        } else if (vid == R.id.iv_emotion) {
            if (checkEmotionDownload()) {
                if (pagerAdapter == null) {
                    loadEmotionPages();
                }
                showPanel(emotionPager);
            }
        } else if (vid == R.id.iv_keyboard) {
            hideKeyboard();
        } else if (vid == R.id.iv_video) {
            if (checkedImages != null && !checkedImages.isEmpty()) {
                DialogUtil2.createSimpleDialog(context).show();
            } else {
                emotionPager.setVisibility(View.GONE);
                showPanel(videoContainer);
            }
        }
    }

    /**
     * rootView is assigned before delegating to super, whose result is returned as the fragment's
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_post_input, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Releases the receiver registered in initViews.
     */
    @Override
    public void onDestroy() {

        context.unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * Images take precedence. With any image chosen, the grid and the count show and the emoji
     * pager hides; otherwise a set video gets its thumbnail preview; with neither, the grid and
     * the count are hidden. Example: three images make the count read "3".
     */
    public void updateMediaPreview() {
        if (checkedImages.size() > 0) {
            imageGridView.setVisibility(View.VISIBLE);
            imageListAdapter.setCheckedList(checkedImages);
            imageGridView.setPadding(0, 0, 0, 10);
            emotionPager.setVisibility(View.GONE);
            countText.setVisibility(View.VISIBLE);
            countText.setText("" + checkedImages.size());
        } else {
            if (!TextUtils.isEmpty(videoPath)) {
                imageGridView.setVisibility(View.GONE);
                emotionPager.setVisibility(View.GONE);
                countText.setVisibility(View.GONE);
                showVideoPreview(videoPath);
            } else {
                imageGridView.setVisibility(View.GONE);
                countText.setVisibility(View.GONE);
            }
        }
    }


    public void setInputEditText(EditText inputEditText) {
        this.inputEditText = inputEditText;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Creates the popup on first use and reuses it afterwards, showing it at the bottom centre of
     * rootView.
     */
    public void showMenuPopup() {
        if (menuPopup == null) {
            this.menuPopup = new MenuPopupWindow(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPopupItemClick(v);
                }
            });
        }
        menuPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * A null panel hides all three panels without touching the soft input. Otherwise the soft
     * input is hidden first. The image grid opens the picker when no image is chosen, the video
     * panel starts recording when no video is set, and any other view is shown through
     * setPanelVisible.
     */
    public void showPanel(View panel) {

        if (panel == null) {
            imageGridView.setVisibility(View.GONE);
            emotionPager.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
            return;
        }

        DateUtil2.hideSoftInput(context);
        if (panel == imageGridView) {
            if (checkedImages.size() == 0) {
                this.openImagePicker();
            } else {
                setPanelVisible(panel);
                panel.setPadding(0, 0, 0, 10);
                panel.setVisibility(View.VISIBLE);
            }
        } else if (panel == videoContainer) {
            if (TextUtils.isEmpty(videoPath)) {
                // Casting the context means this path requires the fragment to be hosted in a
                // BaseActivity.
                BaseActivity ba = (BaseActivity) context;
                if (checkedImages != null && checkedImages.size() > 0) {
                    // The third argument is true whenever images are chosen; otherwise it is
                    // showVideo == 0, which is false while showVideo stays 1.
                    ba.startCameraRecord(ba, PostForumActivity.class.getName(), true, true, checkedImages);
                } else {
                    ba.startCameraRecord(ba, PostForumActivity.class.getName(), showVideo == 0, true, checkedImages);
                }
            } else {
                setPanelVisible(panel);
                panel.setPadding(0, 0, 0, 10);
                panel.setVisibility(View.VISIBLE);
            }
        } else {
            setPanelVisible(panel);
        }
    }


    /**
     * Runs only when both video views are bound. It stores the path, picks a thumbnail cache path,
     * adds a thumbnail tile and shows the bitmap from BitmapUtil when one is returned.
     */
    public void showVideoPreview(String videoPath) {

        if (videoButton != null && videoContainer != null) {
            setPanelVisible(videoContainer);
            this.videoPath = videoPath;
            this.thumbnailPath = VideoMediaHelper.getCacheFilePath(context, "thumbNail", "thumb", ".jpg");
            addVideoThumbnailView();
            Bitmap bitmap = BitmapUtil.createVideoThumbnail(videoPath, this.thumbnailPath);
            if (bitmap != null) {
                videoThumbnail.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Opens the picker only when requestRuntimePermissions returns false, passing the current
     * selection, the video flag and the host class name.
     */
    public void openImagePicker() {

        String[] neededPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!baseActivity.requestRuntimePermissions(neededPermissions)) {
            Intent intent = new Intent(context, ImageFileListActivity.class);
            intent.putStringArrayListExtra("checkedList", checkedImages);
            intent.putExtra("show_video", showVideo);
            intent.putExtra("albumselect", false);
            // ReplyActivity is named for any host that is not a PostForumActivity.
            if (context instanceof PostForumActivity) {
                intent.putExtra("ClassName", PostForumActivity.class.getName());
            } else {
                intent.putExtra("ClassName", ReplyActivity.class.getName());
            }
            startActivityForResult(intent, REQUEST_IMAGE_LIST);
        }
    }


    /**
     * Shows exactly one of the three panels; any view other than the image grid or the video
     * container selects the emoji pager.
     */
    public void setPanelVisible(View panel) {

        if (panel == imageGridView) {
            imageGridView.setVisibility(View.VISIBLE);
            emotionPager.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
        } else if (panel == videoContainer) {
            imageGridView.setVisibility(View.GONE);
            emotionPager.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
        } else {
            imageGridView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
            emotionPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view field from rootView; the click listeners are attached later, in
     * initData.
     */
    @Override
    public void setListeners() {
        cameraButton = (ImageView) rootView.findViewById(R.id.iv_camera);
        imageButton = (ImageView) rootView.findViewById(R.id.iv_image);
        countText = (TextView) rootView.findViewById(R.id.tv_count);
        emotionToggleButton = (ImageView) rootView.findViewById(R.id.iv_emotion);
        keyboardButton = (ImageView) rootView.findViewById(R.id.iv_keyboard);
        imageGridView = (GridView) rootView.findViewById(R.id.gv_images);
        emotionPager = (ViewPager) rootView.findViewById(R.id.vp_emotion);
        placeholderView = rootView.findViewById(R.id.v_placeholder);
        videoButton = (ImageView) rootView.findViewById(R.id.iv_video);
        videoContainer = (RelativeLayout) rootView.findViewById(R.id.rl_video);


    }

}
