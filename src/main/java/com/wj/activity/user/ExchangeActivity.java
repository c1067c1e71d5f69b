/*
 * Shows two exchange pages in a ViewPager, with a tab above each, and keeps tab labels, fragments
 * and balances in step with the credit data in AppPaths. setListeners binds the views. initViews
 * builds the two ExchangeCreditFragment pages and then either requests balances at once or starts
 * the resource check. initData wires clicks and the tab highlight. When the check completes,
 * onResourceReady relabels tabs and fragments before requesting balances; either way, fetchRates
 * fills both fragments from one response.
 */
package com.wj.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.net.ApiUrls;

import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseSourceCheckActivity;
import com.wj.activity.question.ExchangeRecordActivity;
import com.wj.customview.DrawLineTextView;
import com.exam.fragment.ExchangeCreditFragment;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.AppPaths;
import com.bramerel.util.JsonParser2;

import java.util.ArrayList;
import java.util.List;

import res.R;

/**
 * Two-page exchange screen. Tabs, ViewPager pages and fragment labels are all filled from
 * AppPaths.fromCreditBean and AppPaths.toCreditBean.
 */
public class ExchangeActivity extends BaseSourceCheckActivity {
    /**
     * Read from resources in initViews; selectedColor serves both the underline and the text of
     * the active tab, unselectedTextColor only the inactive text.
     */
    private int selectedColor;
    private int unselectedTextColor;

    private DrawLineTextView creditTab;
    private DrawLineTextView coinTab;
    private ImageButton backButton;
    private ViewPager viewPager;

    /**
     * Page order is fixed by initViews: index 0 holds coinExchangeFragment and index 1
     * creditExchangeFragment. Both references are kept so labels and balances can be pushed into
     * them directly.
     */
    private ArrayList<Fragment> fragments;
    private ExchangeCreditFragment creditExchangeFragment;
    private ExchangeCreditFragment coinExchangeFragment;
    private LinearLayout recordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchangeActivity);
    }

    @Override
    public void setListeners() {
        // Only binds views here and sets no listeners; initViews and initData dereference these
        // fields, so this must run before them.
        creditTab = (DrawLineTextView) findViewById(R.id.creditTab);
        coinTab = (DrawLineTextView) findViewById(R.id.coinTab);
        backButton = (ImageButton) findViewById(R.id.backButton);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        recordLayout = (LinearLayout) findViewById(R.id.recordLayout);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backButton) {
            finish();
        } else if (id == R.id.creditTab) {
            // creditTab maps to page 0 and coinTab to page 1, the same mapping onPageSelected uses
            // for highlighting.
            viewPager.setCurrentItem(0);
        } else if (id == R.id.coinTab) {
            viewPager.setCurrentItem(1);
        } else if (id == R.id.recordLayout) {
            // 跳转兑换记录中
            Intent intent = new Intent(activityContext, ExchangeRecordActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void initViews() {
        selectedColor = getResources().getColor(R.color.tabSelected);
        unselectedTextColor = getResources().getColor(R.color.tabUnselected);
        // Sets the tab texts before the credit data may be loaded; onResourceReady calls it again
        // once the check completes.
        updateTabTitles();

        fragments = new ArrayList<>();
        // 宠医币兑换金币
        coinExchangeFragment = new ExchangeCreditFragment();
        Bundle arguments1 = new Bundle();
        // The mode travels as a fragment argument, so it is in place before the pager attaches the
        // fragment; this page gets 1 and the second page gets 2.
        arguments1.putInt("exchange_type", 1);
        coinExchangeFragment.setArguments(arguments1);

        // 金币兑换宠医币
        creditExchangeFragment = new ExchangeCreditFragment();
        Bundle arguments2 = new Bundle();
        arguments2.putInt("exchange_type", 2);
        creditExchangeFragment.setArguments(arguments2);

        // Insertion order decides page positions, which onClick and onPageSelected hard-code as 0
        // and 1.
        fragments.add(coinExchangeFragment);
        fragments.add(creditExchangeFragment);

        // 设置缓存界面数
        viewPager.setOffscreenPageLimit(2);

        // The adapter hands back these same instances instead of building new ones, so calls made
        // later through the two fields reach the fragments in the pager.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        // 默认显示0
        viewPager.setCurrentItem(0);


        // 是否需要资源校验
        if (AppPaths.exchangeRatio == 0) {
            // A zero exchangeRatio is taken as the sign that the credit data must first be
            // checked; completion arrives in onResourceReady.
            super.initData();
            startResourceCheck();
        } else {
            // Without a resource check the rates request runs now; otherwise it runs in onResourceReady.
            fetchRates();
        }
    }

    /**
     * Requests accountMiscUrl and parses two values from the same response, fromCreditBean's for
     * page 0 and toCreditBean's for page 1, each shown under that bean's title. onBegin does
     * nothing here.
     */
    private void fetchRates() {
        new UrlFetchTask(activityContext, new BeginSuccessListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onSuccess(String response) {
                XLog.d(response);
                coinExchangeFragment.showBalance(AppPaths.fromCreditBean.getTitle(),
                        JsonParser2.parseCreditValue(response, AppPaths.fromCreditBean));
                creditExchangeFragment.showBalance(AppPaths.toCreditBean.getTitle(),
                        JsonParser2.parseCreditValue(response, AppPaths.toCreditBean));
            }
        }).execute(ApiUrls.accountMiscUrl);
    }

    /**
     * Each label is a fixed prefix plus the bean title, with a full default label when the bean is
     * null or its title empty; a toCreditBean title of 积分 gives creditTab the text 宠医币兑换积分.
     */
    private void updateTabTitles() {
        if (AppPaths.toCreditBean != null) {
            String creditTitle = AppPaths.toCreditBean.getTitle();
            creditTab.setText(!TextUtils.isEmpty(creditTitle) ? "宠医币兑换" + creditTitle : "宠医币兑换金币");
        } else {
            creditTab.setText("宠医币兑换金币");
        }

        if (AppPaths.fromCreditBean != null) {
            String coinTitle = AppPaths.fromCreditBean.getTitle();
            coinTab.setText(!TextUtils.isEmpty(coinTitle) ? "金币兑换" + coinTitle : "金币兑换宠医币");
        } else {
            coinTab.setText("金币兑换宠医币");
        }
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        creditTab.setOnClickListener(this);
        coinTab.setOnClickListener(this);
        recordLayout.setOnClickListener(this);

        // Moves underline and text colour together to the tab of the chosen page; positions other
        // than 0 and 1 leave both tabs unchanged.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 内容变化
                if (position == 0) {
                    creditTab.setLineColor(selectedColor);
                    coinTab.setLineColor(Color.TRANSPARENT);

                    creditTab.setTextColor(selectedColor);
                    coinTab.setTextColor(unselectedTextColor);
                } else if (position == 1) {
                    creditTab.setLineColor(Color.TRANSPARENT);
                    coinTab.setLineColor(selectedColor);

                    creditTab.setTextColor(unselectedTextColor);
                    coinTab.setTextColor(selectedColor);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void initPage() {

    }

    /**
     * Serves the prebuilt list by index, and its count follows the list size, so the pager shows
     * exactly the fragments added in initViews.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragmentList;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Runs when the check started in initViews completes. Labels are refreshed before fetchRates,
     * so balances are shown under the updated titles.
     */
    @Override
    protected void onResourceReady(Intent intent) {
        // 刷新tab显示内容
        updateTabTitles();
        // 兑换fragment更新显示名
        coinExchangeFragment.updateLabels();
        creditExchangeFragment.updateLabels();
        fetchRates();
    }
}
