/*
 * Shows a text strip over the top of an activity's content and removes it after a delay on the
 * main thread. A caller builds an instance with create, may set the duration, animations and
 * tap-to-close, then calls show. show builds a TextView, attaches it and posts hideTask on the
 * shared main-looper handler. hide detaches the view, after the out animation when one is set. The
 * view field is the only show/hide state, so show and hide each act at most once per cycle.
 */
package com.wj.appmessage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A one-line message strip shown across the top of an activity's content for a while, e.g.
 * "no network". Built with create(activity, text, style), then configured and shown:
 * <pre>
 *   AppMessage m = AppMessage.create(activity, "网络不给力", AppMessage.STYLE_ALERT);
 *   m.setDuration(3000);
 *   m.show();
 * </pre>
 */
public class AppMessage {

    /**
     * The look of a message: its background colour and how long it stays by default. The callers
     * hand these over as the "listener" argument of their showAppMessage helpers.
     */
    public static class MessageListener {
        /**
         * Colour is an ARGB int painted behind the text; duration in milliseconds becomes each
         * instance's starting duration.
         */
        final int backgroundColor;
        final int duration;

        MessageListener(int backgroundColor, int duration) {
            this.backgroundColor = backgroundColor;
            this.duration = duration;
        }
    }

    private static final int LENGTH_SHORT = 3000;
    private static final int LENGTH_LONG = 5000;

    /** Red, for failures such as a lost network. */
    public static final MessageListener STYLE_ALERT = new MessageListener(Color.parseColor("#E6FF4444"), LENGTH_LONG);
    /**
     * STYLE_ERROR, TYPE_ERROR and errorStyle are the same object as STYLE_ALERT, so comparing any
     * of them with == is true.
     */
    public static final MessageListener STYLE_ERROR = STYLE_ALERT;
    public static final MessageListener TYPE_ERROR = STYLE_ALERT;
    public static final MessageListener errorStyle = STYLE_ALERT;
    /** Grey, for plain information. */
    public static final MessageListener DEFAULT_STYLE = new MessageListener(Color.parseColor("#E6333333"), LENGTH_SHORT);

    /**
     * One handler serves all instances, but each instance posts its own hideTask, so
     * removeCallbacks in one message never cancels another's timer.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final CharSequence text;
    private final MessageListener style;
    /**
     * Starts as the style's duration: 5000 ms for STYLE_ALERT, 3000 ms for DEFAULT_STYLE. It is
     * read only when show posts the timer, so a change after show has no effect.
     */
    private int duration;
    private boolean cancelable;
    private int inAnimation;
    private int outAnimation;
    /**
     * Non-null only while the strip is attached and not yet hidden; it also keeps show from
     * attaching a second strip.
     */
    private TextView view;
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private AppMessage(Activity activity, CharSequence text, MessageListener style) {
        this.activity = activity;
        this.text = text;
        // A null style falls back to DEFAULT_STYLE, so later reads of backgroundColor and duration
        // never hit null.
        this.style = style == null ? DEFAULT_STYLE : style;
        this.duration = this.style.duration;
    }

    /**
     * The context must be an activity; the message goes over its content.
     */
    public static AppMessage create(Context context, CharSequence text, MessageListener style) {
        // Any other Context type makes this cast throw ClassCastException.
        return new AppMessage((Activity) context, text, style);
    }

    /** Animation resources played when the message appears and when it goes. */
    public void setAnimations(int inAnimation, int outAnimation) {
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
    }

    /** How long the message stays, in milliseconds. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Whether a tap on the message closes it early. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Adds the message at the top of the activity's content and removes it after the duration.
     * Nothing happens when the activity is finishing or the message is already showing.
     */
    public void show() {
        if (activity == null || activity.isFinishing() || view != null) {
            return;
        }
        // Without the window's content container there is nowhere to attach, so show does nothing.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // 10 dp converted to pixels and truncated by the int cast: density 2.0 gives 20 px,
        // density 1.5 gives 15 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                activity.getResources().getDisplayMetrics());
        view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(style.backgroundColor);
        if (cancelable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dropping the pending timer here means the handler stops holding this
                    // message; hide would ignore the timer anyway, because view is already null.
                    HANDLER.removeCallbacks(hideTask);
                    hide();
                }
            });
        }
        // Full width, as tall as the text plus padding, pinned to the top; added last, so it draws
        // above the existing content.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        content.addView(view, lp);
        if (inAnimation != 0) {
            view.startAnimation(AnimationUtils.loadAnimation(activity, inAnimation));
        }
        // A duration of 0 makes the hide run on the next turn of the main loop.
        HANDLER.postDelayed(hideTask, duration);
    }

    private void hide() {
        final TextView shown = view;
        if (shown == null) {
            return;
        }
        // Cleared before any animation, so a second hide returns early and show can attach a new
        // strip while the old one is still animating out.
        view = null;
        if (outAnimation != 0) {
            Animation out = AnimationUtils.loadAnimation(activity, outAnimation);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    removeView(shown);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            shown.startAnimation(out);
        } else {
            removeView(shown);
        }
    }

    private static void removeView(View view) {
        // Views that no longer have a ViewGroup parent are skipped, so a second removal does
        // nothing.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
