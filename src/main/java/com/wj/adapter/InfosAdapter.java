/*
 * Drives a message list, showing one row per InfosBean in one of two layouts chosen by the bean's
 * type and routing taps to a matching screen. setData must run before the list is shown, since it
 * supplies the list, image loader, display options and cache that getCount and getView read. Types
 * support, comment, system and pm get a counter-badge row; all others get a notice row whose title
 * view serves as an unread marker. Taps clear the row's count and open a screen; long-pressing a
 * pm row offers deletion.
 */
package com.wj.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.message.ActivityNotificationActivity;
import com.wj.activity.message.AnnouncementActivity;
import com.wj.activity.message.HuifuRemindActivity;
import com.wj.activity.message.MySubActivity;
import com.wj.activity.message.NewChatActivity;
import com.wj.activity.message.SupportActivity;
import com.wj.activity.message.SystemMessageActivity;
import com.wj.bean.InfosBean;
import com.wj.interfac.ImageLoadListener;
import com.wj.taskload.DeleteTask;
import com.bramerel.util.CacheManager;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.NetworkUtil;
import cn.dorvalio.app.util.FlutterNavigator;
import app.net.ApiUrls;
import event.InfosCheckEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import res.R;

public class InfosAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holders and the current row view live in fields that every getView call overwrites; the
     * listeners below capture position instead and look the bean up in system when they fire.
     */
    private NoticeHolder noticeHolder = null;
    private ItemHolder itemHolder = null;
    private View view;
    private List<InfosBean> system;
    private ImageLoader loader;
    private DisplayImageOptions options;
    /**
     * Used only for announcement rows, to compare the latest announcement id with the one stored
     * as seen.
     */
    private CacheManager aCache;

    public InfosAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if called before setData, the only place system is assigned.
        return system.size();
    }

    @Override
    public Object getItem(int position) {
        return this.system.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<InfosBean> getSystem() {
        return system;
    }


    /**
     * Type 0 selects the ITEM_REMIND layout with numeric badges and type 1 selects ITEM_NOTICE; a
     * null or unrecognised type also lands in type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if ("support".equals(system.get(position).getType()) || "comment".equals(system.get(position).getType())
                || "system".equals(system.get(position).getType()) || "pm".equals(system.get(position).getType())) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Matches the two values getItemViewType returns, so the ListView hands back a convertView
     * only of the same layout and the tag casts in getView hold.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                if (convertView == null) {
                    itemHolder = new ItemHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.ITEM_REMIND, null);
                    itemHolder.setAvatar((ImageView) view.findViewById(R.id.ir_avatar));
                    itemHolder.setTitle((TextView) view.findViewById(R.id.ir_title));
                    itemHolder.setSmallBadge((TextView) view.findViewById(R.id.ir_smallBadage));
                    itemHolder.setLargeBadge((TextView) view.findViewById(R.id.ir_largeBadages));
                    itemHolder.setMessage((TextView) view.findViewById(R.id.ir_message));
                    itemHolder.setDate((TextView) view.findViewById(R.id.ir_date));
                    view.setTag(itemHolder);
                } else {
                    view = convertView;
                    itemHolder = (ItemHolder) convertView.getTag();
                }
                InfosBean bean = system.get(position);
                loader.displayImage(bean.getIco(), itemHolder.getAvatar(), options, new ImageLoadListener());
                // Badge rule from num: 1 to 9 shows the small badge, 10 and up shows the large
                // badge, zero or negative hides both. Example: "7" shows small "7", "42" shows
                // large "42", "150" shows large "99". num must parse as an int or parseInt throws
                // NumberFormatException.
                if (Integer.parseInt(bean.getNum()) > 0 && Integer.parseInt(bean.getNum()) < 10) {
                    itemHolder.getSmallBadge().setVisibility(View.VISIBLE);
                    itemHolder.getLargeBadge().setVisibility(View.INVISIBLE);
                    itemHolder.getSmallBadge().setText(bean.getNum());
                } else if (Integer.parseInt(bean.getNum()) >= 10) {
                    itemHolder.getLargeBadge().setVisibility(View.VISIBLE);
                    itemHolder.getSmallBadge().setVisibility(View.INVISIBLE);
                    itemHolder.getLargeBadge().setText(Integer.parseInt(bean.getNum()) >= 99 ? "99" : bean.getNum());
                } else {
                    itemHolder.getSmallBadge().setVisibility(View.INVISIBLE);
                    itemHolder.getLargeBadge().setVisibility(View.INVISIBLE);
                }
                itemHolder.getMessageView().setText(bean.getMessage());
                itemHolder.getTitleView().setText(bean.getTitle());
                itemHolder.getDateView().setText(bean.getDateline().isEmpty() ? " " : DateUtil2.formatDate(bean.getDateline()));

                break;
            case 1:
                if (convertView == null) {
                    noticeHolder = new NoticeHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.ITEM_NOTICE, null);
                    noticeHolder.setAvatar((ImageView) view.findViewById(R.id.n_avatar));
                    noticeHolder.setMessage((TextView) view.findViewById(R.id.n_message));
                    noticeHolder.setTitle((TextView) view.findViewById(R.id.n_title));
                    noticeHolder.setBadge((TextView) view.findViewById(R.id.n_badge));
                    noticeHolder.setDate((TextView) view.findViewById(R.id.n_date));
                    view.setTag(noticeHolder);
                } else {
                    view = convertView;
                    noticeHolder = (NoticeHolder) convertView.getTag();
                }
                InfosBean bean2 = system.get(position);
                // Announcement unread state comes from whether the latest known announcement id
                // differs from the id saved as seen. Both cache keys are prefixed with
                // ApiUrls.baseUrl, and a missing value counts as "0". Example: latest "12" with
                // nothing saved compares "12" to "0", so the marker shows.
                if ("announce".equals(bean2.getType())) {
                    String lastAnnounceIdSave = aCache.getAsString(ApiUrls.baseUrl + "save_lastAnnounceId");
                    String lastAnnounceId = aCache.getAsString(ApiUrls.baseUrl + "lastAnnounceId");
                    if (TextUtils.isEmpty(lastAnnounceIdSave)) {
                        lastAnnounceIdSave = "0";
                    }
                    if (TextUtils.isEmpty(lastAnnounceId)) {
                        lastAnnounceId = "0";
                    }
                    com.elvishew.xlog.XLog.d(lastAnnounceIdSave + "==lastAnnounceId==" + lastAnnounceId);
                    if (!lastAnnounceId.equals(lastAnnounceIdSave)) {
                        noticeHolder.getTitleView().setVisibility(View.VISIBLE);
                    } else {
                        noticeHolder.getTitleView().setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Other notice types show the marker whenever num is above zero.
                    noticeHolder.getTitleView().setVisibility(Integer.parseInt(bean2.getNum()) > 0 ? View.VISIBLE : View.INVISIBLE);
                }

                // In this layout the message view receives the bean's title and the badge view
                // receives its message text.
                noticeHolder.getMessageView().setText(bean2.getTitle());
                noticeHolder.getDateView().setText(bean2.getDateline().isEmpty() ? " " : DateUtil2.formatDate(bean2.getDateline()));
                noticeHolder.getBadge().setText(bean2.getMessage());
                loader.displayImage(bean2.getIco(), noticeHolder.getAvatar(), options, new ImageLoadListener());
                break;
        }
        // Listeners are set on every bind, replacing those from the view's previous position, and
        // read system.get(position) at tap time.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InfosBean bean = system.get(position);
                final String type = bean.getType();
                // Resetting the count and notifying rebinds the row so its badge or marker
                // disappears right away.
                bean.setNum("0");
                notifyDataSetChanged();
                // "app" rows open a page through FlutterNavigator with the bean's uid as taId
                // instead of starting an Activity.
                if("app".equals(type)){
                    Map<String,Object> params = new HashMap<>();
                    params.put("taId",bean.getUid());
                    FlutterNavigator.openPageWithParams("/user/dashboard", params);
                }
                else if ("subscribe".equals(type)) {//我的订阅
                    Intent intent = new Intent(context, MySubActivity.class);
                    context.startActivity(intent);
                } else if ("comment".equals(type)) {//回复了我的
                    Intent intent = new Intent(context, HuifuRemindActivity.class);
                    context.startActivity(intent);
                    // Comment, support, system, pm and activity taps post InfosCheckEvent(true) on
                    // the default EventBus after starting their screen; subscribe, announce and
                    // app taps post nothing.
                    EventBus.getDefault().post(new InfosCheckEvent(true));
                } else if ("support".equals(type)) {//点赞

                    // Support rows are removed from the list before their screen opens, so the
                    // entry leaves the list instead of only losing its badge.
                    system.remove(position);
                    notifyDataSetChanged();
                    Intent intent = new Intent(context, SupportActivity.class);
                    context.startActivity(intent);
                    EventBus.getDefault().post(new InfosCheckEvent(true));
                } else if ("system".equals(type)) {//系统通知
                    Intent intent = new Intent(context, SystemMessageActivity.class);
                    context.startActivity(intent);
                    EventBus.getDefault().post(new InfosCheckEvent(true));
                } else if ("pm".equals(type)) {//私信
                    Intent intent = new Intent(context, NewChatActivity.class);
                    // The chat screen gets the other user's id, name, avatar URL and formhash from
                    // this bean as extras.
                    intent.putExtra("touid", bean.getTouId());
                    intent.putExtra("uName", bean.getTitle());
                    intent.putExtra("headerUrl", bean.getIco());
                    intent.putExtra("formhash", bean.getFormhash());
                    context.startActivity(intent);
                    EventBus.getDefault().post(new InfosCheckEvent(true));
                } else if ("activity".equals(type)) {//活动
                    Intent intent = new Intent(context, ActivityNotificationActivity.class);
                    context.startActivity(intent);
                    EventBus.getDefault().post(new InfosCheckEvent(true));
                } else if ("announce".equals(type)) {//公告
                    Intent intent = new Intent(context, AnnouncementActivity.class);
                    context.startActivity(intent);

                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only pm rows react to a long press; every type still returns true, consuming the
                // press so no click fires after it.
                String type = system.get(position).getType();
                if ("pm".equals(type)) {//私信
                    final Dialog dialog = DialogUtil2.createFullWidthDialog(context);
                    dialog.show();
                    Button delete = (Button) dialog.findViewById(R.id.pm_delete);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a network the dialog just closes and nothing is deleted.
                            if (!NetworkUtil.isNetworkAvailable(context)) {
                                dialog.dismiss();
                                return;
                            }
                            // DeleteTask sends the recipient id under "touids[]" with action
                            // "deluid" to ApiUrls.messageUrl.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("touids[]", system.get(position).getTouId());
                            params.put("action", "deluid");
                            DeleteTask deleteTask = new DeleteTask(params, context);
                            deleteTask.execute(ApiUrls.messageUrl);
                            // The row is removed locally right after the task starts, without
                            // waiting for its result.
                            system.remove(position);
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                }
                return true;
            }

        });
        return view;
    }

    /**
     * The context argument is used only to obtain the CacheManager; inflation and navigation keep
     * using the constructor's context. Notifying redraws the list with the new data.
     */
    public void setData(List<InfosBean> system, Context context, ImageLoader loader, DisplayImageOptions options) {
        this.system = system;
        this.loader = loader;
        this.options = options;
        aCache = CacheManager.get(context);
        notifyDataSetChanged();
    }

    /**
     * Views of the badge-style row, view type 0.
     */
    class ItemHolder {
        private ImageView avatar;
        private TextView message, smallBadge, largeBadge, date, title;

        ImageView getAvatar() {
            return avatar;
        }

        TextView getMessageView() {
            return message;
        }

        TextView getSmallBadge() {
            return smallBadge;
        }

        TextView getLargeBadge() {
            return largeBadge;
        }

        TextView getDateView() {
            return date;
        }

        TextView getTitleView() {
            return title;
        }

        void setAvatar(ImageView avatar) {
            this.avatar = avatar;
        }

        void setMessage(TextView message) {
            this.message = message;
        }

        void setSmallBadge(TextView smallBadge) {
            this.smallBadge = smallBadge;
        }

        void setLargeBadge(TextView largeBadge) {
            this.largeBadge = largeBadge;
        }

        void setDate(TextView date) {
            this.date = date;
        }

        void setTitle(TextView title) {
            this.title = title;
        }

    }

    /**
     * Views of the notice-style row, view type 1; its title view is the unread marker.
     */
    class NoticeHolder {

        private ImageView avatar;
        private TextView message, badge, date, title;

        ImageView getAvatar() {
            return avatar;
        }

        TextView getBadge() {
            return badge;
        }

        TextView getTitleView() {
            return title;
        }

        TextView getDateView() {
            return date;
        }

        TextView getMessageView() {
            return message;
        }

        void setAvatar(ImageView avatar) {
            this.avatar = avatar;
        }

        void setBadge(TextView badge) {
            this.badge = badge;
        }

        void setTitle(TextView title) {
            this.title = title;
        }

        void setDate(TextView date) {
            this.date = date;
        }

        void setMessage(TextView message) {
            this.message = message;
        }

    }

}
