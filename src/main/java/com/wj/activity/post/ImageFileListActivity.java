/*
 * Lists the device's albums and hands the chosen one on to ImagesActivity. initViews reads the
 * caller's extras and starts a PhotoLoadTask. The task's callback fills folderList and folderData
 * and attaches an ImageFolderListAdapter. Tapping a row stores that album's file list in
 * CacheManager under "albumlist" and starts ImagesActivity for a result, carrying checkedList,
 * albumSelect and className forward. The views bound in setListeners must exist before the load
 * callback and initData use them.
 */
package com.wj.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseImageActivity;
import com.wj.adapter.ImageFolderListAdapter;
import com.wj.bean.FileTraversal;
import com.wj.taskload.PhotoLoadTask;
import com.bramerel.util.CacheManager;
import com.bramerel.util.ImageFolderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import res.R;

/**
 * @ClassName ImageFileListActivity
 */
public class ImageFileListActivity extends BaseImageActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * 返回按钮
     */
    private ImageButton backButton;
    /**
     * 相册列表
     */
    private ListView folderListView;
    /**
     * 相册列表适配器
     */
    private ImageFolderListAdapter folderAdapter;
    /**
     * Caller's "ClassName" extra, passed unchanged to PhotoLoadTask and to ImagesActivity.
     */
    private String className;
    /**
     * 相册列表
     */
    private List<FileTraversal> folderList;
    /**
     * 获取相册工具类
     */
    private ImageFolderUtils folderUtils;
    /**
     * 相册列表数据
     */
    private ArrayList<HashMap<String, String>> folderData;
    /**
     * The "show_video" int extra, 0 when absent, forwarded to PhotoLoadTask.
     */
    private int showVideo;
    /**
     * 当前选择的相册位置
     */
    private int selectedPosition;
    /**
     * The "albumselect" flag, forwarded to ImagesActivity, which checks it on confirm to decide
     * whether to open the post screen.
     */
    private boolean albumSelect;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
    }

    @Override
    public void setListeners() {
        backButton = (ImageButton) findViewById(R.id.iv_folder_back);
        folderListView = (ListView) findViewById(R.id.lv_folder);
    }

    @Override
    public void initPage() {

    }

    @Override
    public void initViews() {
        imageLoader = ImageLoader.getInstance();
        Intent intent = getIntent();
        showVideo = getIntent().getIntExtra("show_video", 0);
        albumSelect = intent.getBooleanExtra("albumselect", false);
        className = intent.getStringExtra("ClassName");
        ArrayList<String> tempList = intent.getStringArrayListExtra("checkedList");
        // A caller that sends no checked paths gets an empty list, so later code can call size()
        // and add on it without a null check.
        if (tempList == null) {
            tempList = new ArrayList<String>();
        }
        this.checkedList = tempList;
        // Albums load asynchronously, so the list has no adapter and shows no rows until this
        // callback runs.
        PhotoLoadTask photoLoadTask = new PhotoLoadTask(activityContext, true, showVideo, className, new PhotoLoadTask.AlbumLoadListener() {
            @Override
            public void onAlbumsLoaded(List<FileTraversal> fileList, ArrayList<HashMap<String, String>> albumData) {
                folderList = fileList;
                folderData = albumData;
                // A null or empty result leaves the list without an adapter, so there are no rows
                // to click.
                if (folderData != null && folderData.size() > 0) {
                    folderAdapter = new ImageFolderListAdapter(ImageFileListActivity.this, folderData, imageLoader);
                    folderListView.setAdapter(folderAdapter);
                }
            }
        });
        photoLoadTask.execute(new String[0]);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        folderListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_folder_back) {
            this.returnKeepingPage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ImagesActivity.class);
        Bundle bundle = new Bundle();
        selectedPosition = position;
        // folderList and the adapter's folderData come from the same callback, so the clicked
        // position indexes both. The album's files travel through CacheManager rather than the
        // Intent, and ImagesActivity reads them back under the same "albumlist" key.
        if (folderList != null && folderList.size() > 0) {
            FileTraversal traversal = folderList.get(position);
            //***缓存list***//
            CacheManager.get(this)
                    .put("albumlist", traversal.filecontent);
        }
        bundle.putStringArrayList("checkedList", checkedList);
        intent.putExtra("albumselect", albumSelect);
        intent.putExtra("ClassName", className);
        intent.putExtras(bundle);
        // ImagesActivity ends through finishWithResult, so it is started for a result with request
        // code 1001.
        startActivityForResult(intent, 1001);
    }
}
