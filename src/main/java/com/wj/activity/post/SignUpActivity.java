/*
 * Builds a sign-up form at runtime from a list of field descriptions passed in the launching
 * intent, collects the answers in a key/value map, and posts them to the activity apply URL for
 * the given tid. initData adds one choice row or one text field per field to a vertical container
 * inside a ScrollView, then adds a message area last. Tapping a choice row opens a single-select
 * or checkbox screen for a result, and onActivityResult writes the returned choice into
 * pendingView and formValues. On submit the button checks every field, copies the text values,
 * adds the message and credentials, then runs PostFormTask.
 */
package com.wj.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseActivity;
import com.wj.bean.ChoiceBean;
import com.wj.bean.SignUpViewBean;
import com.wj.customview.DrawLineEditText;
import com.wj.customview.post.PostForumLayout;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostFormTask;
import com.bramerel.util.ConfigUtil;
import com.bramerel.util.DeviceInfo;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.TextUtil;
import com.bramerel.util.UserSession;
import app.net.ApiUrls;
import json.JsonUtil;
import data.PostBeanStore;
import res.R;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名表单页面
 * 
 * 函数列表： onCreate initData() setListeners() 点击提交：提交表单，失败或成功提示，关闭窗口
 *         onActivityResult 处理选择页面返回 onBackPressed 点击返回按钮，如果有输入信息，提醒是否取消报名
 * 成员函数： addChoiceField 选择字段 addEditField 编辑字段 addTextArea 留言输入 hasInput 是否有输入信息
 * parseResponse 解析活动信息
 */
public class SignUpActivity extends BaseActivity {
    /** 单选请求码 */
    public static final int REQUEST_SELECT = 1000;
    /** 多选请求码 */
    public static final int REQUEST_CHECKBOX = 1001;
    /**
     * Used by addChoiceField to inflate each choice row, so it must be set in initData before any
     * row is added.
     */
    private LayoutInflater inflater;
    /**
     * Holds every field view in form order, both text inputs and choice value views but not the
     * message area; submit checks them in this order and hasInput scans them.
     */
    private ArrayList<TextView> fieldViews;
    /** 提交的表单项 */
    private HashMap<String, String> formValues;
    /** 活动tid */
    private String tid;
    /**
     * Vertical layout inside the ScrollView; rows appear in the order the add methods are called,
     * so the message area added last sits at the bottom.
     */
    private LinearLayout container;
    /**
     * Holds the choice value view whose row was tapped last; onActivityResult writes the returned
     * names into it, so a row must be tapped before a selection screen returns.
     */
    private TextView pendingView;// 等待赋值View
    private TextView messageView;// 留言内容
    /** 提示信息 */
    private String tipMsg;
    private String friends;
    /**
     * Holds the checked options for each checkbox field name, so that reopening that field's
     * checkbox screen can pre-check them by name.
     */
    private HashMap<String, ArrayList<ChoiceBean>> choiceMap;

    /**
     * 为字段添加选择项
     * 
     * 1.获取当前已选项 2.点击跳转到选择页面
     */
    private TextView addChoiceField(SignUpViewBean bean) {
        LinearLayout item = (LinearLayout) inflater.inflate(
                R.layout.SIGN_UP_CHOICE_ITEM, null);
        final TextView valueView = (TextView) item
                .findViewById(R.id.CHOICE_VALUE);
        final SignUpViewBean viewBean = bean;
        // 1.获取当前选项
        String currentValue = viewBean.getValue();
        String curText = ""; // 默认为空
        // A preset value is shown only if it equals one of the choices' values, and the match is
        // also stored in formValues so an untouched choice still gets submitted; e.g. value "2"
        // with choices (A,"1") and (B,"2") shows B and puts name to "2".
        if (!TextUtil.isEmpty(currentValue)) {
            for (ChoiceBean choice : viewBean.getChoices()) {
                if (currentValue.equals(choice.getValue())) {
                    curText = choice.getName();
                    formValues.put(viewBean.getName(), currentValue); // 添加当前选项的值
                    break;
                }
            }
        }
        // The hint also serves as the empty-field message, because initData copies it into the
        // view's ViewTag and submit toasts it.
        valueView.setHint("请选择" + viewBean.getTitle());
        valueView.setText(curText);

        // 点击处理
        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Remembers which row to fill before leaving, because the result arrives later in
                // onActivityResult.
                pendingView = valueView;// 待赋值的TextView
                String formType = viewBean.getFormtype();

                Intent intent = new Intent();
                intent.putExtra("viewBean", viewBean);
                if ("checkbox".equals(formType)) {
                    intent.setClass(activityContext, SignUpCheckBoxActivity.class);
                    String name = viewBean.getName();
                    // Previously checked options are passed by name, and SignUpCheckBoxActivity
                    // pre-checks every choice whose name is in this list.
                    if (choiceMap.containsKey(name)) {
                        ArrayList<String> checkedItems = new ArrayList<String>();
                        for (ChoiceBean ch : choiceMap.get(name)) {
                            checkedItems.add(ch.getName());
                        }
                        intent.putExtra("defChecked", checkedItems);
                    }
                    startActivityForResult(intent, REQUEST_CHECKBOX);
                } else {
                    intent.setClass(activityContext, SignUpSelectActivity.class);
                    startActivityForResult(intent, REQUEST_SELECT);
                }
            }
        });
        // Each choice row is full width and 48dp tall, the same height as a text field.
        container.addView(item, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ConfigUtil.dip2px(activityContext,
                        48.f)));
        return valueView;
    }

    /**
     * 添加留言输入区域
     */
    private TextView addTextArea() {
        PostForumLayout.TextAreaEditText textArea = new PostForumLayout.TextAreaEditText(activityContext);
        textArea.setGravity(Gravity.TOP);

        int padding = ConfigUtil.dip2px(activityContext, 15);
        textArea.setPadding(padding, padding, padding, padding);

        textArea.setBackgroundColor(getResources().getColor(
                R.color.COLOR_FIELD_BACKGROUND));
        textArea.setHint("请输入内容");
        // The height is a third of screenHeight, so a 1920-pixel screen gives a 640-pixel message
        // area.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, screenHeight / 3);// 默认占屏幕3分之一的空间
        container.addView(textArea, layoutParams);
        return textArea;
    }

    /**
     * 为字段添加输入
     * 
     * 1.获取当前值 2.添加输入框
     */
    private TextView addEditField(SignUpViewBean bean) {
        DrawLineEditText editText = new DrawLineEditText(activityContext);
        editText.setLineWidth(2);
        editText.setPadding(ConfigUtil.dip2px(activityContext, 15), 0,
                0, 0);
        editText.setBackgroundColor(getResources().getColor(
                R.color.COLOR_FIELD_BACKGROUND));

        String currentValue = bean.getValue();
        editText.setHint("请输入" + bean.getTitle());
        // Prefills the bean's value; unlike a choice field, nothing goes into formValues here,
        // because text values are copied on submit.
        editText.setText(currentValue);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // The next IME action moves focus to the following input.
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);// 点“next”跳转
        container.addView(editText, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ConfigUtil.dip2px(activityContext, 48)));
        return editText;
    }

    /**
     * 是否有输入信息
     * 
     * @return 任一字段不为空时返回true
     */
    private boolean hasInput() {
        // Returns true on the first field with any text; the message area is not checked because
        // it is not in fieldViews.
        for (TextView item : fieldViews) {
            String value = item.getText().toString();
            if (!TextUtil.isEmpty(value))
                return true;
        }
        return false;
    }

    /**
     * 解析活动信息，读取提示信息和好友字段
     * 
     * @param response 活动信息的JSON字符串
     */
    private void parseResponse(String response) {
        // An empty response or a JSONException leaves tipMsg and friends unset; whether tipMsg is
        // empty decides if the message is required on submit.
        if (TextUtil.isNotEmpty(response)) {
            try {
                JSONObject mainObj = JsonUtil.getJSONObject("activity",
                        new JSONObject(response));
                tipMsg = JsonUtil.getString("tipmsg", mainObj);
                friends = JsonUtil.getString("firends", mainObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void closeCurrent() {
        // Routes through onBackPressed so the discard confirmation also applies here.
        this.onBackPressed();
    }

    @Override
    protected void initPage() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarWithRight("活动报名", "提交");
        initScreenMetrics();

        ScrollView scrollView = new ScrollView(this);

        container = new LinearLayout(this);
        // The container starts at the full screen size and is empty here; initData adds the rows
        // later.
        ViewGroup.LayoutParams panLayoutParam = new ViewGroup.LayoutParams(screenWidth,
                screenHeight);
        container.setLayoutParams(panLayoutParam);
        container.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(container);

        this.setContentView(scrollView);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is applied whenever data is present; resultCode is not checked, and both
        // selection screens put the field name under the key extra.
        if (data != null) {
            String key = data.getStringExtra("key");
            switch (requestCode) {
                case REQUEST_SELECT:
                    // A single choice replaces the name under key and shows the choice name in the
                    // tapped row.
                    ChoiceBean value = (ChoiceBean) data
                    .getSerializableExtra("value");

                    pendingView.setText(value.getName());
                    formValues.put(key, value.getValue()); // 修改选择
                    break;
                case REQUEST_CHECKBOX:
                    ArrayList<ChoiceBean> values = (ArrayList<ChoiceBean>) data
                    .getSerializableExtra("checkedOptions");
                    // Entries that already start with key followed by [ are cleared before the
                    // rebuild, so unchecking shrinks the list; if key[0] to key[2] existed and one
                    // option is now checked, key[1] and key[2] would otherwise stay and be
                    // submitted.
                    StringBuffer nameBuilder = new StringBuffer();
                    // 1.清除已有key开头的
                    removeEntriesWithPrefix(key);
                    // 2.设置key[0]这样的值
                    for (int i = 0; i < values.size(); i++) {
                        ChoiceBean choiceBean = values.get(i);
                        // Names are joined with a tab after each one, so checking A and B shows
                        // "A\tB\t".
                        nameBuilder.append(choiceBean.getName() + '\t');
                        // Each checked value goes under an indexed key, e.g. hobby[0] and hobby[1]
                        // for two checked options of field hobby.
                        formValues.put(key + "[" + i + "]", choiceBean.getValue());
                    }
                    pendingView.setText(nameBuilder.toString());
                    choiceMap.put(key, values);// 保存已选中选项
                    break;
            }
            XLog.d(formValues.toString());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes every formValues entry whose key starts with prefix followed by [, so the plain
     * prefix key stays. Keys are gathered into a separate list first, because removing from the
     * HashMap while looping over its key set would throw ConcurrentModificationException.
     */
    public void removeEntriesWithPrefix(String prefix) {
        Set<String> keys = formValues.keySet();
        ArrayList<String> delKeys = new ArrayList<String>();
        for (String k: keys) {
            if (k.startsWith(prefix + "[")) delKeys.add(k);
        }
        for (String k: delKeys) {
            formValues.remove(k);
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(activityContext);
        formValues = new HashMap<String, String>();
        fieldViews = new ArrayList<TextView>();
        TextView view;
        choiceMap = new HashMap<String, ArrayList<ChoiceBean>>();

        Intent intent = getIntent();
        SignUpViewBean viewBean;
        tid = intent.getStringExtra("tid");
        // str1 carries the activity JSON read for tipmsg, and str2 carries the field list turned
        // into SignUpViewBeans.
        parseResponse(intent.getStringExtra("str1"));
        String beanStr = intent.getStringExtra("str2");

        ArrayList<SignUpViewBean> viewBeans = PostBeanStore.parseSignUpViewBeans(beanStr);

        for (Iterator<SignUpViewBean> iterator = viewBeans.iterator(); iterator
        .hasNext();) {
            viewBean = (SignUpViewBean) iterator.next();
            // A field with a null choices list becomes a text input; any non-null list, even an
            // empty one, becomes a choice row.
            if (viewBean.getChoices() == null) { // 输入
                view = addEditField(viewBean);
            } else {
                view = addChoiceField(viewBean);
            }

            // The tag carries the form key and the empty-field message that the submit handler
            // reads back.
            ViewTag tag = new ViewTag();
            tag.name = viewBean.getName();
            tag.hint = view.getHint().toString();
            view.setTag(tag);
            fieldViews.add(view);
        }
        // The message area is added after all fields and kept apart from fieldViews, so its text
        // is read and checked separately.
        messageView = addTextArea();
    }

    @Override
    public void setListeners() {
        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops at the first empty field and toasts its hint, so nothing is sent until
                // every field has text, in form order.
                for (TextView textView : fieldViews) {

                    String value = textView.getText().toString();
                    ViewTag viewTag;
                    viewTag = (ViewTag) textView.getTag();

                    if (TextUtil.isEmpty(value)) { // 不能为空
                        showToast(viewTag.hint);
                        return;
                    } else {
                        // Only EditText views are copied here; choice values reach formValues
                        // through addChoiceField or onActivityResult.
                        if (textView instanceof EditText) {
                            formValues.put(viewTag.name, value);
                        }
                    }
                }
                // 2.信息留言
                String messageTrim = messageView.getText().toString().trim();
                // When tipMsg is non-empty, the message is required.
                if (!TextUtil.isEmpty(tipMsg)) { // 有提示信息时留言必填
                    if (TextUtil.isEmpty(messageTrim)) {
                        showToast("请输入留言");
                        return;
                    }
                }
                // The trimmed message is always sent, even when it is empty.
                formValues.put("message", messageTrim);

                // 3.凭证
                formValues.put("deviceid", DeviceInfo.getDeviceId(activityContext)); // 设备id
                formValues.put("formhash", UserSession.getFormHash());// formHash
                formValues.put("activitysubmit", "YES");
                XLog.d(formValues.toString());
                // Posts the whole map to activityApplyUrl followed by tid.
                new PostFormTask(
                        SignUpActivity.this,
                        formValues,
                        new BeginSuccessListener() {

                            @Override
                            public void onBegin() {
                                showToast("网络不给力，请稍后重试");
                            }

                            @Override
                            public void onSuccess(String response) {
                                XLog.d(response);
                                String jsonStr = response;
                                if (TextUtil.isNotEmpty(jsonStr)) {
                                    JSONObject jsonObject = JsonUtil.parseObject(jsonStr);
                                    String messageval = JsonUtil
                                            .getString("messageval", jsonObject);
                                    showToast(JsonParser2.getMessageText(response));
                                    // Only a messageval of activity_completion closes the page
                                    // with result 1001; any other response just shows its message
                                    // and leaves the form open for another try.
                                    if ("activity_completion"
                                            .equals(messageval)) {
                                        setResult(1001); // 报名完成
                                        SignUpActivity.this.finish();
                                    }
                                }
                            }
                        }).execute(ApiUrls.activityApplyUrl + tid);
            }
        });
    }

    /**
     * 输入字段标记
     */
    public class ViewTag {
        /**
         * Holds the formValues key that the field's text is stored under on submit.
         */
        private String name;// 表单项的key
        private String value;
        private String hint;

    }

    /**
     * 有输入信息时确认是否取消报名
     */
    @Override
    public void onBackPressed() {
        // Asks before discarding when any field has text; confirming calls finish directly,
        // without going through super.onBackPressed.
        if (this.hasInput()) {
            new AlertDialog(activityContext).builder().setMsg("确定要取消报名吗")
                    .setPositiveButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).setNegativeButton("取消", null).show();
        } else {
            super.onBackPressed();
        }
    }

}
