/*
 * Lists users from a search with avatar and name, and opens the user dashboard route when a row is
 * tapped, passing the user's id, name and avatar URL. SearchUser is the plain data holder behind
 * each row. addData appends every given user without a duplicate check, while setData replaces the
 * list reference.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorvalio.app.util.RouterUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramerel.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import res.R;

public class SearchUserAdapter extends BaseAdapter {

    private ArrayList<SearchUser> beans;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader loader;
    private DisplayImageOptions options;

    public SearchUserAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        beans = new ArrayList<>();
        loader = ImageLoader.getInstance();
        // Avatar-specific display options, shared by every row.
        options = ImageOptionsUtil.avatarOptions();
    }

    public void addData(ArrayList<SearchUser> beans) {
        // Appends all users, including ones already present, so loading the same page twice shows
        // those users twice.
        this.beans.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public SearchUser getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;
        // A row is inflated only when none is recycled, and its child views are cached in a
        // UserViewHolder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_user, null);
            holder = new UserViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }

        final SearchUser user = getItem(position);
        holder.nameView.setText(user.getName());
        // The avatar URL goes to the loader as stored in the bean.
        loader.displayImage(user.getAvatarUrl(), holder.avatarView, options);
        // The listener captures this row's user. Rebinding a recycled row replaces it with a
        // listener for the new user.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Open the user's dashboard page
                Map<String, Object> map = new HashMap<>();
                String id = user.getId();
                String name = user.getName();
                String avatarUrl = user.getAvatarUrl();
                // The route receives the id under the key taId. Values are read from the user at
                // tap time, and HashMap accepts nulls, so unset fields are passed as null.
                map.put("taId", id);
                map.put("name", name);
                map.put("avatarUrl", avatarUrl);
                RouterUtil.navigate("/user/dashboard", map);
            }
        });
        return convertView;
    }

    /**
     * Keeps the caller's list, so later addData calls append into that same list.
     */
    public void setData(ArrayList<SearchUser> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    public class UserViewHolder {
        private ImageView avatarView;
        private TextView nameView;
    }

    /**
     * Plain holder filled through setters; getters return null for any field never set.
     */
    public static class SearchUser {
        private String avatarUrl;
        private String id;
        private String name;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
