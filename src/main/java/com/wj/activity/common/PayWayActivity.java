/*
 * Checkout screen that pays for a purchase with Alipay, WeChat Pay, the account's credit balance,
 * or credits plus one external method. initData reads the credit amount from the intent, converts
 * it to yuan with the exchange rate and registers the WeChat result receiver. initPage loads the
 * account balance and, when an order id was passed, the order; splitWhenLoaded then computes the
 * external share and preselects methods. The pay button either buys with credits alone
 * (submitPayOrder) or creates a unified order whose response starts Alipay or WeChat. Both payment
 * results go to queryPayResult, which confirms the payment with the server before finishing or
 * completing the purchase. Method selection lives in Boolean view tags on the three check images.
 */
package com.wj.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elvishew.xlog.XLog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.user.BuyCreditActivity;
import com.wj.activity.user.BuyVipActivity;
import com.wj.bean.OrderBean;
import com.wj.customview.LoadingDialog;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostFormTask;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.ActivityStack;
import com.bramerel.util.DeviceInfo;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.UrlUtil;
import com.bramerel.util.UserSession;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import alipay.AlipayResultParser;
import json.JsonUtil;
import data.PostBeanStore;
import event.AccountChangeEvent;
import app.net.ApiUrls;
import res.R;
import wxpay.WxPayRequestBuilder;

public class PayWayActivity extends BaseActivity {

    /**
     * Credits per yuan, from PostBeanStore; every yuan figure here is a credit count divided by
     * it.
     */
    private double rate;
    private LinearLayout alipayRow;
    private LinearLayout wechatRow;
    private LinearLayout balanceRow;
    private ImageView alipayCheck;
    private ImageView wechatCheck;
    private ImageView balanceCheck;

    private String orderId;
    private String threadId;
    private String buyType;

    private String range;
    private LoadingDialog loadingDialog;
    private WxPayResultReceiver wxReceiver;
    /**
     * credits is the account's credit balance as loaded by initPage; the two colors mark whether a
     * price text is non-zero.
     */
    private int credits,selectedColor,unselectedColor;
    /**
     * amountYuan is the full price in yuan, creditRate the credit balance in yuan, and
     * balanceToPay the part still owed through Alipay or WeChat after credits.
     */
    private double amountYuan,creditRate,balanceToPay;
    /**
     * Price in credits, first from the "addfundamount" extra and replaced by the order total when
     * an order is loaded; it is what submitPayment sends.
     */
    private long addFundAmount;

    /**
     * Clamps the external share to zero, so a negative balanceToPay never reaches the price texts.
     */
    public double getValidBalance(){
        return balanceToPay > 0 ? balanceToPay : 0;
    }

    /**
     * Credits in yuan that can go toward this price, capped at the price: with 50 credits, rate 10
     * and a 12.5 yuan price this gives min(5.0, 12.5) = 5.0.
     */
    public double getUsableCredits(){
        return Math.min(creditRate, amountYuan);
    }

    /**
     * The first argument is shown in balancePriceView and the second in amountPriceView, each
     * rounded to two decimals and greyed out when it is zero or less.
     */
    private void updatePriceTexts(double balance, double amount) {
        balancePriceView.setText("¥" + roundToTwoDecimals(balance));
        amountPriceView.setText("¥" + roundToTwoDecimals(amount));
        balancePriceView.setTextColor(balance > 0 ? selectedColor : unselectedColor);
        amountPriceView.setTextColor(amount > 0 ? selectedColor : unselectedColor);
    }

    /**
     * True when credits cover the whole price; selectPayWay and onClick then treat the methods as
     * mutually exclusive.
     */
    public boolean isBalanceUnused() {
        return balanceToPay == 0;
    }

    /**
     * Clears all three checks and then sets one. Choosing the wallet shows the full price in the
     * second text and zero in the first; any other choice shows it the other way round.
     */
    public void selectSinglePayMethod(ImageView selected) {
        setPayMethodChecked(wechatCheck, false);
        setPayMethodChecked(alipayCheck, false);
        setPayMethodChecked(balanceCheck, false);
        setPayMethodChecked(selected, true);

        if (selected == balanceCheck)
            updatePriceTexts(0, amountYuan);
        else
            updatePriceTexts(amountYuan, 0);
    }

    /**
     * The tag mirrors the drawable, so code reads the selection back through getTag instead of the
     * image.
     */
    private void setPayMethodChecked(ImageView qg, boolean value) {
        qg.setBackgroundResource(value ?
                R.drawable.checkedDrawable : R.drawable.uncheckedDrawable);
        qg.setTag(value);
    }

    /**
     * Takes PAY_ALIPAY, PAY_WECHAT or PAY_BALANCE; any other value does nothing. When credits
     * cover the price, each choice is exclusive; otherwise Alipay and WeChat replace each other
     * and the wallet toggles on top of them.
     */
    public void selectPayWay(int index){
        switch (index) {
            case PAY_ALIPAY:
                // balanceToPay is zero, so credits alone can pay and the chosen method stands by
                // itself.
                if (isBalanceUnused()) {
                    selectSinglePayMethod(alipayCheck);
                } else {
                    updateCheckState(index);
                }
                break;

            case PAY_WECHAT:
                if (isBalanceUnused()) {
                    selectSinglePayMethod(wechatCheck);
                } else {
                    updateCheckState(index);
                }
                break;

            case PAY_BALANCE:
                if (isBalanceUnused()) {
                    selectSinglePayMethod(balanceCheck);
                    return;
                }

                // The tags are Booleans set in setListeners; reading one before then fails on
                // unboxing.
                boolean isChecked = (boolean) balanceCheck.getTag();
                // Unchecking the wallet puts the whole price on the external method; checking it
                // shows the split between external share and usable credits.
                if (isChecked) {
                    setPayMethodChecked(balanceCheck, false);
                    updatePriceTexts(amountYuan, 0);
                } else {
                    updatePriceTexts(getValidBalance(), getUsableCredits());
                    // With no credits the split is still shown, but the wallet stays unchecked, so
                    // submitPayment does not deduct credits.
                    if (credits > 0){
                        setPayMethodChecked(balanceCheck, true);
                    }
                }
                break;
        }
    }

    private TextView orderNoView, priceTitleView;

    private TextView balancePriceView;
    private TextView amountPriceView;
    private TextView balanceView;

    /**
     * Fetches the order named by orderId and replaces the title price, thread id, credit amount
     * and yuan price with its values; it is one of the loads that splitWhenLoaded counts.
     */
    public void loadOrderInfo() {
        new UrlFetchTask(activityContext, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                showNetworkError();
            }

            @Override
            public void onSuccess(String result) {
                OrderBean orderBean = JsonParser2.parseOrder(result);
                orderNoView.setText("订单编号：" + orderBean.getOrder_id());
                setTitlePrice("¥" + orderBean.getTotal_fee());
                // An order is paid as its thread's purchase, for its total in credits.
                if (TextUtils.isEmpty(threadId)) {
                    threadId = orderBean.getTid();
                }
                // The total is in yuan, so it is turned back into whole credits before amountYuan
                // is derived from it: total 12.34 at rate 10 gives 123.4, rounded to 123 credits,
                // then 12.3 yuan.
                addFundAmount = Math.round(Double.parseDouble(orderBean.getTotal_fee()) * rate);
                amountYuan = roundToTwoDecimals(addFundAmount / rate);

                // The balance row is only made visible here when the order reports a positive
                // account value; otherwise its visibility is left as the layout sets it.
                double accountBalance = Double.parseDouble(orderBean.getAccount());
                if (accountBalance > 0) {
                    balanceView.setText("账户余额：¥" + accountBalance);
                    balanceRow.setVisibility(View.VISIBLE);
                }

                // splitWhenLoaded acts only when this is the last outstanding load; until then it
                // just counts down.
                loadingDialog.dismiss();
                splitWhenLoaded();
            }
        }).execute(new String[]{ApiUrls.orderUrl + "&orderid=" + orderId});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBarSimple(true, "收银台", false, false);

        setContentView(R.layout.payWayLayout);
    }

    @Override
    public void finish() {
        // The caller gets RESULT_PAID or RESULT_UNPAID depending on paySucceeded at the time
        // finish runs.
        if (paySucceeded) {
            setResult(RESULT_PAID);
        } else {
            setResult(RESULT_UNPAID);
        }

        // setPackage keeps the "action_pay" broadcast inside this app.
        sendBroadcast(new Intent("action_pay").setPackage(
                getPackageName()));

        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerWxReceiver in initData; Android throws if a receiver that was never
        // registered is unregistered.
        unregisterReceiver(wxReceiver);
        super.onDestroy();
    }

    /**
     * Reads the order id from "datas" and starts Alipay when "data" carries a
     * "linkstr", otherwise WeChat Pay.
     */
    private void handleOrderResponse(String result) {
        // The dialog stays up while the external app runs and is dismissed by the result paths, so
        // it is made cancelable to let the user close it.
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        JSONObject jsons = JsonUtil.getObject("datas", JsonUtil.parseRoot(result));
        orderId = JsonUtil.getString("orderid", jsons);
        String dataString;

        JSONObject data = JsonUtil.getObject("data", jsons);

        // The response's "data" object decides the method: a "linkstr" is an Alipay order string,
        // anything else is the WeChat request data.
        if (data.has("linkstr")) {
            dataString = JsonUtil.getString("linkstr", data);

            startAlipay(dataString);
        } else {
            dataString = JsonUtil.getString("data", jsons);
            launchWxPay(dataString);
        }
    }

    public void launchWxPay(String dataString) {
        // createWXAPI with a null app id relies on WxPayRequestBuilder to put the app id in the
        // request; sendReq returns false when the request cannot be handed to WeChat.
        boolean result = WXAPIFactory.createWXAPI(this, null)
                .sendReq(WxPayRequestBuilder.getInstance().build(dataString));
        // Even after a failed send, the delayed check below is still posted.
        if (!result) {
            showToast("调起微信失败");
            loadingDialog.dismiss();
        }

        // no WeChat callback arrived within 30 seconds
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                // errorCode starts at 666 and only WxPayResultReceiver replaces it, so this dialog
                // appears only when no WeChat result arrived within the 30 seconds.
                if (errorCode == 666) {
                    showSimpleDialog("因系统升级，需要清除微信的缓存，微信才可以继续支付");
                }
            }
        }, 30000);
    }

    /**
     * Creates the server order for the external share. bank_type follows the WeChat check, so
     * anything other than WeChat goes as Alipay. The success reply goes to handleOrderResponse.
     */
    public void submitPayment() {
        HashMap<String, String> params = new HashMap<>();
        params.put("formhash", UserSession.getFormHash());
        // The tags must already be Booleans; setListeners sets all three to false.
        String bankType = (boolean) wechatCheck.getTag() ? "app_wxpay" : "app_alipay";

        params.put("bank_type", bankType);

        // With the wallet checked, only the credits not covered are charged: 125 credits minus 50
        // held gives "75".
        String amount = (boolean) balanceCheck.getTag() ? addFundAmount - credits + "" : addFundAmount + "";
        params.put("addfundamount", amount);
        XLog.d(params.toString());
        new PostFormTask(activityContext, params, new BeginSuccessListener() {

            @Override
            public void onBegin() {
            }

            @Override
            public void onSuccess(String result) {
                XLog.d(result);
                JSONObject root = JsonUtil.parseObject(result);
                String status = JsonUtil.getString("messageval", root);
                // Only "success" goes on to start payment; any other status shows the server's
                // error text and leaves the screen as it was.
                if ("success".equals(status)) {
                    handleOrderResponse(result);

                } else {
                    String msg = JsonParser2.parseErrorMessage(result);
                    showToast(msg);
                }
            }
        }).execute(new String[]{ApiUrls.unifiedOrderActionUrl});
    }

    @Override
    public void setListeners() {
        orderNoView = findViewById(R.id.orderNoView);
        priceTitleView = findViewById(R.id.priceTitleView);
        alipayRow = findViewById(R.id.alipayRow);
        walletRow = findViewById(R.id.walletRow);
        wechatRow = findViewById(R.id.wechatRow);
        balanceRow = findViewById(R.id.balanceRow);

        balancePriceView = findViewById(R.id.balancePriceView);
        amountPriceView = findViewById(R.id.amountPriceView);
        balanceView = findViewById(R.id.balanceView);

        alipayCheck = findViewById(R.id.alipayCheck);
        wechatCheck = findViewById(R.id.wechatCheck);
        balanceCheck = findViewById(R.id.balanceCheck);

        payButton = findViewById(R.id.payButton);

        // Every check starts unselected, which is what allows the unboxing casts in selectPayWay,
        // submitPayment and onClick.
        wechatCheck.setTag(false);
        balanceCheck.setTag(false);
        alipayCheck.setTag(false);
    }

    @Override
    public void initViews() {
        payButton.setOnClickListener(this);
        alipayRow.setOnClickListener(this);
        wechatRow.setOnClickListener(this);
        balanceRow.setOnClickListener(this);
    }

    private View walletRow;

    /**
     * Arguments to selectPayWay and updateCheckState; onClick passes the same numbers as literals.
     */
    public static final int PAY_ALIPAY = 1;
    public static final int PAY_WECHAT = 2;
    public static final int PAY_BALANCE = 3;
    /**
     * Result codes set by finish for the launching activity.
     */
    public static final int RESULT_PAID = 2004, RESULT_UNPAID = 2005;

    private Button payButton;

    public static final int PAY_STATUS_NONE = 0;
    public static final int PAY_STATUS_DONE = 1;

    /**
     * Asks the server whether orderId is paid before anything counts as success, whichever method
     * reported it. The order id is appended directly to queryOrderUrl.
     */
    public void queryPayResult() {
        loadingDialog.updateMessage("支付结果查询中");

        new UrlFetchTask(activityContext, new BeginSuccessListener() {

            @Override
            public void onBegin() {
                showNetworkError();
            }

            @Override
            public void onSuccess(String result) {
                XLog.d(result);

                loadingDialog.dismiss();

                if (TextUtils.isEmpty(result)) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject root = JsonUtil.parseRoot(result);
                    JSONObject datas = JsonUtil.getObject("datas", root);

                    int payStatus = JsonUtil.getInt("ispay", datas);

                    // The failure text comes from the top-level "msg", not from "datas", with a
                    // fixed fallback when it is empty.
                    if (payStatus != 1) {
                        String msg = JsonUtil.getString("msg", json);

                        if (!TextUtils.isEmpty(msg)) {
                            showFinishDialog(msg, true, false);
                        } else {
                            showFinishDialog("未知错误，请稍后重试", true, false);
                        }

                    } else {
                        // A recharge only adds credits, so it ends here and refreshes listeners
                        // through AccountChangeEvent. Any other purchase still has to be completed
                        // with submitPayOrder.
                        if ("recharge".equals(buyType)) {
                            showToast("购买成功!");
                            //销毁购买积分界面
                            ActivityStack.finishActivity(BuyCreditActivity.class.getName());
                            EventBus.getDefault().post(new AccountChangeEvent(true));
                            finish();
                        } else {
                            submitPayOrder();
                        }
                        paySucceeded = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(new String[]{ApiUrls.queryOrderUrl + orderId});
    }

    public void setTitlePrice(String titlePrice) {
        priceTitleView.setText(titlePrice);
    }

    /**
     * Switches the check between Alipay and WeChat without touching the wallet check; PAY_BALANCE
     * and other values do nothing.
     */
    public void updateCheckState(int payWay){

        switch (payWay){
            case PAY_ALIPAY:
                setPayMethodChecked(wechatCheck, false);
                setPayMethodChecked(alipayCheck, true);
                break;

            case PAY_WECHAT:
                setPayMethodChecked(wechatCheck, true);
                setPayMethodChecked(alipayCheck, false);
                break;
        }
    }

    /**
     * Set when the server confirms payment or the purchase succeeds; finish turns it into the
     * result code.
     */
    private boolean paySucceeded;
    private String errorMessage;

    private final String cancelledMessage = "订单已取消";
    private final String payFailedMessage = "订单支付失败";
    private final String processingMessage = "正在处理中";
    private final String networkErrorMessage = "网络连接错误";

    /**
     * Created when the activity is constructed on the main thread, so it delivers startAlipay's
     * result from the worker thread back onto the UI thread.
     */
    private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // msg.obj is a String status from startAlipay; a non-numeric value would throw
                // here.
                int resultCode = Integer.parseInt((String) msg.obj);

                String resultMessage = null;
                // 6003 is the code startAlipay sets itself when the order string is empty, with
                // errorMessage filled in beforehand; 9000 leaves resultMessage null and hands off
                // to the server check. Unlisted codes change nothing, and the loading dialog stays
                // up.
                switch (resultCode) {
                    case 8000:
                        resultMessage = processingMessage;
                        break;
                    case 4000:
                        resultMessage = payFailedMessage;
                        break;
                    case 6001:
                        resultMessage = cancelledMessage;
                        break;
                    case 6002:
                        resultMessage = networkErrorMessage;
                        break;
                    case 6003:
                        resultMessage = errorMessage;
                        break;

                    // 支付成功的情况，需要向验证支付结果
                    case 9000:
                        queryPayResult();
                        break;
                }

                if (resultMessage != null) {
                    loadingDialog.dismiss();
                    // A cancellation uses the simple dialog so the user can pick a method again;
                    // every other failure goes through showFinishDialog.
                    if (resultCode == 6001) {
                        showSimpleDialog(resultMessage);
                    } else {
                        showFinishDialog(resultMessage, true, false);
                    }
                }
            }
            super.handleMessage(msg);
        };
    };

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and only posts its
     * result to resultHandler.
     */
    public void startAlipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {

                PayTask alipay = new PayTask(PayWayActivity.this);

                Message msg = new Message();
                msg.what = 0;

                if (!TextUtils.isEmpty(payInfo)) {
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo);
                    msg.obj = new AlipayResultParser(result).getResultStatus();
                } else {
                    msg.obj = "6003";

                    // Written on the worker thread before sendMessage, so the 6003 branch finds it
                    // set when the message is handled.
                    errorMessage = "获取订单信息失败";
                }

                resultHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The WeChat callback is expected as an in-app "action_wechat_pay" broadcast carrying
     * "errCode".
     */
    public void registerWxReceiver() {
        wxReceiver = new WxPayResultReceiver();
        IntentFilter intentFilter = new IntentFilter("action_wechat_pay");

        // The overload with export flags exists from API 33; RECEIVER_NOT_EXPORTED limits delivery
        // to the app itself and the system.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxReceiver, intentFilter);
        }
    }

    /**
     * Sentinel value the 30-second WeChat check compares against; any received result overwrites
     * it.
     */
    private int errorCode = 666;

    /**
     * Turns the WeChat result broadcast into the same outcomes as the Alipay handler: success is
     * checked with the server, cancel keeps the user on the screen, and any other code, or a
     * missing extra read as -1, reports failure.
     */
    class WxPayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg;

            errorCode = intent.getIntExtra("errCode", -1);
            int resultCode = errorCode;
            switch (resultCode) {
                case BaseResp.ErrCode.ERR_OK:
                    queryPayResult();
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    loadingDialog.dismiss();
                    msg = "订单已取消";
                    showSimpleDialog(msg);
                    break;

                default:
                    loadingDialog.dismiss();
                    msg = payFailedMessage;
                    showFinishDialog(msg, true, false);
                    break;
            }
        }
    }

    /**
     * Shared failure path for the loads and the payment query; it shows the finishing dialog and
     * dismisses the loading dialog.
     */
    public void showNetworkError() {
        showFinishDialog("网络不给力，请稍后重试!", true, false);
        loadingDialog.dismiss();
    }

    @Override
    public void initData() {


        final Resources resources = getResources();
        selectedColor = resources.getColor(R.color.selected);
        unselectedColor = resources.getColor(R.color.unselected);

        // Read before any credit-to-yuan division below; a rate of zero would make the yuan
        // figures infinite or NaN.
        rate = PostBeanStore.getExchangeRate();

        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderid");
        threadId = intent.getStringExtra("tid");
        buyType = intent.getStringExtra("buytype");

        addFundAmount = intent.getLongExtra("addfundamount", 0);
        range = intent.getStringExtra("range");
        // addFundAmount is a long, but dividing by the double rate keeps the fraction: 125 credits
        // at rate 10 gives 12.5.
        amountYuan = roundToTwoDecimals(addFundAmount / rate);
        setTitlePrice("¥" + amountYuan);

        // A recharge cannot be paid with credits, so its wallet row is hidden; splitWhenLoaded
        // then puts the whole price on the external method.
        if ("recharge".equals(buyType)) {
            walletRow.setVisibility(View.GONE);
        } else {
            walletRow.setVisibility(View.VISIBLE);
        }

        // Registered here and unregistered in onDestroy.
        registerWxReceiver();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if(id == R.id.payButton){
            // Credits cover the price and the wallet is checked, so the purchase goes straight to
            // the server without an external payment.
            if (isBalanceUnused() && (boolean) balanceCheck.getTag()) {
                // 仅钱包支付
                submitPayOrder();

            } else {
                submitPayment();
            }
        }else if(id == R.id.alipayRow){
            selectPayWay(1);

        }else if(id == R.id.wechatRow){
            // WeChat can only be chosen when its package is installed; otherwise the selection is
            // left unchanged.
            boolean wechatInstalled = DeviceInfo.isAppInstalled(this, "com.tencent.mm");
            if (wechatInstalled) {
                selectPayWay(2);
            } else {
                showSimpleDialog("您未安装微信");
            }

        }else if(id == R.id.balanceRow){
            selectPayWay(3);

        }

    }

    /**
     * Completes the purchase on the server, either directly with credits or after an external
     * payment is confirmed. A VIP purchase sends its range to the "vip" action; a thread id
     * switches it to the "pay" action.
     */
    private void submitPayOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("formhash", UserSession.getFormHash());

        String furl = null;

        if ("buyvip".equals(buyType)) {
            params.put("range", range);
            furl = "vip";
        }

        // Checked after the VIP case, so a thread id takes precedence over it for the action name.
        if (!TextUtils.isEmpty(threadId)) {
            params.put("tid", threadId);
            furl = "pay";
        }

        XLog.d("params=" + params.toString());

        new PostFormTask(activityContext, params, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                showToast("购买失败，请稍后重试");
            }

            @Override
            public void onSuccess(String result) {

                XLog.d(result);
                JSONObject json = null;
                // Every reply that passes this check posts AccountChangeEvent, even when the
                // purchase itself is refused.
                if (UrlUtil.isValid(result)) {
                    json = JsonUtil.parseObject(result);
                    String value = JsonUtil.getString("messageval", json);
                    String message = JsonUtil.getString("messagestr", json);

                    EventBus.getDefault().post(new AccountChangeEvent(true));

                    // Either success value finishes this screen and the VIP screen; a shortfall
                    // asks for confirmation before leaving, and any other value only shows the
                    // message.
                    if ("thread_pay_succeed".equals(value) || "usergroups_join_succeed".equals(value)) {
                        showToast(message);
                        paySucceeded = true;
                        ActivityStack.finishActivity(BuyVipActivity.class.getName());
                        finish();
                    } else if("credits_balance_insufficient_and_charge".equals(value)){
                        // Confirming closes the screen; the negative button has no action and
                        // leaves it open.
                        new AlertDialog(activityContext)
                                .builder()
                                .setMsg(message)
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                }).setNegativeButton("取消",null).show();
                    }else {
                        showSimpleDialog(message);
                    }
                } else {
                    showSimpleDialog("失败");
                }
            }
        }).execute(new String[]{ApiUrls.payActionUrl + furl});
    }

    /** The loads (account, and the order when there is one) still to answer before the split. */
    private int pendingLoads;

    /**
     * Splits the price between the wallet and Alipay or WeChat once the account, and the order
     * when there is one, have loaded, whichever answers first.
     */
    private void splitWhenLoaded() {
        // With both loads pending, the first answer takes pendingLoads from 2 to 1 and returns;
        // the second reaches 0 and runs the split. If a load never succeeds, the split never
        // happens.
        if (--pendingLoads > 0) {
            return;
        }
        // A hidden wallet row means a recharge, where the whole price is owed externally.
        if (walletRow.getVisibility() == View.GONE) {
            // Example: 50 credits against a 125-credit price at rate 10 leaves (125 - 50) / 10 =
            // 7.5 yuan to pay externally; with 200 credits the result is 0.
            balanceToPay = addFundAmount / rate;
        } else {
            // 如果余额 不够购买套餐，则获取购买套餐所需的金额
            balanceToPay = addFundAmount > credits ?
                    (addFundAmount - credits) / rate : 0 ;
        }

        // Kept as a guard so later comparisons with zero never see a negative share.
        if (balanceToPay < 0) {
            balanceToPay = 0;
        }

        updatePriceTexts(getValidBalance(),getUsableCredits());

        // Alipay is chosen first. When the wallet is shown, the next call either makes it the only
        // method, if credits cover the price, or adds it beside Alipay.
        selectPayWay(PAY_ALIPAY);// 默认是支付宝

        if (walletRow.getVisibility() == View.VISIBLE) {
            selectPayWay(PAY_BALANCE);
        }
    }

    @Override
    protected void initPage() {
        // The dialog covers the loads and is dismissed by their callbacks.
        loadingDialog = new LoadingDialog(activityContext,"请稍后");
        loadingDialog.show();
        // Counts the account load, plus the order load when an order id was passed, before either
        // request is started, so splitWhenLoaded never sees a count that is still being raised.
        pendingLoads = 1;
        if (!TextUtils.isEmpty(orderId)) {
            pendingLoads++;
            loadOrderInfo();
        }

        new UrlFetchTask(activityContext, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                showToast("网络不给力，请稍后重试");
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                JSONObject json = JsonUtil.parseRoot(result);
                // The credit balance is an integer count in the "account" field of the response
                // root.
                credits = JsonUtil.getInt("account", json);
                balanceView.setText("余额：" + credits + PostBeanStore.getCreditUnit());
                // int over double gives a fractional yuan value: 50 credits at rate 10 is 5.0.
                creditRate = credits / rate;
                splitWhenLoaded();

                loadingDialog.dismiss();
            }
        }).execute(new String[]{ApiUrls.miscOperatorUrl
                + "account"});
    }
}
