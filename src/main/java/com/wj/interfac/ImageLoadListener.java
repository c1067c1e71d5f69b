/*
 * Fades in each image URI only on its first successful load, and logs failed loads with their fail
 * type and cause before passing them to the default handling.
 */
package com.wj.interfac;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoadListener extends SimpleImageLoadingListener {
    /**
     * Shared by every instance and synchronized. This class only adds entries, and contains scans
     * the whole list.
     */
    public static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            // The cast assumes the view given to the loader is an ImageView.
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !loadedUris.contains(imageUri);
            if (firstDisplay) {
                // A 500 ms fade-in, applied once for each URI.
                FadeInBitmapDisplayer.animate(imageView, 500);
                loadedUris.add(imageUri);
            }
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, final FailReason failReason) {
        com.elvishew.xlog.XLog.d(String.format("加载图片失败: imageUri=%s, failType=%s failReason=%s",
                imageUri, failReason.getType(), failReason.getCause()));
        super.onLoadingFailed(imageUri, view, failReason);
    }
}
