/*
 * Shows a focus indicator image at a tapped point and hides it again after a delay. The
 * constructor reads three image resource ids from XML attributes, rejects a layout without a
 * success image, loads the show and hide animations and starts GONE. showAtPoint moves the view by
 * margins inside a FrameLayout, plays the show animation and posts MSG_HIDE; the handler plays the
 * hide animation if the view is still shown when the message arrives.
 */
package com.dalriro.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import res.R;

public class FocusImageView extends AppCompatImageView {
    public static final String TAG = "CameraManager";

    public static final int INVALID_ID = -1;//占位id
    private final int focusingResId;
    private final int focusSuccessResId;
    private final int focusFailResId;

    private final Animation hideAnimation;
    private Animation showAnimation;//两个动画也是因为在res文件夹中的xml文件被引用，然后得到

    /**
     * Created without a Looper argument, so messages run on the thread that built the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_HIDE && isShown()) {
                startAnimation(hideAnimation);
            }
        }
    };
    public static final int MSG_HIDE = 88;

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FocusImageView);
        focusingResId = typedArray.getResourceId(R.styleable.FocusImageView_focusing_id, INVALID_ID);
        focusSuccessResId = typedArray.getResourceId(R.styleable.FocusImageView_focus_success_id, INVALID_ID);
        focusFailResId = typedArray.getResourceId(R.styleable.FocusImageView_focus_fail_id, INVALID_ID);
        typedArray.recycle();
        // Only the success id is required; the focusing and fail ids may stay INVALID_ID.
        if (focusSuccessResId == INVALID_ID) {
            throw new RuntimeException("focus success image is invalid");
        }

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.focusview_show);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.focusview_hide);
        setVisibility(View.GONE);
    }

    public void showAtPoint(Point p, boolean success) {
        if (!success) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            // Requires FrameLayout.LayoutParams. Example: p = (300, 500) and an 80x80 measured
            // view give margins 260 and 460, which centres the image on p.
            layoutParams.leftMargin = p.x - getMeasuredWidth() / 2;//居中
            layoutParams.topMargin = p.y - getMeasuredHeight() / 2;
            setLayoutParams(layoutParams);
            setImageResource(focusSuccessResId);

            setVisibility(View.VISIBLE);
            startAnimation(showAnimation);
            // Removing any pending MSG_HIDE first means repeated calls restart the 1.5-second
            // timer instead of hiding early.
            handler.removeMessages(MSG_HIDE);
            handler.sendEmptyMessageDelayed(MSG_HIDE, 1500);//图片延迟1.5秒后隐藏
        }
    }

    static Animation getHideAnimation(FocusImageView focusImageView) {
        return focusImageView.hideAnimation;
    }

}
