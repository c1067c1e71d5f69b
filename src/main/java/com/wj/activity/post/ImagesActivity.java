/*
 * Grid of one album's photos and videos, where the user ticks items up to MAX_SELECT_COUNT and
 * then confirms. initViews takes the items that ImageFileListActivity stored in CacheManager under
 * "albumlist", plus the checked paths from the Intent, and gives both to WebImagesAdapter.
 * initPage then syncs the count and the buttons. The adapter reports ticks through onCheckChanged,
 * which edits checkedList and refreshes the buttons. It reports item taps through onImageClick,
 * which screens videos before previewing. Confirm either opens PostTopicalActivity and returns, or
 * just returns the result.
 */
package com.wj.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.wj.activity.base.BaseImageActivity;
import com.wj.activity.videocircle.PostTopicalActivity;
import com.wj.adapter.web.WebImagesAdapter;
import com.wj.bean.PhotoVideoBean;
import com.bramerel.util.CacheManager;
import com.bramerel.util.ToastUtil;
import com.bramerel.util.UserCacheUtil;
import com.bramerel.util.UserSession;

import java.util.ArrayList;

import res.R;

public class ImagesActivity extends BaseImageActivity implements View.OnClickListener, WebImagesAdapter.WebImageClickListener {

    private GridView imageGrid;
    private Button confirmButton;
    private Button previewButton;
    private Button cancelButton;
    private ArrayList<PhotoVideoBean> photoList = new ArrayList<PhotoVideoBean>();
    private WebImagesAdapter imageAdapter;
    private ImageButton backButton;
    /**
     * 图片选择的数量
     */
    private int selectedCount = 0;
    /**
     * Extras of the starting Intent; checkedList is read from here.
     */
    private Bundle extras;
    private ProgressBar progressBar;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
    }

    @Override
    public void setListeners() {
        backButton = (ImageButton) findViewById(R.id.iv_back);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        imageGrid = (GridView) findViewById(R.id.grid_images);
        progressBar = (ProgressBar) findViewById(R.id.pb_gallery);
        previewButton = (Button) findViewById(R.id.btn_preview);
        cancelButton = (Button) findViewById(R.id.btn_left);
    }

    @Override
    protected void initPage() {
        // Depends on imageAdapter from initViews; the count and the adapter's ticks start from
        // whatever paths the caller passed.
        selectedCount = checkedList.size();
        imageAdapter.setCheckedList(checkedList);
        updateConfirmButton();
    }

    /**
     * Enables preview and confirm only when something is checked. With selectedCount 3 the label
     * reads (3/MAX_SELECT_COUNT) 完成, with the constant's value filled in. With nothing checked,
     * both buttons are dimmed and not clickable.
     */
    private void updateConfirmButton() {
        if (checkedList.size() > 0) {
            confirmButton.setText("(" + selectedCount + "/" + MAX_SELECT_COUNT + ") 完成");
            previewButton.setAlpha(1f);
            confirmButton.setAlpha(1f);
            previewButton.setClickable(true);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setAlpha(0.5f);
            confirmButton.setText("完成");
            previewButton.setAlpha(0.4f);
            previewButton.setClickable(false);
            confirmButton.setClickable(false);
        }
    }

    private String className;
    private boolean albumSelect;

    @Override
    public void initViews() {
        imageLoader = ImageLoader.getInstance();
        Intent intent = getIntent();
        extras = intent.getExtras();
        // Cached list written by ImageFileListActivity.onItemClick from the tapped album's
        // filecontent.
        photoList = (ArrayList<PhotoVideoBean>) CacheManager.get(this)
                .getAsObject("albumlist");
        // checkedList now refers to the Intent's list, and the same list is handed to the adapter
        // below.
        checkedList = extras.getStringArrayList("checkedList");
        className = intent.getStringExtra("ClassName");
        albumSelect = intent.getBooleanExtra("albumselect", false);
        imageAdapter = new WebImagesAdapter(this, photoList, checkedList, imageLoader);
        imageGrid.setAdapter(imageAdapter);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Pauses image loading while the grid is dragged (second argument true) but not during a
        // fling (third argument false).
        imageGrid.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, false));
        imageAdapter.setImageClickListener(this);
    }

    @Override
    public void onImageClick(View v, int position) {
        PhotoVideoBean bean = (PhotoVideoBean) imageAdapter.getItem(position);
        // A video (file type 1) cannot join an existing selection; any checked path blocks it.
        if (checkedList.size() > 0 && bean.getFileType() == 1) {
            ToastUtil.show(activityContext, "图片和视频无法同时选择");
            return;
        }
        if (bean.getFileType() == 1) {
            // getVideoTime is divided by 1000 to get whole seconds. For example, 45000 gives 45,
            // which fails the 30-second limit for ordinary users.
            int time = (int) (bean.getVideoTime() / 1000);
            // Users flagged in UserSession under expert_user_ plus their id get a 600-second limit
            // instead of 30.
            if (UserSession.getBoolean("expert_user_" + UserCacheUtil.getUserId(), false)) {
                if (time > 600) {
                    ToastUtil.show(activityContext, "暂不支持大于5分钟视频");
                    return;
                }
            } else {
                if (time > 30) {
                    ToastUtil.show(activityContext, "暂不支持大于30秒视频");
                    return;
                }
            }
            previewItem(position);
        } else {
            previewItem(position);
        }
    }

    private void previewItem(int position) {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {
            this.returnKeepingPage();
        } else if (i == R.id.btn_preview) {
        } else if (i == R.id.btn_confirm) {
            // Shows progress, disables back and hides confirm so that a second tap cannot start
            // the confirm flow again.
            progressBar.setVisibility(View.VISIBLE);
            backButton.setClickable(false);
            confirmButton.setVisibility(View.GONE);
            // Picked from the video circle's 从相册选择: the pictures go on to the post screen.
            if (albumSelect) {
                Intent intent = new Intent(this, PostTopicalActivity.class);
                // Passes the checked paths as albumselectlist, together with typepost 888 and the
                // caller's class name.
                intent.putExtra("typepost", 888);
                intent.putExtra("albumselectlist", checkedList);
                intent.putExtra("ClassName", className);
                startActivity(intent);
            }
            // Runs whether or not the post screen was opened, so this screen always closes after
            // confirm.
            this.finishWithResult();
        } else if (i == R.id.btn_left) {
            // Cancel drops every selection before returning, while the back button keeps the
            // selection.
            checkedList.clear();
            returnKeepingPage();
        }
    }

    @Override
    public void onCheckChanged(CheckBox view, final boolean isChecked, String path) {
        if (isChecked) {
            // 如果选中的数量已经超过最大值就不选中了
            if (selectedCount >= MAX_SELECT_COUNT) {
                showAlertDialog("最多只能选" + MAX_SELECT_COUNT + "张图片", true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.setChecked(false);
                    }
                }, null);
            } else {
                checkedList.add(path);
            }
        } else {
            // remove works by value, so it drops only the first matching path.
            checkedList.remove(path);
        }
        // Recomputing from the list keeps the count equal to checkedList.size() whichever branch
        // ran.
        selectedCount = checkedList.size();
        updateConfirmButton();
    }

}
