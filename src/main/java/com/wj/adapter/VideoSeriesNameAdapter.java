/*
 * Lists video series entries in an AdapterView, starting from an empty list. addData appends to it
 * without duplicates, setData replaces it and clear empties it, each followed by a notify. getView
 * reuses rows through a ViewHolder kept in the view tag, loads each thumbnail with Universal Image
 * Loader using the default options, and fills in the view count, subject, price and a charge
 * label. Row clicks go to one optional listener, which receives the row's position.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.VideoSeriesNameBean;
import com.bramerel.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class VideoSeriesNameAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ImageLoader mLoader;
    private DisplayImageOptions mOptions;

    private List<VideoSeriesNameBean> datas;

    public VideoSeriesNameAdapter(Context context) {
        super();
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        mLoader = ImageLoader.getInstance();
        mOptions = ImageOptionsUtil.getDefaultOptions();
        datas = new ArrayList<>();
    }

    /**
     * Appends each model not already present, judged by the bean's equals through contains.
     * Duplicates inside models are dropped as well, because each add is seen by the next contains.
     * Example: datas [A] plus models [A, B, B] gives [A, B]. A null models throws
     * NullPointerException.
     */
    public void addData(ArrayList<VideoSeriesNameBean> models) {
        for (VideoSeriesNameBean videoModel : models) {
            if (!datas.contains(videoModel))
                datas.add(videoModel);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties whatever list datas currently points to, which after setData is the caller's own
     * list.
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
    public Object getItem(int index) {
        return datas.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Ids are positions, so an id does not follow its item when the data changes.
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        final VideoSeriesNameBean item = (VideoSeriesNameBean) getItem(position);

        ViewHolder holder = null;
        // Views are looked up once per inflated row and cached in the tag, so recycled rows skip
        // the lookups.
        if(null == convertView){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.Z4,container,false);
            holder.thumb = (ImageView) convertView.findViewById(R.id.Qa);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.bg);
            holder.viewCount = (TextView) convertView.findViewById(R.id.Sw);
            holder.subject = (TextView) convertView.findViewById(R.id.ax);
            holder.price = (TextView)convertView.findViewById(R.id.Vw);
            holder.charge = (TextView)convertView.findViewById(R.id.Tw);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        mLoader.displayImage(item.getThumb(), holder.thumb,mOptions);
        // The alpha is set on the row background drawable; 127 out of 255 is about half opacity.
        if (holder.layout.getBackground() != null) {
            holder.layout.getBackground().setAlpha(127);
        }
        holder.viewCount.setText("观看" + item.getViews() + "次");
        holder.subject.setText(item.getSubject());

        // Paid entries show the amount with a prefix picked by use_credit values 2 or 4. For
        // example, price 30 with use_credit 4 shows "宠医币30". A price of zero or below takes the
        // free labels.
        if (item.getPrice() > 0) {
            if (item.getUse_credit() == 2) {
                holder.price.setText("金额" + item.getPrice());
            } else if(item.getUse_credit() == 4) {
                holder.price.setText("宠医币" + item.getPrice());
            }
            holder.charge.setText("收费课");
        } else {
            holder.price.setText("免费");
            holder.charge.setText("公开课");
        }

        //单个item的点击事件
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView thumb;
        TextView subject;
        TextView viewCount;
        TextView dateView;
        LinearLayout layout;
        TextView price;
        TextView charge;
    }

    /**
     * Stores the given list by reference, so later addData and clear calls change that list
     * directly.
     */
    public void setData(List<VideoSeriesNameBean> data) {
        datas = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
