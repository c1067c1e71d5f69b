/*
 * Sends a report with a chosen reason index and the formhash through PostReplyTask, to one of
 * three report URLs picked from the intent's "type" and "lou" extras. initViews copies the extras
 * into fields, setListeners looks up the two buttons and the radio group, and initData attaches
 * handlers to them, so initData depends on setListeners having filled those fields. The reply
 * comes back in onResult, the DynamicCallback method of the activity handed to each PostReplyTask,
 * and the screen closes whether the report succeeded or not. Cancel goes through onClick.
 */
package com.wj.activity.web;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.net.ApiUrls;
import com.wj.activity.base.BaseWebActivity;
import com.wj.interfac.DynamicCallback;
import com.wj.taskload.PostReplyTask;
import com.bramerel.util.NetworkUtil;
import res.R;

import java.util.HashMap;

public class JuBaoActivity extends BaseWebActivity implements DynamicCallback {

    private String rid;
    private String formhash;
    private String tid;
    private String louFlag;
    private String reportType;
    private Button reportButton;
    private Button cancelButton;
    private RadioGroup reasonGroup;
    /**
     * Reason chosen in the radio group, 0 to 4; it stays 0 until one of the listed buttons is
     * checked, so a report sent without a choice carries "0".
     */
    private int reasonIndex;
    private String uid;

    @Override
    public void initPage() {

    }

    @Override
    public void initViews() {
        // getStringExtra gives null for any missing extra; a null uid rules out the member branch
        // below.
        Intent v = getIntent();
        this.rid = v.getStringExtra("rid");
        this.formhash = v.getStringExtra("formhash");
        this.tid = v.getStringExtra("tid");
        this.louFlag = v.getStringExtra("lou");
        this.reportType = v.getStringExtra("type");
        this.uid = v.getStringExtra("uid");
    }

    @Override
    public void initData() {
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> params = new HashMap<>();
                params.put("formhash", formhash);
                // Branch order matters: a member report with a uid wins even if "lou" is set,
                // otherwise louFlag picks the thread or post URL, and any other value sends
                // nothing.
                if ("member".equals(reportType) && uid != null) {
                    if (NetworkUtil.isNetworkAvailable(activityContext)) {
                        // The index is sent as text, e.g. reasonIndex 3 gives message "3".
                        params.put("message", "" + reasonIndex);
                        new PostReplyTask(JuBaoActivity.this, params, JuBaoActivity.this)
                                .execute(ApiUrls.reportThreadUrl + "&uid=" + uid);
                        // Submit is greyed and made unclickable while the request is out; onResult
                        // makes it clickable and white again.
                        reportButton.setClickable(false);
                        reportButton.setTextColor(Color.rgb(156, 160, 165));
                    } else {
                        Toast.makeText(JuBaoActivity.this, "网络不好", Toast.LENGTH_LONG).show();
                    }
                } else if ("lou".equals(louFlag)) {
                    params.put("message", "" + reasonIndex);
                    if (NetworkUtil.isNetworkAvailable(activityContext)) {
                        new PostReplyTask(JuBaoActivity.this, params, JuBaoActivity.this)
                                .execute(ApiUrls.reportThreadUrl + rid + ApiUrls.reportTidParam + tid);
                        reportButton.setClickable(false);
                        reportButton.setTextColor(Color.rgb(156, 160, 165));
                    } else {
                        Toast.makeText(JuBaoActivity.this, "网络不好", Toast.LENGTH_LONG).show();
                    }
                } else if ("lou1".equals(louFlag)) {
                    params.put("message", "" + reasonIndex);
                    if (NetworkUtil.isNetworkAvailable(activityContext)) {
                        new PostReplyTask(JuBaoActivity.this, params, JuBaoActivity.this)
                                .execute(ApiUrls.reportPostUrl + rid + ApiUrls.tidParam + tid);
                    } else {
                        Toast.makeText(JuBaoActivity.this, "网络不好", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checkedId argument is replaced with the group's current checked id; an id
                // matching none of the five buttons leaves reasonIndex unchanged.
                checkedId = group.getCheckedRadioButtonId();
                if (checkedId == R.id.rb_reason_0) {
                    reasonIndex = 0;
                } else if (checkedId == R.id.rb_reason_1) {
                    reasonIndex = 1;
                } else if (checkedId == R.id.rb_reason_2) {
                    reasonIndex = 2;
                } else if (checkedId == R.id.rb_reason_3) {
                    reasonIndex = 3;
                } else if (checkedId == R.id.rb_reason_4) {
                    reasonIndex = 4;
                }
            }
        });
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onResult(String result) {
        // Success is judged only by the substring "succeed" in the response; null or any other
        // text counts as failure.
        if (result != null && result.contains("succeed")) {
            Toast.makeText(JuBaoActivity.this, "举报成功", Toast.LENGTH_LONG).show();
            reportButton.setClickable(true);
            reportButton.setTextColor(Color.WHITE);
            JuBaoActivity.this.finish();
        } else {
            reportButton.setClickable(true);
            reportButton.setTextColor(Color.WHITE);
            Toast.makeText(JuBaoActivity.this, "举报失败", Toast.LENGTH_LONG).show();
            JuBaoActivity.this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the cancel button is registered with this listener in initData, so other ids fall
        // through.
        if (id == R.id.btn_report_cancel) {
            JuBaoActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jubao);
    }

    @Override
    public void setListeners() {
        // These lookups feed the listener setup in initData; an id missing from the layout would
        // leave its field null.
        reportButton = (Button) this.findViewById(R.id.btn_report_submit);
        cancelButton = (Button) this.findViewById(R.id.btn_report_cancel);
        reasonGroup = (RadioGroup) this.findViewById(R.id.rg_report_reason);
    }
}
