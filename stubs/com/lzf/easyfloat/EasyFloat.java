// Stand-in for EasyFloat (com.lzf.easyfloat), the floating-window library: a float shown for the current
// activity is its layout laid over the activity's content (android.R.id.content), at the given gravity
// and offsets; the layout is handed to the OnInvokeView before it is shown.
package com.lzf.easyfloat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.data.FloatConfig;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnInvokeView;

public class EasyFloat {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private final FloatConfig config = new FloatConfig();
        private ShowPattern showPattern;
        private int layoutId;
        private OnInvokeView invokeView;
        private int gravity;
        private int offsetX;
        private int offsetY;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The pattern is only stored: show() never reads it.
         */
        public Builder setShowPattern(ShowPattern showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            config.setSidePattern(sidePattern);
            return this;
        }

        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        /**
         * The float is added as a plain child view, so it can't be dragged and never sticks to an
         * edge. EasyFloat, by contrast, makes floats draggable by default and applies the side
         * pattern.
         */
        public void show() {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null || layoutId == 0) {
                return;
            }
            View view = LayoutInflater.from(activity).inflate(layoutId, content, false);
            if (invokeView != null) {
                invokeView.invoke(view);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
            view.setTranslationX(offsetX);
            view.setTranslationY(offsetY);
            content.addView(view, params);
        }
    }
}
