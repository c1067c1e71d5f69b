/*
 * Shows a short list of ImageViews as an effectively endless carousel. getCount reports
 * Integer.MAX_VALUE, and instantiateItem maps each page to an image by modulo, re-parenting the
 * shared view each time. setData must run before the pager asks for a page, because images starts
 * null.
 */
package com.wj.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * ImageView的list
     */
    private List<ImageView> images;

    public void setData(List<ImageView> images){
        this.images = images;
    }


    // Pages stay attached; nothing is removed here.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    // The position wraps around the list so the few images repeat endlessly.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(images.size() > 0){
            // Example: with 3 images, page 7 maps to 7 % 3 = 1, the second image.
            position = position%images.size();

            // A view can have only one parent, and addView throws if the child already has one, so
            // the image is detached first when this container already holds it.
            if(container.equals(images.get(position).getParent())){
                container.removeView(images.get(position));
            }
            container.addView(images.get(position));

            return images.get(position);
        }
        // An empty list yields no page object.
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }
}
