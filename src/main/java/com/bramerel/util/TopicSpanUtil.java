/*
 * Wraps post text in a SpannableString and colours each non-overlapping literal occurrence of the
 * topic's tag name with one fixed foreground colour. Null text, a null topic or an empty tag
 * leaves the text unstyled.
 */
package com.bramerel.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.wj.bean.TopicBean;

/**
 * Highlights a chosen topic inside the text of a post.
 */
public class TopicSpanUtil {

    /**
     * Parsed once when the class loads and shared by every span.
     */
    private static final int TOPIC_COLOR = Color.parseColor("#3A8FEF");

    /**
     * The text with every occurrence of the topic's tag name coloured. Without a tag name the text
     * comes back unstyled.
     */
    public static SpannableString buildTopicSpan(Context context, String text, TopicBean topic) {
        // Null text becomes an empty span, so callers always get a non-null result.
        SpannableString span = new SpannableString(text == null ? "" : text);
        String tag = topic == null ? null : topic.getTagName();
        if (TextUtils.isEmpty(tag) || text == null) {
            return span;
        }
        int start = text.indexOf(tag);
        while (start >= 0) {
            // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the tag uncoloured.
            // Each hit gets its own span object.
            span.setSpan(new ForegroundColorSpan(TOPIC_COLOR), start, start + tag.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes at the end of the previous hit, so hits do not overlap: tag "aa"
            // in "aaaa" colours 0 to 2 and 2 to 4.
            start = text.indexOf(tag, start + tag.length());
        }
        return span;
    }
}
