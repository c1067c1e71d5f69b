/*
 * Binds the classroom's course kinds to list rows, each row reusing a recycled view when one is
 * passed and showing the kind's type name.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wj.bean.ClassRoomClassificationBean;

import res.R;

/**
 * The classroom's course kinds, one row with the kind's name each.
 */
public class ClassRoomClassificationAdapter extends RootAdapter<ClassRoomClassificationBean> {

    public ClassRoomClassificationAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when ListView has none to recycle; parent gives the layout params
        // but the row is not attached to it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_classroom_classification, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.classification_name);
        nameView.setText(getItem(position).getTypeName());
        return convertView;
    }
}
