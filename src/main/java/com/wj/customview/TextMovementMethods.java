/*
 * A LinkMovementMethod subclass shared through getInstance. It screens each touch and passes it to
 * LinkMovementMethod only when the touch lands on a link.
 */
package com.wj.customview;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for chat bubbles: a touch on a link in the text opens the link; any other touch
 * is left to the bubble itself (its long press menu, its click).
 */
public class TextMovementMethods extends LinkMovementMethod {

    private static TextMovementMethods instance;

    public static TextMovementMethods getInstance() {
        if (instance == null) {
            instance = new TextMovementMethods();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Converts the touch point to layout coordinates by subtracting the total padding and
        // adding the current scroll.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        // getOffsetForHorizontal snaps to the line's last character when x lies past the text, so
        // the getLineRight check keeps a touch in blank space after a trailing link from opening
        // it. Returning false leaves the event to the TextView's own handling.
        if (links.length == 0 || x > layout.getLineRight(line)) {
            return false;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
