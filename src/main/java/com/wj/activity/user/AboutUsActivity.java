/*
 * Shows the app's version and opens the user agreement screen. setListeners looks up the two text
 * views, initViews writes "Android V" plus the version name, and initData makes the agreement text
 * open UserAgreementActivity. Both initViews and initData dereference those views, so they rely on
 * setListeners having run first.
 */
package com.wj.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wj.activity.base.BaseActivity;
import com.bramerel.util.AppInfoUtil;

import res.R;

public class AboutUsActivity extends BaseActivity
{

    private TextView versionText, agreementView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTitleBarSimple(true, "关于我们", false, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }

    @Override
    public void setListeners()
    {
        versionText = (TextView) findViewById(R.id.tv_version);
        agreementView = (TextView) findViewById(R.id.tv_user_agreement);
    }

    @Override
    protected void initPage()
    {

    }

    @Override
    public void initViews()
    {
        String versionName = AppInfoUtil.getVersionName(this);
        versionText.setText("Android V" + versionName);
    }

    @Override
    public void initData()
    {
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // activityContext comes from BaseActivity and is used as the Intent's context.
                startActivity(new Intent(activityContext,UserAgreementActivity.class));
            }
        });
    }

}
