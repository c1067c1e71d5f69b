/*
 * Recharge screen where the user buys credits. The amount typed is priced as amount divided by
 * AppPaths.creditRatio, and the pay button is styled active when the amount is at least minCredits
 * and the ratio is positive. Rates and limits come from static AppPaths fields. When the ratio is
 * still 0, a resource check runs first and onResourceReady fills in the display afterwards. The
 * balance is fetched on a background thread and posted back through uiHandler. Clicking pay
 * validates the amount and opens PayWayActivity with it.
 */
package com.wj.activity.user;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wj.activity.base.BaseSourceCheckActivity;
import com.wj.activity.common.PayWayActivity;
import com.bramerel.util.AppPaths;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.TextUtil;
import com.bramerel.util.UserSession;

import app.net.ApiUrls;
import json.JsonUtil;
import res.R;

import org.json.JSONObject;

/**
 * 充值页activity
 */
public class BuyCreditActivity extends BaseSourceCheckActivity {

    private TextView balanceText,rateText, totalPriceText;
    private EditText amountInput;
    private Button payButton;
    /**
     * Parsed value of the input field, 0 when the field is empty. onResourceReady starts it at
     * minCredits.
     */
    private long creditAmount;
    private Handler uiHandler;
    private int enabledTextColor;
    private int disabledTextColor;

    /**
     * Quits without an update when the response is not valid. Otherwise it stores the "account"
     * value in the static AppPaths.accountBalance and posts the label change to uiHandler, which
     * initViews must create before this runs.
     */
    private void loadBalance() {
        new Thread() {
            @Override
            public void run() {
                String jsonResult = HttpUtil.getWithCookie(ApiUrls.miscOperatorUrl + "account", activityContext);
                if (!TextUtil.isValid(jsonResult)) {
                    return;
                }
                JSONObject jsonRoot = JsonUtil.parse(jsonResult);
                AppPaths.accountBalance = JsonParser2.getValue("account", jsonRoot);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        balanceText.setText("当前" + AppPaths.creditsTransTitle + "：" + AppPaths.accountBalance);
                    }
                });
            }
        }.start();
    }

    /**
     * For example, 250 credits at a ratio of 100 gives 250 / 100 = 2.5, which is then rounded to
     * two decimals.
     */
    public double getTotalPrice() {
        double creditAmountDouble = creditAmount;
        return roundToTwoDecimals(creditAmountDouble / AppPaths.creditRatio);
    }

    @Override
    protected void initPage() {
    }

    /**
     * Only the look changes here: the total colour and the button background. The click handler
     * still applies its own checks.
     */
    public void updateButtonState(boolean enabled){
        if (enabled) {
            totalPriceText.setTextColor(enabledTextColor);
            payButton.setBackgroundResource(R.drawable.recharge_bt_bg);
        } else {
            totalPriceText.setTextColor(disabledTextColor);
            payButton.setBackgroundResource(R.drawable.recharge_bt_normal);
        }
    }

	@Override
	public void initViews() {
        // setListeners must run before this method, because totalPriceText and balanceText are
        // bound there.
        Resources resources = getResources();
        enabledTextColor = resources.getColor(R.color.lingbiyeyuan1);
        disabledTextColor = resources.getColor(R.color.bg);

        uiHandler = new Handler();

        // A ratio of 0 means the rates have not been loaded yet, so a resource check is started
        // and onResourceReady runs once it returns. Otherwise the cached rates are shown right
        // away.
        if (AppPaths.creditRatio == 0) {
            super.initData();
            startResourceCheck();
        } else  {
            onResourceReady(null);
        }
        int price = getIntent().getIntExtra("price", 0);
        // A positive "price" extra overrides the computed total. The default of 0 leaves it
        // unchanged.
        if (price > 0) {
            totalPriceText.setText(price + "元");
        }

        titleView.setText("购买" + AppPaths.creditsTransTitle);
        // Shows the cached session balance until loadBalance replaces it.
        balanceText.setText("当前" + AppPaths.creditsTransTitle + "：" + UserSession.getAccountBalance());
        loadBalance();
	}

	@Override
	public void initData() {
		payButton.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // Long.parseLong throws on anything but an integer, so the field has to admit
                    // only digits.
                    creditAmount = Long.parseLong(s.toString());
                    if (creditAmount >= AppPaths.minCredits && AppPaths.creditRatio > 0) {
                        if (creditAmount > AppPaths.maxCredits) {
                            // Clamping re-enters afterTextChanged. With a max of 10000 and a ratio
                            // of 10, typing 20000 makes the nested call set creditAmount to 10000,
                            // so the outer call then shows 1000.0元.
                            amountInput.setText("" + AppPaths.maxCredits);
                            amountInput.setSelection(amountInput.getText().length());
                        }
                        updateButtonState(true);
                    } else {
                        updateButtonState(false);
                    }
                    totalPriceText.setText(getTotalPrice() +"元");
                } else {
                    creditAmount = 0;
                    updateButtonState(false);
                    totalPriceText.setText("0元");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
	}

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.btn_buy) {
            // The checks run in order. Because the minimum check comes first, an empty entry (0)
            // gets the minimum-amount message whenever minCredits is above zero.
            if (creditAmount < AppPaths.minCredits) {
                showToast("积分充值个数不能小于最少充值量");
                return;
            }
            if (AppPaths.creditRatio <= 0) {
                showToast("数据异常，请稍后重试");
                return;
            }
            if (creditAmount == 0) {
                showToast("请输入购买数量");
                return;
            }
            if (!NetworkUtil.isNetworkAvailable(activityContext)) {
                showToast("网络不给力，请稍后重试");
                return;
            }
            Intent buyIntent = new Intent(activityContext, PayWayActivity.class);
            buyIntent.putExtra("buytype", "recharge");
            // Passes creditAmount as a long extra, together with the "recharge" buy type.
            buyIntent.putExtra("addfundamount", creditAmount);
            startActivity(buyIntent);
        }

    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true, "", false, false);
		setContentView(R.layout.activity_buy_credit);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setListeners() {
        balanceText = (TextView) findViewById(R.id.balance);
        rateText = (TextView) findViewById(R.id.tv_conversion);
        amountInput = (EditText) findViewById(R.id.credit_amount);
        totalPriceText = (TextView) findViewById(R.id.totalprice);
        payButton = (Button) findViewById(R.id.btn_buy);
	}


    @Override
    protected void onResourceReady(Intent result) {
        rateText.setText("人民币1元=" + AppPaths.creditRatio + AppPaths.creditsTransTitle + "\n单次最低充值" + AppPaths.minCredits + AppPaths.creditsTransTitle);
        updateButtonState(AppPaths.creditRatio > 0);

        // Resets the amount to the minimum without changing the input field. With a ratio of 10
        // and a minimum of 100, the total shows 10.
        creditAmount = AppPaths.minCredits;
        titleView.setText("购买" + AppPaths.creditsTransTitle);
        totalPriceText.setText(getTotalPrice() +"元");
    }

}
