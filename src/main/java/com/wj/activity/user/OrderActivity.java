/*
 * Hosts two OrderFragment instances, created with 0 and 1, in one container and switches between
 * them with two underlined tabs. It also shows the balance that the first fragment reports.
 * selectTab adds a fragment to the container the first time it is chosen; after that it only hides
 * the other fragment and shows this one. A receiver for "action_baoming_state_changed" is
 * registered in initViews and unregistered in onDestroy, and it refreshes the fragments on each
 * broadcast. initPage opens TAB_LEFT.
 */
package com.wj.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import res.R;
import com.wj.activity.base.BaseActivity;
import com.wj.customview.DrawLineTextView;
import com.exam.fragment.OrderFragment;
import com.bramerel.util.ConfigUtil;

public class OrderActivity extends BaseActivity {
    public static final int TAB_LEFT = 0;
    public static final int TAB_RIGHT = 1;

    private OrderFragment firstFragment;
    private OrderFragment secondFragment;
    /**
     * The fragment last shown by selectTab; onClick compares against it to ignore a tap on the tab
     * that is already active.
     */
    private OrderFragment currentFragment;
    private DrawLineTextView tabLeft, tabRight;
    private TextView balanceText,titleText;
    private View backButton;
    /**
     * Underline colors read once in initViews and reused on every selectTab call.
     */
    private int selectedColor, normalColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
    }

    @Override
    public void setListeners() {
        backButton = findViewById(R.id.rl_back_order);
        tabLeft = (DrawLineTextView) findViewById(R.id.tv_order_tab_paid);
        tabRight = (DrawLineTextView) findViewById(R.id.tv_order_tab_unpaid);
        balanceText = (TextView) findViewById(R.id.tv_order_balance);
        titleText = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void initViews() {
        firstFragment = OrderFragment.newInstance(0);
        secondFragment = OrderFragment.newInstance(1);
        // Uses titleText, so setListeners must have looked up the views before this runs.
        titleText.setText("");
        Resources r = getResources();
        selectedColor = r.getColor(R.color.tab_selected);
        normalColor = r.getColor(R.color.tab_underline_normal);
        stateReceiver = new StateChangeReceiver();
        IntentFilter filter = new IntentFilter("action_baoming_state_changed");
        // From API 33 a receiver registered at runtime must state its export flag;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stateReceiver, filter);
        }
    }

    @Override
    public void initPage() {
        selectTab(TAB_LEFT);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_back_order) {
            // 返回上一页
            finish();
        } else if (id == R.id.tv_order_tab_paid) {
            // The paid tab switches to TAB_RIGHT and the second fragment, and it does nothing when
            // that fragment is already current.
            if (currentFragment != secondFragment) {
                selectTab(TAB_RIGHT);
                tabLeft.setTextColor(getResources().getColor(
                        R.color.tab_selected));
                tabRight.setTextColor(getResources().getColor(
                        R.color.text_normal));
            }
        } else if (id == R.id.tv_order_tab_unpaid) {
            // The unpaid tab switches to TAB_LEFT and the first fragment, again skipped when that
            // fragment is already current.
            if (currentFragment != firstFragment) {
                selectTab(TAB_LEFT);
                tabLeft.setTextColor(getResources().getColor(
                        R.color.text_normal));
                tabRight.setTextColor(getResources().getColor(
                        R.color.tab_selected));
            }
        }
    }

    /**
     * 选择tab
     *
     * @param tab TAB_LEFT shows the first fragment, TAB_RIGHT the second one
     */
    public void selectTab(int tab) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        OrderFragment from = null;
        // TAB_LEFT gives the left tab a 1 dp underline in normalColor and the right tab a 3 dp
        // underline in selectedColor; TAB_RIGHT swaps them. from is the fragment to hide.
        switch (tab) {
            case TAB_LEFT:
                tabLeft.setUnderline(normalColor,
                        ConfigUtil.dip2px(activityContext, 1.0F));
                tabRight.setUnderline(selectedColor,
                        ConfigUtil.dip2px(activityContext, 3.0F));
                from = secondFragment;
                currentFragment = firstFragment;
                break;
            case TAB_RIGHT:
                tabLeft.setUnderline(selectedColor,
                        ConfigUtil.dip2px(activityContext, 3.0F));
                tabRight.setUnderline(normalColor,
                        ConfigUtil.dip2px(activityContext, 1.0F));
                from = firstFragment;
                currentFragment = secondFragment;
                break;
        }
        // A fragment is added only the first time it is shown; later switches only toggle
        // visibility on the same instance.
        if (currentFragment.isAdded()) {
            transaction.hide(from).show(currentFragment).commit();
        } else {
            transaction.add(R.id.fl_order, currentFragment).hide(from)
                    .show(currentFragment).commit();
        }
    }

    public View getTabLeft() {
        return tabLeft;
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        tabLeft.setOnClickListener(this);
        tabRight.setOnClickListener(this);
        // Only the first fragment reports a balance; for example, a result of "12.5" is shown as
        // 余额:12.5元.
        firstFragment.setBalanceCallback(new OrderFragment.BalanceCallback() {
            @Override
            public void onSuccess(String result) {
                balanceText.setText("余额:" + result + "元");
            }
        });
    }

    /**
     * Refreshes the first fragment on every broadcast, but the second only once it has been added,
     * which happens the first time its tab is selected.
     */
    class StateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            firstFragment.refresh();
            if (secondFragment.isAdded()) {
                secondFragment.refresh();
            }
        }
    }
    private StateChangeReceiver stateReceiver;

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initViews.
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }
}
