package com.wj.activity.question;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import res.AppResources;

public class CustomToast extends Toast {

    private View rootView;

    private LinearLayout containerLayout;

    private ImageView iconView;

    private TextView hintView;

    private TextView messageView;

    public CustomToast(Context context) {
        super(context);
        LayoutInflater inflate = LayoutInflater.from(context);
        rootView = inflate.inflate(AppResources.LayoutRes.custom_toast, null);
        containerLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.toast_container);
        iconView = (ImageView) rootView.findViewById(AppResources.IdRes.toast_icon);
        messageView = (TextView) rootView.findViewById(AppResources.IdRes.toast_message);
        containerLayout.getBackground().setAlpha(200);
        this.setGravity(Gravity.CENTER, 0, 0);
        this.setDuration(Toast.LENGTH_SHORT);
        this.setView(rootView);
        this.show();
    }

    public void showError(String message) {
        iconView.setImageResource(AppResources.DrawableRes.toast_icon_error);
        messageView.setText(message);
    }

    public void showSuccess(String message) {
        iconView.setImageResource(AppResources.DrawableRes.toast_icon_success);
        messageView.setText(message);
    }
}
