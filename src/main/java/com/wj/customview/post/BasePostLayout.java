/*
 * Builds one field of a posting form as a full-width, wrap-height vertical layout that keeps the
 * PostOptionBean it was made from. Subclasses call addRow to add a 48dp titled row, then
 * addValueText to put the value view into that row. They tag each value view with one of the
 * nested tag classes, built from key() and required(). OptionTag never changes once made, while
 * ChoiceTag and TimeRangeTag are rewritten as the user picks, so code reading the tags always sees
 * the current choice.
 */
package com.wj.customview.post;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wj.bean.PostOptionBean;

import display.DensityUtil;

/**
 * One field of a posting form, built from a PostOptionBean. The views that hold the field's value
 * carry a tag saying how to send it: an OptionTag on text-like views, a ChoiceTag on radio groups
 * and switches, a TimeRangeTag on time ranges.
 */
public class BasePostLayout extends LinearLayout {

    /**
     * The form key of a text-like field, whether it must be filled ("1"), the option type, and the
     * tip shown when it is left empty.
     */
    public static class OptionTag {
        private final String identifier;
        private final String required;
        private final String type;
        private final String emptyTip;

        public OptionTag(String identifier, String required, String type, String emptyTip) {
            this.identifier = identifier;
            this.required = required;
            this.type = type;
            this.emptyTip = emptyTip;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getRequired() {
            return required;
        }

        public String getType() {
            return type;
        }

        public String getEmptyTip() {
            return emptyTip;
        }
    }

    /**
     * The form key of a radio group or switch and the value currently chosen.
     */
    public static class ChoiceTag {
        private final String identifier;
        /**
         * The value is not final: the layouts' listeners rewrite it through setValue whenever the
         * choice changes.
         */
        private String value;

        public ChoiceTag(String identifier, String value) {
            this.identifier = identifier;
            this.value = value;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * The form key of a time range, whether a time was chosen, all day or from-to ("08:00-18:00"),
     * and the warning shown when none was.
     */
    public static class TimeRangeTag {
        private final String identifier;
        private final String warning;
        private boolean checked;
        private boolean allDay;
        /**
         * The range starts as an empty string, not null, so getTimeRange returns empty text before
         * the first pick.
         */
        private String timeRange = "";

        public TimeRangeTag(String identifier, String warning) {
            this.identifier = identifier;
            this.warning = warning;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getWarning() {
            return warning;
        }

        public boolean isChecked() {
            return checked;
        }

        public boolean isAllDay() {
            return allDay;
        }

        public String getTimeRange() {
            return timeRange;
        }

        /**
         * This method is package-private, so only classes of this package update it. checked
         * follows the given values: set(false, "") leaves it false, while set(true, "") and
         * set(false, "08:00-18:00") make it true. A null timeRange with allDay false throws on
         * length().
         */
        void set(boolean allDay, String timeRange) {
            this.allDay = allDay;
            this.timeRange = timeRange;
            this.checked = allDay || timeRange.length() > 0;
        }
    }

    protected final PostOptionBean option;

    public BasePostLayout(PostOptionBean option, Context context) {
        super(context);
        this.option = option;
        setOrientation(VERTICAL);
        // The field fills the width of its parent, and its height comes from the rows added to it.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The form key, the option's identifier.
     */
    protected String key() {
        return option.getIdentifier();
    }

    /**
     * The field's "must be filled" flag ("1"), as the forum data gives it.
     */
    protected String required() {
        return option.getRequired();
    }

    protected int dp(float value) {
        // Converts through DensityUtil.dip2px with this view's context. Every padding, minimum
        // width and row height here goes through it.
        return DensityUtil.dip2px(getContext(), value);
    }

    /**
     * A 48dp row with the field's title on the left, added to this layout; the value views go
     * after the title.
     */
    protected LinearLayout addRow(String title) {
        return addRow(this, title);
    }

    /**
     * A 48dp row with a title on the left, added to the given layout.
     */
    protected LinearLayout addRow(LinearLayout parent, String title) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        // Padding is given in dp, so rows keep the same spacing at every screen density.
        row.setPadding(dp(15), 0, dp(15), 0);
        TextView label = new TextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        label.setTextColor(0xFF333333);
        label.setText(title);
        // The minimum title width makes the value views of stacked rows start at the same x
        // whenever the titles are short.
        label.setMinWidth(dp(80));
        row.addView(label);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        // This leaves a gap of one raw pixel below each row, not scaled by density, between
        // consecutive rows.
        params.bottomMargin = 1;
        // The row goes into the given parent, so PostForumLayout can place it inside its nested
        // select layout instead of directly in this field.
        parent.addView(row, params);
        return row;
    }

    /**
     * A value text filling the rest of a row, showing the hint until a value is set.
     */
    protected TextView addValueText(LinearLayout row, String hint, boolean editable) {
        // The view is an EditText when the user types the value; otherwise it is a plain TextView
        // that other code fills, for example from a picker.
        TextView text = editable ? new android.widget.EditText(getContext()) : new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setTextColor(0xFF333333);
        text.setHint(hint);
        text.setSingleLine(true);
        text.setBackgroundColor(Color.TRANSPARENT);
        text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Width 0 with weight 1 gives the value view whatever space the title label leaves in the
        // row.
        row.addView(text, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return text;
    }
}
