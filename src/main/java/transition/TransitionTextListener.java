/*
 * Implements the indicator's transition callback. For each tab view and its selection percent, it
 * finds the tab's text, clamps the percent to between 0 and 1, and sets a blended colour. It also
 * sets a pixel size between the normal and selected values, but only when both sizes are set.
 * setColor and setSize return this for chaining and only change fields that onTransition reads on
 * later calls.
 */
package transition;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.wj.customview.viewpagerindicator.indicator.Indicator;

/**
 * Tab transition for a text indicator: as a tab goes from unselected (percent 0) to selected
 * (percent 1) its text colour blends from the normal to the selected colour and its size from the
 * normal to the selected size (sizes in pixels).
 */
public class TransitionTextListener implements Indicator.OnTransitionListener {

    private int selectColor = Color.BLACK;
    private int normalColor = Color.GRAY;
    /**
     * -1 means no size is set. Text size is left unchanged until setSize receives two positive
     * values.
     */
    private float selectSize = -1;
    private float normalSize = -1;

    public TransitionTextListener setColor(int selectColor, int normalColor) {
        this.selectColor = selectColor;
        this.normalColor = normalColor;
        return this;
    }

    public TransitionTextListener setSize(float selectSize, float normalSize) {
        this.selectSize = selectSize;
        this.normalSize = normalSize;
        return this;
    }

    /**
     * The text view of a tab: the tab itself, or the first TextView found inside it.
     */
    private TextView getTextView(View tabItemView, int position) {
        // The search is depth-first and returns the first TextView in child order; position is not
        // used. With no TextView, null is returned and onTransition does nothing.
        if (tabItemView instanceof TextView) {
            return (TextView) tabItemView;
        }
        if (tabItemView instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) tabItemView;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = getTextView(group.getChildAt(i), position);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        TextView textView = getTextView(view, position);
        if (textView == null) {
            return;
        }
        // Clamping keeps percents outside 0 to 1 from producing colours or sizes beyond the two
        // ends.
        float p = Math.max(0f, Math.min(1f, selectPercent));
        textView.setTextColor(blend(normalColor, selectColor, p));
        if (selectSize > 0 && normalSize > 0) {
            // COMPLEX_UNIT_PX treats the sizes as pixels rather than sp. For example, normal 28
            // and selected 36 at p 0.5 give 32 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalSize + (selectSize - normalSize) * p);
        }
    }

    /**
     * Each channel, alpha included, is interpolated on its own, and the cast truncates. For
     * example, a red channel going from 136 to 0 at p 0.5 becomes 68.
     */
    private static int blend(int from, int to, float p) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * p);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * p);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * p);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * p);
        return Color.argb(a, r, g, b);
    }
}
