/*
 * Binds a list of MyReplyBean items to rows showing a rounded avatar, subject, author, date and
 * message. getView inflates item_my_reply only when no recycled row is given, keeps the row's
 * views in a MyReplyViewHolder tag, and then fills them from the bean at that position. The avatar
 * path is expanded by UrlUtil.toFullUrl and loaded asynchronously through the shared ImageLoader
 * singleton.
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
import com.wj.bean.MyReplyBean;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class MyReplyAdapter extends BaseAdapter {
    private List<MyReplyBean> myReplyBeans;
    private Context context;
    private ImageLoader loader;

    public MyReplyAdapter(Context context) {
        myReplyBeans = new ArrayList<MyReplyBean>();
        this.context =context;

        // This is the process-wide loader, which must be initialised before displayImage runs.
        loader = ImageLoader.getInstance();
    }
    @Override
    public int getCount() {
        return myReplyBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyReplyViewHolder holder;
        if (null == convertView) {
            holder = new MyReplyViewHolder();
            // Inflating with a null parent means the root layout parameters from the row XML are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_reply, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_reply_avatar);
            holder.subjectView = (TextView) convertView.findViewById(R.id.tv_reply_subject);
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_reply_author);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_reply_date);
            holder.messageView = (TextView) convertView.findViewById(R.id.tv_reply_message);
            convertView.setTag(holder);
        }else {
            holder = (MyReplyViewHolder) convertView.getTag();
        }

        MyReplyBean myReplyBean = myReplyBeans.get(position);

        // Each bind starts a load into the reused ImageView with rounded display options built
        // from the context.
        loader.displayImage(UrlUtil.toFullUrl(myReplyBean.getAvatar()), holder.avatarView, ImageOptionsUtil.getRoundedOptions(9f, context), new ImageLoadListener());

        holder.subjectView.setText(myReplyBean.getSubject());
        holder.authorView.setText(myReplyBean.getAuthor());
        holder.dateView.setText(myReplyBean.getDateline());
        // The leading space becomes part of the displayed message text.
        holder.messageView.setText(" " + myReplyBean.getMessage());
        return convertView;
    }
    /**
     * Assigns the given list and context by reference and does not call notifyDataSetChanged. A
     * refresh must follow for the ListView to see the new rows.
     */
    public void setData(Context context, List<MyReplyBean> myReplyBeans){
        this.myReplyBeans = myReplyBeans;
        this.context = context;
    }
    /**
     * A non-static inner class, so each holder keeps a reference to its adapter. It is created
     * once per inflated row.
     */
    class MyReplyViewHolder{
        ImageView avatarView;
        TextView subjectView;
        TextView authorView;
        TextView dateView;
        TextView messageView;
    }
}
