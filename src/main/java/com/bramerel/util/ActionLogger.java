/*
 * The class has two parts. Instance getters return fixed event-id strings, and the static methods
 * forward an id to MobclickAgent.onEvent. log, record and recordCount all delegate to onEvent
 * unchanged, so they differ only in name. An id is taken from getInstance() and passed to one of
 * the static methods with a context.
 */
package com.bramerel.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * Holds the ids of the analytics events the screens report, and hands each event on to the
 * analytics SDK. The getters give the event id, the static methods record it.
 */
public class ActionLogger {

    /**
     * Created lazily in getInstance. The getters read no state, so every instance returns the same
     * ids.
     */
    private static ActionLogger instance;

    private ActionLogger() {
    }

    public static synchronized ActionLogger getInstance() {
        if (instance == null) {
            instance = new ActionLogger();
        }
        return instance;
    }

    /**
     * Reports one occurrence of the event. An empty id or a missing context reports nothing.
     */
    public static void onEvent(Context context, String eventId) {
        if (context == null || TextUtils.isEmpty(eventId)) {
            return;
        }
        // The application context is passed on instead of the caller's, so an activity context is
        // never what the SDK receives.
        MobclickAgent.onEvent(context.getApplicationContext(), eventId);
    }

    /**
     * A user action (button, toggle) in a screen.
     */
    public static void log(Context context, String eventId) {
        onEvent(context, eventId);
    }

    /**
     * The result of an action that went through, such as a reply sent.
     */
    public static void record(Context context, String eventId) {
        onEvent(context, eventId);
    }

    /**
     * A counted action, such as a follow or an unfollow.
     */
    public static void recordCount(Context context, String eventId) {
        onEvent(context, eventId);
    }

    /** Tap on a board or on the add-board button of the community pages. */
    public String getEventId() {
        // These strings are what reaches the SDK as the event id. Renaming one reports under a
        // different id from then on.
        return "forum_click";
    }

    /** Tap on the new-post button of a board. */
    public String getPostEventId() {
        return "post_click";
    }

    /** A new thread published. */
    public String getPostSuccessEventId() {
        return "post_success";
    }

    /** A reply published. */
    public String getRecord() {
        return "reply_success";
    }

    /** Private message opened from a user's page. */
    public String getChatEvent() {
        return "user_chat";
    }

    /**
     * These are distinct from getFollowCount and getCancelCount, whose ids carry the subscribe_
     * prefix.
     */
    public String getFollowEvent() {
        return "user_follow";
    }

    public String getUnfollowEvent() {
        return "user_unfollow";
    }

    /** Follow from the subscription list. */
    public String getFollowCount() {
        return "subscribe_follow";
    }

    /** Unfollow from the subscription list. */
    public String getCancelCount() {
        return "subscribe_cancel";
    }

    /** Phone call to a service provider. */
    public String getServeCallEvent() {
        return "serve_call";
    }

    /** Today's news page opened. */
    public String getEventName() {
        return "today_news";
    }

    /**
     * The chat_ ids below name the chat input controls: the voice, emoji and more-panel toggles,
     * hold-to-talk, text input, album and camera.
     */
    public String voiceToggleAction() {
        return "chat_voice_toggle";
    }

    public String emojiToggleAction() {
        return "chat_emoji_toggle";
    }

    public String moreToggleAction() {
        return "chat_more_toggle";
    }

    public String pressToTalkAction() {
        return "chat_press_to_talk";
    }

    public String inputAction() {
        return "chat_input";
    }

    public String albumAction() {
        return "chat_album";
    }

    public String cameraAction() {
        return "chat_camera";
    }
}
