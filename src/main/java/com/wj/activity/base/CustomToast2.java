/*
 * Builds a Toast from toast_layout whose container is the given pixel width and 45dp high, shown
 * briefly at the top of the screen.
 */
package com.wj.activity.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bramerel.util.ConfigUtil;

import res.R;

/**
 * 描述 自定义的toast
 */
public class CustomToast2 extends Toast {
    private View contentView;

    public CustomToast2(Context context, int width) {
        super(context);
        // 获取view并设置他的大小
        contentView = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        View linearLayout = contentView.findViewById(R.id.toast_container);
        // Width is used as given in pixels, while dip2px converts the 45dp height for the screen
        // density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ConfigUtil.dip2px(context, 45.0F));
        linearLayout.setLayoutParams(lp);
        setGravity(Gravity.TOP, 0, 0);
        setDuration(Toast.LENGTH_SHORT);
        setView(contentView);
    }

}
