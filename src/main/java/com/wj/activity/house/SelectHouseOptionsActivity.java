/*
 * Shows one level of a tree of choices and lets the user walk it, one screen per level. Each tap
 * stores the picked choice's identifier and value in optionMap and its identifier and name in
 * resultList. A choice with no nested choices ends the walk: the map, a joined result string and a
 * "subs" list go back with RESULT_CODE_SELECTED and the screen closes. Otherwise another instance
 * of this activity is started for result with the nested choices, and when that returns
 * RESULT_CODE_SELECTED this level forwards the data and closes too. A "finishSelf" broadcast
 * closes any instance whose selectionDone is false.
 */
package com.wj.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wj.activity.base.BaseActivity;
import com.wj.adapter.MyPopAdapter;
import com.wj.bean.OptionTextBean;
import com.wj.bean.PostChoiceBean;
import com.wj.bean.PostOptionBean;

import java.util.ArrayList;
import java.util.HashMap;

import res.R;

public class SelectHouseOptionsActivity extends BaseActivity {

    /**
     * Set by the level where a final choice is made, then forwarded unchanged by each parent level
     * in onActivityResult.
     */
    public static final int RESULT_CODE_SELECTED = 2003;

    /**
     * Choices shown at this level; a list row position indexes straight into this list.
     */
    private ArrayList<PostChoiceBean> options;
    /**
     * Fallback "subs" returned at the leaf when the picked choice has none of its own; empty when
     * the caller passed none.
     */
    private ArrayList<PostOptionBean> subs;
    private MyPopAdapter adapter;
    private ListView listView;
    /**
     * Maps a choice identifier to the picked value, so a later pick with the same identifier
     * overwrites the earlier one.
     */
    private HashMap<String, String> optionMap;
    private ArrayList<OptionTextBean> resultList;

    private FinishReceiver finishReceiver;

    /**
     * Action FinishReceiver is registered for in onCreate.
     */
    private String finishAction = "finishSelf";

    // Once a final choice has been returned, the finish broadcast no longer closes this screen
    private boolean selectionDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		TextView footerView = new TextView(this);
		footerView.setHeight(1);
		footerView.setBackgroundColor(getResources().getColor(R.color.W0));
		// Because of this footer the list has options.size() + 1 rows, which is why the click
		// handler ignores position == options.size().
		listView.addFooterView(footerView);

		this.customTitleBar = true;
		super.setTitleBarSimple(true, "", false, false);
		setContentView(listView);

		finishReceiver = new FinishReceiver();
		IntentFilter filter = new IntentFilter(finishAction);
		// From API 33 a receiver for a non-system broadcast must say whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
		if (Build.VERSION.SDK_INT >= 33) { // Android 13
			registerReceiver(finishReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(finishReceiver, filter);
		}
    }

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the destroyed activity's receiver
		// would stay registered.
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	@Override
    protected void initPage() {
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("optionMap");
        ArrayList<PostOptionBean> subOptions = (ArrayList<PostOptionBean>) intent.getSerializableExtra("subs");
        ArrayList<OptionTextBean> strList = (ArrayList<OptionTextBean>) intent.getSerializableExtra("resultStr");
        // The first level may be opened without these extras, so a missing map or list becomes an
        // empty one.
        this.subs = subOptions == null ? new ArrayList<>() : subOptions;
        this.optionMap = map == null ? new HashMap<String, String>() : map;
        // A passed-in list is copied into it. add drops the first entry equal to the new
        // one and appends the new one at the end, so the newest pick for a value comes last.
        this.resultList = new ArrayList<OptionTextBean>() {
            private static final long serialVersionUID = 7322960373263104157L;

            @Override
			public boolean add(OptionTextBean object) {
                for (int i = 0; i < size(); i++) {
                    if (get(i).equals(object)) {
                        remove(i);
                        return super.add(object);
                    }
                }
                return super.add(object);
            }
        };
        if (strList != null) {
            this.resultList.addAll(strList);
        }
        // Comes from the caller or from the bundle initData builds when opening the next level.
        this.options = (ArrayList<PostChoiceBean>) intent.getExtras().getSerializable("options");
        adapter = new MyPopAdapter(activityContext, options);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used in initData. Any other result, such as the user backing
        // out of a deeper level, leaves this screen open for another pick.
        if (requestCode == 0 && resultCode == RESULT_CODE_SELECTED) {
            setResult(RESULT_CODE_SELECTED, data);
            finish();
        }
    }

    @Override
    public void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	ArrayList<PostChoiceBean> options = SelectHouseOptionsActivity.this.options;
                // The footer row was tapped.
                if (position == options.size()) {
                    return;
                }
                PostChoiceBean bean = options.get(position);
                bean.getType();
                String identifier = bean.getIdentifier();
                optionMap.put(identifier, bean.getValue());
                resultList.add(new OptionTextBean(identifier, bean.getName()));

                ArrayList<PostChoiceBean> subChoices = bean.getChoices();
                ArrayList<PostOptionBean> picBeanList = bean.getSubs();
                // Leaf case: the choice has no nested choices, so the walk ends here.
                if (subChoices == null || subChoices.size() <= 0) {
                    Intent intent = new Intent();
                    intent.putExtra("optionMap", optionMap);
                    // The leaf sends "resultStr" as a String, whereas levels pass it down as a
                    // list that initViews reads back.
                    intent.putExtra("resultStr", buildResultStr());
                    // The picked choice's own subs take precedence over the ones this level was
                    // given.
                    if (picBeanList != null && picBeanList.size() > 0) {
                        intent.putExtra("subs", picBeanList);
                    } else {
                        intent.putExtra("subs", subs);
                    }

                    // Marks this instance as having returned a final choice, so FinishReceiver
                    // ignores the broadcast for it.
                    selectionDone = true;

                    setResult(RESULT_CODE_SELECTED, intent);
                    finish();
                } else {
                    // If the first nested choice has an empty type, all nested choices are listed;
                    // otherwise only that first one's own choices are, skipping a level. Example:
                    // nested [G(type "x", choices [c1, c2]), H] opens a screen showing c1 and c2,
                    // and H is not shown.
                    PostChoiceBean nextBean = subChoices.get(0);
                    Intent intent = new Intent(activityContext, SelectHouseOptionsActivity.class);
                    Bundle bundle = new Bundle();
                    if (TextUtils.isEmpty(nextBean.getType())) {
                        bundle.putSerializable("options", subChoices);
                    } else {
                        bundle.putSerializable("options", nextBean.getChoices());
                    }
                    // When absent, the next level falls back to an empty list in initViews rather
                    // than to this level's subs.
                    if (picBeanList != null && picBeanList.size() > 0) {
                        intent.putExtra("subs", picBeanList);
                    }
                    intent.putExtra("optionMap", optionMap);
                    // A plain ArrayList copy is sent rather than resultList itself, whose
                    // anonymous subclass holds a reference to this activity.
                    intent.putExtra("resultStr", new ArrayList<OptionTextBean>(resultList));
                    intent.putExtras(bundle);
                    SelectHouseOptionsActivity.this.startActivityForResult(intent, 0);

                    // This level is still waiting on a deeper one, so a finish broadcast may close
                    // it.
                    selectionDone = false;
                }
            }
        });
    }

    /**
     * Joins each entry's toString in list order with no separator; an empty list gives an empty
     * string.
     */
    private String buildResultStr() {
        StringBuffer stringBuffer = new StringBuffer();
        for (OptionTextBean bean : resultList) {
            stringBuffer.append(bean.toString());
        }
        return stringBuffer.toString();
    }

    @Override
    public void setListeners() {
    }

	/**
	 * Closes the activity on the finish broadcast unless this instance has already returned a
	 * final choice.
	 */
	class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!selectionDone) {
				finish();
			}
		}
	}
}
