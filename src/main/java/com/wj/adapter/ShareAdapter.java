/*
 * Builds a fixed list of five ShareBean entries, each with a label, an icon and a number from 0 to
 * 4, and passes it to CustomShareAdapter for display. Each adapter gets a newly built list.
 */
package com.wj.adapter;

import android.content.Context;

import com.wj.bean.ShareBean;

import java.util.ArrayList;

import res.R;

/**
 * Share grid of the platforms, in this order: 微信, 微信朋友圈, QQ, QQ空间, 新浪微博.
 */
public class ShareAdapter extends CustomShareAdapter {

    public ShareAdapter(Context context) {
        super(context, platforms());
    }

    private static ArrayList<ShareBean> platforms() {
        ArrayList<ShareBean> list = new ArrayList<>();
        list.add(new ShareBean("微信", R.drawable.ic_share_wechat, 0));
        list.add(new ShareBean("微信朋友圈", R.drawable.ic_share_wechat_moments, 1));
        list.add(new ShareBean("QQ", R.drawable.ic_share_qq, 2));
        list.add(new ShareBean("QQ空间", R.drawable.ic_share_qzone, 3));
        list.add(new ShareBean("新浪微博", R.drawable.ic_share_sina_weibo, 4));
        return list;
    }
}
