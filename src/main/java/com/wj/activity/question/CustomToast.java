/*
 * Shows a centered, short-duration toast built from a custom layout, with an icon and a message on
 * a translucent container. The constructor shows it at once, so showError and showSuccess change
 * the icon and text of a view that is already on screen.
 */
package com.wj.activity.question;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import res.R;

public class CustomToast extends Toast {

    private View rootView;

    private LinearLayout containerLayout;

    private ImageView iconView;

    private TextView hintView;

    private TextView messageView;

    public CustomToast(Context context) {
        super(context);
        LayoutInflater inflate = LayoutInflater.from(context);
        rootView = inflate.inflate(R.layout.custom_toast, null);
        containerLayout = (LinearLayout) rootView.findViewById(R.id.toast_container);
        iconView = (ImageView) rootView.findViewById(R.id.toast_icon);
        messageView = (TextView) rootView.findViewById(R.id.toast_message);
        // setAlpha takes 0 to 255, so 200 leaves the container background about 78% opaque.
        containerLayout.getBackground().setAlpha(200);
        this.setGravity(Gravity.CENTER, 0, 0);
        this.setDuration(Toast.LENGTH_SHORT);
        this.setView(rootView);
        this.show();
    }

    public void showError(String message) {
        iconView.setImageResource(R.drawable.toast_icon_error);
        messageView.setText(message);
    }

    public void showSuccess(String message) {
        iconView.setImageResource(R.drawable.toast_icon_success);
        messageView.setText(message);
    }
}
