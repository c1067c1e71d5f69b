/*
 * Full-screen pager for a list of image file paths sent in the launching intent, with a delete
 * action for the page being shown. setListeners finds the views, so it must run before initViews
 * and initData, which use them. initViews reads the list and start index, builds the adapter, sets
 * up the shared ImageLoader and moves to the start page. initData attaches the page-change and
 * click listeners. currentPosition follows the selected page and is the index that delete removes.
 * Leaving by the back key or the back button returns the list, with any deletions, as "resultList"
 * with RESULT_OK.
 */
package com.wj.activity.videocircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wj.activity.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态图片大图浏览器
 */

public class PhotoPageDetailActivity extends BaseActivity {

    private ImageView backButton;
    private TextView pageIndicator;
    private ViewPager viewPager;
    private ImageView deleteButton;

    private PhotoPagerAdapter pagerAdapter;
    private ArrayList<String> imageList;
    private int currentPosition;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;


    /**
     * Keeps currentPosition in step with the visible page and rewrites the 1-based indicator;
     * selecting index 2 of 5 images shows page 3 of 5.
     */
    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                String progressInfo = getString(res.R.string.photo_page_indicator, position + 1, viewPager.getAdapter().getCount());
                pageIndicator.setText(progressInfo);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    /**
     * Puts the activity's own list, minus any deletions, into the result; callers set it before
     * finishing so that it is delivered.
     */
    private void setResultList(){
        Intent intentResult = new Intent();
        intentResult.putExtra("resultList", imageList);
        setResult(Activity.RESULT_OK, intentResult);
    }




    /**
     * Two loader threads at priority 3; initViews passes this to the singleton ImageLoader's init.
     */
    public com.nostra13.universalimageloader.core.ImageLoaderConfiguration createLoaderConfig() {
        return new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(activityContext)
                .threadPoolSize(2)
                .threadPriority(3)
                .build();
    }


    /**
     * Resetting the view before each load keeps a rebuilt page from briefly showing an old bitmap;
     * RGB_565 uses 2 bytes per pixel, with a 200 ms fade-in. The options are also kept in the
     * field that instantiateItem reads.
     */
    public DisplayImageOptions createDisplayOptions() {
        displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisc(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(200))
                .build();
        return displayOptions;
    }

    @Override
    protected void initPage() {

    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        // A missing "position" extra starts at index 0; "imageList" must be present because the
        // adapter's getCount dereferences it.
        currentPosition = intent.getIntExtra("position", 0);
        imageList = intent.getStringArrayListExtra("imageList");
        pagerAdapter = new PhotoPagerAdapter(imageList);
        viewPager.setAdapter(pagerAdapter);
        // 初始化显示参数
         displayOptions = createDisplayOptions();
        // 初始化图片加载器
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(createLoaderConfig());

        // 显示当前页码
        String progressInfo = getString(res.R.string.photo_page_indicator, currentPosition + 1, viewPager.getAdapter().getCount());
        // Same 1-based "page of count" text as the page-change listener, shown for the start page.
        pageIndicator.setText(progressInfo);
        // 定位到指定页面
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void initData() {
        viewPager.setOnPageChangeListener(createPageChangeListener());

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        setResultList();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The back button returns the edited list the same way the system back key does.
        if (id == res.R.id.backButton) {
            setResultList();
            finish();
        } else if (id == res.R.id.deleteButton) {
            showCancelableDialog("要删除这张照片吗？", "确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With one image left, removing it returns an empty list and closes the
                    // viewer, so there is no empty pager.
                    if (imageList.size() == 1) {
                        imageList.remove(currentPosition);
                        setResultList();
                        finish();
                    } else if (currentPosition == imageList.size() - 1) {
                        imageList.remove(currentPosition);
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        // Deleting from the middle shifts the next image into currentPosition, so
                        // the index stays the same while the count drops. For example, 5 images at
                        // index 1 then show "2 of 4".
                        imageList.remove(currentPosition);
                        pagerAdapter.notifyDataSetChanged();
                        String progressInfo = getString(res.R.string.photo_page_indicator, currentPosition + 1, viewPager.getAdapter().getCount());
                        pageIndicator.setText(progressInfo);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.R.layout.layout_photopage_detail);
    }

    @Override
    public void setListeners() {
        // Binds the view fields used by initViews, initData and onClick.
        backButton = findViewById(res.R.id.backButton);
        pageIndicator = findViewById(res.R.id.pageIndicator);
        deleteButton = findViewById(res.R.id.deleteButton);
        viewPager = findViewById(res.R.id.viewPager);
    }

    /**
     * 图片浏览器的适配器
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        /**
         * Same list object as imageList, so removals made in onClick show up after
         * notifyDataSetChanged.
         */
        private List<String> images;
        private PhotoView photoView;
        public PhotoPagerAdapter(List<String> images) {
            this.images = images;
            inflater = getLayoutInflater();
        }
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so
         * pages after a removed index get their new image.
         */
        @Override
        public int getItemPosition(Object object) {
            // 数据变化时重建所有页面
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's root view is its own key object (see isViewFromObject), so removing it
            // from the container frees the page.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(res.R.layout.item_pager_photo, container, false);
            photoView = (PhotoView) imageLayout.findViewById(res.R.id.fullImageView);
            final ProgressBar progress = imageLayout.findViewById(res.R.id.progress);

            String imageUri=images.get(position);
            imageLoader.displayImage("file://"+imageUri, photoView, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              android.graphics.Bitmap loadedImage) {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progress.setVisibility(View.VISIBLE);
                }
            });
            ((ViewPager) container).addView(imageLayout, 0);
            return imageLayout;
        }
    }


}
