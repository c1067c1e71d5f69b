/*
 * Supplies spinner rows from a list of strings and marks the row whose index equals checked with
 * red text and a visible check icon. The two-argument constructor passes -1, which matches no
 * position, so nothing is marked until an index is given. BaseAdapter serves the drop-down list
 * through this same getView, so the closed spinner and its popup share the layout.
 */
package com.wj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import res.R;

public class MySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private ArrayList<String> data;
    private LayoutInflater inflater;
    /**
     * Index of the highlighted row. A value of -1, or any value outside 0..count-1, highlights
     * nothing.
     */
    private int checked;

    public MySpinnerAdapter(ArrayList<String> data, Context context) {
        this(data, context, -1);
    }

    public MySpinnerAdapter(ArrayList<String> data, Context context, int checked) {
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.checked = checked;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MySpinnerViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_spinner, null);
            holder = new MySpinnerViewHolder();
            holder.setTextView((TextView) convertView.findViewById(R.id.tv_spinner_text));
            holder.setCheckIcon((ImageView) convertView.findViewById(R.id.iv_spinner_check));
            convertView.setTag(holder);
        }
        else {
            holder = (MySpinnerViewHolder) convertView.getTag();
        }
        holder.getTextView().setText(data.get(position));
        // Colour and icon are reset in both branches because a recycled row may have been the
        // checked one. Example: with checked 2, row 2 is red with the icon, while rows 0, 1 and 3
        // are black without it.
        if (checked == position) {
            holder.getTextView().setTextColor(Color.RED);
            holder.getCheckIcon().setVisibility(View.VISIBLE);
        } else {
            holder.getTextView().setTextColor(Color.BLACK);
            holder.getCheckIcon().setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Only stores the index; the views change on the next getView. Call notifyDataSetChanged, or
     * let the spinner redraw, for the change to show.
     */
    public void setChecked(int checked) {
        this.checked = checked;
    }

    /**
     * Holder cached as the row tag. Its two views are looked up once when the row is inflated.
     */
    class MySpinnerViewHolder {
        private TextView textView;
        private ImageView checkIcon;

        TextView getTextView() {
            return textView;
        }

        void setTextView(TextView textView) {
            this.textView = textView;
        }

        ImageView getCheckIcon() {
            return checkIcon;
        }

        void setCheckIcon(ImageView checkIcon) {
            this.checkIcon = checkIcon;
        }
    }
}
