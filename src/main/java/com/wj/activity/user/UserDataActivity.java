/*
 * Profile screen that reloads the user's data from the server on every resume. From the response
 * it fills the avatar, name, gender, masked phone, certification label and a list of title/value
 * rows. The success callback in loadUserData also stores certStatus, phone, touid, message and
 * loginTypes, which onClick later reads to choose dialogs and to feed the activities it starts.
 * setListeners looks up the views that initData then registers with this activity as click
 * listener, so the lookups must come first. Account cancellation is sent as a private message
 * built from the touid and message of the last load.
 */
package com.wj.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.dorvalio.app.util.DeepLinkRouter;
import app.net.ApiUrls;
import json.JsonUtil;
import res.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseActivity;
import com.wj.bean.UserCenterBean;
import com.wj.customview.GenderPopupWindow;
import com.wj.interfac.AcceptRejectListener;
import com.wj.interfac.BeginSuccessListener;
import com.wj.interfac.DynamicCallback;
import com.wj.taskload.PersonalCenterTask;
import com.wj.taskload.SendMessageTask;
import com.bramerel.util.ConfigUtil;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.TextUtil;
import com.bramerel.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataActivity extends BaseActivity implements OnClickListener {

    private ImageView avatarImage;
    private TextView genderText, nameText;
    private RelativeLayout avatarLayout, iconLayout, logoutLayout, genderLayout, bindPhoneLayout, thirdAccountLayout,
            updatePwdLayout;
    /**
     * Holds the "cer_status" field of the last response; 1 means certified, and any other value is
     * treated as under review.
     */
    private int certStatus;
    private View auditEditLayout;
    private TextView certStatusText;
    private ImageLoader imageLoader;
    private ApiUrls appConfig;
    private String gender;
    private GenderPopupWindow genderPopup;
    private ImageView backButton;
    private ImageView closeButton;
    private LinearLayout infoContainer;
    private TextView phoneText;
    private TextView groupTitleText;
    private TextView timeText;
    /**
     * After a load this holds the masked form, not the number kept in UserSession, and the masked
     * form is what ChangeBindPhoneActivity receives.
     */
    private String phone;
    private Handler handler9 = new Handler();
    private int retryCount = 0;
    /**
     * Recipient id and message body from the last load, sent by the cancellation request; they
     * stay null until a load has succeeded.
     */
    private String touid, message;
    /**
     * Names of linked third-party logins, rebuilt on each load and passed to
     * BindThirdAccountActivity.
     */
    private ArrayList<String> loginTypes = new ArrayList<String>();

    @Override
    public void initViews() {
        appConfig = ApiUrls.getInstance();
        // onSuccess draws the avatar through this loader, so it must be assigned before any
        // response arrives.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only at creation, makes changes made in the screens
        // started from here show when the user comes back.
        loadUserData(ApiUrls.profileUrl);
    }

    @Override
    public void setListeners() {
        // These lookups need the layout set in onCreate, and initData registers listeners on these
        // same fields, so this method must run before it.
        phoneText = findViewById(R.id.user_phone);
        nameText = findViewById(R.id.user_name);
        genderText = findViewById(R.id.user_gender);
        avatarImage = findViewById(R.id.user_avatar);
        backButton = findViewById(R.id.back);
        updatePwdLayout = findViewById(R.id.update_pwd_layout);
        genderLayout = findViewById(R.id.gender_layout);
        avatarLayout = findViewById(R.id.avatar_layout);
        iconLayout = findViewById(R.id.icon_layout);
        bindPhoneLayout = findViewById(R.id.bind_phone_layout);
        thirdAccountLayout = findViewById(R.id.bind_third_layout);
        closeButton = findViewById(R.id.close);
        infoContainer = findViewById(R.id.info_container);
        groupTitleText = findViewById(R.id.group_title);
        timeText = findViewById(R.id.time_text);
        auditEditLayout = findViewById(R.id.audit_edit_layout);
        certStatusText = findViewById(R.id.cert_status);
        logoutLayout = findViewById(R.id.logout_layout);
    }

    private void loadUserData(String url) {
        // Without a network nothing is requested and no message is shown, so the screen keeps
        // whatever it displayed before.
        if (NetworkUtil.isNetworkAvailable(activityContext)) {
            PersonalCenterTask pcTask =
                    new PersonalCenterTask(new BeginSuccessListener() {
                        @Override
                        public void onBegin() {
                            // 请求服务器失败
                            Toast.makeText(activityContext, "请求服务器失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(String json) {
                            // Keeps the raw response through the base class, keyed by
                            // ApiUrls.baseUrl.
                            saveCacheValue(ApiUrls.baseUrl, json);
                            JSONObject netresp = JsonUtil.parseObject(json);
                            // Read before the list is checked, so the certification label below is
                            // updated even when the response yields no user entry.
                            certStatus = JsonUtil.getInt("cer_status", netresp);
                            List<UserCenterBean> userCenterDatas = JsonParser2.parseUserCenter(json);
                            // Only the first parsed entry is used; an empty list leaves every
                            // field set inside this block unchanged.
                            if (userCenterDatas.size() > 0) {
                                UserCenterBean userCenterBean = userCenterDatas.get(0);
                                String userIconUrl = userCenterBean.getAvatar_small();
                                userIconUrl = TextUtil.formatUrl(userIconUrl);
                                imageLoader.displayImage(userIconUrl, avatarImage, ImageOptionsUtil.getAvatarOptions());
                                nameText.setText(userCenterBean.getName());
                                gender = userCenterBean.getGender();
                                // Comparing from the literal side keeps a null gender safe; null
                                // and any code other than "1" or "2" show 未设置.
                                if ("1".equals(gender)) {
                                    genderText.setText("男");
                                } else if ("2".equals(gender)) {
                                    genderText.setText("女");
                                } else {
                                    genderText.setText("未设置");
                                }
                                // The phone comes from the local UserSession store, not from this
                                // response.
                                phone = UserSession.getString(ApiUrls.baseUrl + "phone", "");
                                if (!"".equals(phone)) {
                                    // 手机号中间四位用*号隐藏
                                    phone = phone.substring(0, phone.length() - phone.substring(3).length()) + "****"
                                            + phone.substring(7);
                                    phoneText.setText(phone);
                                } else {
                                    phoneText.setText("未设置");
                                }
                                // Cleared first so that repeated resumes do not add 微信 more than
                                // once.
                                loginTypes.clear();
                                // A WeChat id counts as linked only when it is non-empty and not
                                // "0".
                                if (!TextUtils.isEmpty(userCenterBean.getWeixinId()) && !"0".equals(userCenterBean.getWeixinId())) {
                                    loginTypes.add("微信");
                                }
                                // 拿到JSONArray上面网格的数据
                                String grids = JsonParser2.parseInfoGrid(json);
                                showInfoRows(grids);
                                // The group title and time also come from UserSession rather than
                                // from the response.
                                String grouptitle = UserSession.getString(ApiUrls.baseUrl + "grouptitle", "");
                                groupTitleText.setText(grouptitle);
                                String time = UserSession.getString(ApiUrls.baseUrl + "time", "");
                                timeText.setText(time);
                                touid = userCenterBean.getTouid();
                                message = userCenterBean.getMessage();
                            }
                            // Any value other than 1, including a field the response lacks, shows
                            // 审核中.
                            if (certStatus == 1) {
                                certStatusText.setText("已认证");
                            } else {
                                certStatusText.setText("审核中");
                            }
                        }
                    }, activityContext);
            // The task receives the URL passed in, which onResume sets to ApiUrls.profileUrl.
            pcTask.execute(url);
        }
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        updatePwdLayout.setOnClickListener(this);
        genderText.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        iconLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        thirdAccountLayout.setOnClickListener(this);
        auditEditLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; back and close both just finish this screen.
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.close) {
            finish();
        } else if (id == R.id.avatar_layout || id == R.id.icon_layout) {
            // The avatar and icon rows open the same picker, but only when online; otherwise a
            // dialog asks the user to retry later.
            if (NetworkUtil.isNetworkAvailable(activityContext)) {
                Intent intent = new Intent(this, SelectIconActivity.class);
                startActivity(intent);
            } else {
                showSimpleDialog("网络不给力，请稍后重试");
            }
        } else if (id == R.id.gender_layout) {
            // A new popup is built on every tap, given genderText and dismissListener, and
            // anchored to the bottom center of the root layout.
            genderPopup = new GenderPopupWindow(UserDataActivity.this, genderText, dismissListener);
            genderPopup.showAtLocation((View) findViewById(R.id.root_layout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (id == R.id.update_pwd_layout) {
            Intent intent = new Intent(this, UpdatePwdActivity.class);
            startActivity(intent);
        } else if (id == R.id.no_action_item) {
        } else if (id == R.id.bind_phone_layout) {
            // Chooses by the label text set in onSuccess: a shown number leads to changing the
            // binding, while 未设置 leads to binding a new phone.
            if (!phoneText.getText().toString().trim().equals("未设置")) {
                Intent intent = new Intent(this, ChangeBindPhoneActivity.class);
                intent.putExtra("phone", phone);
                startActivity(intent);
            } else {
                if (!TextUtils.isEmpty(getIntent().getStringExtra("isnew")) && "1".equals(getIntent().getStringExtra("isnew"))) {
                    startActivity(new Intent(this, BindPhoneActivity.class));
                } else {
                    startActivity(new Intent(this, BindPhoneActivity.class));
                }
            }
        } else if (id == R.id.bind_third_layout) {
            Intent intent = new Intent(this, BindThirdAccountActivity.class);
            // The list of linked login names is passed under the key "isThirdLogin".
            intent.putStringArrayListExtra("isThirdLogin", loginTypes);
            startActivity(intent);
        } else if (id == R.id.audit_edit_layout) {
            // Once certified (certStatus 1) the audit profile can't be edited; otherwise the deep
            // link router opens the "editAuditProfile" page.
            if (certStatus == 1) {
                showSimpleDialog("已通过审核，无法修改");
            } else {
                DeepLinkRouter.navigateResource(null, "user", 0L, "editAuditProfile", null);
            }
        } else if (id == R.id.logout_layout) {
            // Asks for confirmation first; only the accept button sends anything, and the reject
            // button does nothing.
            DialogUtil2.createAcceptRejectDialog(activityContext, false, "注销提示", "账号注销后不可恢复，账户宠医币将被清空，确认要注销吗？", "我再想想", "申请注销", ContextCompat.getColor(activityContext, R.color.dialog_text), ContextCompat.getColor(activityContext, R.color.dialog_button),
                    ContextCompat.getColor(activityContext, R.color.dialog_accent), new AcceptRejectListener() {
                        @Override
                        public void onReject() {
                        }

                        @Override
                        public void onAccept() {
                            HashMap<String, String> paramsMap = new HashMap<String, String>();
                            // Request parameters: the form hash from UserSession plus the message
                            // and touid stored by the last load.
                            paramsMap.put("formhash", UserSession.getFormhash());
                            paramsMap.put("message", message);
                            paramsMap.put("touid", touid);
                            SendMessageTask sendMessageTask = new SendMessageTask(UserDataActivity.this, paramsMap, new DynamicCallback() {
                                @Override
                                public void onResult(String response) {
                                    // A response containing "success" shows nothing;
                                    // "no_privilege_sendpm" shows the no-permission toast, and any
                                    // other text is reported as sending too soon.
                                    if (!response.contains("success")) {
                                        if (response.equals("no_privilege_sendpm")) {
                                            Toast.makeText(UserDataActivity.this, "您没权限发送消息", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(UserDataActivity.this, "两次消息发送时间太短", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                            sendMessageTask.execute(ApiUrls.pmSubmitPrefix + ApiUrls.pmSubmitParam);
                            // This notice appears right after execute returns, independent of what
                            // the callback above later receives.
                            DialogUtil2.createAcceptRejectDialog(activityContext, true, "", "您的账号注销申请已提交，注销申请将在3-15天内处理", "", "我知道了", ContextCompat.getColor(activityContext, R.color.dialog_text), ContextCompat.getColor(activityContext, R.color.dialog_button),
                                    ContextCompat.getColor(activityContext, R.color.dialog_button), new AcceptRejectListener() {
                                        @Override
                                        public void onReject() {
                                        }

                                        @Override
                                        public void onAccept() {
                                        }
                                    }).show();
                        }
                    }).show();
        }
    }

    /**
     * Handed to each new GenderPopupWindow; it closes whichever popup genderPopup currently refers
     * to.
     */
    private OnClickListener dismissListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            genderPopup.dismiss();
            v.getId();
        }
    };

    public void showInfoRows(String jsonStr) {
        // Old rows are removed first so each reload replaces them; a null or empty string leaves
        // the container empty.
        infoContainer.removeAllViews();
        if (!TextUtil.isEmpty(jsonStr)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Inflating with a null parent drops the root's layout params, so each row
                    // gets explicit ones: full width and a 45dp height converted to pixels.
                    View view = LayoutInflater.from(activityContext).inflate(R.layout.info_row_item, null);
                    view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            ConfigUtil.dip2px(activityContext, 45.0F)));
                    TextView infoTextView1 = view.findViewById(R.id.info_title);
                    TextView infoTextView2 = view.findViewById(R.id.info_value);
                    // A malformed element throws JSONException, which ends the loop; rows already
                    // added stay visible.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String title = JsonUtil.getString("title", jsonObject);
                    String value = JsonUtil.getString("value", jsonObject);
                    infoTextView1.setText(title);
                    infoTextView2.setText(value);
                    infoContainer.addView(view);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void initPage() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout that every findViewById call in setListeners searches.
        setContentView(R.layout.activity_user_data);
    }

    @Override
    protected void onDestroy() {
        if (handler9 != null) {
            // Removes every pending callback and message on handler9 before the activity goes
            // away.
            handler9.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
