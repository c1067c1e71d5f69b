/*
 * Callback receiving a list of loaded Drawable objects in one call.
 */
package com.wj.interfac;

import android.graphics.drawable.Drawable;

import java.util.List;

public interface DrawablesListener {
	void onDrawablesLoaded(List<Drawable> list);
}
