/*
 * Single-method callback that hands a Bitmap to its receiver.
 */
package com.wj.interfac;

import android.graphics.Bitmap;

public interface BitmapListener {
	void onBitmap(Bitmap bitmap);
}
