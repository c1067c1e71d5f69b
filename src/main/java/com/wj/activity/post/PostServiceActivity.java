/*
 * Builds a post form from the option definitions loaded for a forum id, gathers what the user
 * enters into an ordered parameter map, and submits it with the chosen photos to a new-thread or
 * edit URL. initViews reads the intent extras and picks house or service options. It creates the
 * tracking lists, then addOptionViews fills them and applyInitialValues fills the views from edit
 * data; this order matters because applyInitialValues scans the lists that addOptionViews fills.
 * Results from child screens (text area, image picker, camera, map, district) write into
 * postParams and the stored views. On send, collectFormValues validates the views and copies their
 * values into postParams before FormPostTask posts them.
 */
package com.wj.activity.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.base.BaseImageActivity;
import com.wj.adapter.web.WebPostsImageListAdapter;
import com.wj.bean.FoodUpdatebean;
import com.wj.bean.PostHouseBean;
import com.wj.bean.PostOptionBean;
import com.wj.bean.PostServiceBean;
import com.wj.bean.PostUpdatePicBean;
import com.wj.customview.MenuPopupWindow;
import com.wj.customview.post.BasePostLayout;
import com.wj.customview.post.PostLayout;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.FormPostTask;
import com.wj.taskload.PostResultTask;
import com.bramerel.util.CameraUtils;
import com.zf.iosdialog.widget.AlertDialog;
import app.net.ApiUrls;
import data.PostBeanStore;
import res.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 发布服务Activity
 */
public class PostServiceActivity extends BaseActivity {

    /**
     * Base for the request codes below, so onActivityResult can tell each child screen's result
     * apart; 1000 gives 1001, 1002 and 1003.
     */
    public static final int REQUEST_BASE = 1000;
    /**
     * textarea 布局跳转
     */
    public static final int REQUEST_TEXT_AREA = REQUEST_BASE + 1;

    /**
     * 地图定位跳转
     */
    public static final int REQUEST_MAP = REQUEST_BASE + 2;

    /**
     * 地区选择跳转
     */
    public static final int REQUEST_DISTRICT = REQUEST_BASE + 3;

    private TextView headerView;
    private Button addPicButton;
    private GridView picGrid;
    private LinearLayout optionContainer;

    /**
     * Form fields keyed by option identifier and sent as the post body; insertion order is kept,
     * and a later put with the same key replaces the earlier value.
     */
    private LinkedHashMap<String, String> postParams;

    /**
     * Local image paths to upload; a picker result replaces the whole list and the camera appends
     * to it.
     */
    private ArrayList<String> picPaths;

    /**
     * Views grouped by option kind, filled by addOptionViews and read by collectFormValues,
     * hasUnsavedContent and applyInitialValues.
     */
    private ArrayList<TextView> textViews;
    private ArrayList<RadioGroup> radioGroups;
    private ArrayList<View> switchViews;
    private ArrayList<View> timeRangeViews;

    private String forumId;
    private String postType;
    /**
     * Set only when editing; a non-empty value switches sendPost to the edit URL and makes a
     * success show a toast instead of a dialog.
     */
    private String topicId;

    /**
     * The text area, map and district views stored here are the ones that result callbacks write
     * into; with several map or district options, the last one built is held until another is
     * clicked.
     */
    private TextView textAreaView;
    private TextView mapView;
    private TextView districtView;
    private View timeRangeView;

    /*
     * 编辑初始化参数
     */
    private ArrayList<FoodUpdatebean> initialOptions;
    /**
     * Pictures already on the post being edited, handed to the adapter so they show beside new
     * picks.
     */
    private ArrayList<PostUpdatePicBean> initialPics;

    /**
     * 相机拍照弹出窗口
     */
    private MenuPopupWindow photoPopup;

    /**
     * 保存拍照后的照片路径
     */
    private File cameraFile;

    private View rootView;

    private WebPostsImageListAdapter picAdapter;

    @Override
    protected void initPage() {
    }

    @Override
    public void initViews() {

        Intent intent = getIntent();
        forumId = intent.getStringExtra("fid");// 得到板块id
        postType = intent.getStringExtra("type");

        // 编辑字段，初始化数据编辑
        Serializable optionExtra = intent.getSerializableExtra("optionList");
        // Edit mode is detected by the optionList extra alone; only then are tid and picList read,
        // and both lists arrive as raw ArrayLists.
        if (optionExtra != null) {
            Serializable picExtra = intent.getSerializableExtra("picList");
            topicId = intent.getStringExtra("tid");
            initialOptions = (ArrayList) optionExtra;
            initialPics = (ArrayList) picExtra;
        }

        ArrayList<PostOptionBean> typeOptions = null;
        String formTitle = null;

        postParams = new LinkedHashMap<String, String>();

        // The type extra picks the option source: house options and name for "house", otherwise
        // service options, where a non-empty title extra wins over the service name.
        if ("house".equals(postType)) {
            PostHouseBean houseBean = PostBeanStore.getPostHouseBean(
                    activityContext, forumId);
            typeOptions = houseBean.getOptionList();
            formTitle = houseBean.getName();
        } else {
            PostServiceBean serviceBean = PostBeanStore.getPostServiceBean(
                    forumId, activityContext);
            typeOptions = serviceBean.getOptions();
            formTitle = intent.getStringExtra("title");
            formTitle = TextUtils.isEmpty(formTitle) ? serviceBean.getName() : formTitle;
            // 预设字段值
            String fieldName = intent.getStringExtra("identifier");
            // An identifier/value pair from the intent seeds postParams, e.g. identifier cat with
            // value 3 puts cat=3 first; a form field with the same identifier overwrites it later.
            if (!TextUtils.isEmpty(fieldName)) {
                postParams.put(fieldName, intent.getStringExtra("value"));
            }
        }

        titleView.setText(formTitle);

        picPaths = new ArrayList<String>();
        textViews = new ArrayList<TextView>();

        radioGroups = new ArrayList<RadioGroup>();
        timeRangeViews = new ArrayList<View>();
        switchViews = new ArrayList<View>();

        // The adapter holds picPaths until a picker result replaces the list; refreshPicGrid then
        // chooses between the grid and the lone add button.
        picAdapter = new WebPostsImageListAdapter(activityContext, picPaths,
                initialPics, ImageLoader.getInstance());
        picGrid.setAdapter(picAdapter);
        refreshPicGrid();
        // 表单前半部分
        addOptionViews(typeOptions);
        // 初始化
        applyInitialValues();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarWithRight("发布帖子", "发布");
        setContentView(R.layout.form_layout);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The returned text fills the stored text area view and is also stored under its option
        // identifier at once; collectFormValues copies it again on send.
        if (requestCode == REQUEST_TEXT_AREA && resultCode == PostTextAreaActivity.RESULT_TEXT_AREA) {

            String resultStr = data.getStringExtra("resultStr");

            textAreaView.setText(resultStr);

            BasePostLayout.OptionTag optionTag = (BasePostLayout.OptionTag) textAreaView.getTag();
            postParams.put(optionTag.getIdentifier(), resultStr);

        } else if (resultCode == 2001) {
            // The picker's list replaces picPaths entirely, so the adapter and the upload see
            // exactly the checked set.
            picPaths = data.getStringArrayListExtra("checkedList");
            picAdapter.setCheckedList(picPaths);
        } else if (requestCode == 1102 && resultCode == Activity.RESULT_OK) {// 拍照返回
            // Appends the file created in openCamera, so cameraFile has to still be set when this
            // result arrives.
            picPaths.add(cameraFile.toString());
            picAdapter.setCheckedList(picPaths);
        } else if (requestCode == REQUEST_MAP && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                BasePostLayout.OptionTag optionTag = (BasePostLayout.OptionTag) mapView.getTag();
                // Coordinates are read as doubles that default to 0.0 and turned into strings,
                // e.g. 31.2 becomes "31.2", before setLocation stores them.
                setLocation(optionTag.getIdentifier(), "" + data.getDoubleExtra("lat", 0.0), "" + data.getDoubleExtra("lng", 0.0), data.getStringExtra("address"));
            }

        } else if (requestCode == REQUEST_DISTRICT && resultCode == Activity.RESULT_OK) {
            String resultString = data.getStringExtra("address");
            String countryId = data.getStringExtra("id");
            setDistrict(countryId, resultString);
        }

        // Runs after every result so the grid or add-button visibility follows any change to the
        // picture list.
        refreshPicGrid();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.post_send_btn) {

            // Nothing is sent unless validation passes; an adapter count of 1 triggers a prompt
            // offering to add photos or post anyway.
            if (collectFormValues()) {

                if (picAdapter.getCount() == 1) {

                    new AlertDialog(activityContext).builder()
                            .setMsg("添加照片会使您发布的房产更具吸引力，是否立即添加?")
                            .setPositiveButton("立即添加", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showActionPopup();
                                }
                            }).setNegativeButton("继续发布", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendPost();
                        }
                    })
                            .show();

                } else {
                    sendPost();
                }
            }
        } else if (v.getId() == R.id.post_photo_btn) {
            showActionPopup();
        } else if (v.getId() == R.id.ibtn_output) {
            confirmExit();
        }
    }

    /**
     * 选择传照片还是拍照的弹出窗口的选项的点击事件监听
     *
     * @param v 选项
     */
    private void onPopupItemClick(View v) {
        // The camera opens only below BaseImageActivity.MAX_SELECT_COUNT pictures; the gallery
        // option hands the current selection to the picker, and its checkedList comes back through
        // the 2001 branch of onActivityResult.
        if (v.getId() == R.id.takePhotoButton) {// 打开相机
            if (picPaths.size() < BaseImageActivity.MAX_SELECT_COUNT) {
                openCamera();
            } else {
                showPicLimitWarning();
            }
        } else if (v.getId() == R.id.pickPhotoButton) {// 前往选择图片
            Intent toFileListIntent = new Intent(activityContext, ImageFileListActivity.class);
            toFileListIntent.putStringArrayListExtra("checkedList", picPaths);
            startActivityForResult(toFileListIntent, REQUEST_TEXT_AREA);
        }
        // The popup closes after either choice.
        photoPopup.dismiss();
    }

    /**
     * 显示选择照片来源的对话框
     */
    private void showActionPopup() {

        hideKeyboard();

        // The popup is created on first use and reused after that; the keyboard is hidden first so
        // it does not cover the bottom-anchored popup.
        if (photoPopup == null) {
            // 首次启动时，创建popup窗口
            photoPopup = new MenuPopupWindow(activityContext, v -> onPopupItemClick(v));
        }
        // 弹出popup窗口
        photoPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 打开相机
     */
    public void openCamera() {
        if (picPaths.size() < BaseImageActivity.MAX_SELECT_COUNT) {
            // The file returned by CameraUtils is kept in cameraFile so the camera result can add
            // its path.
            cameraFile = CameraUtils.captureImageFile(PostServiceActivity.this);
        } else {
            showPicLimitWarning();
        }
    }

    /**
     * 收集表单中用户输入的信息
     *
     * @return true 表单中所有数据采集成功
     */
    private boolean collectFormValues() {
        // Text-like views are checked first: an empty field whose required flag is "1" shows its
        // empty tip and stops the whole collection, and values put before that stay in postParams.
        for (TextView textView : this.textViews) {

            String value = textView.getText().toString();

            BasePostLayout.OptionTag optionTag = (BasePostLayout.OptionTag) textView.getTag();

            String isRequired = optionTag.getRequired();

            if (TextUtils.isEmpty(value) && "1".equals(isRequired)) {
                //错误提示
                showToast(optionTag.getEmptyTip());
                return false;
            } else {
                String type = optionTag.getType();
                // Map and district values reach postParams through setLocation and setDistrict
                // under their own keys, so their display text is not copied; select views are
                // skipped as well.
                if (!"select".equals(type) && !"map".equals(type) && !"district".equals(type)) {
                    postParams.put(optionTag.getIdentifier(), value);
                }
            }
        }
        //第二步，单选
        for (RadioGroup viewGroup : this.radioGroups) {
            BasePostLayout.ChoiceTag choiceTag = (BasePostLayout.ChoiceTag) viewGroup.getTag();
            // Radio and switch values come from the tag, not from the view state, so whatever
            // updates the ChoiceTag decides what is sent.
            postParams.put(choiceTag.getIdentifier(), choiceTag.getValue());
        }
        //第三步，开关选择
        for (View switchView : this.switchViews) {
            BasePostLayout.ChoiceTag choiceTag = (BasePostLayout.ChoiceTag) switchView.getTag();
            postParams.put(choiceTag.getIdentifier(), choiceTag.getValue());
        }

        //第四步，时间选择
        for (View timeRangeView : this.timeRangeViews) {
            BasePostLayout.TimeRangeTag timeRangeTag = (BasePostLayout.TimeRangeTag) timeRangeView
                    .getTag();

            // An unchecked time range blocks sending with its warning; all-day is sent as
            // 00:00-24:00, otherwise the tag's own range string is sent.
            if (timeRangeTag.isChecked()) {// 已选择时间

                String identifier = timeRangeTag.getIdentifier();

                if (timeRangeTag.isAllDay()) {
                    postParams.put(identifier, "00:00-24:00");
                } else {
                    postParams.put(identifier, timeRangeTag.getTimeRange());
                }

            } else {// 警告
                showToast(timeRangeTag.getWarning());
                return false;
            }
        }

        // 提交已删除图片的id
        ArrayList<String> deletedPicIds = picAdapter.getDelPicIdList();

        // Removed server pictures are sent as indexed keys, e.g. ids 17 and 42 become
        // delpics[0]=17 and delpics[1]=42.
        if (deletedPicIds.size() > 0) {
            for (int i = 0; i < deletedPicIds.size(); i++) {
                postParams.put("delpics[" + i + "]", deletedPicIds.get(i));
            }
        }

        return true;
    }

    /**
     * 向layout内添加数据
     *
     * @param options 发帖选项
     */
    private void addOptionViews(ArrayList<PostOptionBean> options) {

        // Each option gets a PostLayout added to the container, and its type decides which inner
        // view is tracked and in which list.
        for (final PostOptionBean option : options) {

            PostLayout postLayout = new PostLayout(option, activityContext);

            optionContainer.addView(postLayout);

            final String type = option.getType();

            // Select options, and any type not matched below, only add the layout and are not
            // tracked.
            if ("select".equals(type)) {//下拉菜单
            } else if ("text".equals(type)) {
                //单行文本布局
                EditText textView = postLayout.getTextOptionView();
                this.textViews.add(textView);
            } else if ("group".equals(type)) {
                ArrayList<TextView> subViews = postLayout.getSubViews();
                this.textViews.addAll(subViews);
            } else if ("radio".equals(type)) {// 单选布局
                RadioGroup radioGroup = postLayout.getRadioViews();
                this.radioGroups.add(radioGroup);
            } else if ("switch".equals(type)) {
                View switchView = postLayout.getSwitchView();
                this.switchViews.add(switchView);
            } else if ("textarea".equals(type)) {//多行文本框布局
                // A click opens PostTextAreaActivity with the current text and the option title,
                // and remembers the clicked view so the result lands in the right field.
                final TextView textArea = postLayout.getTextAreaView();
                textArea.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 记录当前编辑的文本框
                        textAreaView = textArea;

                        Intent textAreaIntent = new Intent(activityContext,
                                PostTextAreaActivity.class);

                        textAreaIntent
                                .putExtra("input", textArea.getText().toString());

                        textAreaIntent.putExtra("title", option.getTitle());

                        startActivityForResult(textAreaIntent, REQUEST_TEXT_AREA);
                    }
                });
                this.textViews.add(textArea);
            } else if ("map".equals(type)) {

                final TextView mapOption = postLayout.getMapView();
                // The last map option built becomes the default target for location results; a
                // click makes the clicked one current.
                mapView = mapOption;
                mapOption.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        mapView = mapOption;
                        new Intent();
                    }
                });
                this.textViews.add(mapOption);
            } else if ("timerange".equals(type)) {// 时间选择

                // Time ranges are not in textViews, so applyInitialValues never reaches them; in
                // edit mode the initial value with the same identifier is applied to the layout
                // here instead.
                this.timeRangeView = postLayout.getTimeRange();

                String identifier = option.getIdentifier();

                if (initialOptions != null) {
                    for (FoodUpdatebean initOption : initialOptions) {

                        if (initOption.getIdentifier().equals(identifier)) {
                            postLayout.setTimeRange(initOption.getVal());
                        }
                    }
                }

                this.timeRangeViews.add(this.timeRangeView);
            } else if ("district".equals(type)) {// 地区

                final TextView districtOption = postLayout.getDistrictView();
                districtView = districtOption;
                districtOption.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        districtView = districtOption;

                    }
                });
                this.textViews.add(districtOption);
            }
        }
    }

    /**
     * Matches each initial option to a tracked text view by identifier; a match either sets the
     * view's text or, when val is empty, rebuilds region or district state from the vals map.
     * Working copies let matched entries be removed while the loops run.
     */
    private void applyInitialValues() {
        if (initialOptions != null) {

            ArrayList<TextView> textViews = new ArrayList<>();
            textViews.addAll(this.textViews);

            ArrayList<FoodUpdatebean> tempOptions = new ArrayList<>();
            tempOptions.addAll(initialOptions);

            for (FoodUpdatebean initOption : tempOptions) {

                String identifier = initOption.getIdentifier();

                for (int i = 0; i < textViews.size(); i++) {
                    TextView textView = textViews.get(i);

                    BasePostLayout.OptionTag optionTag = (BasePostLayout.OptionTag) textView.getTag();
                    if (identifier.equals(optionTag.getIdentifier())) {

                        String val = initOption.getVal();

                        // 如果内容为空，则试图从vals成员中获取数据
                        if (TextUtils.isEmpty(val)) {
                            HashMap valsMap = initOption.getVals();

                            if ("region".equals(identifier)) {// 如果是地址
                                setLocation(identifier, (String) valsMap.get("lat"), (String) valsMap.get("lng"), (String) valsMap.get("title"));
                            } else if ("district".equals(identifier)) {// 如果是地区
                                // District id and name are each joined from county and town parts,
                                // e.g. ids 12 and 305 give "12 305".
                                setDistrict((String) valsMap.get("county_id") + " " + (String) valsMap.get("town_id"), (String) valsMap.get("county_name") + " " + (String) valsMap.get("town_name"));
                            }
                        } else {
                            textView.setText(val);
                        }

                        // Removing the matched view and breaking means each view takes at most one
                        // initial option; a duplicate identifier moves on to the next view with
                        // that identifier.
                        textViews.remove(i);
                        initialOptions.remove(initOption);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stores the values under bracketed keys, e.g. identifier region gives region[lat],
     * region[lng] and region[title], and shows the title on the current map view.
     */
    private void setLocation(String identifier, String lat, String lng, String title) {
        postParams.put(identifier + "[lat]", lat);
        postParams.put(identifier + "[lng]", lng);
        postParams.put(identifier + "[title]", title);

        mapView.setText(title);
    }

    private void setDistrict(String districtId, String districtName) {
        postParams.put("district", districtId);
        // The id is always stored, but the name is shown only if longer than one character, so " "
        // from two empty parts leaves the view unchanged.
        if (districtName.length() > 1)
            districtView.setText(districtName);
    }

    /**
     * 发表请求
     */
    private void sendPost() {

        // With no topic id the forum id is appended to the submit URL; otherwise the edit URL also
        // gets &tid= and the topic id.
        String url = TextUtils.isEmpty(topicId) ? ApiUrls.newThreadSubmitUrl + forumId
                : ApiUrls.editPostUrl + forumId + "&tid=" + topicId;

        FormPostTask formPostTask = new FormPostTask(
                activityContext, postParams, picPaths,
                new BeginSuccessListener() {
                    @Override
                    public void onBegin() {
                        showToast("请求服务器失败，请检查您的网络");
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        // The parsed message is split on v_v, e.g. "v_vPosted" gives an empty
                        // first part and "Posted". A non-empty first part other than the text
                        // null, or any edit, shows the second part as a toast; otherwise it fills
                        // a result dialog.
                        String parseResultMessage = PostResultTask
                                .parseResultMessage(responseText);
                        String[] respAttr = parseResultMessage
                                .split("v_v");

                        if (respAttr.length == 0) {
                            showToast("服务器异常");
                        } else {
                            if (!TextUtils.isEmpty(respAttr[0]) && !"null".equals(respAttr[0])
                                    || !TextUtils.isEmpty(topicId)) {
                                showToast("" + (respAttr.length > 1 ? respAttr[1] : ""));

                            } else {
                                showDialogWithResText(respAttr.length > 1 ? respAttr[1] : "",
                                        R.string.post_result_text);
                            }
                        }
                    }
                });

        formPostTask.execute(url);
    }

    @Override
    public void initData() {

        rightText.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        addPicButton.setOnClickListener(this);

        picAdapter
                .setOnGridViewItemClickListener(new WebPostsImageListAdapter.WebPostsItemClickListener() {

                    @Override
                    public void onPicDelete(String picPath, String picId) {
                        // Only pictures without a server id are removed from picPaths; removals of
                        // pictures with an id are left to the adapter, whose deleted ids
                        // collectFormValues sends as delpics.
                        if (TextUtils.isEmpty(picId)) {// 未上传的照片
                            picPaths.remove(picPath);
                            picAdapter.setCheckedList(picPaths);
                        }
                        refreshPicGrid();
                    }

                    @Override
                    public void onPicClick(int picCount, boolean isAddBtnClick) {
                        if (isAddBtnClick) {// 用户点击添加按钮
                            showActionPopup();
                        }
                    }
                });
    }

    /**
     * 判断用户是否有未保存的信息
     *
     * @return 如果存在已输入内容，则返回真
     */
    public boolean hasUnsavedContent() {
        // Any non-empty tracked text view, including text areas and map or district labels, or a
        // picture list the adapter reports as changed, counts as unsaved; radio, switch and time
        // values are not checked.
        for (TextView v : textViews) {
            if (!TextUtils.isEmpty(v.getText().toString())) {
                return true;
            }
        }

        // 如果用户改动了照片列表，也认为内容改变了
        if (picAdapter.userChangedList()) {
            return true;
        }
        return false;
    }

    public void confirmExit() {
        // Exits at once when nothing was entered; otherwise asks first, and the cancel button only
        // closes the dialog.
        if (hasUnsavedContent()) {
            showAlertDialog("信息尚未发布，确定要离开吗", true, true,
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PostServiceActivity.this.finish();
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * The OK button only closes the dialog.
     */
    private void showPicLimitWarning() {
        showAlertDialog("最多只能选9张图片", true, false, new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        }, null);
    }

    /**
     * 更新GridView显示照片信息
     */
    private void refreshPicGrid() {
        // The add button and the grid never show together: any picture in the adapter's list hides
        // the button and shows the grid.
        if (picAdapter.getPicList().size() > 0) {
            this.addPicButton.setVisibility(View.GONE);
            this.picGrid.setVisibility(View.VISIBLE);
        } else {
            this.addPicButton.setVisibility(View.VISIBLE);
            this.picGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListeners() {
        // Looks up the views that initViews and initData use, so those methods depend on this
        // having run first.
        this.rootView = findViewById(R.id.post_root);
        this.optionContainer = (LinearLayout) findViewById(R.id.post_option_container);
        this.addPicButton = (Button) findViewById(R.id.post_photo_btn);
        this.picGrid = (GridView) findViewById(R.id.post_pic_grid);
    }
}
