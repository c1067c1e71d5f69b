/*
 * Bundles an action key, a title and an icon. Resources are resolved once in the constructor, and
 * no reference to the Context is kept.
 */
package com.wj.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {

	public String mAction;
	public CharSequence mTitle;
	public Drawable mDrawable;

	public ActionItem(Context context, String action, String title, int drawableId) {
		this.mAction = action;
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}

	public ActionItem(Context context, String action, int titleId, int drawableId) {
		this.mAction = action;
		// getText returns a CharSequence, which can keep styled spans that a plain String would
		// lose.
		this.mTitle = context.getResources().getText(titleId);
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}

	/**
	 * mAction stays null with this constructor.
	 */
	public ActionItem(Context context, int titleId, int drawableId) {
		this.mTitle = context.getResources().getText(titleId);
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
