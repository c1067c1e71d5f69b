/*
 * Adapter over plain strings built on CommonAdapter1Type, so only convert is written here: each
 * item goes into the tv_index text, drawn in black.
 */
package com.wj.adapter;

import android.content.Context;
import android.graphics.Color;

import com.wj.adapterutil.CommonAdapter1Type;
import com.wj.adapterutil.ViewHolder;

import java.util.List;

import res.R;

public class CountryAdapter extends CommonAdapter1Type<String> {


    public CountryAdapter(Context context, List<String> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, String item) {
        helper.setText(R.id.tv_index, item);
        helper.getPosition();
        helper.setTextColor(R.id.tv_index, Color.parseColor("#000000"));

    }
}
