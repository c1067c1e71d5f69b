/*
 * Keeps a window over the newest end of one conversation's stored messages and hands them to chat
 * row views. Each notify method picks a Window, a rule that turns the stored total into how many
 * of the newest messages to show. load reads the whole conversation on a new thread, cuts that
 * tail, and builds the emotion text of text messages there. It then sets the list, storedCount and
 * lastRefreshNewMsgCount on the main thread before calling notifyDataSetChanged and the listener.
 */
package com.wj.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bramerel.util.UserSession;
import com.wj.activity.message.chatview.BaseChatView;
import com.wj.activity.message.chatview.ChatImageView;
import com.wj.activity.message.chatview.ChatTextView;
import com.wj.activity.message.chatview.ChatVoiceView;
import com.wj.activity.message.chatview.EmotionHelper;
import com.wj.bean.ChatBean;
import com.wj.dao.ChatDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one private conversation, oldest first, read from the local store (ChatDao).
 * It shows the newest messages and, with each refresh, a page more of the older ones; messages that
 * arrive or are sent are added at the end. Text messages show with their emotions, image and voice
 * messages with their own views. The store is read off the main thread; the OnDataLoadedListener
 * hears when the list has changed.
 */
public class ChatAdapter extends BaseAdapter {

    public interface OnDataLoadedListener {
        /**
         * The list has changed; hasMoreData says whether a refresh found older messages in the
         * local store.
         */
        void onDataLoaded(boolean hasMoreData);
    }

    /**
     * Messages added per refresh, and the size of the first page.
     */
    private static final int PAGE_SIZE = 15;
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VOICE = 2;

    /** Set by the screen while the list flings. */
    public boolean isListViewFling;

    private final Context context;
    private final String toUid;
    private final String chatHeaderUrl;
    private final ChatDao chatDao;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<ChatBean> messages = new ArrayList<>();
    /**
     * Total messages in the store at the last load; with messages.size() it tells how many older
     * ones are hidden above the list.
     */
    private int storedCount;
    /**
     * Only refresh loads set it; poll and send loads leave it as it was.
     */
    private int lastRefreshNewMsgCount;

    public ChatAdapter(Context context, String toUid, String chatHeaderUrl) {
        this.context = context;
        this.toUid = toUid;
        this.chatHeaderUrl = chatHeaderUrl;
        this.chatDao = new ChatDao(context);
    }

    public String getToUid() {
        return toUid;
    }

    public String getChatHeaderUrl() {
        return chatHeaderUrl;
    }

    /**
     * How many older messages the last refresh added at the top.
     */
    public int getLastRefreshNewMsgCount() {
        return lastRefreshNewMsgCount;
    }

    /**
     * The pictures of the messages shown, in order.
     */
    public ArrayList<String> getPicList() {
        ArrayList<String> pics = new ArrayList<>();
        for (ChatBean bean : messages) {
            if (viewType(bean) == TYPE_IMAGE) {
                pics.add(bean.getSrc());
            }
        }
        return pics;
    }

    /**
     * With first, shows the newest page of the conversation; otherwise a page more of the older
     * messages.
     */
    public void notifyDataOnRefresh(final boolean first, final OnDataLoadedListener listener) {
        final int shownBefore = first ? 0 : messages.size();
        load(listener, new Window() {
            @Override
            public int shownCount(int total) {
                // Example: with 40 stored and 15 shown, a refresh shows min(40, 30) = 30, so 15
                // older ones join at the top; with 20 stored it shows all 20. The first load shows
                // at most 15, whatever was shown before.
                return Math.min(total, first ? PAGE_SIZE : shownBefore + PAGE_SIZE);
            }
        }, !first);
    }

    /**
     * Shows a page more of the older messages.
     */
    public void notifyDataOnRefresh(OnDataLoadedListener listener) {
        notifyDataOnRefresh(false, listener);
    }

    /**
     * New messages arrived: they are added at the end.
     */
    public void notifyDataOnPollNewMsg(OnDataLoadedListener listener) {
        loadKeepingTop(listener);
    }

    /**
     * A message was sent or its state changed: the list is read again, new ones at the end.
     */
    public void notifyDataOnSendNewMsg(OnDataLoadedListener listener) {
        loadKeepingTop(listener);
    }

    private void loadKeepingTop(OnDataLoadedListener listener) {
        // Counts the older messages hidden now so that the same number stays hidden: with 40
        // stored and 15 shown, 25 are hidden, and after 2 new messages 42 - 25 = 17 show, the 2
        // new ones at the end. Math.max gives 0 if the store now holds fewer messages than were
        // hidden.
        final int hiddenTop = storedCount - messages.size();
        load(listener, new Window() {
            @Override
            public int shownCount(int total) {
                return Math.max(0, total - hiddenTop);
            }
        }, false);
    }

    /**
     * Turns the number of stored messages into how many of the newest to show.
     */
    private interface Window {
        int shownCount(int total);
    }

    private void load(final OnDataLoadedListener listener, final Window window, final boolean refresh) {
        // Taken at call time, before the list is replaced, so added compares against what was
        // shown then.
        final int shownBefore = messages.size();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ChatBean> all = chatDao.getMessages(toUid);
                int shown = window.shownCount(all.size());
                // Every Window keeps shown between 0 and all.size(), which subList needs; the tail
                // is copied into a list of its own.
                final List<ChatBean> page = new ArrayList<>(all.subList(all.size() - shown, all.size()));
                for (ChatBean bean : page) {
                    if (viewType(bean) == TYPE_TEXT) {
                        // Built here, off the main thread, so binding a text row does not parse
                        // emotions; a null value counts as empty text.
                        bean.setSpannable(EmotionHelper.buildSpannable(context, bean.getValue() == null ? "" : bean.getValue()));
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        messages = page;
                        storedCount = all.size();
                        int added = page.size() - shownBefore;
                        if (refresh) {
                            // A refresh that shows fewer messages than before, as when the store
                            // shrank, counts as 0 added.
                            lastRefreshNewMsgCount = Math.max(0, added);
                        }
                        notifyDataSetChanged();
                        if (listener != null) {
                            // A refresh reports whether it added older messages; the other loads
                            // report whether any remain hidden above the list.
                            listener.onDataLoaded(refresh ? added > 0 : page.size() < all.size());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Text messages carry their text; image and voice messages a file, voice ones with a length.
     */
    private static int viewType(ChatBean bean) {
        String src = bean.getSrc();
        if (TextUtils.isEmpty(src)) {
            return TYPE_TEXT;
        }
        // The duration check comes first, so a file with another ending still counts as voice when
        // its duration is positive.
        return bean.getDuration() > 0 || src.endsWith(".amr") ? TYPE_VOICE : TYPE_IMAGE;
    }

    private static boolean isReceived(ChatBean bean) {
        // A message addressed to the current user is received; with no user id every message
        // counts as sent.
        String uid = UserSession.getUid();
        return uid != null && uid.equals(bean.getMsgtoid());
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatBean getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three kinds times two sides, matching the values 0 to 5 of getItemViewType.
        return 6;
    }

    /**
     * Received and sent messages use mirrored layouts, so each kind has two view types.
     */
    @Override
    public int getItemViewType(int position) {
        ChatBean bean = messages.get(position);
        // Example: a received image gives 1 * 2 + 0 = 2, a sent voice message 2 * 2 + 1 = 5.
        return viewType(bean) * 2 + (isReceived(bean) ? 0 : 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatBean bean = messages.get(position);
        BaseChatView view;
        // ListView hands back only views of the same view type, so a reused view already has this
        // kind; setData then binds the new message and position.
        if (convertView instanceof BaseChatView) {
            view = (BaseChatView) convertView;
        } else {
            switch (viewType(bean)) {
                case TYPE_IMAGE:
                    view = new ChatImageView(context, bean, position, this);
                    break;
                case TYPE_VOICE:
                    view = new ChatVoiceView(context, bean, position, this);
                    break;
                default:
                    view = new ChatTextView(context, bean, position, this);
                    break;
            }
        }
        view.setData(bean, position);
        return view;
    }
}
