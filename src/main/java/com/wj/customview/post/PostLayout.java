/*
 * Builds one field of the service and house form from a PostOptionBean. It switches on the type
 * string and fills only the view fields that type uses; the others stay null. Text-like views get
 * an OptionTag. Radio groups and switches get a ChoiceTag that their change listeners keep
 * current. The time range row gets a TimeRangeTag, updated by the picker dialogs, the all-day box
 * and setTimeRange. The screen collects values by reading these tags through the getters, and
 * restores a saved range through setTimeRange.
 */
package com.wj.customview.post;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.wj.bean.PostChoiceBean;
import com.wj.bean.PostOptionBean;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A field of the service and house posting form, by option type: "text" an input line, "group" one
 * input line per choice, "radio" one button per choice, "switch" an on/off box, "textarea" a text
 * the screen edits in its own page, "map" and "district" a place the screen picks, "timerange"
 * opening hours (all day, or from and to). "select" shows only its title.
 */
public class PostLayout extends BasePostLayout {

    private EditText textOptionView;
    /**
     * This list is always present and is empty for every type but group, so callers can loop over
     * it without a null check.
     */
    private final ArrayList<TextView> subViews = new ArrayList<>();
    private RadioGroup radioViews;
    private CheckBox switchView;
    private TextView textAreaView;
    private TextView mapView;
    private TextView districtView;
    private LinearLayout timeRange;
    private TextView timeRangeText;
    private CheckBox allDayBox;
    private TimeRangeTag timeRangeTag;

    public PostLayout(PostOptionBean option, Context context) {
        super(option, context);
        String type = option.getType();
        String title = option.getTitle();
        if ("text".equals(type)) {
            textOptionView = (EditText) addValueText(addRow(title), "请输入" + title, true);
            textOptionView.setTag(new OptionTag(key(), required(), type, "请输入" + title));
        } else if ("group".equals(type)) {
            // Each choice becomes its own row and is sent under the choice's identifier as a text
            // field, sharing the option's required flag.
            for (PostChoiceBean choice : choices()) {
                TextView sub = addValueText(addRow(choice.getName()), "请输入" + choice.getName(), true);
                sub.setTag(new OptionTag(choice.getIdentifier(), required(), "text", "请输入" + choice.getName()));
                subViews.add(sub);
            }
        } else if ("radio".equals(type)) {
            buildRadio(title);
        } else if ("switch".equals(type)) {
            LinearLayout row = addRow(title);
            // A spacer with zero width and weight 1 pushes the box to the right end of the row.
            row.addView(new View(context), new LayoutParams(0, 1, 1));
            switchView = new CheckBox(context);
            // The tag starts at "0", matching the unchecked box; the listener below keeps it at
            // "1" or "0" as the box toggles.
            final ChoiceTag tag = new ChoiceTag(key(), "0");
            switchView.setTag(tag);
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    tag.setValue(isChecked ? "1" : "0");
                }
            });
            row.addView(switchView);
        } else if ("textarea".equals(type)) {
            // This view is not editable here; the screen fills in text that is edited elsewhere.
            textAreaView = addValueText(addRow(title), "请输入" + title, false);
            textAreaView.setTag(new OptionTag(key(), required(), type, "请输入" + title));
        } else if ("map".equals(type)) {
            // The hint is a fixed location prompt, while the empty tip is built from the title.
            mapView = addValueText(addRow(title), "请选择位置", false);
            mapView.setTag(new OptionTag(key(), required(), type, "请选择" + title));
        } else if ("district".equals(type)) {
            districtView = addValueText(addRow(title), "请选择地区", false);
            districtView.setTag(new OptionTag(key(), required(), type, "请选择" + title));
        } else if ("timerange".equals(type)) {
            buildTimeRange(title);
        } else {
            // Any other type, select included, gets a bare titled row with no value view and no
            // tag.
            addRow(title);
        }
    }

    private ArrayList<PostChoiceBean> choices() {
        // A missing choice list counts as empty, so group adds no rows and radio starts with an
        // empty value.
        return option.getChoices() != null ? option.getChoices() : new ArrayList<PostChoiceBean>();
    }

    private void buildRadio(String title) {
        LinearLayout row = addRow(title);
        radioViews = new RadioGroup(getContext());
        radioViews.setOrientation(RadioGroup.HORIZONTAL);
        final ArrayList<PostChoiceBean> choices = choices();
        // The tag starts at the first choice's value because the first button is checked below;
        // with no choices it holds an empty string.
        final ChoiceTag tag = new ChoiceTag(key(), choices.isEmpty() ? "" : choices.get(0).getValue());
        radioViews.setTag(tag);
        for (int i = 0; i < choices.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // Generated ids let the group tell its buttons apart; the listener finds the checked
            // button by its id.
            button.setId(View.generateViewId());
            button.setText(choices.get(i).getName());
            // Each button carries its choice's value, which the listener copies into the group's
            // tag.
            button.setTag(choices.get(i).getValue());
            radioViews.addView(button);
            if (i == 0) {
                // The first button is checked before the listener is set, so this check does not
                // pass through the listener; the tag already holds this value.
                button.setChecked(true);
            }
        }
        radioViews.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checked = group.findViewById(checkedId);
                // A cleared group reports id -1, which finds no view, so the tag keeps its last
                // value.
                if (checked != null) {
                    tag.setValue((String) checked.getTag());
                }
            }
        });
        row.addView(radioViews, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private void buildTimeRange(String title) {
        timeRange = addRow(title);
        timeRangeTag = new TimeRangeTag(key(), "请选择" + title);
        timeRange.setTag(timeRangeTag);
        timeRangeText = new TextView(getContext());
        timeRangeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        timeRangeText.setTextColor(0xFF333333);
        timeRangeText.setHint("请选择时间");
        timeRangeText.setBackgroundColor(Color.TRANSPARENT);
        timeRangeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap always starts a fresh two-step pick; the range currently shown is not used
                // as the start.
                pickTime(true, "");
            }
        });
        timeRange.addView(timeRangeText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        allDayBox = new CheckBox(getContext());
        allDayBox.setText("全天");
        allDayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Choosing all day clears the from-to text and records an empty range with allDay
                // true, so checked becomes true.
                if (isChecked) {
                    timeRangeText.setText("");
                    timeRangeTag.set(true, "");
                } else {
                    // Unchecking takes whatever range text is shown. That text is empty after all
                    // day, so checked becomes false until a range is picked.
                    timeRangeTag.set(false, timeRangeText.getText().toString());
                }
            }
        });
        timeRange.addView(allDayBox);
    }

    /**
     * Asks for the start, then the end time; the range shows as "08:00-18:00".
     */
    private void pickTime(final boolean start, final String from) {
        // The dialog uses 24-hour mode and opens at 08:00 for the start and 18:00 for the end. The
        // start time is carried into the second dialog as from. The range is set only once an end
        // is chosen, so cancelling either dialog leaves the old range in place.
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Hours and minutes get two digits each: 8 and 5 give 08:05.
                String time = String.format(Locale.CHINA, "%02d:%02d", hourOfDay, minute);
                if (start) {
                    pickTime(false, time);
                } else {
                    // The result goes through setTimeRange so the text, the all-day box and the
                    // tag stay in step; for example, 09:00 then 17:30 give 09:00-17:30.
                    setTimeRange(from + "-" + time);
                }
            }
        }, start ? 8 : 18, 0, true).show();
    }

    public EditText getTextOptionView() {
        return textOptionView;
    }

    /**
     * The input lines of a "group" field, one per choice.
     */
    public ArrayList<TextView> getSubViews() {
        return subViews;
    }

    public RadioGroup getRadioViews() {
        return radioViews;
    }

    public View getSwitchView() {
        return switchView;
    }

    public TextView getTextAreaView() {
        return textAreaView;
    }

    public TextView getMapView() {
        return mapView;
    }

    public TextView getDistrictView() {
        return districtView;
    }

    /**
     * The view of a "timerange" field, tagged with its TimeRangeTag.
     */
    public View getTimeRange() {
        return timeRange;
    }

    /**
     * Shows a saved range: "00:00-24:00" is all day, anything else a from-to range.
     */
    public void setTimeRange(String range) {
        // The call does nothing when this field is not a timerange, because timeRange is then
        // null, or when no range was saved.
        if (timeRange == null || range == null) {
            return;
        }
        if ("00:00-24:00".equals(range)) {
            // Checking the box runs its listener, which clears the text and marks the tag all day.
            // If the box is already checked, no change event fires.
            allDayBox.setChecked(true);
        } else {
            // Unchecking may first fire the listener with the old text; the next two lines then
            // overwrite the text and the tag with the saved range.
            allDayBox.setChecked(false);
            timeRangeText.setText(range);
            timeRangeTag.set(false, range);
        }
    }
}
