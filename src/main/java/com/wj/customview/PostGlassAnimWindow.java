/*
 * Builds the whole panel in code: a full-screen FrameLayout whose own click closes the panel, with
 * a bottom column holding the two round buttons and the close mark. The panel has to be opened
 * with showAtLocation, because that override starts the slide-up of the button row. dismissWindow
 * plays the slide-down and calls dismiss only when that animation ends. A button tap instead goes
 * through open, which starts the next screen and closes the panel at once, with no slide-down.
 */
package com.wj.customview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramerel.util.UserSession;
import com.wj.activity.common.LoginActivity;
import com.wj.activity.post.SelectForumActivity;
import com.wj.activity.videocircle.PostTopicalActivity;

import display.DensityUtil;

/**
 * Full-screen "new post" panel over a frosted background: the buttons "发帖子" (pick a board, then
 * write a thread) and "发动态" (write a video-circle moment) slide up from the bottom; a tap on
 * the background or on "×" slides them back down and closes the panel. Without a login either
 * button opens the login screen.
 */
public class PostGlassAnimWindow extends PopupWindow {

    /**
     * Length in milliseconds of both the slide-up and the slide-down.
     */
    private static final long ANIM_DURATION = 250;

    private final Activity activity;
    private final LinearLayout buttons;
    /**
     * True from the start of a slide-down until the next show, so repeated taps on the background
     * or on "×" start only one animation and one dismiss.
     */
    private boolean closing;

    public PostGlassAnimWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(0xE6FFFFFF);
        // Taps on the buttons or on "×" are taken by those views, so only taps elsewhere on the
        // screen reach this listener.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWindow();
            }
        });

        LinearLayout bottom = new LinearLayout(activity);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL);
        buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        addButton("发帖子", 0xFF25CF8D, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(PostGlassAnimWindow.this.activity, SelectForumActivity.class));
            }
        });
        addButton("发动态", 0xFFFF9800, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostGlassAnimWindow.this.activity, PostTopicalActivity.class);
                // The extras carry the fixed type 777 under "typepost" and the opener's class name
                // under "ClassName", for PostTopicalActivity to read.
                intent.putExtra("typepost", 777);
                intent.putExtra("ClassName", PostGlassAnimWindow.this.activity.getClass().getName());
                open(intent);
            }
        });
        bottom.addView(buttons);

        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        close.setTextColor(Color.GRAY);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWindow();
            }
        });
        int closeSize = DensityUtil.dip2px(activity, 56);
        bottom.addView(close, new LinearLayout.LayoutParams(closeSize, closeSize));

        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        bottomParams.bottomMargin = DensityUtil.dip2px(activity, 16);
        root.addView(bottom, bottomParams);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A non-null background together with focusable lets the back key close the popup. That
        // path calls dismiss directly, so no slide-down plays.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void addButton(String text, int color, View.OnClickListener listener) {
        // Each button is a 72 dp circle with 24 dp on each side, so the two sit 48 dp apart in the
        // centred row.
        int size = DensityUtil.dip2px(activity, 72);
        int margin = DensityUtil.dip2px(activity, 24);
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        button.setBackground(circle);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.leftMargin = margin;
        params.rightMargin = margin;
        buttons.addView(button, params);
    }

    private void open(Intent intent) {
        // An empty user id counts as not logged in; the chosen intent is then dropped and the
        // login screen is opened instead.
        if (TextUtils.isEmpty(UserSession.getUserId())) {
            intent = new Intent(activity, LoginActivity.class);
        }
        activity.startActivity(intent);
        // dismiss runs right away here, not dismissWindow, so the panel vanishes without the
        // slide-down.
        dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The popup is shown before the animation starts, so the buttons are on screen when it
        // runs. closing is cleared so that a panel reopened after a slide-down can be closed
        // again.
        super.showAtLocation(parent, gravity, x, y);
        closing = false;
        // The row starts two of its own heights below its place and moves up to its laid-out
        // position.
        TranslateAnimation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0);
        slideUp.setDuration(ANIM_DURATION);
        buttons.startAnimation(slideUp);
    }

    /**
     * Slides the buttons down, then closes the panel.
     */
    public void dismissWindow() {
        // A second call during the slide-down, or a call while the panel is hidden, does nothing.
        if (closing || !isShowing()) {
            return;
        }
        closing = true;
        TranslateAnimation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 2f);
        slideDown.setDuration(ANIM_DURATION);
        // fillAfter keeps the row at its lowered place between the end of the animation and the
        // dismiss, so it does not jump back up for a frame.
        slideDown.setFillAfter(true);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // closing stays true after this dismiss and is only cleared by the next
                // showAtLocation.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        buttons.startAnimation(slideDown);
    }
}
