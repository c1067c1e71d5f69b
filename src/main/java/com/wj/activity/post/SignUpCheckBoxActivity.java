/*
 * Shows the choices of one checkbox field as a toggle list and, on 完成, returns the checked
 * ChoiceBeans to the caller. The field arrives as the viewBean extra, and the choices whose names
 * are in defChecked start checked. The field name goes back under key, which SignUpActivity uses
 * as the prefix for its indexed formValues entries.
 */
package com.wj.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseActivity;
import com.wj.bean.ChoiceBean;
import com.wj.bean.SignUpViewBean;
import com.wj.customview.PersonalRoleLayout;
import res.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 报名多选页面
 * 
 * 函数列表： onCreate initData() setListeners() 点击完成：返回已选中的选项
 * 
 */
public class SignUpCheckBoxActivity extends BaseActivity {
    /**
     * SignUpActivity tells the two selection screens apart by request code, not by this result
     * code.
     */
    public static final int RESULT_CODE_CHECKED = 2000;
    private PersonalRoleLayout roleLayout;
    private SignUpViewBean viewBean;

    @Override
    protected void initPage() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarWithRight("", "完成");
        setContentView(R.layout.SIGN_UP_CHECKBOX);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        roleLayout = (PersonalRoleLayout) findViewById(R.id.ROLE_LAYOUT);
        // The first drawable marks unchecked options and the second marks checked ones.
        roleLayout.setBackgroundResources(R.drawable.OPTION_UNCHECKED,
                R.drawable.OPTION_CHECKED);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        viewBean = (SignUpViewBean) intent.getSerializableExtra("viewBean");

        // 已选中的默认项
        Serializable defChecked = intent.getSerializableExtra("defChecked");
        // Defaults to an empty list, so the contains check below simply checks nothing when no
        // defaults were passed.
        ArrayList<String> defCheckedItems = new ArrayList<String>();
        if (defChecked != null) {
            defCheckedItems = (ArrayList<String>) defChecked;
            XLog.d(defCheckedItems.toString());
        }

        titleView.setText(viewBean.getTitle());
        ArrayList<ChoiceBean> choices = viewBean.getChoices();
        ArrayList<PersonalRoleLayout.ChoiceItem> items = new ArrayList<PersonalRoleLayout.ChoiceItem>();
        for (int i = 0; i < choices.size(); i++) {
            ChoiceBean choiceBean = choices.get(i);
            String name = choiceBean.getName();
            PersonalRoleLayout.ChoiceItem item = new PersonalRoleLayout.ChoiceItem();
            // Matching is by name, so every choice sharing a checked name starts checked.
            item.setChecked(defCheckedItems.contains(name));
            item.setChoice(choiceBean);
            items.add(item);
        }
        // The items keep choice order, so getCheckedOptions can return the ChoiceBeans the caller
        // indexes as key[0], key[1] and so on.
        roleLayout.setViewNames(items);

    }

    @Override
    public void setListeners() {
        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 返回已选中的选项
                ArrayList<ChoiceBean> checkedOptions = roleLayout.getCheckedOptions();
                Intent intent = new Intent();
                // The key is the field name, which SignUpActivity needs to clear and rebuild that
                // field's entries.
                intent.putExtra("key", viewBean.getName());
                intent.putExtra("checkedOptions", checkedOptions);
                setResult(RESULT_CODE_CHECKED, intent);
                finish();
            }
        });
    }
}
