/*
 * Extends RootAdapter, whose inflater, loader, context and getItem it uses, so this class only
 * binds a row: the tipper's name, and the avatar path turned into a full address and loaded with
 * avatar options. Views are looked up again on every bind.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.UrlUtil;
import com.wj.bean.PlayBean;

import res.R;

/**
 * The users who tipped a post: avatar and name per row.
 */
public class PlayListAdapter extends RootAdapter<PlayBean> {

    public PlayListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_play_list, parent, false);
        }
        PlayBean bean = getItem(position);
        ImageView avatarView = (ImageView) convertView.findViewById(R.id.play_avatar);
        TextView nameView = (TextView) convertView.findViewById(R.id.play_username);
        nameView.setText(bean.getReward_username());
        loader.displayImage(UrlUtil.fullUrl(bean.getAvatar()), avatarView, ImageOptionsUtil.getAvatarOptions(context));
        return convertView;
    }
}
