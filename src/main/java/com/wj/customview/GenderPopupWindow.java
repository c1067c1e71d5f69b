/*
 * Builds the menu once in the constructor from BottomMenuViews rows. The two choice rows share
 * choose, and the cancel row gets the caller's listener as it is. choose closes the menu, writes
 * the label into the text view at once and starts a ChangeSexTask with the profile URL plus the
 * gender code, so the label changes before any server answer arrives. The menu is shown through
 * showAtLocation, which dims the activity first.
 */
package com.wj.customview;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wj.taskload.ChangeSexTask;

import app.net.ApiUrls;

/**
 * Bottom menu for changing the user's gender: "男" (code 1) or "女" (code 2) shows the choice in the
 * given text view and sends it to the server through ChangeSexTask; "取消" runs the caller's
 * listener, which closes the menu.
 */
public class GenderPopupWindow extends PopupWindow {

    private final Activity activity;
    private final TextView genderText;

    public GenderPopupWindow(Activity activity, TextView genderText, View.OnClickListener cancelListener) {
        super(activity);
        this.activity = activity;
        this.genderText = genderText;
        LinearLayout panel = BottomMenuViews.createPanel(activity);
        BottomMenuViews.addRow(panel, "男", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("男", "1");
            }
        });
        BottomMenuViews.addRow(panel, "女", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("女", "2");
            }
        });
        BottomMenuViews.addRow(panel, "取消", cancelListener);
        BottomMenuViews.setUp(this, activity, panel);
    }

    private void choose(String label, String code) {
        dismiss();
        // The label is set right away, whatever the request later returns.
        genderText.setText(label);
        // For example, picking "女" appends "&op=gender&gender=2" to ApiUrls.profileUrl before the
        // task runs.
        new ChangeSexTask(activity).execute(ApiUrls.profileUrl + "&op=gender&gender=" + code);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The screen is dimmed before the popup appears; only this override dims, so other ways of
        // showing the window would not.
        BottomMenuViews.dimBackground(activity);
        super.showAtLocation(parent, gravity, x, y);
    }
}
