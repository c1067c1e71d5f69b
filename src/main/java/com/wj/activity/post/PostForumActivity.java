/*
 * Builds a forum posting form from a board's PostBean option list, gathers the answers into
 * formData and publishes them as a new thread. Each option becomes a view in optionsLayout.
 * Text-like fields are read at submit time. Select and checkbox fields open a picker, and
 * onActivityResult writes its answer into formData. A textarea becomes the body input and is bound
 * to the attachment fragment. A submit runs validateAndCollectForm and then takes one of three
 * paths: a video upload whose id returns through messageHandler, an image upload within the user's
 * quota, or a direct post; each ends in publishPostWithImages, a NewThreadTask and a
 * PublishCallback. The selected view, sub-layout and checkboxMode are set when a picker opens and
 * read when its result returns, so a result is applied to the field whose picker was opened last.
 */
package com.wj.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wj.activity.base.BaseSourceCheckActivity;
import com.wj.activity.house.SelectHouseOptionsActivity;
import com.wj.activity.question.CustomToast;
import com.wj.bean.ChoiceBean;
import com.wj.bean.PostBean;
import com.wj.bean.PostChoiceBean;
import com.wj.bean.PostOptionBean;
import com.wj.bean.VideoAuthBean;
import com.wj.customview.LoadingDialog;
import com.wj.customview.PostBeanPopupwindow;
import com.wj.customview.post.BasePostLayout;
import com.wj.customview.post.PostForumLayout;
import com.exam.fragment.PostInputFragment;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.AttachmentUploadTask;
import com.wj.taskload.NewThreadTask;
import com.wj.taskload.PostFormTask;
import com.bramerel.util.ActionLogger;
import com.bramerel.util.ConfigUtil;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.ToastUtil;
import com.bramerel.util.UrlUtil;
import com.bramerel.util.UserSession;
import com.zf.iosdialog.widget.AlertDialog;
import res.R;
import media.BitmapUtil;
import media.VideoMediaHelper;
import app.net.ApiUrls;
import data.PostBeanStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class PostForumActivity extends BaseSourceCheckActivity {


    /**
     * Image whose drawable flips each time the board popup opens and flips back when it closes.
     */
    private ImageView toggleImageView;
    private LinearLayout optionsLayout;
    /**
     * submitButton and progressBar swap visibility: the button hides and the bar shows while a
     * publish runs, and each failure path swaps them back.
     */
    private Button submitButton;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private LinearLayout publishLayout;
    /**
     * Shown from the submit click until validation fails, a request fails or the publish reply
     * arrives.
     */
    private LoadingDialog publishDialog;
    private View backButton;
    private TextView sectionNameView;

    /**
     * Local paths of the images checked in the attachment fragment, refreshed on every submit;
     * PublishCallback compares its size with the uploaded URL count.
     */
    private ArrayList<String> attachUrls;
    /**
     * Local video path taken from the fragment; both the upload and the thumbnail read it.
     */
    private String videoUrl;
    private PostBean postBean;
    private String sortId;
    /**
     * Set only after a video upload reports its id; when non-empty it is sent with the post.
     */
    private String videoId;
    /**
     * Tracks which of the two drawables toggleImageView currently shows.
     */
    private boolean anonymousToggled;
    /**
     * Checkbox identifier to the ChoiceBeans last chosen for it; used to preselect the picker and
     * cleared when the board changes.
     */
    private HashMap<String,ArrayList<ChoiceBean>> optionMap;
    /**
     * Every text-like and select view of the form in build order; validation and the
     * unsaved-content check both walk it.
     */
    private ArrayList<TextView> optionViews;
    /**
     * Request fields for the post; LinkedHashMap keeps them in insertion order.
     */
    private LinkedHashMap<String,String> formData;
    /**
     * Set when a picker opens and read in onActivityResult to show the returned label.
     */
    private TextView selectedOptionView;
    private LinearLayout selectedSubLayout;
    /**
     * Body inputs built from textarea options; validated for length and stored by their
     * identifier.
     */
    private ArrayList<EditText> textAreas;
    private boolean checkboxMode;//判断点击的是多选还是单选
    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage and the publish it starts run on the UI thread.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only MSG_SHOW_MESSAGE carries the uploaded video id, as the message object.
            if(msg.what==MSG_SHOW_MESSAGE){
                String videoId = (String) msg.obj;
                handleVideoId(PostForumActivity.this, videoId);
            }
        }
    };
    /**
     * Board chooser; picking a board rebuilds the whole form (see setupForm).
     */
    private PostBeanPopupwindow boardPopup;
    /**
     * Attachment panel that supplies the checked images and the video path, and receives every
     * activity result.
     */
    private PostInputFragment attachmentFragment;
    /**
     * Request codes for the two pickers; onActivityResult also expects result codes 2003 and 2000
     * respectively.
     */
    public static final int REQUEST_SELECT_OPTION=1001;
    public static final int REQUEST_CHECKBOX_OPTION=1002;
    public static final int MSG_SHOW_MESSAGE=12;





    @Override
    public void initData() {
        // Sets click listeners on views that setListeners looks up, so setListeners must have run
        // first.
        submitButton.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void setListeners() {
        // Looks up every view this screen uses and creates the loading dialog.
        backButton=findViewById(R.id.ib_titleBack);
        sectionNameView = (TextView)findViewById(R.id.tv_svnameview);
        toggleImageView = (ImageView)findViewById(R.id.iv_datawatch);
        scrollView = (ScrollView)findViewById(R.id.sv_content);
        submitButton = (Button)findViewById(R.id.btn_sign);
        optionsLayout = (LinearLayout)findViewById(R.id.ll_inadd3);
        progressBar = (ProgressBar)findViewById(R.id.mProgressBar);
        publishLayout = (LinearLayout)findViewById(R.id.ll_typechoose);
        publishDialog = new LoadingDialog(activityContext,"正在加载中");
    }

    /**
     * Left empty; PublishCallback still calls it when a publish returns no thread id.
     */
    @Override
    protected void initPage() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_post_forum);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onResourceReady(Intent intent) {
        // Runs once the resource check started in initViews completes and builds the same form as
        // the cached path.
        setupForm();
    }


    public void setupForm() {
        // Resolves the board, resets the per-form collections, installs a fresh attachment
        // fragment and builds the option views; validation and publishing read the collections
        // created here.
        Intent intent = getIntent();
        String fid = intent.getStringExtra("fid");
        sortId = intent.getStringExtra("sortId");
        optionMap = new HashMap<>();
        // A missing or empty fid falls back to the default board.
        if(TextUtils.isEmpty(fid)){
            postBean = PostBeanStore.getDefault(activityContext);
        }else{
            postBean = PostBeanStore.getByFid(fid,activityContext);
        }
        sectionNameView.setText(postBean.getSname());
        ArrayList<PostOptionBean> options = postBean.getOptions();
        formData = new LinkedHashMap<>();
        optionViews = new ArrayList<>();
        textAreas = new ArrayList<>();
        boardPopup = new PostBeanPopupwindow(activityContext);
        //设置下方的帖子发布附件输入框
        attachmentFragment = new PostInputFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_post_attacthLayout,attachmentFragment).commit();
        addOptionViews(options,optionsLayout);
        // Switching board replaces postBean, drops every collected answer and checkbox choice, and
        // rebuilds the form, so answers from the old board are not carried over.
        boardPopup.setListener(new PostBeanPopupwindow.OnPostSelectListener() {
            @Override
            public void onPostSelected(PostBean bean) {
                sectionNameView.setText(bean.getSname());
                postBean = PostBeanStore.getByFid(bean.getFid(),activityContext);
                formData.clear();
                optionMap.clear();
                ArrayList<PostOptionBean> options = postBean.getOptions();
                optionsLayout.removeAllViews();
                addOptionViews(options,optionsLayout);
            }
        });
        // onClick flips the image when the popup opens and this listener flips it back on dismiss,
        // keeping image and popup in step.
        boardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggleAnonymousImage();
            }
        });
    }


    @Override
    public void initViews() {
        // Calls the base class's initData, not this class's override.
        super.initData();
        initScreenMetrics();
        // With cached data the form is built at once; otherwise a resource check starts and
        // onResourceReady builds the form.
        if (hasCachedData()) {
            setupForm();
        } else {
            startResourceCheck();
        }
    }

    private void addOptionViews(ArrayList<PostOptionBean> options, LinearLayout optionsLayout){
        // Always passes isTopLevel as true, so whether the collections are cleared depends only on
        // the target being the top-level optionsLayout.
        addOptionViewsInternal(options, optionsLayout, true);
    }

    /**
     * 动态加载选项
     */
    private void addOptionViewsInternal (ArrayList<PostOptionBean> options, LinearLayout optionsLayout, boolean isTopLevel) {
        //添加顶层选项时，先清空文本域和原options，避免重复
        if (optionsLayout == this.optionsLayout && isTopLevel) {
            textAreas.clear();
            optionViews.clear();
        }
        // Sub-option layouts arrive here with another container, so their views are appended to
        // optionViews and textAreas next to the top-level ones.
        Iterator<PostOptionBean> iterator = options.iterator();
        while(iterator.hasNext()){
            PostOptionBean option = iterator.next();
            // Each option gets its own PostForumLayout, added in list order; the type then decides
            // which child view is tracked.
            PostForumLayout layout = new PostForumLayout(option, activityContext);
            optionsLayout.addView(layout);
            String type = option.getType();
            // Text, number and calendar fields are only tracked here; validateAndCollectForm reads
            // their values at submit time.
            if("text".equals(type)||"number".equals(type)||"calendar".equals(type)){
                TextView textView = layout.getTextOptionView();
                optionViews.add(textView);
            }else if("select".equals(type)||"checkbox".equals(type)){
                final TextView selectView = layout.getSelectOption();
                final LinearLayout selectLayout = layout.getSelectOptionLayout();
                selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records which field and sub-layout this picker belongs to, since
                        // onActivityResult has no other way to know where the returned choice
                        // goes.
                        selectedOptionView = selectView;
                        selectedSubLayout = selectLayout;
                        if("checkbox".equals(type)){
                            //多选进这里
                            checkboxMode = true;
                            Intent intent = new Intent(activityContext, PostCheckBoxActivity.class);
                            intent.putExtra("viewBean",option);
                            String identifier = option.getIdentifier();
                            ArrayList<String> names = new ArrayList<>();
                            // Sends the names of earlier checkbox choices for preselection; with
                            // none stored, an empty list is sent.
                            if(optionMap.containsKey(identifier)){
                                ArrayList<ChoiceBean> choiceList = optionMap.get(identifier);
                                for (ChoiceBean bean : choiceList) {
                                    names.add(bean.getName());
                                }
                            }
                            intent.putExtra("defChecked",names);//传递已选中的多选项
                            startActivityForResult(intent,REQUEST_CHECKBOX_OPTION);
                        }else{
                            //单选进这里
                            checkboxMode = false;
                            // The single-choice picker receives this option's choices, and its
                            // result is handled under REQUEST_SELECT_OPTION.
                            ArrayList<PostChoiceBean> choices = option.getChoices();
                            Intent intent = new Intent(activityContext, SelectHouseOptionsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("options",choices);
                            intent.putExtras(bundle);
                            startActivityForResult(intent,REQUEST_SELECT_OPTION);
                        }
                    }
                });
                optionViews.add(selectView);
            }else if("textarea".equals(type)){
                // 主体内容
                final PostForumLayout.TextAreaEditText textArea = layout.getTextAreaOption();
                // Binds this body input to the attachment fragment's panel.
                attachmentFragment.setInputEditText(textArea);//为附件面板绑定输入框
                textArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            //点击输入框后,取消附件面板的弹框
                            attachmentFragment.showPanel(null);
                        }
                        // Returning false leaves the touch to the EditText, so focus and cursor
                        // placement still happen after the panel is hidden.
                        return false;
                    }
                });
                //输入框高度变化时，相应滚动ScrollView
                textArea.setOnSizeChangedListener(new PostForumLayout.OnSizeChangedListener() {
                    @Override
                    public void onSizeChanged(int w, int h, int oldw, int oldh) {
                        // If the box grows from 600 to 680 px while holding text, the ScrollView
                        // moves down by 80 px to keep the growing edge in view; an empty box never
                        // scrolls.
                        if (!TextUtils.isEmpty(textArea.getText())) {
                            scrollView.scrollBy(0, h - oldh);
                        }
                    }
                });
                textAreas.add(textArea);
            }else if("sortid".equals(option.getIdentifier())){
            }
        }
        //本次的所有布局全部添加后，适配高度
        adjustTextAreaHeights();
    }

    /**
     * Fetches video upload authorization. On an "ok" reply the loading dialog stays up while
     * onVideoAuthorized uploads the video, and this path publishes only when messageHandler
     * receives the video id.
     */
    private void requestVideoAuth(){
        // The dialog stays up across the whole video path; each failure branch below dismisses it
        // and unlocks the submit button.
        publishDialog.show();
        HashMap<String,String> userFormData = new HashMap<>();
        // Posts an empty field map to the authorization endpoint; onBegin serves as this task's
        // failure callback.
        PostFormTask userFormTask = new PostFormTask(activityContext, userFormData, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                //请求失败
                publishDialog.dismiss();
                submitButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                com.elvishew.xlog.XLog.d("onFailed调用自己接口: "+"发布失败");
                new CustomToast(activityContext).showError("网络不给力，请稍后重试");
            }

            @Override
            public void onSuccess(String response) {
                com.elvishew.xlog.XLog.d("阿里云配置: "+JsonParser2.getStatus(response));
                String status = JsonParser2.getStatus(response);
                String message = JsonParser2.getMessage(response);
                // Only status "ok" goes on to the upload; any other status shows the server's
                // message and unlocks the form.
                if ("ok".equals(status)) {
                    VideoAuthBean authBean = JsonParser2.parseVideoAuth(response);
                    onVideoAuthorized(PostForumActivity.this, authBean);
                } else {
                    publishDialog.dismiss();
                    submitButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    ToastUtil.show(PostForumActivity.this, message);
                }
            }
        }, false);
        String freshPageUrl = ApiUrls.vodAuthUrl;
        userFormTask.execute(freshPageUrl);
    }




    /**
     * 判断是否有未保存的内容
     * */
    private boolean hasUnsavedContent(){
        // Checks option views, then body inputs, then checked images, and stops at the first hit;
        // whitespace-only text does not count.
        boolean unsavedContent = false;
        for (TextView ov : optionViews) {
            String txt = ov.getText().toString().trim();
            if(!TextUtils.isEmpty(txt)){
                unsavedContent = true;
                break;
            }
        }
        if(!unsavedContent){
            for (EditText ea : textAreas) {
                String txt = ea.getText().toString().trim();
                if(!TextUtils.isEmpty(txt)){
                    unsavedContent = true;
                    break;
                }
            }
        }
        if(!unsavedContent){
            // Checked images alone count as unsaved content even when every field is empty.
            ArrayList<String> checkedImages = attachmentFragment.getCheckedImages();
            if(checkedImages.size()>0){
                unsavedContent = true;
            }
        }
        return unsavedContent;
    }

    protected String stripEmoji(String input) {
        // Removes every match of the configured emoji pattern, so emoji alone cannot meet the body
        // length rule.
        String emojiRegex = ConfigUtil.EMOJI;
        return input.replaceAll(emojiRegex, "");
    }



    /**
     * 校验输入项有效，并收集表单数据
     */
    private boolean validateAndCollectForm() {
        // Fields are checked in build order, and the first empty required one stops validation
        // with its own tip; entries already written stay in formData and are overwritten on the
        // next pass.
        for (TextView ov : optionViews) {
            String value = ov.getText().toString();
            // Every tracked view must carry an OptionTag set by its layout, or this cast fails.
            BasePostLayout.OptionTag tag = (BasePostLayout.OptionTag) ov.getTag();
            String required = tag.getRequired();
            String fieldType = tag.getType();
            String key = tag.getIdentifier();
            // Only required value "1" makes a field mandatory; an empty optional text field passes
            // and is stored as an empty value.
            if (TextUtils.isEmpty(value) && "1".equals(required)){
                showToast(tag.getEmptyTip());
                return false;
            }
            // Select and checkbox views are skipped here because onActivityResult already wrote
            // their values.
            if("number".equals(fieldType)||"text".equals(fieldType)||"calendar".equals(fieldType)){
                // subject and message are sent under their own names; any other key becomes
                // typeoption[key], so price is sent as typeoption[price].
                if(key.equals("subject")||key.equals("message")){
                    formData.put(key,value);
                }else{
                    formData.put("typeoption[" + key + "]",value);
                }
            }
        }
        for (EditText textArea : textAreas) {
            String topIn = textArea.getText().toString();
            String realInput = topIn.trim();
            String filterInput = stripEmoji(realInput);
            // Two letters plus one emoji filter down to length 2 and get the 4-character tip;
            // emoji alone filter to empty while the trimmed input is not, so the emoji tip shows;
            // whitespace alone trims to empty and gets the 4-character tip.
            if(filterInput.length()<4){
                if(realInput.length()>0&&filterInput.length()==0){
                    //只输入了emoji表情
                    showToast("不可只输入表情");
                }else{
                    //输入字数小于4，不允许提交
                    showToast("帖子内容至少4个字");
                }
                return false;
            }
            BasePostLayout.OptionTag tag = (BasePostLayout.OptionTag) textArea.getTag();
            String key = tag.getIdentifier();
            // Stores the trimmed text with emoji kept; stripping only feeds the length check.
            formData.put(key, realInput);
        }
        return true;
    }

    /**
     * 获取剩余可用的图片数量
     */
    public int getRemainingAttachments() {
        // A max of 0 means no limit; with max 9 and 7 used today, 2 remain, and if today exceeds
        // max the result is negative, so any image list is over the limit.
        int max = UserSession.getInt("maxattachnum");
        int today = UserSession.getInt("todayattachs");
        if (max == 0) {
            return Integer.MAX_VALUE; // 无限制
        }
        int remianingAttachs = max - today; // 剩余可用的图片数量
        return remianingAttachs;
    }

    public void removeTypeOptions(String key) {
        // Deletes each key starting with typeoption[key], which covers indexed checkbox keys such
        // as typeoption[key][0] and [1]; the closing bracket keeps key a from matching
        // typeoption[ab].
        Set<String> keySet = formData.keySet();
        // Keys are collected first and removed afterwards, because removing while iterating the
        // key set would throw ConcurrentModificationException.
        ArrayList<String> needRemoves = new ArrayList<>();
        for (String k : keySet) {
            if(k.startsWith("typeoption[" + key + "]")){
                needRemoves.add(k);
            }
        }
        for (String needRemove : needRemoves) {
            formData.remove(needRemove);
        }
    }
    public void publishPost(){
        // Publishes with no uploaded image URLs; used by the direct path, the video path and the
        // over-limit continue button.
        ArrayList<String> urls = new ArrayList<>();
        publishPostWithImages(urls);
    }
    public void publishPostWithImages(ArrayList<String> urls){
        // Works on a copy so the per-request fields added below do not build up in formData across
        // attempts.
        LinkedHashMap<String,String> lhm = new LinkedHashMap<>();
        lhm.putAll(formData);
        // Each uploaded URL is sent as a key with an empty value.
        Iterator<String> iterator = urls.iterator();
        while(iterator.hasNext()){
            lhm.put(iterator.next(),"");
        }
        // Follows the checked images in attachUrls rather than the URLs received, so it is 1
        // whenever any image was checked.
        if(attachUrls.size()==0){
            lhm.put("allowphoto","0");
        }else{
            lhm.put("allowphoto","1");
        }
        lhm.put("mobiletype","2");
        lhm.put("formhash", UserSession.getFormhash());
        //视频的上传
        if(!TextUtils.isEmpty(videoId)){
            lhm.put("videoId",videoId);
        }
        // PublishCallback gets the URL list to compare with attachUrls and report images that were
        // not uploaded.
        NewThreadTask task = new NewThreadTask(postBean.getFid(),lhm,new PublishCallback(this,urls),activityContext);
        task.execute();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The single-choice picker returns 2003; any other code skips to the forwarding at the
        // end.
        if (requestCode == REQUEST_SELECT_OPTION && resultCode == 2003) {
            // This local optionMap holds field key to value and hides the field of the same name.
            HashMap<String, String> optionMap = (HashMap<String, String>) data.getSerializableExtra("optionMap");
            ArrayList<PostOptionBean> optionBeans = (ArrayList<PostOptionBean>) data.getSerializableExtra("subs");
            Set<String> keySet = optionMap.keySet();
            for (String key : keySet) {
                // sortid and typeid are stored as bare keys; other keys use typeoption[key], or
                // typeoption[key][0] when checkboxMode was last set true.
                if(key.equals("sortid")||key.equals("typeid")){
                    formData.put(key,optionMap.get(key));
                }else{
                    if(checkboxMode){
                        formData.put("typeoption[" + key + "][0]", optionMap.get(key));
                    }else{
                        formData.put("typeoption[" + key + "]", optionMap.get(key));
                    }
                }
            }
            String resultStr = data.getStringExtra("resultStr");
            // The field whose picker was opened shows the returned label.
            selectedOptionView.setText(resultStr);
            BasePostLayout.OptionTag tag = (BasePostLayout.OptionTag) selectedOptionView.getTag();
            String key = tag.getIdentifier();
            //判断是否还有子分类
            if(key.equals("sortid")||key.equals("typeid")){
                //重置布局
                if(selectedSubLayout.getChildCount()>1){
                    View curView = selectedSubLayout.getChildAt(0);
                    for (int i = 1; i < selectedSubLayout.getChildCount(); i++) {
                        View child = selectedSubLayout.getChildAt(i);
                        Iterator<TextView> it = optionViews.iterator();
                        while (it.hasNext()) {
                            // isInside matches views nested at any depth under the removed child.
                            if (isInside(it.next(), child)) {
                                it.remove();
                            }
                        }
                    }
                    selectedSubLayout.removeAllViews();
                    selectedSubLayout.addView(curView);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                selectedSubLayout.setLayoutParams(lp);
                if(optionBeans!=null){
                    // The target is the sub-layout, so addOptionViews appends to the collections
                    // instead of clearing them.
                    addOptionViews(optionBeans,selectedSubLayout);
                }
            }
        }else if(requestCode==REQUEST_CHECKBOX_OPTION&&resultCode==2000){
            // The checkbox picker returns 2000 with the option key and the full list of checked
            // choices.
            String key = data.getStringExtra("key");
            ArrayList<ChoiceBean> list = (ArrayList<ChoiceBean>) data.getSerializableExtra("checkedOptions");
            int size = list.size();
            ArrayList<String> names = new ArrayList<>();
            //重置旧数据
            removeTypeOptions(key);
            for (int i = 0; i < size; i++) {
                ChoiceBean choiceBean = list.get(i);
                String value = choiceBean.getValue();
                String keyKey = "typeoption[" + key + "][" + i+ "]";
                formData.put(keyKey,value);
                names.add(choiceBean.getName());
            }
            // List.toString gives "[A, B]", and cutting the first and last character leaves "A,
            // B"; an empty list gives an empty label.
            String string = names.toString();
            String finalResult = string.substring(1, string.length() - 1);
            selectedOptionView.setText(finalResult);
            // Stored so the next opening of this picker preselects these names.
            optionMap.put(key,list);
        }
        // Every result, including the two handled above, also goes to the attachment fragment.
        attachmentFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.btn_sign){
            // A session value of 1 blocks posting and shows the stored message instead.
            int cannotpost = UserSession.getInt("cannotpost");
            if(cannotpost==1){
                String cannoterrmsg = UserSession.getString("cannoterrmsg");
                showFinishDialog(cannoterrmsg,true,false);
            }else{
                // Shown before validation to lock the form while checking; each branch that does
                // not go on dismisses it.
                publishDialog.show();
                boolean passed = validateAndCollectForm();
                // Reads the checked images on every submit; submitPost, the upload path and
                // PublishCallback all use this list.
                attachUrls = attachmentFragment.getCheckedImages();
                if(passed){
                    if(NetworkUtil.isConnected(activityContext)){
                        MobclickAgent.onEvent(this, ActionLogger.getInstance().getPostEventId());
                        submitPost();
                    }else{
                        showToast("网络不给力，请稍后重试!");
                        publishDialog.dismiss();
                    }
                }else{
                    publishDialog.dismiss();
                }
            }
        }else if(v.getId()==R.id.ll_typechoose){
            // Opens the board chooser below the header row; its dismiss listener flips the image
            // back.
            boardPopup.showAsDropDown(publishLayout);
            toggleAnonymousImage();
        }else if(v.getId()==R.id.ib_titleBack){
            confirmExit();
        }
    }



    private void submitPost(){
        //上传按钮点击后
        submitButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        //判断是否有视频上传
        if(attachmentFragment!=null && attachmentFragment.isAdded() && !TextUtils.isEmpty(attachmentFragment.getVideoPath())){
            //有视频，则先上传
            videoUrl = attachmentFragment.getVideoPath();
            requestVideoAuth();
        }else if(attachUrls.isEmpty()){
            //没有视频和图片，直接提交发布
            publishPost();
        }else{
            showAttachLimitDialog();
        }

    }

    public void showAttachLimitDialog(){
        //验证可用图片剩余数量
        int remainingAttachement = getRemainingAttachments();
        // With 2 remaining, up to 2 selected images are uploaded; more bring the limit dialog.
        if(remainingAttachement>=attachUrls.size()){
            // A single-result reply publishes with no image URLs; a list reply publishes with the
            // returned URLs.
            AttachmentUploadTask attachmentUploadTask = new AttachmentUploadTask(PostForumActivity.this, new AttachmentUploadTask.UploadCallback() {
                @Override
                public void onSingleResult(String url) {
                    PostForumActivity.this.publishPostWithImages(new ArrayList<String>());
                }

                @Override
                public void onAttachmentsUploaded(ArrayList<String> urlAttachs) {
                    PostForumActivity.this.publishPostWithImages(urlAttachs);
                }
            }, attachUrls);
            String fid = postBean.getFid();
            // The upload address is built from the board id with fixed simple and mobile flags.
            String uploadUrl = UrlUtil.buildUrl(ApiUrls.forumUploadUrl, fid,
                    "&simple=1&mobile=no");
            attachmentUploadTask.execute(uploadUrl);
        }else{
            //超出后的弹框
            AlertDialog builder = new AlertDialog(activityContext).builder();
            // The message quotes the user group's image limit from the session.
            String errMsg = "您当前所在的用户组最多发布" + UserSession.getInt("maxattachnum")
                    + "张图片,现已超出限制,将不会为您上传,选择继续上传将只上传除了图片以外的内容";
            builder.setMsg(errMsg);builder.setPositiveButton("继续上传", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing sends every field except the images.
                    publishPost();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消上传->解锁
                    publishDialog.dismiss();
                    submitButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }).show();
        }
    }

    public void confirmExit(){
        // Asks before leaving only when hasUnsavedContent finds something; the negative button
        // leaves the form as it is.
        boolean unsavedContent = hasUnsavedContent();
        if(unsavedContent){
            showAlertDialog("信息尚未发布，确定要离开吗", true, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }else{
            finish();
        }
    }



    /**
     * Reserves 44 dp for the first option and 48 dp for each further top-level child, and gives
     * the rest of screenHeight to each body input as its minimum height; at density 2 with 3
     * children on a 1920 px screen, 88 + 96 × 2 = 280, so the minimum is 1640 px.
     */
    private void adjustTextAreaHeights() {
        Iterator<EditText> iterator = textAreas.iterator();
        while(iterator.hasNext()){
            TextView textArea = iterator.next();
            int optionHeights = ConfigUtil.dip2px(activityContext, 44);
            //选项的topMargin也要计算
            int topMargin = ConfigUtil.dip2px(activityContext, 48);
            // Counts only direct children of the top-level optionsLayout, so sub-options inside a
            // sub-layout do not shrink the body.
            int count = optionsLayout.getChildCount()-1;
            optionHeights+=(topMargin*count);
            //用minHeight让输入框填满剩余高度
            textArea.setMinHeight(screenHeight - optionHeights);
        }
    }


    /**
     * 设置视频的id并发布
     */
    private void setVideoId(String videoId){
        // Reached from messageHandler after the upload; storing the id first makes
        // publishPostWithImages include it.
        this.videoId = videoId;
        publishPost();
    }

    /**
     * Walks up the parent chain until a parent is not a View (the root's parent or null); a view
     * counts as inside itself.
     */
    private boolean isInside(View view, View ancestor){
        Object parent = view;
        while(parent instanceof View){
            if(parent == ancestor){
                return true;
            }
            parent = ((View) parent).getParent();
        }
        return false;
    }

    /**
     * Flips the image and the flag together; the flag only records which drawable is showing.
     */
    private void toggleAnonymousImage(){
        if(anonymousToggled){
            toggleImageView.setImageResource(R.drawable.hongbaohuang);
        }else{
            toggleImageView.setImageResource(R.drawable.hongbao);
        }
        anonymousToggled = !anonymousToggled;
    }

    /**
     * 生成视频的封面图
     */
    private void downloadThumbnail(VideoAuthBean authBean){
        // Writes a frame of the local video to a timestamped jpg path.
        String fileName = VideoMediaHelper.getTimestampedFilePath(this,"thumbNail","thumb",".jpg");
        BitmapUtil.saveVideoThumbnail(videoUrl,fileName);
    }

    /**
     * These static accessors and setters give same-package code, such as PublishCallback and the
     * static onVideoAuthorized, access to private state.
     */
    static Button getSubmitButton(PostForumActivity activity) {
        return activity.submitButton;
    }

    static HashMap getOptionMap(PostForumActivity activity) {
        return activity.optionMap;
    }

    static ArrayList getAttachUrls(PostForumActivity activity) {
        return activity.attachUrls;
    }

    static PostInputFragment getAttachmentFragment(PostForumActivity activity) {
        return activity.attachmentFragment;
    }

    static LinearLayout getOptionsLayout(PostForumActivity activity) {
        return activity.optionsLayout;
    }

    static PostBean getPostBean(PostForumActivity activity) {
        return activity.postBean;
    }

    static ScrollView getScrollView(PostForumActivity activity) {
        return activity.scrollView;
    }

    static ProgressBar getProgressBar(PostForumActivity activity) {
        return activity.progressBar;
    }

    static LoadingDialog getLoadingDialog(PostForumActivity activity) {
        return activity.publishDialog;
    }

    static TextView getTitleView(PostForumActivity activity) {
        return activity.sectionNameView;
    }

    static void setCheckboxMode(PostForumActivity activity, boolean checkboxMode) {
        activity.checkboxMode = checkboxMode;
    }

    static void setSelectedSubLayout(PostForumActivity activity, LinearLayout selectedSubLayout) {
        activity.selectedSubLayout = selectedSubLayout;
    }

    static void setPostBean(PostForumActivity activity, PostBean postBean) {
        activity.postBean = postBean;
    }

    static void setSelectedOptionView(PostForumActivity activity, TextView selectedOptionView) {
        activity.selectedOptionView = selectedOptionView;
    }

    static void addOptionViewsStatic(PostForumActivity activity, ArrayList options, LinearLayout optionsLayout) {
        activity.addOptionViews(options, optionsLayout);
    }

    static void handleVideoId(PostForumActivity activity, String videoId) {
        // Entry point that messageHandler uses to pass the uploaded video id to setVideoId.
        activity.setVideoId(videoId);
    }

    static void toggleAnonymousImage(PostForumActivity activity) {
        activity.toggleAnonymousImage();
    }

    static void onVideoAuthorized(PostForumActivity activity, VideoAuthBean authBean) {
        // Creates the thumbnail, then sends videoUrl to the grant's upload address; the video id
        // then goes to messageHandler, and a refused or failed upload restores the submit button.
        activity.downloadThumbnail(authBean);
        // The failure lambda dismisses the dialog and unlocks the form, like the other failure
        // paths.
        HttpUtil.uploadVideo(authBean, activity.videoUrl, activity.messageHandler, MSG_SHOW_MESSAGE, () -> {
            getLoadingDialog(activity).dismiss();
            getSubmitButton(activity).setVisibility(View.VISIBLE);
            getProgressBar(activity).setVisibility(View.GONE);
            ToastUtil.show(activity, "发布失败");
        }, activity.activityContext);
    }

}
