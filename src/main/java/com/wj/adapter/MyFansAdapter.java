/*
 * Binds a list of MyFansBean rows into item_subscription views for a ListView, reusing each row's
 * ViewHolder. setData must run before rows are bound, because it supplies both the list and the
 * two static button backgrounds that getView and the follow tasks use. Each bind sets the follow
 * button from the bean's mutual flag and installs new click listeners. The button starts
 * FollowTask, or FollowUserTask after a confirm dialog, and the row opens the Flutter page
 * "/user/dashboard". A task result of "1" updates the bean's mutual flag, so later binds and the
 * row click see the new state.
 */
package com.wj.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.MyFansBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.FollowTask;
import com.wj.taskload.FollowUserTask;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.dorvalio.app.util.FlutterNavigator;
import res.R;

/**
 * The user's fans: avatar, name and a follow button, "已关注" for fans followed back (mutual "1")
 * and "关注" for the others. The button follows, or after a confirmation unfollows; a tap on the row
 * opens the fan's page.
 */
public class MyFansAdapter extends BaseAdapter {

    /**
     * Button backgrounds, loaded by setData and shared with the follow tasks, which switch a button
     * to "已关注" (draAttenationCancel) or back to "关注" (draAttenationed).
     */
    public static Drawable draAttenationCancel;
    public static Drawable draAttenationed;

    private final ImageLoader loader;
    /**
     * Replaced by every setData call; later inflation, toasts, dialogs and tasks use the latest
     * one.
     */
    private Context context;
    /**
     * Empty until setData, so getCount returns 0 before then; setData keeps the caller's list
     * reference rather than a copy, so the caller's later changes show after a notify.
     */
    private List<MyFansBean> list = new ArrayList<>();

    /**
     * The constructor loads no button backgrounds; only setData does.
     */
    public MyFansAdapter(Context context, ImageLoader loader) {
        this.context = context;
        this.loader = loader;
    }

    /**
     * Sets the fans and loads the button backgrounds; the caller notifies the list.
     */
    public void setData(List<MyFansBean> list, Context context) {
        this.context = context;
        this.list = list;
        // The drawables are static, so each call replaces them for every adapter instance and for
        // the tasks that read them.
        draAttenationCancel = context.getResources().getDrawable(R.drawable.attention_cancel);
        draAttenationed = context.getResources().getDrawable(R.drawable.attentioned);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id belongs to a slot rather than to a fan and changes when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when the ListView has no view to recycle; a recycled view carries
        // its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_subscription, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.sub_avatar);
            holder.username = (TextView) convertView.findViewById(R.id.sub_username);
            holder.followButton = (Button) convertView.findViewById(R.id.sub_follow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured by the listeners created in this bind; because the listeners are replaced on
        // every bind, a recycled row acts only on the bean it now shows.
        final MyFansBean fan = list.get(position);
        holder.username.setText(fan.getUsername());
        // The stored avatar path goes through UrlUtil.fullUrl and is displayed with
        // ImageOptionsUtil's rounded options for 9.0F.
        loader.displayImage(UrlUtil.fullUrl(fan.getAvatar()), holder.avatar,
                ImageOptionsUtil.getRoundedOptions(9.0F, context));
        // Only the exact string "1" counts as mutual; "0", null or any other value shows "关注". The
        // constant comes first, so a null flag doesn't throw.
        if ("1".equals(fan.getMutual())) {
            holder.followButton.setText("已关注");
            holder.followButton.setBackgroundDrawable(draAttenationCancel);
        } else {
            holder.followButton.setText("关注");
            holder.followButton.setBackgroundDrawable(draAttenationed);
        }
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network nothing is sent and the button keeps its state.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    Toast.makeText(context, "网络不给力，请稍后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The choice reads the button text, not the bean, because the tasks receive the
                // button and switch it themselves. A second tap before a rebind therefore acts on
                // the latest result.
                if ("已关注".equals(holder.followButton.getText().toString())) {
                    new AlertDialog(context).builder().setMsg("确定取消关注吗?")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Unfollow: a result of "1" marks the bean "0", so the next
                                    // bind and the row's following parameter show 关注. Any other
                                    // result leaves the bean as it was.
                                    new FollowUserTask(context, fan.getUid(), fan.getFormHash(),
                                            holder.followButton) {
                                        @Override
                                        protected void onPostExecute(String s) {
                                            super.onPostExecute(s);
                                            if ("1".equals(s)) {
                                                fan.setMutual("0");
                                            }
                                        }
                                    }.execute();
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                // Cancel sends nothing.
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                } else {
                    // Follow: onBegin does nothing, and a result of "1" marks the bean mutual "1".
                    new FollowTask(context, fan.getUid(), fan.getFormHash(), holder.followButton, new BeginSuccessListener() {
                        @Override
                        public void onBegin() {
                        }

                        @Override
                        public void onSuccess(String result) {
                            if ("1".equals(result)) {
                                fan.setMutual("1");
                            }
                        }
                    }).execute();
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("taId", fan.getUid());
                params.put("name", fan.getUsername());
                // Read at click time, so it reflects any change the tasks made to the bean: 1 when
                // mutual is "1", otherwise 0.
                params.put("following", "1".equals(fan.getMutual()) ? 1 : 0);
                FlutterNavigator.openPageWithParams("/user/dashboard", params);
            }
        });
        return convertView;
    }

    /**
     * Holds the three child views found once per inflated row, so a rebind skips findViewById.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView username;
        Button followButton;
    }
}
