/*
 * A NumberPicker that turns the text of each EditText child black as it is added, and offers a
 * helper that replaces a picker's selection divider with a flat color. The divider helper reaches
 * the platform's private "mSelectionDivider" field through reflection. It uses this view's
 * resources for the color, even when it restyles another picker passed in as np.
 */
package com.wj.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

import res.R;

/**
 * 系统视图设置样式
 */
public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only EditText children are changed; any other view passed in is left as it is.
     */
    public void blackenEditText(View v) {
        if (v instanceof EditText) {
            ((EditText) v).setTextColor(Color.BLACK);
        }
    }

    @Override
    public void addView(View child) {
        // The parent adds the child first, and then its text color is set, so every addView
        // overload shown restyles the child after insertion.
        super.addView(child);
        blackenEditText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        blackenEditText(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        blackenEditText(child);
    }

    void  setNumberPickerDividerColor(NumberPicker np) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            // The field is matched by its exact name; if no declared field has that name, the loop
            // ends without changing anything.
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // Reflection and resource failures are printed and then swallowed, so the
                    // picker keeps its default divider.
                    pf.set(np, new ColorDrawable(this.getResources().getColor(R.color.picker_divider)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
