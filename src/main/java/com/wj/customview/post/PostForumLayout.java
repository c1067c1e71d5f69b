/*
 * Turns one PostOptionBean into a form field according to its type string. It creates only the
 * views that type needs and leaves the other view fields null. Each value view gets an OptionTag
 * holding the option's key, required flag and type, plus a prompt built from the title that is
 * also the view's hint. Only the calendar field handles its own input, opening a date dialog on
 * tap; the screen reads the other values and tags through the getters. An unknown type leaves just
 * the empty vertical layout.
 */
package com.wj.customview.post;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wj.bean.PostOptionBean;

import java.util.Calendar;
import java.util.Locale;

/**
 * A field of the thread-posting form, by option type: "text" and "number" an input line,
 * "calendar" a date picked from a calendar, "select" and "checkbox" a row whose value the screen
 * picks (its sub-fields go below it, in the select layout), "textarea" the body text.
 */
public class PostForumLayout extends BasePostLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * Multi-line body input that tells a listener when its size changes (it grows with the text).
     */
    public static class TextAreaEditText extends EditText {

        private OnSizeChangedListener onSizeChangedListener;

        public TextAreaEditText(Context context) {
            super(context);
        }

        public TextAreaEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setOnSizeChangedListener(OnSizeChangedListener listener) {
            this.onSizeChangedListener = listener;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A listener is optional; with none set, size changes are simply not reported.
            if (onSizeChangedListener != null) {
                onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
            }
        }
    }

    private TextView textOptionView;
    private TextView selectOption;
    private LinearLayout selectOptionLayout;
    private TextAreaEditText textAreaOption;

    public PostForumLayout(PostOptionBean option, Context context) {
        super(option, context);
        String type = option.getType();
        String title = option.getTitle();
        if ("text".equals(type) || "number".equals(type)) {
            textOptionView = addValueText(addRow(title), "请输入" + title, true);
            if ("number".equals(type)) {
                // Number fields accept digits with a decimal point, but no sign.
                textOptionView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            // The empty tip is the same prompt as the hint, so the field and its warning show the
            // same words.
            textOptionView.setTag(new OptionTag(key(), required(), type, "请输入" + title));
        } else if ("calendar".equals(type)) {
            // The calendar field is not editable; only pickDate sets its text, so its value always
            // has the picker's format.
            textOptionView = addValueText(addRow(title), "请选择" + title, false);
            textOptionView.setTag(new OptionTag(key(), required(), type, "请选择" + title));
            textOptionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDate();
                }
            });
        } else if ("select".equals(type) || "checkbox".equals(type)) {
            // The row is the layout's first child; the sub-fields of a choice are added after it.
            selectOptionLayout = new LinearLayout(context);
            selectOptionLayout.setOrientation(VERTICAL);
            // Wrapping the row in its own layout lets the screen add and remove sub-fields there
            // without touching the other children of this field.
            addView(selectOptionLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout row = addRow(selectOptionLayout, title);
            selectOption = addValueText(row, "请选择" + title, false);
            selectOption.setTag(new OptionTag(key(), required(), type, "请选择" + title));
        } else if ("textarea".equals(type)) {
            textAreaOption = new TextAreaEditText(context);
            textAreaOption.setGravity(Gravity.TOP | Gravity.LEFT);
            textAreaOption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textAreaOption.setBackgroundColor(Color.WHITE);
            textAreaOption.setPadding(dp(15), dp(15), dp(15), dp(15));
            textAreaOption.setHint("请输入" + title);
            // Here the tag sits on the input itself, because a textarea has no row and no separate
            // value text.
            textAreaOption.setTag(new OptionTag(key(), required(), type, "请输入" + title));
            // The wrap-content height lets the input grow with its lines; TextAreaEditText reports
            // each new size through onSizeChanged.
            addView(textAreaOption, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void pickDate() {
        // The dialog opens on today's date.
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, so month + 1 gives calendar numbering: month index
                // 0 is written as 01. The year is padded to four digits and the day to two. The
                // fixed locale keeps the digits the same whatever the device language.
                textOptionView.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The value view of a "text", "number" or "calendar" field.
     */
    public TextView getTextOptionView() {
        // Returns null unless the type is text, number or calendar.
        return textOptionView;
    }

    /**
     * The value view of a "select" or "checkbox" field.
     */
    public TextView getSelectOption() {
        // Returns null unless the type is select or checkbox.
        return selectOption;
    }

    /**
     * The layout of a "select" or "checkbox" field: its row first, then the sub-fields of the
     * choice.
     */
    public LinearLayout getSelectOptionLayout() {
        return selectOptionLayout;
    }

    /**
     * The input of a "textarea" field.
     */
    public TextAreaEditText getTextAreaOption() {
        // Returns null unless the type is textarea.
        return textAreaOption;
    }
}
