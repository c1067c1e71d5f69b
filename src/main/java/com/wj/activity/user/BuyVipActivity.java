/*
 * Lets a user buy VIP membership with credits. onResume calls loadVipInfo, which fetches the
 * profile. When the shared range store holds entries, it fills a row of tappable range views,
 * shows credits and expiry, and loads the per-unit price. Touching a range view highlights it and
 * records the range value and its credit total. The buy button checks for both a chosen range and
 * a positive price before purchaseVip posts the range to the payment endpoint. The reply either
 * closes the screen, offers a top-up through PayWayActivity, or shows the server's message.
 */
package com.wj.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseSourceCheckActivity;
import com.wj.activity.common.PayWayActivity;
import com.wj.bean.RangeBean;
import com.wj.bean.UserCenterBean;
import com.wj.customview.DrawLineTextView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PersonalCenterTask;
import com.wj.taskload.PostFormTask;
import com.bramerel.util.DateUtil;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UrlUtil;
import com.bramerel.util.UserSession;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import event.AccountChangeEvent;
import app.net.ApiUrls;
import json.JsonUtil;
import data.PostBeanStore;
import res.R;

/**
 * 购买会员
 */

public class BuyVipActivity extends BaseSourceCheckActivity implements View.OnTouchListener {

    private TextView creditsText;
    private TextView expiryText;
    private TextView totalText;
    private Button payButton;
    private LinearLayout rangeContainer;
    /**
     * Credit total of the selected range divided by pricePerUnit, rounded to two decimals,
     * recomputed on each range touch.
     */
    private double totalPrice;
    /**
     * Credit total of the selected range; shown as the total and passed to the top-up screen as a
     * long.
     */
    private int totalAmount;
    /**
     * Stays zero until loadVipInfo reads it from PostBeanStore, and onClick refuses to buy while
     * it is not positive.
     */
    private double pricePerUnit;
    /**
     * Value of the touched range, sent as the range form parameter; empty until a range view is
     * touched.
     */
    private String selectedRange;

    @Override
    public void initData() {
        // Only the buy button is wired here; range views get this activity as their touch listener
        // in createRangeView.
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The guards run in order: no range touched yet, then no price loaded, since pricePerUnit
        // is only set when a profile load finds stored ranges.
        if (id == R.id.btn_buy) {
            if (UrlUtil.isEmpty(selectedRange)) {
                showToast("请选择开通时长");
                return;
            }
            if (pricePerUnit <= 0) {
                showToast("数据异常，请稍后重试");
                return;
            }
            purchaseVip(selectedRange);
        }
    }

    private void purchaseVip(String param) {
        BeginSuccessListener taskListener = new BeginSuccessListener() {
            @Override
            public void onBegin() {
                // The onBegin callback reports a failed purchase to the user.
                showToast("购买失败，请稍后重试");
            }

            @Override
            public void onSuccess(String result) {
                XLog.d(result);
                if (UrlUtil.isNotEmpty(result)) {
                    JSONObject jsonObject = JsonUtil.parseObject(result);
                    String messageVal = JsonUtil.getString("messageval", jsonObject);
                    String messageStr = JsonUtil.getString("messagestr", jsonObject);
                    // The account change event is posted for every non-empty reply, before the
                    // outcome is checked, so subscribers are notified whether or not the purchase
                    // went through.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new AccountChangeEvent(true));
                    // Either success code shows the server's message and closes the screen.
                    if ("thread_pay_succeed".equals(messageVal) || "usergroups_join_succeed".equals(messageVal)) {
                        showToast(messageStr);
                        finish();
                    } else if ("credits_balance_insufficient".equals(messageVal)) {
                        // On insufficient credits, the dialog's top-up button opens PayWayActivity
                        // with the same range and the selected credit total; for example, a range
                        // totalling 300 passes addfundamount 300L.
                        new AlertDialog(activityContext).builder().setMsg(messageStr).setPositiveButton("去充值", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(activityContext, PayWayActivity.class);
                                it.putExtra("buytype", "buyvip");
                                it.putExtra("range", selectedRange);
                                it.putExtra("addfundamount", (long) totalAmount);
                                startActivity(it);
                            }
                        }).setNegativeButton("取消", null).show();
                    } else {
                        showSimpleDialog(messageStr);
                    }
                } else {
                    // An empty reply gets a generic failure dialog instead of the server message.
                    showSimpleDialog("失败");
                }
            }
        };

        // The form carries the session form hash and the chosen range; the endpoint is
        // payActionUrl with vip appended.
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("formhash", UserSession.getFormHash());
        para.put("range", param);
        XLog.d("params=" + para.toString());
        PostFormTask apiTask = new PostFormTask(activityContext, para, taskListener);
        apiTask.execute(new String[]{ApiUrls.payActionUrl + "vip"});
    }

    @Override
    public void initViews() {
        this.initScreenMetrics();
        // When the range store is empty, base data setup and a resource check run; onResourceReady
        // then calls initViews again, which repeats the check only if the store is still empty.
        if (PostBeanStore.getRanges().size() == 0) {
            super.initData();
            this.startResourceCheck();
        }
    }

    @Override
    public void setListeners() {
        creditsText = findViewById(R.id.tv_credits);
        expiryText = findViewById(R.id.tv_expiry);
        totalText = findViewById(R.id.tv_total);
        payButton = findViewById(R.id.btn_buy);
        rangeContainer = findViewById(R.id.ll_ranges);
    }

    @Override
    protected void onResourceReady(Intent data) {
        this.initViews();
    }

    @Override
    protected void initPage() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTitleBarSimple(true, "VIP会员", false, false);
        this.setContentView(R.layout.activity_buy_vip);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes credits and expiry, including after coming back from
        // the top-up screen.
        loadVipInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadVipInfo() {
        // When offline, nothing is requested and the views keep their previous contents.
        if (NetworkUtil.isConnected(activityContext)) {
            BeginSuccessListener taskListener = new BeginSuccessListener() {
                @Override
                public void onBegin() {
                    Toast.makeText(activityContext, "请求服务器失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String result) {
                    // The raw reply is cached under the baseUrl key before it is parsed.
                    saveCacheValue(ApiUrls.baseUrl, result);
                    List<UserCenterBean> list = JsonParser2.parseUserCenterList(result);
                    if (list.size() > 0) {
                        UserCenterBean bean = list.get(0);
                        ArrayList<RangeBean> ranges = PostBeanStore.getRanges();
                        int size = ranges.size();
                        // The ranges come from PostBeanStore, not from this reply; with none
                        // stored, the screen and pricePerUnit are left as they were.
                        if (size > 0) {
                            pricePerUnit = PostBeanStore.getPricePerUnit();
                            DrawLineTextView v;
                            // Clearing first keeps repeated resumes from stacking duplicate range
                            // views; it also drops the highlight, while selectedRange keeps its
                            // old value.
                            rangeContainer.removeAllViews();
                            for (RangeBean rangeBean : ranges) {
                                v = createRangeView(rangeBean, size);
                                rangeContainer.addView(v);
                            }
                            String credits = UserSession.getCredits();
                            long vipExpiry = bean.getGroupexpiry();
                            creditsText.setText(credits);
                            if (vipExpiry > 0) {
                                // groupexpiry is in seconds, so it is scaled by 1000 to
                                // milliseconds before formatting; a non-positive value leaves the
                                // expiry text untouched.
                                String exp = DateUtil.format(vipExpiry * 1000L, "yyyy-MM-dd");
                                expiryText.setText(exp + "到期");
                            }
                        }
                    }
                }
            };

            PersonalCenterTask loadTask = new PersonalCenterTask(taskListener, activityContext);
            loadTask.execute(new String[]{ApiUrls.profileUrl});
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN is handled; every child is repainted, and the one whose RangeBean tag
        // equals the touched view's tag is highlighted.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            DrawLineTextView v;
            RangeBean bean;
            for (int i = 0; i < rangeContainer.getChildCount(); i++) {
                v = (DrawLineTextView) rangeContainer.getChildAt(i);
                bean = (RangeBean) v.getTag();
                if (bean.equals(view.getTag())) {
                    v.setTextColor(Color.WHITE);
                    v.setBackgroundColor(getResources().getColor(R.color.range_selected));
                    totalAmount = bean.getTotal();
                    // An int divided by a double gives a fractional result; for example, a total
                    // of 300 at pricePerUnit 100 gives 3.0, which is then rounded to two decimals.
                    totalPrice = roundToTwoDecimals(totalAmount / pricePerUnit);
                    totalText.setText(totalAmount + "个");
                    selectedRange = bean.getValue();
                } else {
                    v.setTextColor(Color.BLACK);
                    v.setBackgroundColor(Color.WHITE);
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's normal touch handling
        // continues.
        return false;
    }

    private DrawLineTextView createRangeView(RangeBean item, int size) {
        DrawLineTextView v = new DrawLineTextView(activityContext);
        // Each view gets an equal share of screenWidth by integer division; for example, 1080
        // across 3 ranges gives 360 pixels each.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screenWidth / size, LinearLayout.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(param);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.BLACK);
        v.setTextSize(16);
        v.setLineGravity(Gravity.CENTER_HORIZONTAL);
        v.setText(item.getTitle());
        v.setOnTouchListener(this);
        // The tag is what onTouch compares to find the touched range.
        v.setTag(item);
        return v;
    }
}
