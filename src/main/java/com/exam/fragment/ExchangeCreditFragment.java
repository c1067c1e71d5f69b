/*
 * Lets the user convert an amount between the credit types in AppPaths.fromCreditBean and
 * AppPaths.toCreditBean at AppPaths.exchangeRatio, in the direction given by the "exchange_type"
 * argument. setListeners binds the views, initViews reads the direction and fills the labels, and
 * initData adds the input watcher that keeps amount and exchangeValue current. A confirm click
 * checks those fields, asks for confirmation and calls submitExchange, which posts the form to
 * ApiUrls.payExchangeUrl. When the host activity's intent carries a "tid", a successful exchange
 * is followed by payThread, which posts a purchase of that thread.
 */
package com.exam.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.wj.bean.ExchangeCreditBean;
import com.exam.fragment.base.BaseFragment;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostFormTask;
import com.bramerel.util.AppPaths;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.TextUtil;
import com.bramerel.util.UserSession;
import com.zf.iosdialog.widget.AlertDialog;
import event.CreditsChangedEvent;
import json.JsonUtil;
import app.net.ApiUrls;
import res.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Converts between AppPaths.fromCreditBean and AppPaths.toCreditBean at AppPaths.exchangeRatio.
 * EXCHANGE_TYPE_ONE and EXCHANGE_TYPE_TWO select the direction.
 */
public class ExchangeCreditFragment extends BaseFragment {
    public static final int EXCHANGE_TYPE_ONE = 1;
    public static final int EXCHANGE_TYPE_TWO = 2;
    private Button confirmButton;
    private EditText amountInput;
    private TextView resultText;
    private TextView balanceText;
    private TextView labelText;
    private TextView rateText;
    private ImageView iconView;
    /**
     * Read from the "exchange_type" argument; the default 0 matches neither direction, so no
     * labels are set and exchangeValue stays 0.
     */
    private int exchangeType;
    /**
     * Shown in the type-one balance label; nothing here changes it from "0", since showBalance
     * writes the label text directly instead.
     */
    private String creditBalance = "0";
    /**
     * Shown in the type-two balance label, with the same "0" default as creditBalance.
     */
    private String coinBalance = "0";
    /**
     * Sent by submitExchange as "exchangeamount": set by the text watcher from the typed value
     * and, for type one, replaced in onClick by the typed value times 100.
     */
    private long amount;
    /**
     * Result for the typed amount; onClick treats 0 as nothing to exchange.
     */
    private int exchangeValue;
    /**
     * Thread id from the host activity's intent; when non-empty, a successful exchange goes on to
     * buy that thread.
     */
    private String tid;


    @Override
    protected void loadContent() {

    }

    @Override
    public void initViews() {
        // The fragment must be created with arguments, because the bundle is used without a null
        // check.
        Bundle bundle = getArguments();
        exchangeType = bundle.getInt("exchange_type", 0);
        tid = baseActivity.getIntent().getStringExtra("tid");
        // updateLabels writes to the views bound in setListeners, so those must already be bound.
        updateLabels();
    }

    @Override
    public void initData() {
        confirmButton.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String amountStr = s.toString();
                // Reset first so that an empty field, or a direction matching neither type, leaves
                // 0 in the result label and keeps onClick from submitting.
                exchangeValue = 0;
                if (TextUtil.isEmpty(amountStr)) {
                    confirmButton.setBackgroundResource(R.drawable.button_disabled_bg);
                    confirmButton.setClickable(false);
                } else {
                    amount = Long.parseLong(amountStr);
                    // Caps the input at Integer.MAX_VALUE and rewrites the field, which fires this
                    // watcher again with the capped text; the cursor is then moved back to the
                    // end.
                    if (amount > 2147483647) {
                        amountInput.setText("2147483647");
                        amountInput.setSelection(amountInput.getText().length());
                        amount = 2147483647;
                    }
                    // Type one rounds up and type two truncates: with a ratio of 0.5 and an amount
                    // of 3, type one gives ceil(1.5) = 2 while type two gives 1.
                    if (exchangeType == EXCHANGE_TYPE_ONE) {
                        exchangeValue = (int) Math.ceil(amount * AppPaths.exchangeRatio);
                    } else if (exchangeType == EXCHANGE_TYPE_TWO) {
                        exchangeValue = (int) (amount * AppPaths.exchangeRatio);
                    }
                    confirmButton.setBackgroundResource(R.drawable.button_enabled_bg);
                    confirmButton.setClickable(true);
                }
                resultText.setText(exchangeValue + "");

            }
        });
    }

    protected void submitExchange() {
        ExchangeCreditBean fromBean = AppPaths.fromCreditBean;
        ExchangeCreditBean toBean = AppPaths.toCreditBean;
        HashMap<String, String> exchangeparam = new HashMap<String, String>();
        // Each bean's exchangetype is a form key. Type one keeps each bean's own creditid under
        // its key; type two swaps them, so the from key carries the to bean's creditid and the
        // reverse.
        if (exchangeType == EXCHANGE_TYPE_ONE) {
            exchangeparam.put(fromBean.getExchangetype(), fromBean.getCreditid());
            exchangeparam.put(toBean.getExchangetype(), toBean.getCreditid());
        } else if (exchangeType == EXCHANGE_TYPE_TWO) {
            exchangeparam.put(fromBean.getExchangetype(), toBean.getCreditid());
            exchangeparam.put(toBean.getExchangetype(), fromBean.getCreditid());
        }
        // amount is whatever the watcher or, for type one, onClick last stored, so it reflects the
        // input at the moment the confirm button was handled.
        exchangeparam.put("exchangeamount", amount + "");
        exchangeparam.put("password", UserSession.getPassword());
        exchangeparam.put("formhash", UserSession.getFormhash());
        // The password is left out of the log
        HashMap<String, String> logParams = new HashMap<String, String>(exchangeparam);
        logParams.remove("password");
        XLog.d("兑换数据: " + logParams.toString());
        new PostFormTask(context, exchangeparam, new BeginSuccessListener() {
            @Override
            public void onBegin() {

            }


            @Override
            public void onSuccess(String string) {
                XLog.d(string);
                JSONObject jsonObject = JsonUtil.parse(string);
                String message = JsonUtil.getString("messageval", jsonObject);
                String content = JsonParser2.parseMessage(string);
                // Without a tid, success posts a CreditsChangedEvent for subscribers and shows a
                // dialog that closes the screen; any other message shows the parsed server text.
                if (TextUtil.isEmpty(tid)) {
                    if ("credits_transaction_succeed".equals(message)) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new CreditsChangedEvent(true));
                        baseActivity.showFinishDialog("兑换成功", true, false);
                    } else {
                        baseActivity.showSimpleDialog(content);
                    }
                } else {

                    // With a tid, success chains straight into payThread; an insufficient balance
                    // shows a dialog whose button finishes the activity, and any other outcome
                    // shows the parsed server message.
                    if ("credits_transaction_succeed".equals(message)) {
                        payThread();
                    } else {
                        if ("credits_exchange_balance_insufficient".equals(message)) {
                            baseActivity.showConfirmDialog("宠医币不足，请到个人中心购买",new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    baseActivity.finish();
                                }
                            });
                        } else {
                            baseActivity.showSimpleDialog(JsonParser2.parseMessage(string));
                        }

                    }

                }
            }
        }).execute(ApiUrls.payExchangeUrl);
    }

    /**
     * Builds the balance, rate, hint and result labels from the two beans' titles. The rate is
     * cast to int for display, so a ratio of 2.5 is shown as 2. Type one reads "1 from = rate to"
     * and shows creditBalance; type two reads "rate to = 1 from" and shows coinBalance.
     */
    public void updateLabels() {
        String titleFrom = AppPaths.fromCreditBean.getTitle();
        String titleTo = AppPaths.toCreditBean.getTitle();
        int rate = (int) AppPaths.exchangeRatio;
        if (exchangeType == EXCHANGE_TYPE_ONE) {
            iconView.setImageResource(R.drawable.exchange_type_one_icon);
            balanceText.setText("当前" + titleFrom + "：" + creditBalance);
            rateText.setText("1" + titleFrom + "=" + rate + titleTo
                    + "" + "\n" + "不找零,最低兑换" + rate + titleTo);
            amountInput.setHint("请输入消耗的" + titleFrom + "数量");
            labelText.setText("获取" + titleTo + "数量：");
        } else if (exchangeType == EXCHANGE_TYPE_TWO) {
            iconView.setImageResource(R.drawable.exchange_type_two_icon);
            balanceText.setText("当前" + titleTo + "：" + coinBalance);
            rateText.setText(rate + titleTo + "=1" + titleFrom
                    + "" + "\n" + "不找零,最低兑换1" + titleFrom);
            amountInput.setHint("请输入兑换的" + titleFrom + "数量");
            labelText.setText("需消耗的" + titleTo + "数：");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirm_button) {
            // A zero result means the field is empty or yields nothing, so the input hint is shown
            // as a toast instead of submitting.
            if (exchangeValue == 0) {
                showToast(amountInput.getHint().toString());
            } else {
                // For type one the typed text is parsed again and scaled by 100, so typing 5 sends
                // "500"; type two sends the watcher's amount unchanged.
                if (exchangeType == EXCHANGE_TYPE_ONE) {
                    amount = Long.parseLong(amountInput.getText().toString()) * 100;
                    if (amount % 100 != 0) {
                        baseActivity.showSimpleDialog("这么兑换您赔了");
                        return;
                    }
                }
                // Nothing is posted until the user confirms; cancel only closes the dialog.
                new AlertDialog(context)
                        .builder()
                        .setMsg("确定要兑换吗")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                submitExchange();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setListeners looks up every view in this rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_exchange_credit, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Overwrites the balance label only; creditBalance and coinBalance keep their values, so a
     * later updateLabels call shows those again.
     */
    public void showBalance(String type, String balance) {
        balanceText.setText("当前" + type + "：" + balance);
    }

    @Override
    public void setListeners() {
        iconView = (ImageView) rootView.findViewById(R.id.exchange_icon);
        balanceText = (TextView) rootView.findViewById(R.id.balance_text);
        rateText = (TextView) rootView.findViewById(R.id.rate_text);
        amountInput = (EditText) rootView.findViewById(R.id.amount_input);
        labelText = (TextView) rootView.findViewById(R.id.result_label);
        resultText = (TextView) rootView.findViewById(R.id.result_text);
        confirmButton = (Button) rootView.findViewById(R.id.confirm_button);
    }

    // Pays for the thread given by tid
    private void payThread() {
        // Posts the formhash and tid to the "pay" action. On "thread_pay_succeed" the server's
        // messagestr is shown, and confirming it sets result code 2004 on the host activity and
        // finishes it; otherwise messagestr is shown in a plain dialog.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("formhash", UserSession.getFormhash());
        params.put("tid", tid);
        XLog.d("params=" + params.toString());
        new PostFormTask(context, params, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                showToast("主题购买失败，请稍后重试");
            }


            @Override
            public void onSuccess(String string) {
                XLog.d(string);
                JSONObject jsonObject = JsonUtil.parse(string);
                String message = JsonUtil.getString("messageval", jsonObject);
                String content = JsonUtil.getString("messagestr", jsonObject);
                if ("thread_pay_succeed".equals(message)) {
                    baseActivity.showConfirmDialog(content,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            baseActivity.setResult(2004);
                            baseActivity.finish();
                        }
                    });
                } else {
                    baseActivity.showSimpleDialog(content);
                }
            }
        }).execute(ApiUrls.payActionUrl + "pay");
    }
}
