/*
 * Renders reply-reminder rows: each HuiFuRemindBean becomes an avatar, author, formatted date,
 * subject and a reply tip picked from the bean's type. The list starts empty, so getCount is zero
 * until setData swaps in the caller's list along with a context and image loader. getView inflates
 * a row only when no recycled view is offered and otherwise reuses the holder stored in the view's
 * tag.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.HuiFuRemindBean;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class HuiFuRemindAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so the adapter can be attached before any data arrives; setData
     * replaces this reference instead of adding entries.
     */
    private List<HuiFuRemindBean> beans = new ArrayList<>();
    private Context context;
    private ImageLoader loader;

    public HuiFuRemindAdapter(Context context, ImageLoader loader) {
        this.context = context;
        this.loader = loader;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HuiFuRemindHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new HuiFuRemindHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ITEM_MY_SUBSCRIPTION, null);
            holder.avatar = (ImageView) view.findViewById(R.id.hflx_s_avatar);
            holder.author = (TextView) view.findViewById(R.id.s_authorTv);
            holder.replyTip = (TextView) view.findViewById(R.id.s_replyTipTv);
            holder.date = (TextView) view.findViewById(R.id.hflx_s_dateline);
            holder.subject = (TextView) view.findViewById(R.id.hflx_s_subject);
            view.setTag(holder);
        } else {
            // Recycled rows were tagged with a holder when first inflated, so findViewById runs
            // only once per row view.
            holder = (HuiFuRemindHolder) convertView.getTag();
        }
        HuiFuRemindBean bean = beans.get(position);
        loader.displayImage(TextUtil.formatUrl(
                bean.getAvatar()), holder.avatar, ImageOptionsUtil.createOptions(9.0F, context));
        holder.author.setText(bean.getAuthor());
        holder.date.setText(DateUtil2.formatDate(bean.getDateline()).toString());
        holder.subject.setText(bean.getSubject());
        // "expert_reply" and "starter_reply" each get their own tip text; any other type, null
        // included, falls back to the generic reply tip because the literal is the receiver of
        // equals.
        if ("expert_reply".equals(bean.getType())) {
            holder.replyTip.setText("专家回复了您参与的主题");
        } else if ("starter_reply".equals(bean.getType())) {
            holder.replyTip.setText("楼主回复了您参与的主题");
        } else {
            holder.replyTip.setText("回复了您的帖子");
        }
        return view;
    }

    /**
     * Replaces all three dependencies at once but does not call notifyDataSetChanged, so visible
     * rows change only after a notify or relayout.
     */
    public void setData(List<HuiFuRemindBean> beans, Context context, ImageLoader loader) {
        this.beans = beans;
        this.context = context;
        this.loader = loader;
    }


    static class HuiFuRemindHolder {
        TextView author, date, subject, replyTip;
        ImageView avatar;
    }

}
