/*
 * Lays out toggleable tag buttons in a fixed grid of oneLineCount columns, creating one
 * ChoiceButton per ChoiceItem in setViewNames. Measuring and layout use only the size fields and
 * the counts saved by setViewNames, not the children's own measured sizes. The style fields are
 * shared with every button, and refreshChildren reapplies them to existing buttons.
 * refreshChildren only redraws and does not request a new layout, so size changes show on the next
 * measure pass. Callers read the selection through getCheckedOptions or getCheckedValue.
 */
package com.wj.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.wj.bean.ChoiceBean;

import java.util.ArrayList;
import java.util.List;

import res.R;

/**
 * @description 自定义标签View: <br>
 * <p/>
 */
public class PersonalRoleLayout extends ViewGroup {

    /**
     * Holds the buttons from setViewNames in insertion order; the selection getters and
     * refreshChildren go through this list.
     */
    private ArrayList<ChoiceButton> childViews;

    /**
     * Set from the last list passed to setViewNames; onLayout and onMeasure cover only this many
     * children.
     */
    private int childCount;
    private int rowCount;

    private int childHeight;
    private int childWidth;
    private int childMargin;
    private int oneLineCount;

    /**
     * A value of 0 means unset; the buttons then fall back to a red background when checked and
     * black when not.
     */
    private int checkedBackgroundRes;
    private int normalBackgroundRes;

    /**
     * A value of 0 means unset; ChoiceButton.init writes white or #333333 back into these fields.
     * A fully transparent color, being 0, is treated the same way.
     */
    private int checkedTextColor;
    private int normalTextColor;

    private Context context;
    private Resources resources;
    private DisplayMetrics displayMetrics;
    private List<ChoiceItem> choices;

    public PersonalRoleLayout(Context context) {
        this(context, null);
    }

    public PersonalRoleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // 根据选项数计算标签行数
    private int computeRowCount(int count) {
        // For example, 7 items at 3 per row gives ceil(7 / 3.0) = 3 rows.
        return (int) Math.ceil((double) count / oneLineCount);
    }

    // 初始化标签属性
    private void init(Context context) {
        this.context = context;
        resources = getResources();
        this.setBackgroundColor(resources.getColor(R.color.role_layout_background));
        displayMetrics = resources.getDisplayMetrics();
        childViews = new ArrayList<PersonalRoleLayout.ChoiceButton>();
        // At density 3, 42dp gives 126px.
        childHeight = dpToPx(context, 42);
        // The screen width minus 48dp is split into three columns. For example, 1080px at density
        // 3 gives (1080 - 144) / 3 = 312px.
        childWidth = (displayMetrics.widthPixels - dpToPx(context, 8 * 6)) / 3;
        childMargin = dpToPx(context, 12);
        oneLineCount = 3;
    }

    // 刷新标签状态
    private void refreshChildren() {
        // ChoiceButton overrides postInvalidate to reapply its checked or normal style, so this
        // loop restyles every button.
        for (int i = 0; i < childViews.size(); i++) {
            ChoiceButton button = childViews.get(i);
            button.postInvalidate();
        }
        this.postInvalidate();
    }

    // 获取所有选中的选项
    public ArrayList<ChoiceBean> getCheckedOptions() {
        // Checked buttons are returned in childViews order; the list is empty when none are
        // checked.
        ArrayList<ChoiceBean> checkedOptions = new ArrayList<ChoiceBean>();
        for (ChoiceButton button : childViews) {
            if (button.isChecked()) {
                checkedOptions.add(button.getChoice());
            }
        }
        return checkedOptions;
    }

    // 获取选中的值
    public String getCheckedValue() {
        // Returns the name of the first checked button, or null when no button is checked.
        String value = null;
        for (ChoiceButton button : childViews) {
            if (button.checked) {
                value = button.getChoiceName();
                return value;
            }
        }
        return value;
    }

    // dp值转px值
    public int dpToPx(Context context, float f) {
        // The + 0.5f rounds to the nearest pixel: 42dp at density 2.625 is 110.25, which becomes
        // 110.
        return (int) (f * displayMetrics.density + 0.5f);
    }

    // 设置正常/选中 背景样式
    public void setBackgroundResources(int backgroundResIdNormal, int backgroundResIdChecked) {
        this.checkedBackgroundRes = backgroundResIdChecked;
        this.normalBackgroundRes = backgroundResIdNormal;
        refreshChildren();
    }

    // 设置正常/选中 文字色彩/背景样式
    public void setStyleResources(int backgroundResIdNormal, int backgroundResIdChecked, int textColorResIdNormal,
                                  int textColorResIdChecked) {
        this.checkedBackgroundRes = backgroundResIdChecked;
        this.normalBackgroundRes = backgroundResIdNormal;
        this.normalTextColor = resources.getColor(textColorResIdNormal);
        this.checkedTextColor = resources.getColor(textColorResIdChecked);
        refreshChildren();
    }

    // 改变子view位置
    @Override
    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        // Children are placed by index starting at this view's top-left corner. For example, at 3
        // per row, i = 4 lands in column 1 and row 1, so left = margin + width and top = margin +
        // height.
        for (int i = 0; i < childCount; ++i) {
            // Every child is cast to ChoiceButton, so any other kind of child would throw
            // ClassCastException here.
            final View child = (ChoiceButton) getChildAt(i);
            final int left = (childMargin + childWidth) * (i % oneLineCount);
            final int top = (childMargin + childHeight) * (i / oneLineCount);
            child.layout(left, top, left + childWidth, top + childHeight);
        }
    }

    // 测定自己和所有子View的长宽
    @Override
    protected void onMeasure(int paramInt1, int paramInt2) {
        // The children are measured, but the size reported below is computed from the fields
        // alone.
        measureChildren(paramInt1, paramInt2);
        int width = 0;
        // Rows are separated by margins. For example, 3 rows of height 126 with margin 36 give 162
        // * 3 - 36 = 450. With no rows the result is -margin, which is clamped to 0 further down.
        int height = (childHeight + childMargin) * rowCount - childMargin;
        // A partly filled single row is only as wide as its children; with no children the result
        // is -margin, which is clamped to 0.
        if (childCount < oneLineCount) {
            width = childWidth * childCount + childMargin * (childCount - 1);
        } else {
            width = childWidth * oneLineCount + childMargin * (oneLineCount - 1);
        }
        if (width < 0) {
            width = 0;
        }
        if (height < 0) {
            height = 0;
        }
        setMeasuredDimension(width, height);
    }

    // 设置正常/选中 文字色彩
    public void setTextColorResources(int textColorResIdNormal, int textColorResIdChecked) {
        this.normalTextColor = resources.getColor(textColorResIdNormal);
        this.checkedTextColor = resources.getColor(textColorResIdChecked);
        refreshChildren();
    }

    // 设置选中样式
    public void setBackgroundResourceChecked(int backgroundRes) {
        this.checkedBackgroundRes = backgroundRes;
        refreshChildren();
    }

    // 设置正常样式
    public void setBackgroundResourceNormal(int backgroundRes) {
        this.normalBackgroundRes = backgroundRes;
        refreshChildren();
    }

    // 设置标签高度
    public void setChildHeight(int height) {
        // The value is in pixels and is read at the next measure and layout. Buttons that already
        // exist keep the LayoutParams they were created with.
        this.childHeight = height;
        refreshChildren();
    }

    // 设置标签高度
    public void setChildHeightDp(int dip) {
        this.childHeight = dpToPx(context, dip);
        refreshChildren();
    }

    // 设置标签间距
    public void setChildMargin(int margin) {
        this.childMargin = margin;
        refreshChildren();
    }

    // 设置标签间距
    public void setChildMarginDp(int dip) {
        this.childMargin = dpToPx(context, dip);
        refreshChildren();
    }

    // 设置标签长度
    public void setChildWidth(int width) {
        this.childWidth = width;
        refreshChildren();
    }

    // 设置标签长度
    public void setChildWidthDp(int dip) {
        this.childWidth = dpToPx(context, dip);
        refreshChildren();
    }

    // 设置一行显示标签个数
    public void setOneLineCount(int oneLineCount) {
        // rowCount is recomputed only in setViewNames, so a change made after it leaves the
        // measured height based on the old column count.
        this.oneLineCount = oneLineCount;
        refreshChildren();
    }

    // 设置选中色彩
    public void setTextColorResourceChecked(int textColorRes) {
        this.checkedTextColor = resources.getColor(textColorRes);
        refreshChildren();
    }

    // 设置正常色彩
    public void setTextColorResourceNormal(int textColorRes) {
        this.normalTextColor = resources.getColor(textColorRes);
        refreshChildren();
    }

    // 设置选项
    public void setViewNames(List<ChoiceItem> choices) {
        // Buttons are inserted at indices 0 to n-1 and appended to childViews without clearing
        // earlier ones, while childCount and rowCount describe only this call's list. Style fields
        // should be set before this call, because each button reads them at creation.
        this.choices = choices;
        int length = choices.size();
        for (int i = 0; i < length; i++) {
            ChoiceButton button = new ChoiceButton(choices.get(i));
            addView(button, i);
            childViews.add(button);
        }
        // 统计个数
        this.childCount = choices.size();
        // 计算行数
        this.rowCount = computeRowCount(childCount);
    }

    // 标签选项,绑定选中状态和数据
    public static class ChoiceItem {

        private boolean checked;
        private ChoiceBean choice;

        public ChoiceBean getChoice() {
            return choice;
        }

        public boolean isChecked2() {
            return checked;
        }

        public void setChecked(boolean isChecked) {
            this.checked = isChecked;
        }

        public void setChoice(ChoiceBean choice) {
            this.choice = choice;
        }
    }

    // 所有的选项标签
    // 基于Button设计，无Button自带效果
    class ChoiceButton extends AppCompatButton {

        private boolean checked;
        private ChoiceBean choice;

        public ChoiceButton(ChoiceItem item) {
            super(context);
            this.checked = item.isChecked2();
            this.choice = item.getChoice();
            init();
        }

        private void init() {
            // Defaults are written into the layout's own fields, so later buttons and refreshes
            // use the same values.
            if (checkedTextColor == 0) {
                checkedTextColor = Color.WHITE;
            }
            if (normalTextColor == 0) {
                normalTextColor = Color.parseColor("#333333");
            }
            this.setSingleLine();// 只显示一行
            this.setEllipsize(TextUtils.TruncateAt.END);// 后面显示省略号...
            this.setGravity(Gravity.CENTER);// 文字居中对齐
            String name = choice.getName();
            setText(name);
            // Names of up to 5 characters get 16sp, only a 6-character name reaches the 13sp
            // branch, and 7 or more get 10sp; for example "abcdef" gets 13.
            if(name.length() <= 5)
                setTextSize(16);// 设置文字大小
            else if(name.length() > 4 && name.length() <= 6)
                setTextSize(13);// 设置文字大小
            else
                setTextSize(10);// 设置文字大小
            // The size is taken from the current childWidth and childHeight, using this
            // ViewGroup's LayoutParams.
            setLayoutParams(new LayoutParams(childWidth, childHeight));

            if (checked) {
                applyCheckedStyle();
            } else {
                applyNormalStyle();
            }
        }

        // 设置选中标签背景和文字
        private void applyCheckedStyle() {
            if (checkedBackgroundRes == 0) {
                setBackgroundColor(Color.RED);
            } else {
                setBackgroundResource(checkedBackgroundRes);
            }
            setTextColor(checkedTextColor);
        }

        private void applyNormalStyle() {
            if (normalBackgroundRes == 0) {
                setBackgroundColor(Color.BLACK);
            } else {
                setBackgroundResource(normalBackgroundRes);
            }
            setTextColor(normalTextColor);
        }

        public ChoiceBean getChoice() {
            return this.choice;
        }

        public String getChoiceName() {
            return this.choice.getName();
        }

        // 标记为选中
        public void check() {
            // The style is applied even when the button is already checked; postInvalidate relies
            // on this to restyle a checked button.
            applyCheckedStyle();
            checked = true;
        }

        // 取消选中
        public void uncheck() {
            // Acts only when the button is checked, so calling it on an unchecked button changes
            // nothing.
            if (checked) {
                applyNormalStyle();
                checked = false;
            }
        }

        public boolean isChecked() {
            return this.checked;
        }

        // 点击反转标签状态
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The state flips on ACTION_DOWN before the button handles the event, so each press
            // toggles once, and other buttons are not affected.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (checked) {
                    uncheck();
                } else {
                    check();
                }
            }
            return super.onTouchEvent(event);
        }

        // 按当前状态刷新样式
        @Override
        public void postInvalidate() {
            // The current style is reapplied before the redraw, so changes to the shared style
            // fields reach this button.
            if (checked) {
                check();
            } else {
                applyNormalStyle();
            }
            super.postInvalidate();
        }
    }
}
