/*
 * onTouchEvent asks findSpan for the ClickableSpan under the event's point. With none, it falls
 * back to normal TextView handling, so the view's OnClickListener runs. Over a span, every action
 * is consumed and the span's onClick runs on ACTION_UP, which keeps the view's own click from
 * firing too.
 */
package com.wj.customview;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView with clickable name links and its own click: a tap on a link runs only the link, a tap
 * elsewhere on the text runs only the view's OnClickListener.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ClickableSpan span = findSpan(event);
        if (span == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            span.onClick(this);
        }
        // Consuming ACTION_DOWN as well is what makes the later events, including the UP, come
        // here. The span is looked up again for each event, so the one under the UP point is the
        // one that runs.
        return true;
    }

    private ClickableSpan findSpan(MotionEvent event) {
        if (!(getText() instanceof Spanned) || getLayout() == null) {
            return null;
        }
        // Converts the touch coordinates to layout coordinates by removing the total padding and
        // adding the scroll offset.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        // Without this bound check, a tap in the empty space to the right of a short line would
        // map to its last character and hit a link ending there.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        // When several spans cover the offset, only the first one getSpans returns is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
