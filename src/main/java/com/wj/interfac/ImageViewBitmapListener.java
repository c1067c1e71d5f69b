/*
 * Delivers a loaded Bitmap paired with an ImageView.
 */
package com.wj.interfac;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageViewBitmapListener {
	void onImageBitmap(ImageView imageView, Bitmap bitmap);
}
