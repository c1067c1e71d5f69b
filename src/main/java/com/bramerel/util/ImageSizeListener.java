/*
 * A Universal Image Loader listener that, once a bitmap has loaded, gives the view a fixed width
 * and height and fades it in; start, failure and cancel do nothing, so the view keeps its earlier
 * size.
 */
package com.bramerel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * UniversalImageLoader的监听器，加载完成后设置图片的大小
 */
public class ImageSizeListener implements ImageLoadingListener {

    /**
     * Passed straight into LayoutParams, so pixel sizes or the MATCH_PARENT and WRAP_CONTENT
     * constants are accepted.
     */
    private int width;
    private int height;

    public ImageSizeListener(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    /**
     * Casts the view to ImageView and replaces its layout params with LinearLayout ones, so it
     * suits an ImageView inside a LinearLayout; the fade lasts 100 ms.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // |判断|bitmap对象
        if (loadedImage != null) {
            // |获取|imageView
            ImageView imageView = (ImageView) view;
            // |设置|宽高
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            // |图片淡入动画
            FadeInBitmapDisplayer.animate(imageView, 100);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
