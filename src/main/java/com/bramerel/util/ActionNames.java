/*
 * Holds string constants that name actions, grouped by topic such as communication, notices,
 * payment and chat messages. Code refers to them by field name, so renaming a field is checked by
 * the compiler, while editing a value changes the identifier itself for everyone matching on it.
 */
package com.bramerel.util;

/**
 * Has no instance state; every member is a public static final String.
 */
public class ActionNames {

	/** 通讯更新*/
	public static final String actionCommUpdate 					= "action_comm_updata";
	public static final String actionThreadDelete 						= "action_thread_delete";
	/**
	 * These four values use camel case with no action_ prefix, unlike the others, so do not derive
	 * them from the field name.
	 */
	public static final String actionRefreshSoftInput						= "refreshSoftInput";
	public static final String actionRefreshUserCenter					= "refreshUserCenter";
	public static final String actionRefreshVodSupport					= "refreshVodSupport";
	public static final String actionRefreshVodList							= "refreshVodList";

	/**
	 * Values must stay distinct: two fields sharing one string could not be told apart by anything
	 * that matches on the value.
	 */
	public static final String actionNewCommon 					= "action_newcommon";
	/** URL改变了*/
	public static final String actionUrlChanged 					= "action_urlchanged";
	/** 登录成功 */
	public static final String actionLoginSuccess 					= "action_loginsuccess";
	/** 网页刷新*/
	public static final String actionWebRefresh 					= "action_web_refresh";
	/** 退出当前用户*/
	public static final String actionLogout 						= "action_logout";

	/** 检测通知*/
	public static final String actionCheckNotice 					= "action_check_notice";
	public static final String actionNoticeActivity 				= "action_notice_activity";
	/** 通知中的新活动刷新*/
	public static final String actionNoticeNewActivity				= "action_notice_newactivity";
	/** 通知中的消息刷新*/
	public static final String actionNoticeMessage					= "action_notice_message";
	/** 通知中的今日新闻刷新*/
	public static final String actionNoticeTodayNews				= "action_notice_todaynews";
	public static final String actionDealActivity 					= "action_deal_activity";
	/** 下载表情刷新*/
	public static final String actionDownloadEmotion				= "action_download_emotion";
	/** 下载表情包刷新*/
	public static final String actionDownloadEmotionJson           = "action_download_emotion_json";
	/**
	 * Values are compared as exact strings, so case and underscores matter.
	 */
	public static final String actionWechatPay           = "action_wechat_pay";
	/**报名状态发生了改变*/
	public static final String actionBaomingStateChanged = "action_baoming_state_changed";
	public static final String actionPay = "action_pay";
	/**发送成功*/
	public static final String actionSendSuccess = "action_send_success";

	// |地区|切换完成
	public static final String actionAreaChangeComplete = "action_area_change_complete";

	//进入新年的主界面
	public static final String actionNewYearUi = "action_new_year_ui";
	public static final String actionWebToast = "action_web_toast";

	// |聊天消息|入库
	public static final String actionChatInsertComplete = "action_chat_insert_complete";

	// |聊天消息|进行中
	public static final String actionChatOnProgress = "action_chat_on_progress";

	// |聊天消息|发送成功
	public static final String actionChatSuccess = "action_chat_success";

	// |聊天消息|发送失败
	public static final String actionChatFailed = "action_chat_failed";

	// |聊天消息|删除失败的消息
	public static final String actionChatDeleteFailed = "action_chat_delete_failed";

	//检查版本更新
	public static final String actionGetNewVersion = "action_get_new_version";
}
