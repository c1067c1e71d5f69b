/*
 * Builds a full-size FrameLayout holding a centred ProgressBar once, in the constructor, and hands
 * it out through getView for the caller to place over its content. Nothing here adds, removes or
 * hides the view, so showing and hiding it is up to the caller.
 */
package com.wj.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Loading overlay laid over a screen's content: a spinner in the middle of a full-size frame. The
 * frame takes no touches, so the content below stays usable.
 */
public class FrameView {

    private final FrameLayout view;

    public FrameView(Context context) {
        view = new FrameLayout(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setClickable(false);
        view.addView(new ProgressBar(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public View getView() {
        return view;
    }
}
