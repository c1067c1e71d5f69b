/*
 * Full-screen pager that shows one image URL per page, starting at a given index, with an "n of
 * total" indicator. initViews reads the URLs and the start index from the Intent. It then builds
 * an ImagePagerAdapter that creates one ImageDetailFragment per URL. The page-change listener
 * added in initData rewrites the indicator on each selection. The views found in setListeners must
 * be bound before initViews touches them.
 */
package com.wj.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wj.activity.base.BaseActivity;
import com.wj.customview.HackyViewPager;
import com.exam.fragment.ImageDetailFragment;

import java.util.ArrayList;

import res.R;

public class ImagePagerActivity extends BaseActivity {
    // 图片url
    private ArrayList<String> imageUrls;
    /**
     * URL of the page whose fragment the adapter most recently created, which is not necessarily
     * the page on screen.
     */
    private String currentUrl;
    // View pager to browse between images
    private HackyViewPager viewPager;
    private TextView pageCountText;
    private ImagePagerAdapter pagerAdapter;

    // 为0时隐藏页码指示
    private int headerImage = 0;

    // 当前的位置
    private int currentIndex;
    /**
     * Bundle key from which onCreate reads the page index when the activity is recreated.
     */
    private static final String STATE_POSITION_KEY = "STATE_POSITION";
    /**
     * Public Intent keys that callers use to pass the URL list and the starting page.
     */
    public static final String IMAGE_URLS_KEY = "image_urls";
    public static final String IMAGE_INDEX_KEY = "image_index";

    @Override
    protected void initPage() {
    }

    /**
     * fragment适配器，按position返回fragment
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {
        public ArrayList<String> imageUrls;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
            super(fm);
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            // A missing URL extra gives zero pages instead of a NullPointerException.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for a position yet.
            // So this records the last page built, which may be a neighbour preloaded offscreen.
            currentUrl = imageUrls.get(position);
            String url = currentUrl;
            return ImageDetailFragment.newInstance(url);
        }
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        currentIndex = intent.getIntExtra(IMAGE_INDEX_KEY, 0);
        imageUrls = intent.getStringArrayListExtra(IMAGE_URLS_KEY);
        // Defaults to 1, so the indicator is shown unless the caller passes 0.
        headerImage = intent.getIntExtra(
                "header_image", 1);
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so swiping back and forth
        // does not rebuild those fragments.
        viewPager.setOffscreenPageLimit(3);
        pageCountText.getBackground().setAlpha(50);
        // The indicator is one-based: start index 2 with 5 URLs formats the string with 3 and 5.
        String text = getString(R.string.ifolder_viewpager_indicator,
                currentIndex + 1, viewPager.getAdapter().getCount());
        pageCountText.setText(text);
        if (headerImage == 0) {
            pageCountText.setVisibility(View.GONE);
        }
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void initData() {
        viewPager.setOnPageChangeListener(createPageChangeListener());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Applies the pager's own enter and exit animations to the transition out of this screen.
        overridePendingTransition(R.anim.image_pager_enter, R.anim.image_pager_exit);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(STATE_POSITION_KEY);
        }
    }

    @Override
    public void setListeners() {
        pageCountText = (TextView) findViewById(R.id.tv_location);
        viewPager = (HackyViewPager) findViewById(R.id.iv_pager);
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Uses the same one-based format as initViews, so the indicator follows the page
                // the user swiped to.
                String text = getString(R.string.ifolder_viewpager_indicator,
                        position + 1, viewPager.getAdapter().getCount());
                pageCountText.setText(text);
            }
        };
    }
}
