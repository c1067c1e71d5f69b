/*
 * Binds each MyReleaseBean to a row that CommonAdapter1Type builds from the given layout, filling
 * a title, a formatted time, a shortened view count and an image.
 */
package com.wj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wj.adapterutil.CommonAdapter1Type;
import com.wj.adapterutil.ViewHolder;
import com.wj.bean.MyReleaseBean;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.UrlUtil;

import java.text.DecimalFormat;
import java.util.List;

import res.R;

public class ReleaseAdapter extends CommonAdapter1Type<MyReleaseBean> {

    private Context context;
    private float views;

    public ReleaseAdapter(Context context, List<MyReleaseBean> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
        Log.i("dd", "setAdapter" + mDatas.size());
        this.context = context;
    }

    @Override
    public void convert(ViewHolder viewHolder, MyReleaseBean item) {
        viewHolder.setText(R.id.tv_release_title, item.getTitle());
        // An empty time string skips setting the time text.
        if (!TextUtils.isEmpty(item.getTime())) {
            viewHolder.setText(R.id.tv_release_time, DateUtil2.format(item.getTime(), "MM-dd HH:mm"));
        }
        // Counts above 9999 are shown in units of 10000 with one decimal, e.g. 12345 becomes
        // 1.2345 and prints as 1.2 followed by 万. Counts from 1 to 9999 show as whole numbers, and
        // 0 or an empty value shows a single space.
        views = 0;
        if (!TextUtils.isEmpty(item.getViews())) {
            // A views string that is not an integer makes parseInt throw NumberFormatException.
            views = Integer.parseInt(item.getViews());
        }
        if (views > 9999) {
            views = views / 10000;
            DecimalFormat df = new DecimalFormat("0.0");
            viewHolder.setText(R.id.tv_release_views, df.format(views) + "万");
        } else if (views > 0) {
            viewHolder.setText(R.id.tv_release_views, (int) views + "");
        } else {
            viewHolder.setText(R.id.tv_release_views, " ");
        }
        viewHolder.loadImage(R.id.iv_release_image, UrlUtil.resolve(item.getImgUrl()), ImageOptionsUtil.defaultOptions());
    }
}
