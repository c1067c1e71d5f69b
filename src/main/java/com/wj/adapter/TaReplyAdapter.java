/*
 * Shows a user's replies from a list of MyReplyBean, one row each with a rounded avatar, subject,
 * author, date and message. setData supplies both the list and the context used for inflation,
 * image options and the click handler. getView reuses a recycled row's ReplyViewHolder and binds
 * the bean at that position. Tapping a row opens WebDetailActivity with the reply's tid, but only
 * while the hosting PeopleInfoActivity's shouldReload flag is true, and the flag is cleared after
 * each launch.
 */
package com.wj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.common.PeopleInfoActivity;
import com.wj.activity.web.WebDetailActivity;
import com.wj.bean.MyReplyBean;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class TaReplyAdapter extends BaseAdapter {
    private Context context;
    private List<MyReplyBean> myReplyBeans = new ArrayList<MyReplyBean>();
    private ImageLoader loader;

    public TaReplyAdapter(Context context) {
        this.context = context;
        loader = ImageLoader.getInstance();

    }

    @Override
    public int getCount() {
        return myReplyBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the MyReplyBean at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder = null;
        if (convertView == null) {
            holder = new ReplyViewHolder();
            // Inflated with a null root, so the layout's root layout attributes are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ta_reply, null);
            holder.avatarView = (ImageView) convertView
                    .findViewById(R.id.ta_reply_avatar);
            holder.subjectView = (TextView) convertView
                    .findViewById(R.id.ta_reply_subject);
            holder.authorView = (TextView) convertView
                    .findViewById(R.id.ta_reply_author);
            holder.dateView = (TextView) convertView
                    .findViewById(R.id.ta_reply_date);
            holder.messageView = (TextView) convertView
                    .findViewById(R.id.ta_reply_message);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }
        final MyReplyBean bean = myReplyBeans.get(position);


        // Rounded display options are rebuilt on every bind with radius 9.0 and the current
        // context; the avatar URL is derived from the raw value through TextUtil.getImageUrl.
        loader.displayImage(TextUtil.getImageUrl(bean.getAvatar()), holder.avatarView, ImageOptionsUtil.getRoundedOptions(9.0F, context), new ImageLoadListener());
        holder.subjectView.setText(bean.getSubject());
        holder.authorView.setText(bean.getAuthor());
        holder.dateView.setText(bean.getDateline());
        holder.messageView.setText(" " + bean.getMessage());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to PeopleInfoActivity, so the adapter must belong to one, or
                // the cast throws ClassCastException. A tap launches only while shouldReload is
                // true and then clears it, which ignores repeat taps until the activity resets it.
                if (((PeopleInfoActivity) context).shouldReload) {
                    Intent intent = new Intent(context, WebDetailActivity.class);
                    intent.putExtra("tid", bean.getTid());
                    context.startActivity(intent);
                    ((PeopleInfoActivity) context).shouldReload = false;
                }
            }
        });

        return convertView;
    }

    class ReplyViewHolder {
        ImageView avatarView;
        TextView subjectView;
        TextView authorView;
        TextView dateView;
        TextView messageView;
    }

    /**
     * Replaces both the list reference and the context, so the context given here, not the
     * constructor's, is the one used later for inflation and the click-handler cast.
     */
    public void setData(Context context, List<MyReplyBean> myReplyBeans) {
        this.myReplyBeans = myReplyBeans;
        this.context = context;
    }
}
