/*
 * Redeems a code the user types. A text watcher enables the exchange button only while the field
 * is not empty. A click posts the code to useCouponUrl, with a requesting flag blocking
 * overlapping requests. A success reply shows the server's message in a dialog whose confirm
 * clears the field, and other replies show it in a CustomToast.
 */
package com.wj.activity.question;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseActivity;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostFormTask;
import com.bramerel.util.DialogUtil;
import com.bramerel.util.NetworkUtil;
import app.net.ApiUrls;
import json.JsonUtil;
import res.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExchangeRecordActivity extends BaseActivity {
    private EditText codeInput;

    private TextView exchangeButton;

    /**
     * True while a redemption request is in flight; both callbacks reset it, and offline it is
     * never set.
     */
    private boolean requesting;

    @Override
    protected void initPage() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed span, so the button state always
                // matches the current text.
                String trim = codeInput.getText().toString();
                if (!TextUtils.isEmpty(trim)) {
                    exchangeButton.setBackgroundResource(R.drawable.button_enabled_bg);
                    exchangeButton.setEnabled(true);
                } else {
                    exchangeButton.setBackgroundResource(R.drawable.button_disabled_bg);
                    exchangeButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString();
                // An empty code sends nothing, whatever the button's state.
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("code", code);
                XLog.d("" + params.toString());
                if (requesting) {
                    return;
                }
                if (NetworkUtil.isNetworkAvailable(activityContext)) {
                    requesting = true;
                    new PostFormTask(activityContext, params, new BeginSuccessListener() {
                        @Override
                        public void onBegin() {
                            // onBegin resets the flag and shows the same network-failure toast as
                            // the offline branch.
                            requesting = false;
                            Toast.makeText(activityContext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(String result) {
                            XLog.d("" + result);
                            requesting = false;
                            // Creating the CustomToast already shows it, whichever branch follows;
                            // only the error branch sets its icon and text.
                            CustomToast customToast = new CustomToast(activityContext);
                            JSONObject jsonObject = JsonUtil.parseObject(result);
                            String messageval = JsonUtil.getString("messageval", jsonObject);
                            String messagestr = JsonUtil.getString("messagestr", jsonObject);
                            if ("success".equals(messageval)) {
                                DialogUtil.showDialog(activityContext, "", messagestr, "", "", new DialogUtil.DialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // Clearing the field fires the text watcher, which
                                        // disables the button again.
                                        codeInput.setText("");
                                    }
                                });
                            } else {
                                customToast.showError(messagestr);
                            }
                        }
                    }).execute(ApiUrls.useCouponUrl);
                } else {
                    Toast.makeText(activityContext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true, "", false, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_record);
    }

    @Override
    public void setListeners() {
        // Binds the input and button that initData attaches listeners to, so this must run before
        // initData.
        codeInput = (EditText) findViewById(R.id.code_input);
        exchangeButton = (TextView) findViewById(R.id.exchange_button);
    }
}
