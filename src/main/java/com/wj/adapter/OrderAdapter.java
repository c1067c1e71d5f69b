/*
 * Binds OrderBean orders to rows showing a thumbnail, title, total fee, quantity and a status
 * label. The page index, fixed in the constructor, selects the status: 0 shows awaiting payment, 1
 * shows paid in a highlight colour, and any other value sets no status text. The constructor keeps
 * the caller's list by reference, and setOrderList replaces it and redraws.
 */
package com.wj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.OrderBean;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.UrlUtil;

import java.util.List;

import res.R;

public class OrderAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<OrderBean> orderList;
    /**
     * Chooses the status for every row. It never changes after construction, so all rows show the
     * same status.
     */
    private int page;
    private ImageLoader loader;
    private DisplayImageOptions options;

    public OrderAdapter(Context context, List<OrderBean> orderList, int page) {
        this.orderList = orderList;
        inflater = LayoutInflater.from(context);
        this.page = page;
        loader = ImageLoader.getInstance();
        // Built once and reused for every thumbnail load.
        options = ImageOptionsUtil.getOrderThumbOptions();
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = inflater.inflate(R.layout.item_order, null);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_order_thumb);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_order_title);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_order_price);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_order_status);
            holder.quantityView = (TextView) convertView.findViewById(R.id.tv_order_quantity);
            convertView.setTag(holder);
        }
        else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        OrderBean orderBean = orderList.get(position);
        holder.titleView.setText(orderBean.getOrder_title());
        holder.priceView.setText(orderBean.getTotal_fee());
        // The quantity is prefixed with a label, so a quantity of 3 shows 数量:3.
        holder.quantityView.setText("数量:" + orderBean.getQuantity());

        loader.displayImage(UrlUtil.toFullUrl(orderBean.getThumb()), holder.thumbView, options, new ImageLoadListener());

        // Case 0 keeps the text colour as inflated, while case 1 sets the paid colour. Because
        // page is fixed, a recycled row never switches between the two. Any other page leaves
        // whatever status text the row already had.
        switch (page) {
            case 0:
                holder.statusView.setText("等待付款");
                break;
            case 1:
                holder.statusView.setText("已付款");
                holder.statusView.setTextColor(holder.statusView.getResources().getColor(R.color.order_paid_text));
                break;
        }
        return convertView;
    }

    /**
     * Replaces the list by reference and redraws. The page, and so the status, stays as
     * constructed.
     */
    public void setOrderList(List<OrderBean> mOrderList) {
        this.orderList = mOrderList;
        notifyDataSetChanged();
    }

    /**
     * Stored as the row tag after its five views are looked up once per inflated row.
     */
    class OrderViewHolder {
        ImageView thumbView;
        TextView titleView;
        TextView priceView;
        TextView statusView;
        TextView quantityView;
    }
}
