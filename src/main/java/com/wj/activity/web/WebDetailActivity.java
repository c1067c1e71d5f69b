/*
 * Shows one forum thread in a pull-to-refresh WebView and keeps the native bars in step with the
 * page. The page's script calls the bridge registered as "app"; the bridge stores thread, sign-up
 * and coupon data in fields and posts numbered messages to messageHandler, which shows, hides or
 * relabels the paging, favourite, support, coupon and contact views on the main thread. Links
 * tapped in the page go through shouldOverrideUrlLoading: the shared deep-link routers are tried
 * first, then site thread links and app: links are handled here. Native code talks back to the
 * page by loading javascript: URLs, mostly calls to androidGetInfo. Paging state is shared by the
 * refresh listener, the page-jump bar and the handler. Results from network tasks arrive in
 * onResult, and results from sign-up, reply and pay screens arrive in onActivityResult; both
 * usually end in reloadPage.
 */
package com.wj.activity.web;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiUrls;
import app.aichat.FloatingButtons;
import json.JsonUtil;
import res.R;

import cn.dorvalio.app.broadcast.receiver.WebDetailReceiver;
import cn.dorvalio.app.event.FlutterEvent;
import cn.dorvalio.app.util.ApiCommands;
import cn.dorvalio.app.util.AppLinkHelper;
import cn.dorvalio.app.util.DeepLinkRouter;
import cn.dorvalio.app.util.FlutterNavigator;
import cn.dorvalio.app.util.HttpUrlChecker;
import cn.dorvalio.app.util.LinkData;
import cn.dorvalio.app.util.PropertyUtils;
import cn.dorvalio.app.util.ShareUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.wj.activity.base.BaseWebActivity;
import com.wj.activity.common.LoginActivity;
import com.wj.activity.common.PayWayActivity;
import com.wj.activity.message.NewChatActivity;
import com.wj.activity.post.ImagePagerActivity;
import com.wj.activity.post.ReplyActivity;
import com.wj.activity.post.SignUpActivity;
import com.wj.activity.user.BindPhoneActivity;
import com.wj.activity.user.ExchangeActivity;
import com.wj.bean.ActionItem;
import com.wj.bean.BaoMingBean;
import com.wj.bean.JoinActivityValue;
import com.wj.bean.LoginBean;
import com.wj.bean.RewardBean;
import com.wj.customview.PullToRefreshLayout;
import com.wj.customview.PullableWebView;
import com.wj.customview.RewardTipsToast;
import com.wj.customview.TitlePopup;
import com.wj.interfac.BeginSuccessListener;
import com.wj.interfac.DynamicCallback;
import com.wj.interfac.FileActionListener;
import com.wj.interfac.LoginKeyListener;
import com.wj.interfac.PullRefreshListener;
import com.wj.service.CheckResourceService;
import com.wj.taskload.MessageTask;
import com.wj.taskload.PostFormTask;
import com.wj.taskload.PostReplyTask;
import com.bramerel.util.AppInfoUtil;
import com.bramerel.util.AppPaths;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.JsonUtils;
import com.bramerel.util.LoginUtils;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.RewardDialog;
import com.bramerel.util.TextUtil;
import com.zf.iosdialog.widget.AlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interface callbacks implemented here are onClick for every bar view, handleMessage (which
 * only reacts to what == 1), onResult and onOpen for network task results, onLoginsWithKey, and
 * the empty onLocal and onUpload. Most UI updates do not use this Handler.Callback. They go
 * through the separate messageHandler field.
 */
public class WebDetailActivity extends BaseWebActivity implements View.OnClickListener, Handler.Callback, DynamicCallback,
        LoginKeyListener, FileActionListener {
    public static final int REQUEST_CODE_DEFAULT = 10001;
    public static final int RESULT_EXCHANGE_SUCCESS = 2005;
    /**
     * onActivityResult accepts this result code in two places: from the sign-up screens started
     * with request 1000, and from screens started with REQUEST_PAY_WAY. In both cases it
     * broadcasts the sign-up change and reloads the page.
     */
    public static final int RESULT_PAY_SUCCESS = 2004;
    /**
     * This request code is shared by the plain pay screen, the pay-by-order screen, the recharge
     * prompt and the exchange screen. Only a RESULT_PAY_SUCCESS reply to it makes the page reload.
     */
    public static final int REQUEST_PAY_WAY = 1004;
    private String groupId;
    private String forumId;
    private String checkMobile;
    /**
     * Starts as "", but setListeners overwrites it with the "fid" extra, which may be null.
     * loadUrlWithBase only appends "&fid=" when this is non-empty. The value "2000" also changes
     * how message 12 labels the contact name.
     */
    private String fid = "";
    private String postId;
    private String threadId;
    private String onlyMobile;
    private String isBegin;
    private String extraInfo;
    private String credit;
    private String secondaryCredit;
    private String supportFlag;
    /**
     * Set to the total page count by message 6, and used by onLoadMore as the page to step back
     * from. onLoadMore first resets it from currentPage, so the value left by message 6 is not
     * carried into that step.
     */
    private int pageIndex;
    /**
     * Holds "&v=" followed by the app version name. setListeners fills it, and it is appended to
     * every paged URL, so each page request carries the version.
     */
    private String versionParam = "";
    /**
     * Holds the "applied" value from getActivityInfo. "1" means signed up, "0" means pending and
     * "-1" means not signed up. joinActivity branches on these three values, and message 5 uses
     * "1" to choose between the use and claim labels.
     */
    private String joinStatus;
    private String activityClose;
    private String friends;
    private String activityExpiration;
    private String jingpaiType;
    private String jingpai;
    private String tipMsg;
    /**
     * Passed to Integer.parseInt in several places, so it must always hold an integer string. The
     * default "-1" selects the contact-bar layouts (messages 12 and 13) until getInfo reports
     * threadSpecial; a value above 0 selects the coupon/top-bar layout and 0 selects the normal
     * thread layout.
     */
    private String specialType = "-1";
    private String linkmanType;
    private String linkmanName;
    private String linkmanMobile;
    /**
     * Both counts are parsed as integers by message 5. The remaining count is activityNumber minus
     * applyNumber, so 50 places with 12 applicants show "38" over "/50".
     */
    private String activityNumber = "0";
    private String applyNumber = "0";
    /**
     * Created in setListeners and used by the copy-link menu item. releaseWebView sets it to null,
     * so the copy action cannot run after teardown.
     */
    public ClipboardManager clipboardManager;
    private PullToRefreshLayout refreshLayout;
    private LinearLayout footerLayout;
    private LinearLayout signUpBar;
    private WebDetailReceiver receiver;
    private LinearLayout bottomBar;
    private LinearLayout supportBar;
    private ImageButton backButton;
    private ImageButton moreButton;
    private ImageView shareIcon;
    private ImageView collectIcon;
    private ImageView closeIcon;
    private ImageView supportIcon;
    private ImageView reservedIcon;
    private Button replyButton;
    private Button joinButton;
    private Button confirmButton;
    private Button actionButton;
    private RelativeLayout shareLayout;
    private RelativeLayout chatLayout;
    private RelativeLayout actionLayout;
    private RelativeLayout dialLayout;
    private TitlePopup titlePopup;
    private RelativeLayout replyLayout;
    private RelativeLayout pageSelectLayout;
    private RelativeLayout couponLayout;
    private RelativeLayout supportLayout;
    private RelativeLayout statusLayout;
    private RelativeLayout priceLayout;
    private RelativeLayout timeLayout;
    private RelativeLayout pageJumpLayout;
    private RelativeLayout pageLayoutTwo;
    private EditText commentEdit;
    private TextView currentPageText;
    private TextView pageNumberText;
    private TextView totalPageInput;
    private TextView pageTotalText;
    private TextView pageTotalTextRight;
    private TextView statusText;
    private TextView priceText;
    private TextView remainingText;
    private TextView couponTotalText;
    private TextView nameText;
    private TextView amountText;
    private TextView selectedPageText;

    /**
     * The layout container that initViews fills with the refresh layout, which in turn wraps the
     * programmatically created WebView.
     */
    private FrameLayout videoContainer;
    private String chatUserId;
    private String authorName;
    private String requestUrl;
    private String shareLink;
    /**
     * Set by getActivityInfo from "coupon" and parsed as an integer. A value of 2 switches the
     * page into coupon mode: message 5 is sent, the more button shares directly instead of opening
     * the popup, and joinActivity goes through joinWithPayCheck.
     */
    private String couponStatus = "0";
    private String couponUsed = "0";
    /**
     * When empty, paging requests go through loadUrlWithBase with "&page=N". When set by message 7
     * (an inapp link, stored as the link plus "&page="), paging loads this prefix followed by the
     * page number and versionParam.
     */
    private String pageUrlPrefix = "";
    private String couponUrl;
    private String endTime;
    private String favIdValue;
    private ArrayList<String> imageUrls;
    private WebJsBridge jsBridge;
    private PullRefreshListener refreshListener;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the activity. All view changes requested by the bridge, which runs off the
     * main thread, are funnelled through the numbered cases below. onDestroy removes any pending
     * messages.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by getInfo for an ordinary thread (threadSpecial 0). It reveals the
                // favourite and more buttons and the bottom paging bar, and shows the total as
                // "/N页" in both the bar and the jump input.
                case 0:
                    joinButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                    supportLayout.setVisibility(View.VISIBLE);
                    pageJumpLayout.setVisibility(View.VISIBLE);
                    pageTotalText.setText("/" + totalPage + "页");
                    totalPageInput.setText(totalPage);
                    break;
                // Sent by getActivityInfo when applied is "0" (a pending application). It shows
                // the reserved icon and hides the pay bar.
                case 1:
                    statusText.setText(R.string.signup_status_pending);
                    reservedIcon.setVisibility(View.VISIBLE);
                    supportBar.setVisibility(View.GONE);
                    break;
                case 2:
                    statusText.setText(R.string.signup_status_verified);
                    supportBar.setVisibility(View.GONE);

                    break;
                // Sent from onResult after an admin operation succeeds. It hides every paging and
                // coupon bar and makes the favourite and more buttons unclickable until
                // loadUrlWithBase re-enables them.
                case 3:
                    actionLayout.setVisibility(View.GONE);
                    pageJumpLayout.setVisibility(View.GONE);
                    couponLayout.setVisibility(View.GONE);
                    supportLayout.setVisibility(View.GONE);
                    joinButton.setClickable(false);
                    moreButton.setClickable(false);
                    break;
                // Sent by getInfo when threadSpecial is above 0. It uses the top bar (couponLayout
                // and actionLayout) instead of the bottom one, with the total shown in the
                // right-hand label.
                case 4:
                    joinButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                    couponLayout.setVisibility(View.VISIBLE);
                    Log.i("dd", "4->" + (couponLayout.getVisibility() == View.VISIBLE));
                    actionLayout.setVisibility(View.VISIBLE);
                    pageTotalTextRight.setText("/" + totalPage + "页");
                    totalPageInput.setText(totalPage);
                    break;
                // Sent by getActivityInfo when coupon is 2. It hides the top bar, shows the coupon
                // status block and sets actionButton's label. onClick later reads that label back
                // to decide what a tap on the coupon button does.
                case 5:
                    couponLayout.setClickable(false);
                    couponLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    joinButton.setVisibility(View.GONE);
                    moreButton.setBackgroundResource(R.drawable.bg_share_button);

                    priceText.setVisibility(View.VISIBLE);
                    remainingText.setText("" + (Integer.parseInt(activityNumber) - Integer.parseInt(applyNumber)));
                    couponTotalText.setText("/" + activityNumber);

                    // Both times are formatted in the same pattern before comparing. A positive
                    // result means the current time is after endTime, so the coupon is shown as
                    // expired before joinStatus or couponUsed are even looked at.
                    String nowTime = DateUtil2.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                    if (DateUtil2.compare(nowTime, DateUtil2.formatDate(endTime, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss") > 0) {
                        actionButton.setText("已过期");
                        actionButton.setBackgroundResource(R.drawable.bg_coupon_button_disabled);
                    } else {
                        // This branch is only reached when the coupon has not expired. Already
                        // signed up and used gives a disabled button; signed up and unused gives
                        // "去使用"; not signed up gives "立即领取".
                        if ("1".equals(joinStatus)) {
                            if ("1".equals(couponUsed)) {
                                actionButton.setText("已使用");
                                actionButton.setBackgroundResource(R.drawable.bg_coupon_button_disabled);
                            } else {
                                actionButton.setClickable(true);
                                actionButton.setText("去使用");
                                actionButton.setBackgroundResource(R.drawable.bg_coupon_button_enabled);
                            }
                        } else {
                            actionButton.setClickable(true);
                            actionButton.setText("立即领取");
                            actionButton.setBackgroundResource(R.drawable.bg_coupon_button_enabled);
                        }
                    }
                    break;
                // Sent after a reply is appended to the page. The bottom label shows currentPage
                // and the top label shows totalPage, and pageIndex jumps to the total. totalPage
                // must therefore be numeric here.
                case 6:
                    currentPageText.setText("" + currentPage);
                    pageNumberText.setText("" + totalPage);
                    pageIndex = Integer.parseInt(totalPage);
                    break;
                // Sent by shouldOverrideUrlLoading for inapp links. msg.obj carries the link plus
                // "&page=", which becomes the paging prefix, and both page labels reset to 1.
                case 7:
                    pageUrlPrefix = msg.obj.toString();
                    currentPageText.setText("1");
                    pageNumberText.setText("1");
                    break;
                // Sent when a page-jump bar is tapped. It shows the page input bar and forces the
                // soft keyboard open on commentEdit. Message 15, or the confirm button, hides the
                // bar again.
                case 8:
                    signUpBar.setVisibility(View.VISIBLE);
                    commentEdit.setFocusable(true);
                    commentEdit.setFocusableInTouchMode(true);
                    commentEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                    break;
                // Sent after a page jump is confirmed. It restores the paging bar that fits the
                // thread type: the top bar for threadSpecial 4, otherwise the bottom bar, each
                // with the localised page suffix.
                case 9:
                    if (Integer.parseInt(specialType) == 4) {
                        couponLayout.setVisibility(View.VISIBLE);
                        actionLayout.setVisibility(View.VISIBLE);
                        pageTotalTextRight.setText("/" + totalPage + getResources().getText(R.string.page_suffix));
                    } else {
                        supportLayout.setVisibility(View.VISIBLE);
                        pageJumpLayout.setVisibility(View.VISIBLE);
                        pageTotalText.setText("/" + totalPage + getResources().getText(R.string.page_suffix));
                    }
                    break;
                // Sent by getInfo on every report. The popup is cleared and refilled, so copy link
                // and report always sit at positions 0 and 1, which menuListener depends on. Edit
                // is added when the user is the author and editorVersion is 1. Delete and
                // recommend are added for group 1 or 2 when chatUserId ends with userToken. A
                // positive favid switches the favourite button to its favourited state.
                case 10:
                    joinButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                    fillPopupItems();
                    if (!TextUtils.isEmpty(userId) && editorVersion != null && userId.equals(authorId) && editorVersion == 1) {
                        titlePopup.addAction(new ActionItem(activityContext, "edit", "编辑", R.drawable.ic_popup_edit));
                    }
                    if (!TextUtils.isEmpty(groupId) && ("1".equals(groupId) || "2".equals(groupId)) && chatUserId.endsWith(userToken)) {
                        titlePopup.addAction(new ActionItem(activityContext, "delete", R.string.delete_thread, R.drawable.ic_popup_delete));
                        titlePopup.addAction(new ActionItem(activityContext, "recommend", "推荐主题", R.drawable.ic_popup_recommend));
                    }
                    if (!TextUtils.isEmpty(favIdValue) && Integer.parseInt(favIdValue) > 0) {
                        joinButton.setText(R.string.favorited);
                        joinButton.setBackgroundResource(R.drawable.bg_favorited);
                    } else {
                        joinButton.setText(R.string.favorite);
                        joinButton.setBackgroundResource(R.drawable.bg_favorite);
                    }
                    break;
                case 11:
                    if (!TextUtils.isEmpty(supportFlag) && "1".equals(supportFlag)) {
                        if (supportIcon.getVisibility() == View.VISIBLE) {
                            supportIcon.setImageResource(R.drawable.ic_support_selected);
                        } else {
                            collectIcon.setImageResource(R.drawable.ic_support_selected);
                        }
                    } else if (!TextUtils.isEmpty(supportFlag) && "-1".equals(supportFlag)) {
                        if (collectIcon.getVisibility() == View.VISIBLE) {
                            collectIcon.setImageResource(R.drawable.ic_support_normal);
                        } else {
                            supportIcon.setImageResource(R.drawable.ic_support_normal);
                        }
                    }
                    break;
                // Used for non-special threads that carry a contact mobile number. The chat and
                // share views are looked up on the right-hand layout and bound to onClick. Forum
                // "2000" shows the contact type in parentheses after the name.
                case 12:
                    chatLayout = (RelativeLayout) findViewById(R.id.right_chat);
                    shareLayout = (RelativeLayout) findViewById(R.id.right_share);
                    chatLayout.setOnClickListener(WebDetailActivity.this);
                    shareLayout.setOnClickListener(WebDetailActivity.this);
                    footerLayout.setVisibility(View.VISIBLE);
                    if ("2000".equals(fid)) {
                        nameText.setText(linkmanName + "(" + linkmanType + ")");
                    } else {
                        nameText.setText(linkmanName);
                    }
                    amountText.setText(linkmanMobile);
                    break;
                // Used for non-special threads that have a contact name but no mobile number. The
                // chat and share listeners are bound to the left-hand views instead.
                case 13:
                    chatLayout = (RelativeLayout) findViewById(R.id.left_chat);
                    shareLayout = (RelativeLayout) findViewById(R.id.left_share);
                    chatLayout.setOnClickListener(WebDetailActivity.this);
                    shareLayout.setOnClickListener(WebDetailActivity.this);
                    priceLayout.setVisibility(View.VISIBLE);
                    break;
                case 14:
                    statusText.setText(R.string.signup_status_none);
                    break;
                // dispatchTouchEvent sends this on every touch, so any touch anywhere closes an
                // open page input bar and hides the keyboard.
                case 15:
                    if (signUpBar != null && signUpBar.getVisibility() == View.VISIBLE) {
                        signUpBar.setVisibility(View.GONE);
                        WebDetailActivity.this.hideKeyboard();
                    }
                    break;
                // Sent when the user is verified but has not paid and the activity price is above
                // zero. It shows the pay bar, whose tap opens openPayWay.
                case 16:
                    statusText.setText(R.string.signup_status_verified);
                    reservedIcon.setVisibility(View.GONE);
                    supportBar.setVisibility(View.VISIBLE);
                    break;
                // The literal "已报名" set here is what the reserved bar's click handler compares
                // against to refuse cancelling. The two strings must stay identical.
                case 17:
                    statusText.setText("已报名");
                    supportBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * pageNumber is the page the script last reported, and it drives onRefresh. totalPage is a
     * string that is parsed as an integer in many places; its default "0" makes the favourite
     * button show the "not loaded" dialog. currentPage is the native page counter that paging
     * keeps in step with the labels.
     */
    private String pageNumber = "1";
    private String totalPage = "0";
    private String intentUrl;
    private String threadBaseUrl;
    private int currentPage = 1;
    private double rewardAmount;
    private String extPoint;
    private String rewardUrl;
    /**
     * Both come from the reply screen's result (request 1002) and are formatted into the
     * appendReply call by buildJsGetInfoWithTid. successPid stays 0 when the extra is missing.
     */
    private String replayPid;
    private String reportId;
    private String authorId;
    private String authorAvatar;
    private String authorUsername;
    /**
     * Holds the favourite id that the unfavourite request sends. getInfo copies favIdValue into
     * it, and onResult refreshes it from PostReplyTask.favId after a favourite succeeds or
     * repeats.
     */
    private String favoriteId;
    private long successPid;

    /**
     * Rebuilt from the second argument of getActivityInfo, then handed to the join screen by
     * buildJoinActivityIntent.
     */
    public ArrayList<BaoMingBean> signUpBeans;
    /**
     * Stays null until getActivityInfo receives a non-empty second argument, and keeps its
     * previous value when a later call's second argument is empty. joinWithPayCheck treats null as
     * "no fields" in its first test.
     */
    private JSONArray signUpJsonArray;
    private String extPicNum;
    /**
     * The raw strings the script passed to getActivityInfo, forwarded unchanged to SignUpActivity
     * as "str1" and "str2".
     */
    private String extra1;
    private String extra2;
    /**
     * May be null. Message 10 checks for null before comparing it with 1, so a missing value
     * simply leaves out the edit item.
     */
    private Long editorVersion;
    /**
     * 嵌套webview
     */
    private PullableWebView webView;
    /**
     * Shared match-parent parameters used both for the fullscreen holder inside the decor view and
     * for the video view inside the holder.
     */
    protected static final FrameLayout.LayoutParams FULLSCREEN_PARAMS = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    /**
     * Non-null exactly while a fullscreen video view is shown. showCustomView, exitFullscreen and
     * the back key all test it to choose their path.
     */
    private View customView;
    private FrameLayout fullscreenHolder;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private WebActivityHelper signUpHelper;
    /**
     * Accepts only dotted identifiers such as "foo" or "app.onData"; "foo()" or "a;b" fail.
     * sendMapiResult only calls back when the requested callback name matches, so nothing else is
     * spliced into the javascript: URL.
     */
    private static final Pattern JS_FUNCTION_NAME =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    /**
     * Position 0 is always copy link and position 1 is always report, because fillPopupItems adds
     * them first. Any later item is dispatched by its action string.
     */
    private TitlePopup.OnItemClickListener menuListener = new TitlePopup.OnItemClickListener() {
        @Override
        public void onItemClick(ActionItem item, int position) {
            if (position != 0) {
                if (position != 1) {
                    String action = item.mAction;
                    switch (action) {
                        case "delete": {
                            if (!TextUtils.isEmpty(userId)) {
                                // The delete request carries userAccount as formhash and the
                                // thread id. The group check is repeated here, so even if the menu
                                // item were present, only groups 1 and 2 send the request.
                                HashMap params = new HashMap<>();
                                params.put("formhash", userAccount);
                                params.put("dtid", threadId);
                                if (!"1".equals(groupId) && !"2".equals(groupId)) {
                                    break;
                                }
                                if (NetworkUtil.isConnected(activityContext)) {
                                    new PostReplyTask(activityContext, params, WebDetailActivity.this)
                                            .execute(ApiUrls.baseUrl + ApiUrls.deleteThreadPath + forumId);
                                    break;
                                }
                                Toast.makeText(activityContext, R.string.network_error, Toast.LENGTH_LONG).show();
                                break;
                            }
                            showResDialog(activityContext, R.string.please_login, R.string.dialog_title_notice);
                            break;
                        }
                        // Both routes pass a null context and parse threadId as a long, so
                        // threadId must be numeric here.
                        case "edit":
                            DeepLinkRouter.navigateResource(null, "thread", Long.parseLong(threadId), "editThread", null);
                            break;
                        case "recommend":
                            DeepLinkRouter.navigateResource(null, "thread", Long.parseLong(threadId), "recommendThread", null);
                            break;
                        default:
                            break;
                    }
                } else if (!TextUtils.isEmpty(userId)) {
                    Intent intent = new Intent(activityContext, JuBaoActivity.class);
                    intent.putExtra("rid", reportId);
                    intent.putExtra("tid", threadId);
                    intent.putExtra("fromWebProcess", true);
                    intent.putExtra("formhash", userAccount);
                    intent.putExtra("lou", "lou");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activityContext, LoginActivity.class);
                    putLoginExtras(intent);
                    startActivity(intent);
                }
            } else {
                // Copies the server-provided shareLink when there is one. Otherwise it copies
                // threadBaseUrl with "&tid=" appended, which relies on loadUrlWithBase having set
                // threadBaseUrl already.
                if (!TextUtils.isEmpty(shareLink)) {
                    clipboardManager.setText(shareLink);
                } else {
                    clipboardManager.setText(threadBaseUrl + "&tid=" + threadId);
                }
                Toast.makeText(activityContext, R.string.link_copied, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Clearing first keeps the fixed order that menuListener's position checks depend on, even
     * though message 10 runs this again on every getInfo report.
     */
    private void fillPopupItems() {
        titlePopup.clear();
        titlePopup.addAction(new ActionItem(WebDetailActivity.this, R.string.copy_link, R.drawable.ic_popup_copy));
        titlePopup.addAction(new ActionItem(WebDetailActivity.this, R.string.report, R.drawable.ic_popup_report));
    }

    /**
     * Broadcasts "action_baoming_state_changed" after any sign-up, cancel or payment change, so
     * that other screens listening for it can refresh.
     */
    public void notifySignUpChanged() {
        sendBroadcast(new Intent("action_baoming_state_changed"));
    }

    /**
     * setFlags with FLAG_FULLSCREEN as the mask either sets the flag (exit false) or clears it
     * (exit true, value 0). Other window flags are untouched.
     */
    private void setFullscreenFlags(boolean exit) {
        int value = exit ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(value, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * A black holder placed over the whole decor view while a video is fullscreen. Its
     * onTouchEvent always returns true, so touches not consumed by the video do not reach the
     * views underneath.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * Only one custom view is shown at a time. A second request is refused at once through its own
     * callback, and the current view stays up.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // The holder is added to the decor view, not to the layout, so it covers the toolbars too.
        // customViewCallback is kept so that exitFullscreen can notify the WebView when the video
        // closes.
        FrameLayout decorView = (FrameLayout) this.getWindow().getDecorView();
        fullscreenHolder = new FullscreenHolder(WebDetailActivity.this);
        fullscreenHolder.addView(view, FULLSCREEN_PARAMS);
        decorView.addView(fullscreenHolder, FULLSCREEN_PARAMS);
        customView = view;
        setFullscreenFlags(false);
        customViewCallback = callback;
    }

    /**
     * Builds web media from the current WebView, the page's picture list and shareLink, then opens
     * the share board. Image and link may be null if getInfo has not reported yet.
     */
    private void share() {
        ShareUtils.openShareBoard(WebDetailActivity.this,
                ShareUtils.createWebMediaFromView(webView, imageUrls, "", shareLink), null);
    }

    /**
     * pid is inserted unquoted, so the action "reward" with pid "12" gives
     * javascript:androidGetInfo({action:'reward',param:{pid:12}}). pid must therefore be a number
     * literal for the script to parse it.
     */
    private String buildJsGetInfoWithPid(String action, String pid) {
        return String.format("javascript:androidGetInfo({action:'%s',param:{pid:%s}})", action, pid);
    }

    /**
     * tid and rpid are inserted unquoted, and successPid is formatted with %d. With threadId "7",
     * replayPid "31" and successPid 40 this gives param:{tid:7,rpid:31,pid:40}. A null replayPid
     * is formatted as the word null.
     */
    private String buildJsGetInfoWithTid(String action) {
        return String.format("javascript:androidGetInfo({action:'%s',param:{tid:%s,rpid:%s,pid:%d}})", action, threadId, replayPid, successPid);
    }

    private String buildJsGetInfo(String action) {
        return String.format("javascript:androidGetInfo({action:'%s'})", action);
    }

    /**
     * Reads the typed page from commentEdit; an empty field counts as page 1, and text that is not
     * an integer makes parseInt throw. With totalPage "5": input 9 is clamped to page 5, input 3
     * loads page 3, and input 0 loads the first page through reloadPage or the prefix. A negative
     * input changes nothing.
     */
    private void onPageInputConfirm() {
        int confirmedPage;
        if(TextUtils.isEmpty(commentEdit.getText().toString())) {
            confirmedPage = 1;
        } else {
            confirmedPage = Integer.parseInt(commentEdit.getText().toString());
        }
        if (confirmedPage > Integer.parseInt(totalPage)) {
            // 跳到末页
            currentPageText.setText(totalPage + "");
            pageNumberText.setText(totalPage + "");
            if (pageUrlPrefix.isEmpty()) {
                loadUrlWithBase("&tid=" + threadId + "&page=" + totalPage + versionParam);
            } else {
                webView.loadUrl(pageUrlPrefix + totalPage + versionParam);
            }
            currentPage = Integer.parseInt(totalPage);
        } else if (confirmedPage >= 1 && confirmedPage <= Integer.parseInt(totalPage)) {
            // 跳到指定页
            currentPageText.setText(confirmedPage + "");
            pageNumberText.setText(confirmedPage + "");
            if (pageUrlPrefix.isEmpty()) {
                loadUrlWithBase("&tid=" + threadId + "&page=" + confirmedPage + versionParam);
            } else {
                webView.loadUrl(pageUrlPrefix + confirmedPage + versionParam);
            }
            currentPage = confirmedPage;
        } else if (confirmedPage == 0) {
            currentPageText.setText("1");
            pageNumberText.setText("1");
            currentPage = 1;
            // 跳到首页
            if (pageUrlPrefix.isEmpty()) {
                reloadPage();
            } else {
                webView.loadUrl(pageUrlPrefix + "1" + versionParam);
            }
        }
    }

    private void joinWithPayCheck() {
        // An empty extPicNum counts as zero extra pictures. A non-numeric value throws.
        int extraPics = TextUtils.isEmpty(extPicNum) ? 0 : Integer.parseInt(extPicNum);

        // The first branch needs isBegin "1" and either extra pictures or at least one sign-up
        // field; it opens the sign-up form. Because && binds tighter than ||, the second test is
        // "empty field array or no extra pictures", again with isBegin "1", and it submits
        // directly. For example, isBegin "1", extPicNum "0" and a null array skip the first test
        // and reach submitJoin. Any isBegin other than "1" shows the unavailable dialog.
        if ("1".equals(isBegin) && (extraPics > 0 || signUpJsonArray != null && signUpJsonArray.length() > 0)) {
            startSignUp();
        } else if ((signUpJsonArray != null && signUpJsonArray.length() <= 0 || extraPics <= 0) && "1".equals(isBegin)) {
            submitJoin();
        } else {
            showResDialog(WebDetailActivity.this, R.string.signup_unavailable, R.string.dialog_title_notice);
        }
    }

    /**
     * Packs the activity values, the parsed sign-up fields and the fromWebProcess flag into the
     * bundle read by BaoMingActivity. directSignUp starts it with request code 1000.
     */
    private Intent buildJoinActivityIntent() {
        Intent joinIntent = new Intent(activityContext, BaoMingActivity.class);
        JoinActivityValue value = new JoinActivityValue();
        fillJoinValue(value);
        Bundle bundle = new Bundle();
        bundle.putSerializable("activity", value);
        bundle.putSerializable("beans", signUpBeans);
        bundle.putSerializable("fromWebProcess", true);
        joinIntent.putExtras(bundle);
        return joinIntent;
    }

    private Intent buildSignUpIntent() {
        Intent signIntent = new Intent(activityContext, SignUpActivity.class);
        signIntent.putExtra("tid", threadId);
        signIntent.putExtra("str1", extra1);
        signIntent.putExtra("str2", extra2);
        return signIntent;
    }

    /**
     * Undoes showCustomView in the reverse order: the window flags are restored, the holder is
     * removed, the fields are cleared and the WebView is notified through the saved callback. It
     * does nothing when no custom view is showing.
     */
    private void exitFullscreen() {
        if (customView != null) {
            setFullscreenFlags(true);
            FrameLayout decorView = (FrameLayout) this.getWindow().getDecorView();
            decorView.removeView(fullscreenHolder);
            fullscreenHolder = null;
            customView = null;
            customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 取消报名
     */
    private void showCancelPrompt() {
        // Passes bottomBar along with the thread and account, so the helper can work with the
        // sign-up bar while the cancel dialog is open.
        signUpHelper.showCancelDialog(this, userAccount, this, threadId, bottomBar);

    }

    private void startSignUp() {
        // Request code 1000 is shared with the join screen. onActivityResult reloads the page when
        // either screen returns 1001 or RESULT_PAY_SUCCESS.
        startActivityForResult(buildSignUpIntent(), 1000);
    }

    private void showBindPhoneDialog() {
        signUpHelper.showBindPhoneDialog(this);

    }

    private void submitJoin() {
        // The helper posts the join request with this activity as the result listener, so the
        // outcome arrives in onResult, which matches the sign-up success keyword.
        signUpHelper.submitActivityJoin(this, userAccount, threadId, this);
    }

    /**
     * Uses the join screen with picture uploads when extPicNum is above zero, and the plain
     * sign-up form otherwise.
     */
    private void directSignUp() {
        int extraPics = TextUtils.isEmpty(extPicNum) ? 0 : Integer.parseInt(extPicNum);
        if (extraPics > 0) {
            startActivityForResult(buildJoinActivityIntent(), 1000);
        } else {
            startSignUp();
        }
    }

    /**
     * Every login launch from this page adds these two extras, except the bottom collect icon,
     * which starts LoginActivity without them.
     */
    private void putLoginExtras(Intent intent) {
        intent.putExtra("isNeedFormHash", "NeedFormHash");
        intent.putExtra("fromHomeDetail", true);
    }

    private void fillJoinValue(JoinActivityValue value) {
        value.setFirends(friends);
        value.setActivityexpiration(activityExpiration);
        value.setActivitynumber(activityNumber);
        value.setApplynumbers(applyNumber);
        value.setTid(threadId);
        value.setJingpai(jingpai);
        value.setFormhash(userAccount);
        value.setCredit(credit);
        value.setCreadit2(secondaryCredit);
        value.setJingpaitype(jingpaiType);
        value.setExtPicNum(extPicNum);
        value.setTipmsg(tipMsg);
    }

    /**
     * onRefresh moves forward one page, and onLoadMore moves back one page.
     */
    private PullRefreshListener createRefreshListener() {
        return new PullRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                super.onRefresh(pullToRefreshLayout);
                // onRefresh starts from pageNumber, the page the script last reported, not from
                // currentPage. With totalPage "5" and pageNumber "2" it loads page 3. With
                // pageNumber "5" it shows the finished toast and stops loading; the counter then
                // passes 5 and is clamped back to 5 without a request.
                if (!TextUtils.isEmpty(totalPage) && Integer.parseInt(totalPage) != 0
                        && Integer.parseInt(pageNumber) >= 1) {
                    currentPage = Integer.parseInt(pageNumber);
                    if (currentPage == Integer.parseInt(totalPage)) {
                        showToast("已经加载完毕了");
                        refreshLayout.setStopLoad(true);
                    }
                    currentPage = currentPage + 1;
                    // With no prefix, a one-page thread never triggers a request here. With a
                    // prefix, any page up to the total is loaded.
                    if (pageUrlPrefix.isEmpty() && (Integer.parseInt(totalPage) == 1 ? false : (currentPage <= Integer
                            .parseInt(totalPage)))) {
                        loadUrlWithBase("&tid=" + threadId + "&page=" + currentPage + versionParam);
                    } else if (!pageUrlPrefix.isEmpty() && currentPage <= Integer.parseInt(totalPage)) {
                        webView.loadUrl(pageUrlPrefix + currentPage + versionParam);
                    }
                    if (currentPage <= Integer.parseInt(totalPage)) {
                        currentPageText.setText("" + currentPage);
                        pageNumberText.setText("" + currentPage);
                    } else {
                        currentPage = Integer.parseInt(totalPage);
                    }

                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                super.onLoadMore(pullToRefreshLayout);
                pageIndex = currentPage;
                if (!TextUtils.isEmpty(totalPage)) {
                    if (Integer.parseInt(totalPage) != 0) {
                        if (pageIndex > 1 && pageIndex <= Integer.parseInt(totalPage)) {
                            pageIndex = pageIndex - 1;
                            if (pageUrlPrefix.isEmpty()) {
                                loadUrlWithBase("&tid=" + threadId + "&page=" + pageIndex + versionParam);
                            } else {
                                webView.loadUrl(pageUrlPrefix + pageIndex + versionParam);
                            }
                            currentPage = pageIndex;
                            currentPageText.setText("" + pageIndex);
                            pageNumberText.setText("" + pageIndex);
                        } else if (pageIndex == 1) {
                            currentPageText.setText("" + pageIndex);
                            pageNumberText.setText("" + pageIndex);
                            if (pageUrlPrefix.isEmpty()) {
                                reloadPage();
                            } else {
                                webView.loadUrl(pageUrlPrefix + "1" + versionParam);
                            }
                        }
                    } else {
                        reloadPage();
                    }
                } else {
                    reloadPage();
                }
            }
        };
    }

    /**
     * The url argument is appended to the thread view URL, so it is expected to start with "&",
     * for example "&tid=7&page=2" plus versionParam. threadBaseUrl is rebuilt on every call
     * because fid can change, and other code reads it afterwards.
     */
    public void loadUrlWithBase(String url) {
        threadBaseUrl = ApiUrls.baseUrl + ApiUrls.viewThreadQuery;
        if (!TextUtils.isEmpty(fid)) {
            threadBaseUrl += ("&fid=" + fid);
        }
        // When offline, nothing is loaded and the favourite and more buttons are made unclickable.
        // A later successful call re-enables them.
        if (NetworkUtil.isConnected(activityContext)) {
            joinButton.setClickable(true);
            moreButton.setClickable(true);
            // While postId is set, every load goes to the find-post URL for that post and thread,
            // and the url argument is ignored. Following a "#pid" link clears postId, which
            // returns loads to normal paging.
            if (TextUtils.isEmpty(postId)) {
                webView.loadUrl(threadBaseUrl + url);
            } else {
                webView.loadUrl(ApiUrls.findPostUrl + postId + "&ptid=" + threadId);
            }
        } else {
            joinButton.setClickable(false);
            moreButton.setClickable(false);
            Toast.makeText(activityContext, R.string.network_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * requestUrl is built once in setListeners and always points at page 1. Whether it came from
     * an intent URL or from the thread id, it is passed through loadUrlWithBase and appended to
     * threadBaseUrl.
     */
    public void reloadPage() {
        String url = requestUrl;
        loadUrlWithBase(url);
    }

    public void appendReplyToWeb(Long tid, Long rpid, Long pid) {
        // Unlike buildJsGetInfoWithTid, the three ids are quoted here, so null values reach the
        // script as the string 'null'. Message 6 then updates the page labels.
        String js = String.format("javascript:androidGetInfo({action:'appendReply',param:{tid:'%s',rpid:'%s',pid:'%s'}})", tid, rpid, pid);
        webView.loadUrl(js);
        messageHandler.sendEmptyMessage(6);
    }

    public void callJsFunction(String functionName, Map<String, Object> args) {
        // A null args map gives an empty argument list, so callJsFunction("nativePageFinished",
        // null) loads "javascript:nativePageFinished()". Otherwise the map is serialised to JSON
        // and passed as a single object argument.
        String js = String.format("javascript:%s(%s)", functionName, args == null ? "" : JsonUtils.toJson(args));
        webView.loadUrl(js);
    }

    private void joinActivity() {
        // The activity-info request only asks the script to report again. The decisions below use
        // the values left by the previous getActivityInfo call.
        webView.loadUrl("javascript:androidActivityInfo()");
        if (!TextUtils.isEmpty(userId)) {
            if ("1".equals(activityClose)) {
                showResDialog(activityContext, R.string.activity_closed, R.string.dialog_title_tip);
            } else {
                // Signed up ("1") opens the cancel prompt. Not signed up ("-1") and pending ("0")
                // go to payment-checked or direct sign-up, depending on ext_point. Pending also
                // honours the mobile-only rule (bind phone first when ckmobile is "0") and coupon
                // status 2.
                if ("1".equals(joinStatus)) {
                    showCancelPrompt();
                } else if ("-1".equals(joinStatus)) {
                    // 活动报名
                    if ("1".equals(extPoint)) {
                        joinWithPayCheck();
                    } else {
                        directSignUp();
                    }

                } else if ("0".equals(joinStatus)) {
                    if ("1".equals(onlyMobile)) {
                        if ("0".equals(checkMobile)) {
                            showBindPhoneDialog();
                        } else {
                            if ("1".equals(extPoint) || "2".equals(couponStatus)) {
                                joinWithPayCheck();
                            } else {
                                directSignUp();
                            }
                        }
                    } else {
                        if ("1".equals(extPoint) || "2".equals(couponStatus)) {
                            joinWithPayCheck();
                        } else {
                            directSignUp();
                        }
                    }
                }
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            putLoginExtras(intent);
            startActivity(intent);
        }
        // onClick made the reserved bar unclickable to stop repeat taps, and this re-enables it
        // once the branch above has run.
        bottomBar.setClickable(true);
    }

    /**
     * 初始化页面
     */
    @Override
    public void initPage() {
        reloadPage();
    }

    /**
     * 创建WebViewClient
     */
    private WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After every page load the native side overrides the page's clipboard write with
                // the NativeAndroid bridge call. It then loads javascript: calls to
                // androidGetInfo, androidActivityInfo and a clearIframe action, and finally calls
                // nativePageFinished. All of this is skipped after releaseWebView has set webView
                // to null.
                com.elvishew.xlog.XLog.i("页面加载完成, url=%s", url);

                if (webView != null) {
                    // 重定向 navigator.clipboard.writeText，以适配复制文本（将文本复制到剪贴板）
                    webView.loadUrl("javascript:navigator.clipboard.writeText = (msg) => { return NativeAndroid.writeToClipboard(msg); }");
                    webView.loadUrl("javascript:androidGetInfo()");
                    webView.loadUrl("javascript:androidActivityInfo()");
                    webView.loadUrl(buildJsGetInfoWithTid("clearIframe"));
                    bottomBar.setClickable(true);
                    callJsFunction("nativePageFinished", null);
                }
            }

            /**
             * 重定向url
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                com.elvishew.xlog.XLog.d(url);
                // 判断url的scheme是否被支持
                String scheme = DeepLinkRouter.resolveScheme(url);
                if (scheme == null) {
                    // scheme 为空（不支持），直接不处理
                    com.elvishew.xlog.XLog.w("不支持的链接跳转, url=%s", url);
                    return true;
                }

                // 统一拦截分发跳转
                Map<String, Object> forwardRequest = DeepLinkRouter.parseForwardRequest(url);
                // Any URL that parses as a forward request is consumed, even when its action is
                // neither of the two handled here.
                if (forwardRequest != null) {
                    // 处理特殊的内置行为
                    String action = (String) forwardRequest.get("action");
                    Map<String, Object> arguments = (Map<String, Object>) forwardRequest.get("arguments");

                    if ("executeMAPI".equals(action)) {
                        // 请求执行MAPI
                        if (arguments != null) {
                            com.elvishew.xlog.XLog.i("请求执行MAPI, arguments=%s", JsonUtils.toJson(arguments));

                            String command = (String) arguments.get("command");
                            Map request = (Map) arguments.get("request");
                            // Missing options fall back to no forced refresh, no cache time, no
                            // stale read and no refresh after get. The result goes to
                            // sendMapiResult on completion.
                            Boolean forceRefresh = PropertyUtils.getPropertyAs(arguments, "forceRefresh", Boolean.class, false);
                            Long cacheMilliseconds = PropertyUtils.getPropertyAs(arguments, "cacheMilliseconds", Long.class, 0L);
                            Boolean getExpiredBeforeRefresh = PropertyUtils.getPropertyAs(arguments, "getExpiredBeforeRefresh", Boolean.class, false);
                            Boolean refreshAfterGet = PropertyUtils.getPropertyAs(arguments, "refreshAfterGet", Boolean.class, false);

                            ApiCommands.executeMapi(command, request, forceRefresh, cacheMilliseconds.longValue(),
                                    getExpiredBeforeRefresh.booleanValue(), refreshAfterGet.booleanValue(), (data, wrapper) -> {
                                // 输出请求结果
                                sendMapiResult(arguments, data, wrapper);
                            }, null, null);
                        }
                    } else if ("sendNotification".equals(action)) {
                        // 发送广播通知
                        Long resourceId = PropertyUtils.getPropertyAs(forwardRequest, "resourceId", Long.class, 0L);
                        String type = PropertyUtils.getPropertyAs(arguments, "type", String.class, "");

                        FlutterEvent.sendBroadcastEvent(type, resourceId, arguments);

                        com.elvishew.xlog.XLog.i("发送广播通知, type=%s, resourceId=%s, url=%s", type, resourceId, url);
                    }

                    com.elvishew.xlog.XLog.i("全局拦截分发已处理, 结束执行, url=%s", url);
                    return true;
                }

                // Only segments with exactly one "=" are kept and decoded. "a=1&b&c=x=y" yields
                // just a=1. The map is only used for the "webview" flag below.
                Map<String, String> paramMap = new HashMap<String, String>();
                try {
                    if (url.contains("?")) {
                        String params = url.substring(url.indexOf("?") + 1);
                        for (String keyAndValue : params.split("&")) {
                            String[] pair = keyAndValue.split("=");
                            if (pair.length == 2) {
                                paramMap.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                boolean useIdentifier = false;
                if (paramMap.containsKey("webview")) {
                    useIdentifier = Objects.equals(paramMap.get("webview"), "true");
                }

                // 如果为 App 深度链接，直接处理
                if (DeepLinkRouter.handleUrl(activityContext, url, null, useIdentifier)) {
                    com.elvishew.xlog.XLog.i("全局拦截分发已处理, 结束执行, url=%s", url);
                    return true;
                }

                // 解析为App深度链接
                LinkData linkData = AppLinkHelper.INSTANCE.parseLink(url);
                if (linkData != null) {
                    // 使用 resourceId, actionName, inputParams 处理路由跳转
                    DeepLinkRouter.navigateResource(activityContext, linkData.getResource(), linkData.getResourceId(), linkData.getAction(), linkData.getArguments());
                    com.elvishew.xlog.XLog.i("全局拦截分发已处理, 结束执行, url=%s", url);
                    return true;
                }

                if (url.contains("member.php?mod=logging&action=login")) {
                    Intent intent = new Intent(activityContext,
                            LoginActivity.class);
                    putLoginExtras(intent);
                    startActivity(intent);
                    return true;
                }
                // Site links ending in ".html" open a new instance of this activity. The regex
                // match ends at the digits after the first "-". For a path ending in
                // "thread-123-1-1.html" the match ends in "-123", so the tid passed is "123". The
                // link is consumed even when nothing matches.
                if (url.startsWith(ApiUrls.baseUrl)) {
                    if (url.endsWith(".html")) {
                        Matcher m = Pattern.compile("(?i).*?-(\\d*)").matcher(url);
                        if (m.find()) {
                            Intent intent = new Intent(activityContext, WebDetailActivity.class);
                            intent.putExtra("tid", m.group(0).substring(m.group(0).lastIndexOf("-") + 1));
                            intent.putExtra("fromWebProcess", true);
                            startActivity(intent);
                        }
                        return true;
                    }

                    // A post anchor link clears postId so that later loads use normal paging. The
                    // page segment is split on "=" and "#", so "page=3#pid45" gives 3, and one is
                    // subtracted, setting currentPage to 2 before the link is loaded.
                    if (url.contains("#pid")) {
                        postId = null;
                        joinButton.setClickable(true);
                        moreButton.setClickable(true);
                        String[] str = url.split("&");
                        for (String s : str) {
                            if (s.contains("page")) {
                                String[] s_page = s.split("[=#]");
                                currentPage = Integer.parseInt(s_page[1]) - 1;
                            }
                        }
                        currentPageText.setText("" + currentPage);
                        webView.loadUrl(url);

                    } else {
                        if (url.contains("ptid")) {
                            return true;
                        } else {
                            if (url.contains("tid")) {
                                // Strips the current thread base URL and the "&" after it, then
                                // reads tid, fid and authorid. The local fid hides the field. A
                                // link to the same thread reloads it, or filters it by author when
                                // authorid is present. A link to another thread opens a new
                                // instance of this activity.
                                String sParam = url.replace(threadBaseUrl + "&", "");
                                String[] str = sParam.split("&");
                                String tid = "";
                                String fid = "";
                                String authorid = "";
                                for (String s : str) {
                                    if (s.contains("=")) {
                                        String[] ss = s.split("=");
                                        if (ss.length == 2) {
                                            if ("tid".equals(ss[0])) {
                                                tid = ss[1];
                                            } else if ("fid".equals(ss[0])) {
                                                fid = ss[1];
                                            } else if ("authorid".equals(ss[0])) {
                                                authorid = ss[1];
                                            }
                                        }
                                    }
                                }
                                if (threadId.equals(tid)) {
                                    if (TextUtils.isEmpty(authorid)) {
                                        reloadPage();
                                    } else {
                                        loadUrlWithBase(requestUrl + "&authorid=" + authorid);
                                    }
                                } else {
                                    Intent intent = new Intent(WebDetailActivity.this,
                                            WebDetailActivity.class);
                                    intent.putExtra("fid", fid);
                                    intent.putExtra("tid", tid);
                                    intent.putExtra("fromWebProcess", true);
                                    startActivity(intent);
                                }
                                return true;
                            }
                        }
                    }
                } else if (HttpUrlChecker.isWebUrl(url)) {
                    Intent intent = new Intent(activityContext, WebPlayerActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("fromWebProcess", true);
                    startActivity(intent);
                    return true;
                } else if (url.contains("mod=space")) {
                    // Reads "uid" from the part of the URL that starts at "uid=" and opens the
                    // user dashboard. This branch does not return, so the URL then reaches the
                    // final default return.
                    String[] ss = url.substring(url.indexOf("uid=")).split("&");
                    Map<String, String> map = new HashMap<String, String>();
                    for (String s : ss) {
                        String[] sss = s.split("=");
                        if (sss.length == 2) {
                            map.put(sss[0], sss[1]);
                        }
                    }
                    String uid = map.get("uid");
                    if (!TextUtil.isEmpty(uid)) {
                        // 打开新页面
                        Map<String, Object> param = new HashMap<String, Object>();
                        param.put("taId", uid);
                        FlutterNavigator.openPageWithParams("/user/dashboard", param);
                    }
                } else {
                    if (url.startsWith("app://userinfo:") || url.startsWith("app://userinfo/")) {
                        // 打开新页面
                        Map<String, Object> param = new HashMap<String, Object>();
                        param.put("taId", url.substring(15));
                        FlutterNavigator.openPageWithParams("/user/dashboard", param);

                        return true;
                    }

                    if (url.startsWith("app://recomment:") || url.startsWith("app://recomment/")) {
                        // 判断用户是否登陆，如未登陆，则转到登录页
                        if (TextUtils.isEmpty(userId)) {
                            Intent intent = new Intent(activityContext, LoginActivity.class);
                            putLoginExtras(intent);
                            startActivity(intent);
                            return true;
                        }

                        // 打开新页面
                        Map<String, Object> param = new HashMap<String, Object>();
                        // Takes the digits that start ten characters after the last "&" as the
                        // reply post id. The tail must parse as a long, and threadId must be
                        // numeric too.
                        param.put("replyPostId", Long.parseLong(url.substring(url.lastIndexOf("&") + 10)));
                        DeepLinkRouter.navigateResource(null, "thread", Long.parseLong(threadId), "replyThread", param);
                        return true;
                    }

                    if (url.startsWith("app://support")) {
                        supportFlag = "1";
                        messageHandler.sendEmptyMessage(11);
                        return true;
                    }

                    if (url.startsWith("app://rewardList")) {
                        Map<String, String> params = parseQueryParams(url);
                        String pid = params.get("pid");

                        Intent intent = new Intent(activityContext, PlayListActivity.class);
                        intent.putExtra("pid", pid);

                        startActivity(intent);
                        return true;
                    }

                    if (url.startsWith("app://reward")) {
                        if (TextUtils.isEmpty(userId)) {
                            Intent intent = new Intent(activityContext, LoginActivity.class);
                            putLoginExtras(intent);
                            startActivity(intent);
                        } else {
                            // The reward flow runs in two steps. The URL is kept, the page is
                            // asked for the post author's userInfo, and getInfo's userInfo branch
                            // then opens the reward dialog using this saved URL.
                            rewardUrl = url;

                            Map<String, String> params = parseQueryParams(rewardUrl);
                            String pid = params.get("pid");

                            webView.loadUrl(buildJsGetInfoWithPid("userInfo", pid));
                        }

                        return true;
                    }

                    if (url.startsWith("app://confirm:") || url.startsWith("app://confirm/")) {

                        if (TextUtil.isEmpty(userId)) {
                            Intent intent = new Intent(activityContext, LoginActivity.class);
                            putLoginExtras(intent);
                            startActivity(intent);
                        } else {
                            webView.loadUrl(buildJsGetInfoWithTid("message"));
                        }
                        return true;
                    }

                    if (url.equals("app://reg")) {
                        DeepLinkRouter.navigateResource(null, "user", 0L, "register", null);

                        return true;
                    }

                    if (url.equals("app://login")) {
                        if (TextUtils.isEmpty(userId)) {
                            Intent intent = new Intent(activityContext, LoginActivity.class);
                            putLoginExtras(intent);
                            startActivity(intent);
                        }
                        return true;
                    }

                    if (url.equals("app://bindTel")) {
                        Intent intent = new Intent(activityContext, BindPhoneActivity.class);
                        startActivity(intent);
                        return true;
                    }

                    if (url.startsWith("app://report:") || (url.startsWith("app://report/"))) {
                        // 登陆后才可以举报
                        if (TextUtils.isEmpty(userId)) {
                            Intent intent = new Intent(activityContext, LoginActivity.class);
                            putLoginExtras(intent);
                            startActivity(intent);
                            return true;
                        }
                        String rid = url.substring(url.lastIndexOf("&") + 10);
                        Intent intent = new Intent(activityContext, JuBaoActivity.class);
                        intent.putExtra("rid", rid);
                        intent.putExtra("tid", threadId);
                        intent.putExtra("formhash", userAccount);
                        intent.putExtra("fromWebProcess", true);
                        intent.putExtra("lou", "lou1");
                        intent.putExtra("reppid", "");
                        startActivity(intent);
                        return true;
                    }

                    if (url.contains("app://reloadpic")) {
                        webView.loadUrl(buildJsGetInfoWithTid("piclist"));
                        return true;
                    }

                    // The length guard keeps substring(0, 10) from throwing on short URLs. The
                    // pager opens at the last list position whose URL equals the tapped picture,
                    // or at 0 when none does. With no picture list, the link is not consumed here.
                    if ((url.length() > 10) && ((url.substring(0, 10).equals("app://pic:"))
                            || (url.substring(0, 10).equals("app://pic/")))) {

                        String picUrl = url.substring(10);

                        if (imageUrls != null && imageUrls.size() > 0) {
                            int tempPosition = 0;
                            for (int i = 0; i < imageUrls.size(); i++) {
                                if (picUrl.equals(imageUrls.get(i))) {
                                    tempPosition = i;
                                }
                            }
                            Intent intent = new Intent(activityContext, ImagePagerActivity.class);
                            intent.putExtra("image_urls", imageUrls);
                            intent.putExtra("image_index", tempPosition);
                            startActivity(intent);
                            return true;
                        }

                    } else if (url.contains("inapp")) {

                        // Album links are left to the default. Other inapp links load their first
                        // page, and message 7 stores the link plus "&page=" as the paging prefix
                        // for later page changes.
                        if (!url.contains("from=album")) {
                            webView.loadUrl(url + "&page=1" + versionParam);
                            String temp = (url + "&page=");
                            Message msg = messageHandler.obtainMessage();

                            msg.what = 7;
                            msg.obj = temp;
                            messageHandler.sendMessage(msg);
                            return true;
                        }
                    } else {
                        // Any remaining app: link is consumed without action, so the WebView never
                        // tries to load it.
                        if (url.startsWith("app:")) {
                            return true;
                        }
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            private void sendMapiResult(Map<String, Object> arguments, Object data, Map wrapper) {
                com.elvishew.xlog.XLog.i("请求执行MAPI成功, responseWrapper=%s", JsonUtils.toJson(wrapper));

                // The result is dropped when no callback is named or the name fails
                // JS_FUNCTION_NAME. Otherwise the named page function receives one object holding
                // only data and wrapper.
                String callback = (String) arguments.get("callback");
                if (callback != null && JS_FUNCTION_NAME.matcher(callback).matches()) {
                    Map<String, Object> callbackArgs = new HashMap<>();

                    // 明确只传递 data 和 wrapper
                    callbackArgs.put("data", data);
                    callbackArgs.put("wrapper", wrapper);

                    callJsFunction(callback, callbackArgs);
                }
            }

        };
    }

    protected void initWebView() {
        super.configureWebView(webView);
        // The bridge is exposed to page scripts under the name "app", and its methods are the
        // annotated ones in WebJsBridge.
        webView.addJavascriptInterface(jsBridge, "app");

        webView.setWebViewClient(createWebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                // Supplies an empty match-parent frame as the loading view while a video prepares,
                // instead of the WebView's default.
                FrameLayout frameLayout = new FrameLayout(WebDetailActivity.this);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Entering fullscreen video also locks the screen to landscape, and
                // onHideCustomView locks it back to portrait, not to the previous orientation.
                showCustomView(view, callback);
                WebDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                exitFullscreen();
                WebDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * 跳转到支付页面
     */
    public void openPayWay() {
        if (NetworkUtil.isConnected(activityContext)) {
            Intent intent = new Intent(activityContext, PayWayActivity.class);
            intent.putExtra("tid", threadId);
            startActivityForResult(intent, REQUEST_PAY_WAY);
        } else {
            showToast("网络不给力，请稍后重试!");
        }
    }

    /**
     * 跳到支付页面 通过orderId
     *
     * @param orderId
     */
    public void openPayWayWithOrder(String orderId) {
        if (NetworkUtil.isConnected(activityContext)) {
            Intent intent = new Intent(activityContext, PayWayActivity.class);
            intent.putExtra("orderid", orderId);
            startActivityForResult(intent, REQUEST_PAY_WAY);
        } else {
            showToast("网络不给力，请稍后重试!");
        }
    }

    @Override
    public HashMap<String, String> parseQueryParams(String url) {
        return super.parseQueryParams(url);
    }

    @Override
    public void onLocal(String message) {
    }

    @Override
    public void onUpload(String message) {
    }

    @Override
    public void setListeners() {
        needsRefresh = true;
        versionParam = "&v=" + AppInfoUtil.getVersionName(this);
        Intent intent = getIntent();
        threadId = intent.getStringExtra("tid");
        fid = intent.getStringExtra("fid");
        postId = intent.getStringExtra("pid");
        intentUrl = intent.getStringExtra("url");
        String rewardTitleStr = intent.getStringExtra("reward_title");
        String rewardCreditStr = intent.getStringExtra("reward_credit");

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        signUpBeans = new ArrayList<>();
        signUpHelper = new WebActivityHelper();
        jsBridge = new WebJsBridge();
        refreshListener = createRefreshListener();
        if (!TextUtils.isEmpty(intentUrl)) {
            requestUrl = intentUrl + "&page=1" + versionParam + "&platform=android";
        } else {
            requestUrl = "&tid=" + threadId + "&page=1" + versionParam + "&platform=android";
        }

        // The reward toast appears only when both the title and the credit extras are present.
        if (!TextUtils.isEmpty(rewardTitleStr) && !TextUtils.isEmpty(rewardCreditStr)) {
            RewardTipsToast tipsToast = new RewardTipsToast(this);
            tipsToast.show(rewardTitleStr, rewardCreditStr);
        }

        // 初始化悬浮按钮
        if (threadId != null && !threadId.isBlank()) {
            FloatingButtons.INSTANCE.fetchThreadFloat(this, Long.parseLong(threadId));
        }
    }

    @Override
    public void initData() {
        replyLayout.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        pageSelectLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        supportIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);

        timeLayout.setOnClickListener(this);
        pageLayoutTwo.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        dialLayout.setOnClickListener(this);
        refreshLayout.setRefreshListener(refreshListener, true);
        supportBar.setOnClickListener(this);
    }

    /**
     * 设置弹出窗口
     */
    private void initTitlePopup() {
        // 实例化标题栏弹窗
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 给标题栏弹窗添加子类
        titlePopup.setOnItemClickListener(menuListener);
        fillPopupItems();
    }

    @Override
    public void initViews() {
        // The same ids are looked up again below as pageJumpLayout and actionLayout. Each pair
        // refers to the same view, so hiding one also hides the other.
        timeLayout = (RelativeLayout) findViewById(R.id.page_jump_layout);
        pageLayoutTwo = (RelativeLayout) findViewById(R.id.top_page_jump_layout);
        signUpBar = (LinearLayout) findViewById(R.id.page_input_bar);
        commentEdit = (EditText) findViewById(R.id.page_input);
        selectedPageText = (TextView) findViewById(R.id.page_input_current);
        totalPageInput = (TextView) findViewById(R.id.page_input_total);
        confirmButton = (Button) findViewById(R.id.confirm_btn);

        // The WebView is created in code, configured, wrapped in PullToRefreshLayout and placed in
        // web_container. The "isPull" extra, true by default, is passed to the refresh layout.
        webView = new PullableWebView(this);
        initWebView();
        boolean isPull = getIntent().getBooleanExtra("isPull", true);
        refreshLayout = new PullToRefreshLayout(getApplicationContext(), webView, isPull);
        videoContainer = (FrameLayout) findViewById(R.id.web_container);
        videoContainer.addView(refreshLayout);

        backButton = (ImageButton) findViewById(R.id.back2);
        bottomBar = (LinearLayout) findViewById(R.id.reserved);
        collectIcon = (ImageView) findViewById(R.id.collect_bottom);
        closeIcon = (ImageView) findViewById(R.id.togglebtn);
        moreButton = (ImageButton) findViewById(R.id.bar_right_btn);
        replyButton = (Button) findViewById(R.id.reply_top);
        pageSelectLayout = (RelativeLayout) findViewById(R.id.page_select_layout);
        currentPageText = (TextView) findViewById(R.id.current_page);
        pageTotalText = (TextView) findViewById(R.id.total_page);
        pageNumberText = (TextView) findViewById(R.id.top_current_page);
        pageTotalTextRight = (TextView) findViewById(R.id.top_total_page);
        supportLayout = (RelativeLayout) findViewById(R.id.bottom_page_bar);
        couponLayout = (RelativeLayout) findViewById(R.id.top_page_bar);
        statusLayout = (RelativeLayout) findViewById(R.id.coupon_status_layout);
        replyLayout = (RelativeLayout) findViewById(R.id.reply_layout);
        supportIcon = (ImageView) findViewById(R.id.support);
        joinButton = (Button) findViewById(R.id.collect);
        shareIcon = (ImageView) findViewById(R.id.close);
        pageJumpLayout = (RelativeLayout) findViewById(R.id.page_jump_layout);
        actionLayout = (RelativeLayout) findViewById(R.id.top_page_jump_layout);

        statusText = (TextView) findViewById(R.id.signup_status);
        priceText = (TextView) findViewById(R.id.coupon_price);
        remainingText = (TextView) findViewById(R.id.coupon_remaining);
        couponTotalText = (TextView) findViewById(R.id.coupon_total);
        actionButton = (Button) findViewById(R.id.coupon_btn);


        dialLayout = (RelativeLayout) findViewById(R.id.dial_layout);
        priceLayout = (RelativeLayout) findViewById(R.id.left_contact_layout);
        footerLayout = (LinearLayout) findViewById(R.id.right_contact_layout);
        nameText = (TextView) findViewById(R.id.linkman_name);
        amountText = (TextView) findViewById(R.id.linkman_mobile);

        supportBar = (LinearLayout) findViewById(R.id.pay_way);

        reservedIcon = (ImageView) findViewById(R.id.reserved_icon);

        refreshLayout.setVisibleListener(new PullToRefreshLayout.VisibleListener() {
            @Override
            public void setVisible(boolean b) {

                if (b) {
                    int page = currentPage;
                    int total = Integer.parseInt(totalPage);
                }
            }
        });
        // The confirm button's label switches between "确定" and "取消" as the input changes. onClick
        // compares that label to decide whether to jump pages or just close the bar.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    confirmButton.setText("确定");
                } else {
                    confirmButton.setText("取消");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        initTitlePopup();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        messageHandler.sendEmptyMessage(15);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onResult(String str) {
        if (contentReady) {
            bottomBar.setClickable(true);
            Log.i("dd", "str-->" + str);
            if (!TextUtils.isEmpty(str)) {
                if (str.contains("favorite_do_success")) {// 收藏
                    favoriteId = PostReplyTask.favId;
                    showResDialog(WebDetailActivity.this, R.string.favorite_success, R.string.dialog_title_tip);
                } else if (str.contains("repeat")) {
                    favoriteId = PostReplyTask.favId;
                    showResDialog(WebDetailActivity.this, R.string.favorite_repeat, R.string.dialog_title_tip);
                } else if (str.equals("activity_cancel_success")) {
                    notifySignUpChanged();
                    reloadPage();
                    Toast.makeText(activityContext, R.string.signup_cancel_success, Toast.LENGTH_SHORT).show();

                } else if (str.contains(getResources().getText(R.string.signup_success_keyword).toString())) {
                    notifySignUpChanged();
                    Toast.makeText(activityContext, R.string.signup_success, Toast.LENGTH_SHORT).show();
                    reloadPage();
                    signUpHelper.startOutLinkActivity( this, couponUrl);

                } else if (str.contains("admin_succeed")) {
                    messageHandler.sendEmptyMessage(3);
                    Toast.makeText(WebDetailActivity.this, R.string.admin_operation_success, Toast.LENGTH_LONG).show();
                } else {
                    String payUrl = JsonParser2.extractPayUrl(str);
                    if (TextUtils.isEmpty(payUrl)) {
                        String msg = JsonParser2.extractErrorMessage(str);
                        // Appending "" turns a null error message into the text "null" rather than
                        // passing null to showToast.
                        msg = msg + "";

                        showToast(msg);
                    } else {
                        openPayWayWithOrder(payUrl);
                    }
                }
            } else {
                showToast("网络不给力，请检查网络!");
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                Toast.makeText(this, R.string.handle_message_toast, Toast.LENGTH_SHORT).show();
                break;
        }

        return false;
    }

    /**
     * Stops and releases the WebView before detaching and destroying it. It then drops the bridge,
     * listeners and clipboard references, so no callback keeps the activity alive after onDestroy.
     */
    public void releaseWebView() {
        if (webView != null) {
            webView.stopLoading();
            webView.release();
            webView.removeAllViews();
        }

        refreshLayout.removeView(webView);
        refreshLayout.removeAllViews();
        webView.destroy();

        clipboardManager = null;
        menuListener = null;
        refreshListener = null;
        jsBridge = null;
        webView = null;
        refreshLayout = null;
    }

    @Override
    public void onOpen(String message) {
        if (contentReady) {
            showMessageDialog(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup done while the base class
        // creates the activity finds these views. On API 33 and above the receiver is registered
        // as not exported, so only broadcasts from this app reach it.
        setContentView(R.layout.activity_web_detail);
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ShowModeratorPostManage");
        filter.addAction("ShowAuthorPostManage");
        filter.addAction("ReplyThreadSuccess");
        receiver = new WebDetailReceiver(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 释放WebView 销毁消息
     */
    @Override
    protected void onDestroy() {
        releaseWebView();

        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    /**
     * 按返回按钮 退出webView 返回上一网页
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (customView != null) {
                    exitFullscreen();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Undoes the unclickable state that a reserved-bar tap sets, in case the user left for
        // another screen before joinActivity restored it.
        bottomBar.setClickable(true);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 covers both sign-up screens. Request 1002 is the reply screen: its result
        // carries the new reply ids that are appended in place, and data must not be null there.
        if (requestCode == 1000 && (resultCode == 1001 || resultCode == RESULT_PAY_SUCCESS)) {
            notifySignUpChanged();
            initPage();
        } else if (requestCode == 1002 && resultCode == 1003) {// 回复
            data.getStringExtra("gotoUrl");
            replayPid = data.getStringExtra("replayPid");
            successPid = data.getLongExtra("successPid", 0L);

            webView.loadUrl(buildJsGetInfoWithTid("appendReply"));
            messageHandler.sendEmptyMessage(6);

        }

        if (requestCode == REQUEST_PAY_WAY && resultCode == RESULT_PAY_SUCCESS) {
            // 支付成功 更新页面
            notifySignUpChanged();
            initPage();
        }


        // Results are also forwarded to the share API, which needs them to finish share flows
        // started from share().
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back2) {
            finish();
        } else if (id == R.id.togglebtn || id == R.id.close) {
            share();
        } else if (id == R.id.collect) {
            if (!TextUtils.isEmpty(userId)) {
                if (!"0".equals(totalPage)) {
                    String text = joinButton.getText().toString();
                    // The toggle is decided by the button's current label. The label and
                    // background change before the request is sent. Favouriting posts the thread
                    // id, while unfavouriting needs favoriteId and is skipped entirely when
                    // offline.
                    if (getResources().getText(R.string.favorite).toString().equals(text)) {
                        joinButton.setText(getResources().getText(R.string.favorited)
                                .toString());
                        HashMap params = new HashMap<>();
                        params.put("id", threadId);
                        joinButton.setBackgroundResource(R.drawable.bg_favorited);
                        if (NetworkUtil.isConnected(activityContext)) {
                            new PostReplyTask(WebDetailActivity.this, params,
                                    this)
                                    .execute(ApiUrls.baseUrl + ApiUrls.favThreadPath);
                        } else {
                            Toast.makeText(this, R.string.network_error,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (NetworkUtil.isConnected(activityContext)) {
                            HashMap params = new HashMap<>();
                            params.put("favid", favoriteId);
                            params.put("op", "delete");
                            joinButton.setBackgroundResource(R.drawable.bg_favorite);
                            new MessageTask(params, activityContext,
                                    this)
                                    .execute(ApiUrls.baseUrl
                                            + ApiUrls.favThreadQuery);
                            joinButton.setText(R.string.favorite);
                        }
                    }
                } else if ("0".equals(totalPage)) {
                    showResDialog(activityContext, R.string.thread_not_loaded, R.string.dialog_title_tip);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    putLoginExtras(intent);
                    startActivity(intent);
                }

            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                putLoginExtras(intent);
                startActivity(intent);
            }
        } else if (id == R.id.collect_bottom) {
            if (!TextUtils.isEmpty(userId)) {
                // Clicks the first link under ".control" in the loaded page through jQuery, so
                // this depends on the page's markup.
                webView.loadUrl("javascript:$('.control >a').eq(0).click()");
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.support) {
            if (!TextUtils.isEmpty(userId) && userId.length() > 0) {
                webView.loadUrl(buildJsGetInfo("doSupport"));
                supportIcon.setImageResource(R.drawable.ic_support_selected);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                putLoginExtras(intent);
                startActivity(intent);
            }
        } else if (id == R.id.reserved) {
            if (LoginUtils.isDoubleClick()) {
                return;
            }
            // Message 17 sets this exact label for activities that cannot be quit. Otherwise the
            // bar is disabled and joinActivity runs.
            if ("已报名".equals(statusText.getText().toString())) {
                showSimpleDialog("本活动不能退出报名");
            } else {
                bottomBar.setClickable(false);
                joinActivity();
            }

        } else if (id == R.id.bar_right_btn) {
            // In coupon mode (status 2) the more button shares immediately instead of opening the
            // popup menu.
            if (Integer.parseInt(couponStatus) == 2) {
                share();
            } else {
                titlePopup.show(findViewById(R.id.bar_right_btn));
            }
        } else if (id == R.id.reply_top) {
            if (!TextUtils.isEmpty(userId) && userId.length() > 0) {
                DeepLinkRouter.navigateResource(null, "thread", Long.parseLong(threadId), "replyThread", null);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                putLoginExtras(intent);
                startActivity(intent);
            }
        } else if (id == R.id.reply_layout) {// 直接回复
            if (!TextUtils.isEmpty(userId)) {
                Intent intent = new Intent(activityContext, ReplyActivity.class);
                intent.putExtra("tid", threadId);
                intent.putExtra("fromWebProcess", true);
                intent.putExtra("formhash", userAccount);
                startActivityForResult(intent, 1002);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                putLoginExtras(intent);
                startActivity(intent);
            }
        } else if (id == R.id.page_jump_layout) {// 点击底部页码跳转
            String size = currentPageText.getText().toString();
            String pageNum = pageNumberText.getText().toString();
            // Special threads show the top page label in the jump input, and other threads show
            // the bottom one.
            if (Integer.parseInt(specialType) > 0) {
                selectedPageText.setText(pageNum);
            } else {
                selectedPageText.setText(size);
            }
            messageHandler.sendEmptyMessage(8);
        } else if (id == R.id.top_page_jump_layout) {// 点击顶部页码跳转
            String size = currentPageText.getText().toString();
            String pageNum = pageNumberText.getText().toString();
            if (Integer.parseInt(specialType) > 0) {
                selectedPageText.setText(pageNum);
            } else {
                selectedPageText.setText(size);
            }
            messageHandler.sendEmptyMessage(8);
        } else if (id == R.id.confirm_btn) {// 跳转确定
            if ("确定".equals(confirmButton.getText().toString())) {
                // Page jumps are ignored while postId is set, because loadUrlWithBase would load
                // the post URL anyway. After a jump the input is cleared, the bar closes and
                // message 9 restores the paging bar.
                if (TextUtils.isEmpty(postId)) {
                    onPageInputConfirm();
                    commentEdit.setText("");
                    signUpBar.setVisibility(View.GONE);
                    messageHandler.sendEmptyMessage(9);
                    hideKeyboard();
                }
            } else {
                hideKeyboard();
                signUpBar.setVisibility(View.GONE);
            }
        } else if (id == R.id.coupon_btn) {// 立即领取

            if (!TextUtils.isEmpty(userId)) {
                // The action depends on the label message 5 last set: claim runs the join flow,
                // use opens the coupon URL, and expired or used only shows a dialog.
                if ("立即领取".equals(actionButton.getText().toString())) {
                    joinActivity();
                } else if ("去使用".equals(actionButton.getText().toString())) {
                    Intent intent = new Intent(activityContext, WebOutLinkActivity.class);
                    intent.putExtra("myerweima", true);
                    intent.putExtra("url", couponUrl);
                    intent.putExtra("fromWebProcess", true);
                    startActivity(intent);
                } else if ("已过期".equals(actionButton.getText().toString())) {
                    showResDialog(this, R.string.coupon_expired, R.string.dialog_title_tip);
                } else if ("已使用".equals(actionButton.getText().toString())) {
                    showResDialog(this, R.string.coupon_used, R.string.dialog_title_tip);
                }
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                putLoginExtras(intent);
                startActivity(intent);
            }
        } else if (id == R.id.left_chat) {// 左侧对话
            if (!TextUtils.isEmpty(userId)) {
                Intent intent = new Intent(this, NewChatActivity.class);
                intent.putExtra("touid", chatUserId);
                intent.putExtra("uName", authorName);
                intent.putExtra("formhash", userAccount);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                putLoginExtras(intent);
                startActivity(intent);
            }
        } else if (id == R.id.dial_layout) {// 拨打电话
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + linkmanMobile));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.left_share) {// 左侧分享
            share();
        } else if (id == R.id.right_chat) {// 右侧对话
            if (!TextUtils.isEmpty(userId)) {
                Intent intent = new Intent(this, NewChatActivity.class);
                intent.putExtra("touid", chatUserId);
                intent.putExtra("uName", authorName);
                intent.putExtra("formhash", userAccount);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                putLoginExtras(intent);
                startActivity(intent);
            }
        } else if (id == R.id.right_share) {// 右侧分享
            share();
        } else if (id == R.id.pay_way) {
            openPayWay();
        }
    }

    @Override
    public void onLoginsWithKey(List<LoginBean> loginBeans, String keyCode) {
        LoginBean bean = loginBeans.get(0);

    }

    /**
     * Methods annotated with JavascriptInterface are called from the WebView's own background
     * thread, not the main thread. getInfo therefore posts its work to messageHandler, while
     * getActivityInfo writes fields directly and only sends messages.
     */
    class WebJsBridge {
        @JavascriptInterface
        public void getInfo(final String title) {
            com.elvishew.xlog.XLog.d("_title=" + title);
            // Refreshes userAccount from the process service on the bridge thread before any
            // request below uses it as the formhash.
            if (processService != null) {
                try {
                    userAccount = processService.getAppVersion();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject obj = new JSONObject(title);
                        JSONObject threadpay = JsonUtil.getJSONObject("threadpay", obj);
                        // A "threadpay" report only shows the buy prompt and returns early, so
                        // none of the thread fields below are updated from it.
                        if (obj.has("threadpay")) {

                            String msg = JsonUtil.getString("message", threadpay);
                            JSONObject params = JsonUtil.getJSONObject("params", threadpay);
                            final String tid = JsonUtil.getString("tid", params);
                            final String action = JsonUtil.getString("action", params);
                            final int price = JsonUtil.getInt("price", params);
                            JsonUtil.getString("pid", params);

                            String myalert = JsonUtil.getString("myalert", obj);
                            new AlertDialog(activityContext).builder().setMsg(myalert)
                                    .setTitle(msg)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            com.elvishew.xlog.XLog.d("url=" + ApiUrls.payActionUrl + action);
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            hashMap.put("formhash", userAccount);
                                            hashMap.put("tid", tid);
                                            com.elvishew.xlog.XLog.d("params=" + hashMap.toString());
                                            // PostFormTask's onBegin is where the failure toast is
                                            // shown, and onSuccess branches on messageval.
                                            new PostFormTask(activityContext, hashMap, new BeginSuccessListener() {
                                                @Override
                                                public void onBegin() {
                                                    showToast("主题购买失败，请稍后重试");
                                                }

                                                @Override
                                                public void onSuccess(String result) {
                                                    com.elvishew.xlog.XLog.d(result);
                                                    JSONObject object = JsonUtil.parseResult(result);

                                                    String messageval = JsonUtil.getString("messageval", object);
                                                    String messagestr = JsonUtil.getString("messagestr", object);

                                                    if ("thread_pay_succeed".equals(messageval)) {
                                                        // 主题购买成功
                                                        reloadPage();
                                                        showToast(messagestr);
                                                    } else if ("credits_balance_insufficient_and_charge".equals(messageval)) {
                                                        // 余额不足 去充值
                                                        new AlertDialog(activityContext).builder().setMsg(messagestr)
                                                                .setPositiveButton("确定", new View.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        Intent intent = new Intent(activityContext, PayWayActivity.class);
                                                                        intent.putExtra("tid", threadId);
                                                                        // Insufficient balance with the charge option opens
                                                                        // the pay screen with the price, as a long, as the
                                                                        // amount to add. The plain insufficient case opens
                                                                        // the exchange screen with the same price.
                                                                        intent.putExtra("addfundamount", (long) price);
                                                                        startActivityForResult(intent, REQUEST_PAY_WAY);
                                                                    }
                                                                }).setNegativeButton("取消", null).show();
                                                    } else if ("credits_balance_insufficient".equals(messageval)) {
                                                        // 余额不足 去兑换
                                                        new AlertDialog(activityContext).builder().setMsg(messagestr)
                                                                .setPositiveButton("确定", new View.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // An exchange ratio of 0 means the exchange screen
                                                                        // is not opened. Instead the resource check service
                                                                        // is started so the ratio can be loaded for a later
                                                                        // attempt.
                                                                        if (AppPaths.exchangeRatio == 0) {
                                                                            showSimpleDialog("兑换功能暂不可用,请稍后重试");
                                                                            activityContext.startService(new Intent(activityContext, CheckResourceService.class));
                                                                        } else {
                                                                            Intent intent = new Intent(activityContext, ExchangeActivity.class);
                                                                            intent.putExtra("tid", threadId);
                                                                            intent.putExtra("credit", price);
                                                                            startActivityForResult(intent, REQUEST_PAY_WAY);
                                                                        }
                                                                    }
                                                                }).setNegativeButton("取消", null).show();

                                                    } else {
                                                        messagestr = TextUtils.isEmpty(messagestr) ? "服务器错误" : messagestr;
                                                        showToast(messagestr);
                                                    }
                                                }
                                            }).execute(ApiUrls.payActionUrl + action);

                                        }
                                    }).setNegativeButton("取消", null).show();

                            return;
                        }

                        if (obj.has("userInfo")) {
                            JSONObject userInfo = JsonUtil.getJSONObject("userInfo", obj);
                            authorUsername = JsonUtil.getString("author_username", userInfo);
                            authorAvatar = JsonUtil.getString("author_avatar", userInfo);

                            if (!TextUtils.isEmpty(rewardUrl)) {
                                RewardDialog.show(activityContext, authorUsername, authorAvatar, new RewardDialog.RewardCallback() {

                                    @Override
                                    public void onRewardSelected(String amount) {
                                        // The parameters are re-parsed from rewardUrl, and the
                                        // chosen amount is added. A result of "1" asks the page to
                                        // refresh that post's reward display, and any reward bonus
                                        // in the reply is shown as a toast.
                                        HashMap<String, String> params = parseQueryParams(rewardUrl);
                                        params.put("amount", amount);

                                        final String pid = params.get("pid");
                                        com.elvishew.xlog.XLog.d("hashmap: " + params.toString());
                                        new PostFormTask(activityContext, params, new BeginSuccessListener() {

                                            @Override
                                            public void onSuccess(String result) {
                                                com.elvishew.xlog.XLog.d("result: " + result);
                                                JSONObject rewardResult = JsonUtil.parseJsonObject(result);
                                                JSONObject obj = JsonUtil.parseResult(result);

                                                String retult = JsonUtil.getString("result", rewardResult);
                                                JsonUtil.getString("messageval", obj);
                                                String messgeStr = JsonUtil.getString("messagestr", obj);

                                                RewardBean rewardBean = JsonParser2.parseRewardBean(JsonUtil.getJSONObject("rewardInfo", rewardResult));

                                                if ("1".equals(retult)) {

                                                    webView.loadUrl(buildJsGetInfoWithPid("reward", pid));

                                                    showSimpleDialog("打赏成功");
                                                } else {
                                                    showSimpleDialog(messgeStr);
                                                }

                                                if (rewardBean != null && !TextUtils.isEmpty(rewardBean.getTitle()) && !TextUtils.isEmpty(rewardBean.getCredit())) {
                                                    RewardTipsToast tipsToast = new RewardTipsToast(activityContext);
                                                    tipsToast.show(rewardBean.getTitle(), rewardBean.getCredit());
                                                }
                                            }

                                            @Override
                                            public void onBegin() {
                                                Toast.makeText(activityContext, "打赏失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                            }
                                        }).execute(ApiUrls.postRewardUrl);
                                    }
                                });
                            }


                        }

                        // threadSpecial is parsed as an integer further down, so the value the
                        // script sends must be numeric.
                        specialType = JsonUtil.getStringSafe("threadSpecial", obj);

                        totalPage = JsonUtil.getString("totalpage", obj);

                        reportId = JsonUtil.getValue("rid", obj);

                        pageNumber = JsonUtil.getValue("page", obj);

                        groupId = JsonUtil.getValue("groupid", obj);

                        forumId = JsonUtil.getValue("fid", obj);

                        favIdValue = JsonUtil.getValue("favid", obj);

                        shareLink = JsonUtil.getString("shareLink", obj);

                        favoriteId = favIdValue;

                        supportFlag = JsonUtil.getValue("issupport", obj);

                        // These messages run only after this runnable returns, because the
                        // runnable itself runs on messageHandler. Message 10 therefore sees
                        // chatUserId, authorId and editorVersion as assigned below.
                        messageHandler.sendEmptyMessage(10);
                        messageHandler.sendEmptyMessage(11);

                        linkmanName = JsonUtil.getString("linkman_name", obj);
                        linkmanMobile = JsonUtil.getString("linkman_mobile", obj);
                        linkmanType = JsonUtil.getString("linkman_type", obj);
                        chatUserId = JsonUtil.getString("uid", obj);
                        authorName = JsonUtil.getString("author", obj);

                        authorId = JsonUtil.getString("authorid", obj);
                        editorVersion = JsonParser2.getLongValue("editorVersion", obj);

                        // Picks one layout message. threadSpecial above 0 sends 4 and exactly 0
                        // sends 0. A negative value falls to the contact checks: a mobile number
                        // sends 12, and a name without a number sends 13.
                        if (Integer.parseInt(specialType) > 0) {
                            messageHandler.sendEmptyMessage(4);
                        } else if (Integer.parseInt(specialType) == 0) {
                            messageHandler.sendEmptyMessage(0);
                        } else if (!TextUtils.isEmpty(linkmanMobile)) {
                            messageHandler.sendEmptyMessage(12);
                        } else if (TextUtils.isEmpty(linkmanMobile)
                                && !TextUtils.isEmpty(linkmanName)) {
                            messageHandler.sendEmptyMessage(13);
                        }

                        if (obj.has("piclist")) {
                            JSONArray array = JsonUtil.getJSONArray("piclist", obj);
                            imageUrls = new ArrayList<>();
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    imageUrls.add(array.getString(i));
                                }
                            }

                        }

                        // 渲染广告
                        if (obj.has("placeKeyList")) {
                            JSONArray placeKeyList = obj.getJSONArray("placeKeyList");
                            for (int i = 0; i < placeKeyList.length(); i++) {
                                String placeKey = placeKeyList.getString(i);
                                com.elvishew.xlog.XLog.i("要渲染的广告位: %s", placeKey);

                                Map request = new HashMap<>();
                                request.put("placeKey", placeKey);

                                ApiCommands.executeMapi("500101", request, false, 10 * 60 * 1000L, true, false, (data, wrapper) -> {
                                    onPlacementLoaded(data, wrapper);
                                }, null, null);
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Sends the placement data to the page as
                // androidGetInfo({"action":"initThreadSwipe","data":...}). The wrapper is not
                // passed on.
                private void onPlacementLoaded(Object data, Map wrapper) {
                    Map<String, Object> args = new HashMap<>();
                    args.put("action", "initThreadSwipe");
                    args.put("data", data);

                    String js = "javascript:androidGetInfo(" + JsonUtils.toJson(args) + ")";
                    webView.loadUrl(js);
                }
            });


        }

        @JavascriptInterface
        public void getActivityInfo(String str1, String str2) {
            extra1 = str1;
            extra2 = str2;
            com.elvishew.xlog.XLog.d(str1 + "------" + str2);
            try {
                JSONObject tiebaObject = new JSONObject(str1);

                JSONObject obj = JsonUtil.getJSONObject("activity", tiebaObject);

                joinStatus = JsonUtil.getString("applied", tiebaObject);
                if ("1".equals(joinStatus)) {
                    JSONObject applyinfo = JsonUtil.getJSONObject("applyinfo", obj);
                    if (JsonUtil.getInt("verified", applyinfo) == 1) {
                        int isPay = JsonUtil.getInt("ispay", applyinfo);
                        int cannotQuit = JsonUtil.getInt("cannotquit", obj);
                        if (isPay == 1) {
                            if (cannotQuit == 0) {
                                messageHandler.sendEmptyMessage(2);
                            } else {
                                messageHandler.sendEmptyMessage(17);
                            }
                        } else {
                            rewardAmount = JsonUtil.getDouble("price", obj);
                            if (rewardAmount > 0.0) {
                                messageHandler.sendEmptyMessage(16);
                            } else {
                                if (cannotQuit == 0) {
                                    messageHandler.sendEmptyMessage(2);
                                } else {
                                    messageHandler.sendEmptyMessage(17);
                                }
                            }
                        }
                    } else {
                        messageHandler.sendEmptyMessage(2);
                    }
                } else if ("0".equals(joinStatus)) {
                    messageHandler.sendEmptyMessage(1);
                } else if ("-1".equals(joinStatus)) {
                    messageHandler.sendEmptyMessage(14);
                }

                activityClose = JsonUtil.getString("activityclose", obj);
                friends = JsonUtil.getString("firends", obj);

                jingpaiType = JsonUtil.getString("jingpaitype", obj);

                activityExpiration = JsonUtil.getString("activityexpiration", obj);

                activityNumber = JsonUtil.getValue("activitynumber", obj);

                tipMsg = JsonUtil.getString("tipmsg", obj);

                applyNumber = JsonUtil.getValue("applynumbers", obj);

                credit = JsonUtil.getString("credit", obj);

                secondaryCredit = JsonUtil.getString("creadit2", obj);

                checkMobile = JsonUtil.getString("ckmobile", obj);
                extPoint = JsonUtil.getString("ext_point", obj);

                couponStatus = JsonUtil.getValue("coupon", obj);
                couponUsed = JsonUtil.getValue("coupon_isused", obj);
                couponUrl = JsonUtil.getString("coupon_url", obj);
                Log.i("dd", "couponUrl-->" + couponUrl);
                endTime = JsonUtil.getValue("endtime", obj);

                // couponStatus must parse as an integer here. When it is 2, message 5 reads
                // endTime, couponUsed and the counts, and endtime, extPicNum and isBegin are set
                // after the message is sent.
                if (Integer.parseInt(couponStatus) == 2) {
                    // 优惠券状态为2的时候
                    messageHandler.sendEmptyMessage(5);

                }

                extPicNum = JsonUtil.getValue("ext_picnum", obj);
                onlyMobile = JsonUtil.getValue("onlymobile", obj);
                isBegin = JsonUtil.getValue("isbegin", obj);
                // The field list is cleared on every call, but an empty second argument returns
                // before signUpJsonArray is replaced. Entries that fail to parse are skipped
                // without notice.
                signUpBeans.clear();
                if (TextUtil.isEmpty(str2)) {
                    return;
                }
                signUpJsonArray = new JSONArray(str2);
                for (int i = 0; i < signUpJsonArray.length(); i++) {
                    try {
                        JSONObject json = signUpJsonArray.getJSONObject(i);
                        if (json != null) {
                            BaoMingBean baoMingBean = new BaoMingBean();
                            baoMingBean.setName(JsonUtil.getString("name", json));
                            baoMingBean.setTitle(JsonUtil.getString("title", json));
                            baoMingBean.setValue(JsonUtil.getString("value", json));
                            signUpBeans.add(baoMingBean);
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void sendPlacementClickEvent(String str1) {
            com.elvishew.xlog.XLog.d(str1 + "------" + str1);

            try {
                JSONObject obj = new JSONObject(str1);
                // Only a positive placementId is reported, as a "PlacementClick" analytics event
                // with the id as a string.
                Long placementId = JsonParser2.getLongValue("placementId", obj);

                if (placementId > 0L) {
                    Map<String, String> event = new HashMap<>();
                    event.put("placementId", placementId.toString());

                    MobclickAgent.onEvent(activityContext, "PlacementClick", event);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
