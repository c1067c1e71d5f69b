/*
 * A clickable text span that draws in a given hex colour with no underline or shadow and, on
 * click, reports its index and then a plain action to whichever listeners are set.
 */
package com.bramerel.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * TextView富文本中，文本点击事件
 * @ClassName: ClickableLinkSpan
 *
 */
public class ClickableLinkSpan extends ClickableSpan {
    private Context context;
    private String url;
    private String colorHex;
    /**
     * Handed back unchanged in onSpanClick so one listener can tell apart several spans.
     */
    private int index;

    private OnSpanClickListener clickListener;
    private OnSpanActionListener actionListener;

    public ClickableLinkSpan(Context context, String url, String colorHex, int index) {
        this.url = url;
        this.context = context;
        this.colorHex = colorHex;
        this.index = index;
    }

    public void setClickListener(OnSpanClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setActionListener(OnSpanActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both listeners are optional; the index listener runs first.
        if (clickListener != null) {
            clickListener.onSpanClick(index);
        }
        if (actionListener != null) {
            actionListener.onAction();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Color.parseColor throws IllegalArgumentException for a string that is not a valid colour
        // such as #RRGGBB.
        ds.setColor(Color.parseColor(colorHex));
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }

    public interface OnSpanClickListener {
        void onSpanClick(int index);
    }

    public interface OnSpanActionListener {
        void onAction();
    }
}
