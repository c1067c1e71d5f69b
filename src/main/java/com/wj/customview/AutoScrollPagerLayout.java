/*
 * Builds its own ViewPager and dot row in code and keeps them in step through one list of beans.
 * setBeans fills the list, gives the pager a fresh BannerAdapter that reads the same list, and
 * rebuilds the dots; the page-change listener recolours the dots whenever a page is selected.
 * Auto-scroll is a main-thread Runnable that reposts itself every INTERVAL while it is running.
 * Detaching from the window removes the pending post but keeps the autoScroll flag, so attaching
 * again restarts the cycle. Taps on a page go through openBanner, which chooses between the thread
 * screen and the link.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseActivity;
import com.wj.bean.ViewPagerBean;

import java.util.ArrayList;
import java.util.List;

import cn.dorvalio.app.util.DeepLinkRouter;

/**
 * Banner: a pager of images with a row of dots at the bottom, turning to the next image every few
 * seconds while auto-scroll runs. A tap opens the banner's thread (tid) or else its link (url).
 */
public class AutoScrollPagerLayout extends FrameLayout {

    /**
     * Milliseconds between automatic page turns, and also the delay before the first turn after
     * startAutoScroll.
     */
    private static final long INTERVAL = 4000;

    private final ViewPager pager;
    private final LinearLayout dotsLayout;
    private final List<ViewPagerBean> beans = new ArrayList<>();
    /**
     * Uses the main looper, so scrollTask always runs on the UI thread, where the pager may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Records whether the caller wants auto-scroll; it survives detach so that onAttachedToWindow
     * can resume it.
     */
    private boolean autoScroll;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last page back to the first: with 3 banners the pages go 0, 1, 2, 0.
            // With 0 or 1 banner nothing turns, but the task still reposts, so turning starts once
            // setBeans adds more.
            int count = beans.size();
            if (count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            // Reposts itself, so one start keeps it running until stopAutoScroll or detaching
            // removes it.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollPagerLayout(Context context) {
        this(context, null);
    }

    public AutoScrollPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // Gives the code-built pager an id, which view state saving is keyed on.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dotsLayout = new LinearLayout(context);
        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotsLayout.setGravity(Gravity.CENTER);
        LayoutParams dotsParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        dotsParams.bottomMargin = dp(6);
        // Added after the pager, so the FrameLayout draws the dots on top of the images, 6dp above
        // the bottom edge.
        addView(dotsLayout, dotsParams);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot in step with both swipes and the automatic turns of
                // scrollTask.
                selectDot(position);
            }
        });
    }

    /**
     * Replaces the banners and shows the first one.
     */
    public void setBeans(List<ViewPagerBean> list) {
        beans.clear();
        if (list != null) {
            beans.addAll(list);
        }
        // A fresh adapter rebuilds every page from the new list contents.
        pager.setAdapter(new BannerAdapter());
        dotsLayout.removeAllViews();
        // A single banner, or none, gets no dots, so selectDot then has nothing to colour.
        if (beans.size() > 1) {
            int size = dp(6);
            for (int i = 0; i < beans.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // Half the dot size on each side, so neighbouring dots sit one dot width (6dp)
                // apart.
                params.leftMargin = size / 2;
                params.rightMargin = size / 2;
                dotsLayout.addView(dot, params);
            }
        }
        // Colours the dots for the first page directly instead of waiting for a page-selected
        // callback.
        selectDot(0);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first stops a second startAutoScroll from queuing a second task, which would
        // turn pages twice as often.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, INTERVAL);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    /**
     * Gives the dot at position solid white and every other dot half-transparent white; a position
     * past the dot count leaves all dots dim.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            // Each dot gets a new drawable, so no two dots share one drawable's colour.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            dotsLayout.getChildAt(i).setBackground(shape);
        }
    }

    private void openBanner(ViewPagerBean bean) {
        Context context = getContext();
        String tid = bean.getTid();
        // An empty tid or "0" counts as no thread, so the url is tried next; a banner with neither
        // does nothing on tap.
        if (!TextUtils.isEmpty(tid) && !"0".equals(tid)) {
            BaseActivity.openWebDetailById(context, tid);
        } else if (!TextUtils.isEmpty(bean.getUrl())) {
            // App links are routed in the app; any other link opens in the web page screen.
            if (!DeepLinkRouter.handleUrl(context, bean.getUrl(), null, false)) {
                BaseActivity.openUrl(context, bean.getUrl());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps the posted task from running while the view is off screen; autoScroll stays set.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only if startAutoScroll was called and stopAutoScroll was not called after it.
        if (autoScroll) {
            startAutoScroll();
        }
    }

    private int dp(float value) {
        // Converts dp to whole pixels by truncation; for example, 6dp on a density-2 screen gives
        // 12.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Reads the outer beans list directly, so it must be replaced, as setBeans does, whenever that
     * list changes.
     */
    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page object is the ImageView itself, because instantiateItem returns it.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final ViewPagerBean bean = beans.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loads the thumb asynchronously into the new ImageView through the shared
            // ImageLoader.
            ImageLoader.getInstance().displayImage(bean.getThumb(), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bean is captured per page, so each page opens its own banner whatever page
                    // is current later.
                    openBanner(bean);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added, letting the pager drop pages that are
            // far from the current one.
            container.removeView((View) object);
        }
    }
}
