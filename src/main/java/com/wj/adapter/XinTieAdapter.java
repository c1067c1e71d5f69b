/*
 * Renders a list of XinTieBean rows with title, author, date, a compact view count and an
 * attachment icon. setData must supply the context before any row is drawn, since inflation uses
 * it. setData also swaps the list without notifying, so the caller must trigger the refresh. The
 * view count text is worked out from the bean's string through the reciver field and scaled to 万
 * above 9999.
 */
package com.wj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wj.bean.XinTieBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import res.R;

public class XinTieAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 and getView is not called before setData.
     */
    private List<XinTieBean> list = new ArrayList<>();
    private Context context;
    private float reciver;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       XinTieViewHolder holder;
        if (convertView == null) {
            holder = new XinTieViewHolder();
            // Inflated with no parent, so the row layout's root layout attributes are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.E4, null);
            holder.title = (TextView) convertView.findViewById(R.id.Pz);
            holder.author = (TextView) convertView.findViewById(R.id.qt);
            holder.date = (TextView) convertView.findViewById(R.id.Nz);
            holder.views = (TextView) convertView.findViewById(R.id.Lz);
            holder.hotIcon = (ImageView) convertView.findViewById(R.id.ik);
            holder.attachIcon = (ImageView) convertView.findViewById(R.id.ac);
            convertView.setTag(holder);
        } else {
            holder = (XinTieViewHolder) convertView.getTag();
        }

        XinTieBean model = list.get(position);
        String subject = model.getSubject();
        holder.title.setText(subject);
        holder.author.setText(model.getAuthor() + "      ");
        holder.date.setText(model.getDateline());

        // views must be a decimal integer string; any other non-empty value throws
        // NumberFormatException. The count is held as a float, so values above 16,777,216 may lose
        // precision.
        if (!TextUtils.isEmpty(model.getViews())) {
            reciver = Integer.parseInt(model.getViews());
        } else {
            reciver = 0;
        }
        // 阅读数
        holder.views.setVisibility(View.VISIBLE);
        // Counts of 10000 and up are shown in units of 万 with one decimal. Example: 123456 becomes
        // 12.3456 and formats as "12.3万", and 10000 gives "1.0万".
        if (reciver > 9999) {
            reciver = reciver / 10000;
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            String p = decimalFormat.format(reciver);
            holder.views.setText(p + "万");
        } else if (reciver > 0) {
            holder.views.setText((int)reciver+ "");
        } else {
            // Zero, negative or missing counts show two spaces.
            holder.views.setText("  ");
        }

        holder.hotIcon.setVisibility(View.GONE);
        // A special value of "4" takes precedence over the attachment count. Otherwise the icon
        // shows only when attachment parses to a positive number, and a non-numeric attachment
        // throws NumberFormatException.
        if ("4".equals(model.getSpecial())) {
            holder.attachIcon.setVisibility(View.VISIBLE);
            holder.attachIcon.setImageResource(R.drawable.hc);
        } else if (!TextUtils.isEmpty(model.getAttachment()) && Integer.parseInt(model.getAttachment()) > 0) {
            holder.attachIcon.setVisibility(View.VISIBLE);
            holder.attachIcon.setImageResource(R.drawable.qc);
        } else {
            holder.attachIcon.setVisibility(View.GONE);
        }
        return convertView;
    }


    public void setData(Context context, List<XinTieBean> hotTie) {
        this.context = context;
        this.list = hotTie;
    }

    static class XinTieViewHolder {
        TextView title;
        TextView author;
        TextView views;
        TextView date;
        ImageView hotIcon;
        ImageView attachIcon;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
