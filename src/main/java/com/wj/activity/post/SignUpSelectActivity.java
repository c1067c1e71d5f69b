/*
 * Lists one field's choices through SelectAdapter and, on a tap, returns the picked ChoiceBean
 * under value and the field name under key, then closes. SignUpActivity shows the choice's name in
 * the tapped row and stores its value under that key.
 */
package com.wj.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wj.activity.base.BaseActivity;
import com.wj.adapter.SelectAdapter;
import com.wj.bean.ChoiceBean;
import com.wj.bean.SignUpViewBean;

/**
 * 报名单选页面
 * 
 * 函数列表：
 * onCreate
 * initData()
 * setListeners()
 * 	点击选项：返回所选结果
 * 
 */
public class SignUpSelectActivity extends BaseActivity  {
    /**
     * Has the same number as the checkbox screen's code; the caller separates the two results by
     * request code instead.
     */
    public static final int RESULT_CODE_SELECTED = 2000;
    private ListView listView;
    private SelectAdapter adapter;
    private SignUpViewBean viewBean;

    @Override
    protected void initPage() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The title starts empty, and initData replaces it with the field title.
    	setTitleBarSimple(true,"",false,false);
        listView = new ListView(this);
        setContentView(listView);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        viewBean = (SignUpViewBean) intent.getSerializableExtra("viewBean");
        titleView.setText(viewBean.getTitle());

        adapter = new SelectAdapter(activityContext, viewBean.getChoices());
        listView.setAdapter(adapter);
    }

    @Override
    public void setListeners() {
    	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter position maps straight to the ChoiceBean in the field's choices
				// list.
				ChoiceBean item = adapter.getItem(position);
				Intent intent = new Intent();
				// The field name goes back as the formValues key that the chosen value replaces.
				intent.putExtra("key", viewBean.getName());
				intent.putExtra("value", item);
				setResult(RESULT_CODE_SELECTED, intent);
				finish();
			}
		});
    }
}
