/*
 * Binds ActivityBean items to rows showing a subject, a follower line with the count highlighted,
 * an optional start time, a reply count and a thumbnail. setData replaces the backing list,
 * addData appends beans not already present and clear empties it, and each of them calls
 * notifyDataSetChanged. getView inflates item_offline against the parent without attaching it,
 * caches its views in an OfflineViewHolder tag and reuses them on recycled rows. The thumbnail
 * path goes through UrlUtil.toFullUrl and is loaded asynchronously with display options fetched
 * once in the constructor.
 */
package com.wj.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.ActivityBean;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.DateUtil;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.UrlUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import res.R;

public class OfflineAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<ActivityBean> datas;
    private ImageLoader mLoader;
    /**
     * Built once by ImageOptionsUtil and passed to every thumbnail load.
     */
    private DisplayImageOptions mOptions;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public OfflineAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        mLoader = ImageLoader.getInstance();
        mOptions = ImageOptionsUtil.getActivityThumbOptions();
        // Starts empty, so getCount is 0 until data is set.
        datas = new ArrayList<>();
    }

    /**
     * Takes the caller's list by reference. addData and clear then modify that same list object.
     */
    public void setData(ArrayList<ActivityBean> data) {
        datas = data;
        notifyDataSetChanged();
    }

    /**
     * A bean equal, by ActivityBean.equals, to one already held is skipped, so repeated pages do
     * not duplicate rows. New beans keep their incoming order.
     */
    public void addData(ArrayList<ActivityBean> data) {
        for (ActivityBean activeBean : data) {
            if (!datas.contains(activeBean)) {
                datas.add(activeBean);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place, which also empties the list object that was handed to
     * setData.
     */
    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getItem returns Object, hence the cast. The position comes from the ListView and lies
        // within getCount.
        ActivityBean activityBean = (ActivityBean) getItem(position);
        OfflineViewHolder holder;
        if (convertView == null) {
            holder = new OfflineViewHolder();
            // Passing the parent with attachToRoot false applies the row's XML layout parameters
            // without adding the row to the list.
            convertView = inflater.inflate(R.layout.item_offline, parent, false);
            holder.setTitleView((TextView) convertView.findViewById(R.id.tv_offline_title));
            holder.setFollowersView((TextView) convertView.findViewById(R.id.tv_offline_followers));
            holder.setStartTimeView((TextView) convertView.findViewById(R.id.tv_offline_start_time));
            holder.setRepliesView((TextView) convertView.findViewById(R.id.tv_offline_replies));
            holder.setThumbView((ImageView) convertView.findViewById(R.id.iv_offline_thumb));
            holder.setSpareView1(convertView.findViewById(R.id.offline_spare_view1));
            holder.setSpareView2(convertView.findViewById(R.id.offline_spare_view2));
            holder.setSpareIcon1((ImageView) convertView.findViewById(R.id.iv_offline_spare_icon1));
            holder.setStartIcon((ImageView) convertView.findViewById(R.id.iv_offline_start_icon));
            holder.setSpareTextView1((TextView) convertView.findViewById(R.id.tv_offline_spare_text1));
            holder.setSpareLayout((RelativeLayout) convertView.findViewById(R.id.rl_offline_spare_layout));
            holder.setSpareIcon2((ImageView) convertView.findViewById(R.id.iv_offline_spare_icon2));
            convertView.setTag(holder);
        }
        else {
            holder = (OfflineViewHolder) convertView.getTag();
        }
        holder.getTitleView().setText(activityBean.getSubject());

        // Example: views "123" gives 已有123人关注, of length 8, so both spans cover indices 2 to 5,
        // exactly the digits.
        String content = "已有"+activityBean.getViews()+"人关注";
        SpannableString spannableString = new SpannableString(content);
        // The true flag makes 16 a size in density-independent pixels.
        AbsoluteSizeSpan sizeSpan =new AbsoluteSizeSpan(16,true);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.offline_followers_highlight));
        // Highlight the count between the two-character prefix and three-character suffix
        spannableString.setSpan(sizeSpan,2,content.length()-3,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorSpan,2,content.length()-3,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.getFollowersView().setText(spannableString);

        // The icon and text are hidden together when there is no start time and shown again in the
        // other branch, because the row may be recycled. The start time is in seconds and is
        // multiplied by 1000, so 60 becomes 60000 ms before formatting as month-day hour:minute.
        if (!TextUtils.isEmpty(activityBean.getStartTimeFrom())) {
            holder.getStartIcon().setVisibility(View.VISIBLE);
            holder.getStartTimeView().setVisibility(View.VISIBLE);
            holder.getStartTimeView().setText(DateUtil.formatWithPattern(Long.parseLong(activityBean.getStartTimeFrom()) * 1000L, "MM-dd HH:mm") + "开始");
        }
        else {
            holder.getStartIcon().setVisibility(View.GONE);
            holder.getStartTimeView().setVisibility(View.GONE);
        }

        // Null or empty replies count as 0, and parseInt throws NumberFormatException on
        // non-numeric replies. The int result is widened to long.
        long replies = TextUtils.isEmpty(activityBean.getReplies()) ? 0 : Integer.parseInt(activityBean.getReplies());
        // Example: 25000 shows 2.5万 and 9999 shows 9999. Zero or a negative count shows 0.
        if (replies > 9999) {
            DecimalFormat df = new DecimalFormat("0.0");
            holder.getRepliesView().setText(df.format(replies / 10000.0) + "万");
        }
        else if (replies > 0) {
            holder.getRepliesView().setText(replies + "");
        }
        else {
            holder.getRepliesView().setText("0");
        }
        // Loads the thumbnail into the reused ImageView with the shared options each time the row
        // is bound.
        ImageLoader.getInstance().displayImage(UrlUtil.toFullUrl(activityBean.getThumb()), holder.getThumbView(), mOptions, new ImageLoadListener());

        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds the views looked up once per inflated row, reached through its getters and setters. A
     * non-static inner class, so it keeps a reference to the adapter.
     */
    class OfflineViewHolder{
        private TextView titleView;
        private TextView followersView;
        private TextView repliesView;
        private TextView startTimeView;
        private ImageView thumbView;
        private View spareView1;
        private TextView spareTextView1;
        private ImageView spareIcon1;
        private boolean spareFlag;
        private View spareView2;
        private RelativeLayout spareLayout;
        private View spareView3;
        private ImageView startIcon;
        private TextView spareTextView2;
        private ImageView spareIcon2;

        TextView getTitleView() {
            return titleView;
        }

        void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        TextView getFollowersView() {
            return followersView;
        }

        void setFollowersView(TextView followersView) {
            this.followersView = followersView;
        }

        TextView getStartTimeView() {
            return startTimeView;
        }

        void setStartTimeView(TextView startTimeView) {
            this.startTimeView = startTimeView;
        }

        TextView getRepliesView() {
            return repliesView;
        }

        void setRepliesView(TextView repliesView) {
            this.repliesView = repliesView;
        }

        ImageView getThumbView() {
            return thumbView;
        }

        void setThumbView(ImageView thumbView) {
            this.thumbView = thumbView;
        }

        void setSpareView1(View spareView1) {
            this.spareView1 = spareView1;
        }

        void setSpareTextView1(TextView spareTextView1) {
            this.spareTextView1 = spareTextView1;
        }

        void setSpareIcon1(ImageView spareIcon1) {
            this.spareIcon1 = spareIcon1;
        }

        void setSpareView2(View spareView2) {
            this.spareView2 = spareView2;
        }

        void setSpareLayout(RelativeLayout spareLayout) {
            this.spareLayout = spareLayout;
        }

        void setSpareIcon2(ImageView spareIcon2) {
            this.spareIcon2 = spareIcon2;
        }

        ImageView getStartIcon() {
            return startIcon;
        }

        void setStartIcon(ImageView startIcon) {
            this.startIcon = startIcon;
        }
    }
}
