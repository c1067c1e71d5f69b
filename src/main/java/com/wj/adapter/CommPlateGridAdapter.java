/*
 * Binds a list of NewForum entries to grid cells, each showing an icon loaded through the shared
 * ImageLoader and a name. Tapping an icon routes by the entry's type string to a screen, a link, a
 * forum section or a Flutter page. Long-pressing an icon vibrates and opens CommPlateActivity. The
 * list comes from the constructor or setData and may be null until then, which getCount treats as
 * an empty grid. Loader, display options and load listener are created once per adapter and reused
 * for every cell.
 */
package com.wj.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.common.ForumSectionActivity;
import com.wj.activity.community.CommPlateActivity;
import com.wj.activity.lecturehall.LectureHallActivity;
import com.wj.activity.question.QuestionTypeActivity;
import com.wj.bean.NewForum;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.ActionLogger;
import com.bramerel.util.ActionRouter;
import com.bramerel.util.ImageOptionsUtil;

import java.util.List;

import cn.dorvalio.app.util.FlutterNavigator;
import res.R;

/**
 * gridView 新的适配器
 *
 */
public class CommPlateGridAdapter extends BaseAdapter {
    private List<NewForum> newForumList;
    private ActionLogger countEvent = ActionLogger.getInstance();
    private Context context;
    private Intent intent;
    private ImageLoader loader;
    private DisplayImageOptions options;
    private ImageLoadListener impl;

    /**
     * Leaves the list null, so the grid shows nothing until setData is called; clearAdapter needs
     * a list to be set first.
     */
    public CommPlateGridAdapter(Context context) {
        this.context = context;
        loader = ImageLoader.getInstance();
        options = ImageOptionsUtil.getDefaultOptions();
        impl = new ImageLoadListener();
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show up after
     * notifyDataSetChanged.
     */
    public CommPlateGridAdapter(List<NewForum> list, Context context) {
        this(context);
        this.newForumList = list;
    }


    class ViewHolder {
        ImageView icon;
        TextView title;
        LinearLayout layout;
    }

    /**
     * Empties the held list in place, which also empties the caller's own list when it was passed
     * in, then redraws.
     */
    public void clearAdapter() {
        newForumList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return newForumList == null ? 0 : newForumList.size();
    }

    @Override
    public Object getItem(int position) {
        return newForumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NewForum forum = newForumList.get(position);
        final ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.comm_plate_grid_item, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.grid_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.grid_title);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.grid_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Cells are recycled, so the icon, title and both listeners are set again on every bind;
        // otherwise a reused cell would keep the previous entry's image and actions.
        loader.displayImage(forum.getIco(), viewHolder.icon, options, impl);
        viewHolder.title.setText(forum.getName());
        //把点击事件写到每个item里面
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                forum.getFid();
                String fName = forum.getName();
                String type = forum.getType();
                String params = forum.getParams();
                // An empty or null type does nothing. Otherwise the type picks the destination:
                // "classroom" opens the lecture hall, "url" hands params to ActionRouter as the
                // target, "forumlist" opens a section screen, and "exhibit", matched regardless of
                // case, opens a Flutter route.
                if (!TextUtils.isEmpty(type)) {
                    if ("exam".endsWith(type)) {
                        context.startActivity(new Intent(context, QuestionTypeActivity.class));
                    } else if ("classroom".equals(type)) {
                        //讲座
                        context.startActivity(new Intent(context, LectureHallActivity.class));
                    } else if ("url".equals(type)) {
                        ActionRouter.open(context, params, null, null);
                    } else if ("forumlist".equals(type)) {
                        // The section screen receives the raw params, the entry name, and the flag
                        // isFromNewComm as the string "true" rather than a boolean; the click is
                        // logged with the logger's current event id after the screen starts.
                        Intent intent = new Intent(context, ForumSectionActivity.class);
                        intent.putExtra("params", params);
                        intent.putExtra("fName", fName);
                        intent.putExtra("isFromNewComm", "true");
                        context.startActivity(intent);
                        ActionLogger.onEvent(context, countEvent.getEventId());

                    } else if ("exhibit".equalsIgnoreCase(type)) {
                        FlutterNavigator.openPage("/exhibit/index");
                    }

                }
            }
        });
        //imageview的长按事件
        viewHolder.icon.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // The pattern {100, 100} waits 100 ms and then vibrates for 100 ms; repeat index
                // -1 plays it once.
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(new long[]{100, 100}, -1);
                Intent intent = new Intent(context, CommPlateActivity.class);
                context.startActivity(intent);
                // Returning true consumes the long press, so the click handler does not also fire.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Replaces the list reference, which may be null, and redraws.
     */
    public void setData(List<NewForum> list) {
        this.newForumList = list;
        notifyDataSetChanged();
    }
}
