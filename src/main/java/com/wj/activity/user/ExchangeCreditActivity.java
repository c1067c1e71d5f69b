/*
 * Lets the user enter an amount of credit to buy with coins, shows the coin cost while they type,
 * and posts the exchange after a confirmation dialog. The ratio and credit titles come from
 * AppPaths. If the ratio is still zero, a resource check runs first, and onResourceReady then
 * fills the hint and ratio text. When the screen is opened with a "tid" extra, a successful
 * exchange is followed by a thread purchase, and a successful purchase ends the screen with result
 * 2004; without it, the exchange reply goes straight into a finishing dialog.
 */
package com.wj.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.net.ApiUrls;

import json.JsonUtil;

import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseSourceCheckActivity;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostFormTask;
import com.bramerel.util.AppPaths;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.UrlUtil;
import com.bramerel.util.UserSession;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.HashMap;

import org.json.JSONObject;

import res.R;

public class ExchangeCreditActivity extends BaseSourceCheckActivity {
    public static final int REQUEST_CODE = 1001;

    private Button submitButton;

    private TextView rateTextView;
    private EditText amountInput;
    private TextView costTextView;

    /**
     * Amount typed by the user, clamped to int range by the text watcher and posted as
     * exchangeamount.
     */
    private int exchangeAmount;
    /**
     * Coin cost, ceil(exchangeAmount / exchangeRatio); reset to 0 on every edit.
     */
    private long coinsNeeded;

    /**
     * Taken from the "tid" extra; when empty, submitExchange skips the thread purchase.
     */
    private String threadId;
    private int highlightColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true, "金币兑换", false, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchangeCreditActivity);
    }


    @Override
    public void setListeners() {
        amountInput = (EditText) findViewById(R.id.amountInput);
        costTextView = (TextView) findViewById(R.id.costTextView);
        submitButton = (Button) findViewById(R.id.submitButton);
        rateTextView = (TextView) findViewById(R.id.rateTextView);

        // Starts unclickable; the text watcher enables it once the input is non-empty and disables
        // it again when cleared.
        submitButton.setClickable(false);
    }

    @Override
    public void initViews() {
        // With a ratio already loaded, onResourceReady is called directly with a null intent,
        // which it never reads, to fill the hint and ratio text at once.
        if (AppPaths.exchangeRatio != 0.0) {
            onResourceReady(null);
        } else {
            super.initData();
            startResourceCheck();
        }

        threadId = getIntent().getStringExtra("tid");

        highlightColor = getResources().getColor(R.color.costHighlight);
    }

    @Override
    public void initData() {
        submitButton.setOnClickListener(this);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String amountString = s.toString();

                // Cleared on each edit so an emptied input shows a cost of 0 without a highlight.
                coinsNeeded = 0;
                if (UrlUtil.isEmpty(amountString)) {
                    submitButton.setBackgroundResource(R.drawable.submitDisabled);
                    submitButton.setClickable(false);
                } else {
                    // 超过10位的输入直接按溢出处理
                    long parsedAmount = amountString.length() > 10 ? Long.MAX_VALUE : Long.parseLong(amountString);
                    // Inputs longer than ten digits become Long.MAX_VALUE so parseLong cannot
                    // overflow, and anything shorter fits a long. Math.min keeps the cast within
                    // int: 3000000000 becomes 2147483647.
                    exchangeAmount = (int) Math.min(parsedAmount, Integer.MAX_VALUE);
                    // 输入金额可能会溢出
                    if (parsedAmount > Integer.MAX_VALUE) {
                        // Rewriting the text re-enters this watcher with 2147483647, which fits
                        // and takes the normal path; setSelection then puts the cursor at the end.
                        amountInput.setText("" + Integer.MAX_VALUE);
                        amountInput.setSelection(amountInput.getText().length());
                        exchangeAmount = Integer.MAX_VALUE;
                    }

                    // Rounds up so part of a coin costs a whole one: ratio 10 and amount 25 give
                    // ceil(2.5) = 3. While exchangeRatio is 0, the division yields Infinity, or
                    // NaN for an amount of 0, and the int cast turns these into Integer.MAX_VALUE
                    // or 0.
                    coinsNeeded = (int) Math.ceil((double) exchangeAmount / AppPaths.exchangeRatio);

                    submitButton.setBackgroundResource(R.drawable.submitEnabled);
                    submitButton.setClickable(true);
                }


                String costLabel = "需要消耗" + AppPaths.creditsTransTitle + "：" + coinsNeeded + "个宠医币";
                SpannableString spannableString = new SpannableString(costLabel);
                // 对部分内容进行着色
                if (coinsNeeded > 0) {
                    // Colours only the number between the full-width colon and 个; for a cost of 3
                    // the span covers the single character 3.
                    int start = costLabel.indexOf("：") + 1;
                    int end = costLabel.indexOf("个");
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlightColor);
                    spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                costTextView.setText(spannableString);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initPage() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();
        if (id == R.id.submitButton) {
            // A zero amount shows the input hint, set in onResourceReady, as a toast instead of
            // opening the dialog.
            if (exchangeAmount == 0) {
                showToast(amountInput.getHint().toString());
                return;
            }

            // 弹出确认框
            new AlertDialog(activityContext)
                    .builder()
                    .setMsg("确定要兑换吗")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitExchange();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    // 购买主题响应 回调
    private void payThread() {
        // Posts formhash and tid to payActionUrl with "pay" appended. Only a messageval of
        // thread_pay_succeed leads to result 2004 and finish; any other reply shows its messagestr
        // in a plain dialog.
        HashMap<String, String> params = new HashMap<>();
        params.put("formhash", UserSession.getFormHash());
        params.put("tid", threadId);

        XLog.d("params=" + params.toString());

        new PostFormTask(activityContext, params, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                showToast("主题购买失败，请稍后重试");
            }

            @Override
            public void onSuccess(String data) {
                XLog.d(data);
                JSONObject result = JsonUtil.parseObject(data);
                String errorCode = JsonUtil.getString("messageval", result);
                String errorMessage = JsonUtil.getString("messagestr", result);
                // 交易成功
                if ("thread_pay_succeed".equals(errorCode)) {
                    showConfirmDialog(errorMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(2004);
                            finish();
                        }
                    });
                } else {
                    showSimpleDialog(errorMessage);
                }
            }
        }).execute(ApiUrls.payActionUrl + "pay");
    }

    /**
     * Posts the amount with the session password and formhash to payExchangeUrl. The reply's
     * messageval picks the next step only when threadId is set; otherwise the parsed message goes
     * straight into showFinishDialog.
     */
    private void submitExchange() {
        HashMap<String, String> params = new HashMap<>();
        params.put("exchangeamount", "" + exchangeAmount);
        params.put("password", UserSession.getPassword());
        params.put("formhash", UserSession.getFormHash());

        // 日志中不输出密码
        HashMap<String, String> loggedParams = new HashMap<>(params);
        // Removing the key from the copy leaves params intact, so the request still carries the
        // password.
        loggedParams.remove("password");
        XLog.d(loggedParams.toString());

        new PostFormTask(activityContext, params, new BeginSuccessListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onSuccess(String data) {
                XLog.d(data);
                JSONObject result = JsonUtil.parseObject(data);
                String errorCode = JsonUtil.getString("messageval", result);
                String errorMessage = JsonParser2.parseMessage(data);
                if (UrlUtil.isEmpty(threadId)) {
                    showFinishDialog(errorMessage, true, false);
                } else {
                    // The purchase runs only after the server reports the exchange done. An
                    // insufficient balance closes the screen once its dialog is confirmed.
                    if ("credits_transaction_succeed".equals(errorCode)) {
                        // 兑换成功后购买主题
                        payThread();
                    } else if ("credits_exchange_balance_insufficient".equals(errorCode)) {
                        showConfirmDialog("宠医币不足，请到个人中心购买", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        showSimpleDialog(JsonParser2.parseMessage(data));
                    }
                }
            }
        }).execute(ApiUrls.payExchangeUrl);
    }


    @Override
    protected void onResourceReady(Intent intent) {
        // Both beans are dereferenced without a null check, so the credit data must be loaded
        // before this runs. The ratio is cast to int only for display: 10.0 with titles 金币 and 积分
        // reads 1金币=10积分, while coinsNeeded still divides by the raw double.
        String coinTitle = AppPaths.fromCreditBean.getTitle();
        String creditTitle = AppPaths.toCreditBean.getTitle();

        amountInput.setHint("请输入购买的" + creditTitle + "数量");
        rateTextView.setText("兑换比例：1" + coinTitle + "=" + (int) AppPaths.exchangeRatio + creditTitle + ",不找零,最低兑换100金币,金币无法兑换宠医币");
    }
}
