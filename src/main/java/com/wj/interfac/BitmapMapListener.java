/*
 * Callback receiving a map of Bitmaps keyed by string.
 */
package com.wj.interfac;

import android.graphics.Bitmap;

import java.util.Map;

public interface BitmapMapListener {
	void onBitmapsLoaded(Map<String, Bitmap> bitmapMap);
}
