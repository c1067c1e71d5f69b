/*
 * Shows three fragments in a ViewPager, with three tab labels whose text color and background
 * follow the current page. When the intent has "startFromUser" set to true, the first fragment,
 * tab and drawable are removed, so every position shifts down by one. Swipes and most tab taps go
 * through switchTab, which restyles the tabs and, when no auth token is stored, opens login
 * instead of moving to any page other than 0. Reaching the last page while the notice dot shows
 * clears the dot, resets NoticeService's activity count and broadcasts "action_deal_activity".
 * onActivityNotice toggles the dot, and onResume returns to page 0 while the token read by
 * switchTab is empty.
 */
package com.wj.activity.homepage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.wj.activity.base.BaseNoticeActivity;
import com.wj.activity.common.LoginActivity;
import com.wj.adapter.FragmentStateListAdapter;
import com.exam.fragment.ActivityListFragment;
import com.exam.fragment.JoinListFragment;
import com.exam.fragment.NotificationListFragment;
import com.wj.service.NoticeService;
import res.R;
import app.net.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class ActivitySessionActivity extends BaseNoticeActivity implements View.OnClickListener {
    private TextView tab1, tab2, tab3;
    /**
     * Kept in the same order as fragments, so a pager position is also an index into this list.
     */
    private List<TextView> tabViews;
    private List<Fragment> fragments;
    /**
     * Holds the three selected backgrounds first and the three normal ones after them;
     * updateTabStyles finds the normal background of tab i at i + 3.
     */
    private List<Drawable> tabDrawables;
    private ViewPager viewPager;
    private ImageButton backButton;
    private JoinListFragment contactFragment;
    private NotificationListFragment discoverFragment;
    private ActivityListFragment sessionListFragment;
    /**
     * An index into the possibly shortened lists, not into the original three tabs.
     */
    private int currentIndex = 0;
    private boolean fromUser;
    private SharedPreferences preferences;
    /**
     * Stays null until switchTab first runs, so onResume treats that state as logged out.
     */
    private String authToken;
    private ImageView noticeDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_session);
    }

    @Override
    public void initViews() {
        // This flag decides below whether the first page and its tab exist at all.
        fromUser=getIntent().getBooleanExtra("startFromUser",false);
        sessionListFragment = new ActivityListFragment();
        contactFragment = new JoinListFragment();
        discoverFragment = new NotificationListFragment();
        fragments = new ArrayList<Fragment>();
        fragments.add(sessionListFragment);
        fragments.add(contactFragment);
        fragments.add(discoverFragment);

        tabViews = new ArrayList<TextView>();
        // tab1 to tab3 are assigned in setListeners; if that has not run, null entries go into the
        // list.
        tabViews.add(tab1);
        tabViews.add(tab2);
        tabViews.add(tab3);

        tabDrawables = new ArrayList<Drawable>();
        tabDrawables.add(getResources().getDrawable(
                R.drawable.discover_botton_left_selected_bg));
        tabDrawables.add(getResources().getDrawable(
                R.drawable.discover_botton_right_selected_bg));
        tabDrawables.add(getResources().getDrawable(
                R.drawable.discover_botton_center_selected_bg));

        tabDrawables.add(getResources().getDrawable(
                R.drawable.discover_botton_left_normal_bg));
        tabDrawables.add(getResources().getDrawable(
                R.drawable.discover_botton_right_normal_bg));
        tabDrawables.add(getResources().getDrawable(
                R.drawable.discover_botton_center_normal_bg));
        // Removing index 0 from all three lists keeps them aligned. For example, the drawables
        // become selected right, selected center, normal left, normal right, normal center, so tab
        // 0 still gets normal right at 0 + 3 and tab 1 gets normal center at 1 + 3.
        if(fromUser) {
            fragments.remove(0);
            tabViews.get(0).setVisibility(View.GONE);
            tabViews.remove(0);
            tabDrawables.remove(0);
          // The limit matches the number of pages, so the pager keeps every fragment in memory
          // instead of recreating it on a swipe.
          viewPager.setOffscreenPageLimit(2);
        }else{
            viewPager.setOffscreenPageLimit(3);
        }
        FragmentStateListAdapter viewPagerAdapter = new FragmentStateListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);

        // The dot is shown from the count that NoticeService already holds when the screen is
        // built.
        if (NoticeService.getActivityCount() > 0) {
            noticeDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
              // A swipe also goes through the login check, but by then the pager has already moved
              // to the new page.
              switchTab(position);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void setListeners() {
        tab1 = (TextView) findViewById(R.id.discover_tab_1_tv);
        tab2 = (TextView) findViewById(R.id.discover_tab_2_tv);
        tab3 = (TextView) findViewById(R.id.discover_tab_3_tv);
        tab1.setTextColor(Color.parseColor("#ff8e00"));
        tab2.setTextColor(Color.parseColor("#ff8e00"));
        tab3.setTextColor(Color.parseColor("#ff8e00"));
        backButton = (ImageButton) findViewById(R.id.back_btn);
        viewPager = (ViewPager) findViewById(R.id.discover_Viewpager);
        noticeDot = (ImageView) findViewById(R.id.message_tip_dot_imageview);
    }

    @Override
    protected void initPage() {

    }

    /**
     * 切换到指定的tab，未登录时跳转到登录页
     *
     * @param index
     */
    private void switchTab(int index) {
        updateTabStyles(index);
        // The token is read again on every call, so logging in elsewhere takes effect on the next
        // tab change.
        preferences = getSharedPreferences("Http", MODE_PRIVATE);
        authToken = preferences.getString(ApiUrls.baseUrl + "auth", "");
        // Page 0 is open without login. Any other index starts LoginActivity with changeAccount
        // "0" and does not call setCurrentItem.
        if (TextUtils.isEmpty(authToken) && index != 0) {
            Intent toLogin = new Intent(ActivitySessionActivity.this, LoginActivity.class);
            toLogin.putExtra("changeAccount", "0");
            startActivity(toLogin);
        } else {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * 更新tab样式
     *
     * @param index
     */
    private void updateTabStyles(int index) {
        // The previous tab is reset to orange text and its normal background before the new tab is
        // highlighted. currentIndex is updated only afterwards, so the next call knows which tab
        // to reset.
        tabViews.get(currentIndex).setTextColor(
                Color.parseColor("#ff8e00"));
        tabViews.get(currentIndex).setBackgroundDrawable(
                tabDrawables.get(currentIndex + 3));
        tabViews.get(index).setTextColor(
                Color.parseColor("#ffffff"));
        tabViews.get(index).setBackgroundDrawable(
                tabDrawables.get(index));
        currentIndex = index;
        // The last page is index 2 normally and index 1 when the first page was removed.
        if (2 == index ||(1 == index&&fromUser)) {
            // Only acting while the dot is visible means the count reset and broadcast happen once
            // each time the dot appears.
            if (noticeDot.isShown()) {
                NoticeService.setActivityCount(0);
                Intent intent = new Intent("action_deal_activity");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                noticeDot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // 返回按钮
        if (vid == R.id.back_btn) {
            this.finish();
        } else if (vid == R.id.discover_tab_1_tv) {
            // Tab 1 skips switchTab and its login check. When the first page was removed, this tab
            // is GONE and cannot be tapped.
            updateTabStyles(0);
            viewPager.setCurrentItem(0);
        } else if (vid == R.id.discover_tab_2_tv) {
            // The tab-to-page mapping shifts by one when the first page was removed.
            if(fromUser)
                switchTab(0);
            else
                switchTab(1);
            // The fragment is asked to load even when switchTab opened the login screen instead.
            contactFragment.loadContent();
        } else if (vid == R.id.discover_tab_3_tv) {
            if(fromUser)
                switchTab(1);
            else
                switchTab(2);
            discoverFragment.loadContent();
        }

    }

    @Override
    protected void onActivityNotice(Intent data, int action) {
        // An action of 0 hides the dot; any other value shows it.
        if (action == 0) {
            noticeDot.setVisibility(View.GONE);
        } else {
            noticeDot.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the token is still null, so the pager is reset to page 0 and the
        // first tab is highlighted.
        if (TextUtils.isEmpty(authToken)) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
                updateTabStyles(0);
            }
        }
    }
}
