/*
 * Fills one row per MedalBean from the RootAdapter's data, reusing a recycled row view when it
 * gets one. It loads the medal picture from its full address through the base class's image loader
 * and options.
 */
package com.wj.activity.question;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.util.UrlUtil;
import com.wj.adapter.RootAdapter;
import com.wj.bean.MedalBean;

import res.R;

/**
 * The medals of the exams: picture, name and what it was awarded for, one row each.
 */
public class MedalAdapter extends RootAdapter<MedalBean> {

    public MedalAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled row is refilled, and both texts and the
        // picture are set on every call, so nothing from the previous medal is left.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_medal, parent, false);
        }
        MedalBean medal = getItem(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.medal_image);
        TextView nameView = (TextView) convertView.findViewById(R.id.medal_name);
        TextView descriptionView = (TextView) convertView.findViewById(R.id.medal_description);
        nameView.setText(medal.getName());
        descriptionView.setText(medal.getDescription());
        loader.displayImage(UrlUtil.fullUrl(medal.getImage()), imageView, options);
        return convertView;
    }
}
