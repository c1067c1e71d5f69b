/*
 * Multiple-choice screen for one post option. initViews takes a PostOptionBean and a list of names
 * to pre-check from the Intent. It wraps each choice in a PersonalRoleLayout.ChoiceItem and hands
 * the items to the layout. Tapping 完成 in the title bar returns the checked choices and the
 * option's identifier to the caller with result code RESULT_CHECKBOX, then finishes.
 */
package com.wj.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseActivity;
import com.wj.bean.ChoiceBean;
import com.wj.bean.PostChoiceBean;
import com.wj.bean.PostOptionBean;
import com.wj.customview.PersonalRoleLayout;

import java.io.Serializable;
import java.util.ArrayList;

import res.R;

/**
 * @ClassName PostCheckBoxActivity
 * @Description 多选界面
 */
public class PostCheckBoxActivity extends BaseActivity {
    private PostOptionBean optionBean;
    private PersonalRoleLayout roleLayout;
    /**
     * Result code set on completion, in place of RESULT_OK.
     */
    public static final int RESULT_CHECKBOX = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarWithRight("", "完成");
        setContentView(R.layout.activity_post_single_checkbox);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {

    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        optionBean = (PostOptionBean) intent.getSerializableExtra("viewBean");
        // Optional list of names to pre-check; without it, every choice starts unchecked.
        Serializable serializable = intent.getSerializableExtra("defChecked");
        ArrayList<String> defList = new ArrayList<>();
        if (serializable != null) {
            defList = (ArrayList<String>) serializable;
            XLog.d(defList.toString());
        }
        titleView.setText(optionBean.getTitle());
        ArrayList<PostChoiceBean> choices = optionBean.getChoices();
        ArrayList<PersonalRoleLayout.ChoiceItem> alist = new ArrayList<>();
        ChoiceBean bean;
        for (int i = 0; i < choices.size(); i++) {
            bean = choices.get(i);
            String name = bean.getName();
            PersonalRoleLayout.ChoiceItem choiceItem = new PersonalRoleLayout.ChoiceItem();
            // Matching is by name: with defChecked [A] and choices A and B, only A starts checked.
            choiceItem.setChecked(defList.contains(name));
            choiceItem.setChoice(bean);
            alist.add(choiceItem);
        }
        roleLayout.setViewNames(alist);
    }

    @Override
    public void initData() {
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ChoiceBean> results = roleLayout.getCheckedOptions();
                Intent intent = new Intent();
                // The option's identifier goes back under "key", so the caller can tell which
                // option the checked list belongs to.
                intent.putExtra("key", optionBean.getIdentifier());
                intent.putExtra("checkedOptions", results);
                setResult(RESULT_CHECKBOX, intent);
                finish();
            }
        });
    }

    @Override
    public void setListeners() {
        roleLayout = (PersonalRoleLayout) findViewById(R.id.rl_role);
        // Sets the normal and checked drawables for the choice views.
        roleLayout.setBackgroundResources(R.drawable.view_choice_normal, R.drawable.view_choice_checked);
    }

}
