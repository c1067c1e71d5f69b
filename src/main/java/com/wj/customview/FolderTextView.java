/*
 * A TextView subclass with only the two usual constructors; it adds no behaviour of its own.
 */
package com.wj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Content text of a moment in the video-circle list; a tap on it opens the moment.
 */
public class FolderTextView extends TextView {

    public FolderTextView(Context context) {
        super(context);
    }

    public FolderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
