/*
 * Routes in-app links and resource requests to screens: native Android activities started with
 * Intents, or Flutter pages opened by route path through FlutterNavigator. handleUrl is the URL
 * entry point. It recognizes the two app schemes and merges a URL-encoded JSON query into the
 * parameters. It then splits the path into a resource type, an optional numeric id and an action,
 * and passes them to navigateResource. Plain http links go to ActionRouter.openLink only when the
 * caller enables business links. navigateResource resolves a usable Context, applies the login
 * gate and then switches on resource type and action, while parseForwardRequest reads the same URL
 * shape but returns a command map for the "#" type instead of navigating.
 */
package cn.dorvalio.app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import com.elvishew.xlog.XLog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.wj.activity.common.LoginActivity;
import com.wj.activity.common.NormalPostsListActivity;
import com.wj.activity.common.TabFragmentContainerActivity;
import com.wj.activity.homepage.ActivitySessionActivity;
import com.wj.activity.lecturehall.LectureHallActivity;
import com.wj.activity.message.ActivityNotificationActivity;
import com.wj.activity.message.AnnouncementActivity;
import com.wj.activity.message.HuifuRemindActivity;
import com.wj.activity.message.MySubActivity;
import com.wj.activity.message.NewChatActivity;
import com.wj.activity.message.SystemMessageActivity;
import com.wj.activity.question.ExchangeRecordActivity;
import com.wj.activity.question.ExerciseActivity;
import com.wj.activity.question.MyQuestionListActivity;
import com.wj.activity.question.QuestionIntroduceActivity;
import com.wj.activity.user.BuyCreditActivity;
import com.wj.activity.user.BuyVipActivity;
import com.wj.activity.user.CreditHistoryActivity;
import com.wj.activity.user.ExchangeActivity;
import com.wj.activity.user.InvitationActivity;
import com.wj.activity.user.MyAttenationActivity;
import com.wj.activity.user.MyCollectActiviy;
import com.wj.activity.user.MyFansActivity;
import com.wj.activity.user.MyReplyActivity;
import com.wj.activity.user.SettingActivity;
import com.wj.activity.user.UserDataActivity;
import com.wj.activity.web.WebOutLinkActivity;
import com.wj.app.AppApplication;
import com.bramerel.util.ActionRouter;
import com.bramerel.util.ActivityStack;
import com.bramerel.util.JsonUtils;
import com.bramerel.util.UserSession;
import resource.ResourceTypeChecker;
import app.net.ApiUrls;
import res.R;
import wechat.AppContext;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Static-only router with no instance state; the only shared data are the two scheme tables below
 * plus the external UserSession, ActivityStack and application context it reads.
 */
public class DeepLinkRouter {

    /**
     * Params key checked by navigateResource before dispatch: only a Boolean.TRUE value triggers
     * the login redirect, so a String "true" or a number does not.
     */
    public static final String REQUIRE_LOGIN_KEY = "requireLogin";

    /**
     * Prefixes include the "://" separator and are tried in order with a case-sensitive
     * startsWith; neither entry is a prefix of the other, so the order does not change the match.
     */
    private static final String[] APP_SCHEMES = new String[]{"app://", "vetgroupapp://"};
    /**
     * Consulted only by resolveScheme; Uri.getScheme yields bare names like "https", so the two
     * entries with "://" are not matched here, and app schemes reach the caller earlier through
     * matchAppScheme.
     */
    private static final Set<String> ALLOWED_SCHEMES = SetUtils.setOf(
        "app://",
        "vetgroupapp://",
        "http",
        "https",
        "ftp",
        "mailto",
        "tel"
    );

    /**
     * Stores the whole map under the "arguments" extra; a Serializable map such as HashMap goes in
     * as is, any other Map is copied into a HashMap so putExtra(String, Serializable) accepts it,
     * and a null map leaves the Intent untouched.
     */
    public static void putArguments(Intent bundle, Map<String, Object> args) {
        if (args != null) {
            if (args instanceof Serializable) {
                bundle.putExtra("arguments", (Serializable) args);
            } else {
                bundle.putExtra("arguments", new HashMap<>(args));
            }
        }
    }

    /**
     * Returns true when a screen was opened or the request was consumed (login redirect, WeChat
     * launch, common close/back/share), and false for no Context, an unsupported type, or a type
     * whose action and id match no branch; several branches write ids into the caller's params
     * map.
     */
    public static boolean navigateResource(Context context, String resourceType, long resourceId, String action, Map<String, Object> params) {
        // A null context falls back to the current activity and then to a wrapped application
        // context; only when all are missing does navigation stop here.
        context = resolveContext(context);
        if (context == null) {
            XLog.w("未找到可用的导航处理器, 不做跳转: %s, resourceId=%d, action=%s", resourceType, resourceId, action);
            return false;
        }
        // An empty map stands in for null so the containsKey, get and put calls below cannot throw
        // on missing params.
        if (params == null) {
            params = new HashMap<>();
        }
        // A null or empty user id counts as logged out; the full params, including this flag,
        // travel to LoginActivity under "arguments", and true is returned although the requested
        // target was not opened.
        if (params.containsKey(REQUIRE_LOGIN_KEY) && Boolean.TRUE.equals(params.get(REQUIRE_LOGIN_KEY))) {
            if (UserSession.getUserId() == null || UserSession.getUserId().length() <= 0) {
                XLog.w("导航页面要求登录, 跳转到登录页, 暂未实现登录后自动执行: %s, resourceId=%d, action=%s", resourceType, resourceId, action);
                Intent bundle = new Intent(context, LoginActivity.class);
                putArguments(bundle, params);
                context.startActivity(bundle);
                return true;
            }
        }

        // Switching on a String throws NullPointerException for a null resourceType; handleUrl
        // never passes null because split yields only non-empty segments.
        switch (resourceType) {
            // With an action, each thread page needs a positive id, which is written into params
            // as threadId; without an action a positive id opens the native thread detail, and
            // anything else falls to break and returns false.
            case "thread":
                if (action != null) {
                    switch (action) {
                        case "recommendThread":
                            if (resourceId > 0) {
                                params.put("threadId", resourceId);
                                FlutterNavigator.openPageWithParams("/thread/recommend", params);
                                return true;
                            }
                            break;
                        case "editThread":
                            if (resourceId > 0) {
                                params.put("threadId", resourceId);
                                FlutterNavigator.openPageWithParams("/thread/edit", params);
                                return true;
                            }
                            break;
                        case "replyThread":
                            if (resourceId > 0) {
                                params.put("threadId", resourceId);
                                FlutterNavigator.openPageWithParams("/thread/reply", params);
                                return true;
                            }
                            break;
                        case "threadVideo":
                            if (resourceId > 0) {
                                params.put("threadId", resourceId);
                                FlutterNavigator.openPageWithParams("/thread/video_player", params);
                                return true;
                            }
                            break;
                    }
                } else {
                    // 跳转主题详情
                    if (resourceId > 0) {
                        XLog.i("跳转主题详情: tid=%d", resourceId);
                        ActionRouter.openThreadDetail(context, null, String.valueOf(resourceId), null, params);
                        return true;
                    }
                }
                break;
            case "forum":
                if (action != null) {
                    Intent intent;
                    switch (action) {
                        case "threadList":
                            if (resourceId > 0) {
                                params.put("forumId", resourceId);
                                FlutterNavigator.openPageWithParams("/forum/thread/default", params);
                                return true;
                            }
                            break;
                        // Ignores resourceId; the container activity picks its content from the
                        // "type" extra.
                        case "latestPostList":
                            intent = new Intent(context, TabFragmentContainerActivity.class);
                            intent.putExtra("type", "latest");
                            intent.putExtra("title", "新帖");
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        // Adds digest=1 and opens the same forum list route as threadList, but
                        // resourceId is not copied, so only a forumId already present in params
                        // reaches the page.
                        case "digestList":
                            params.put("digest", 1);
                            FlutterNavigator.openPageWithParams("/forum/thread/default", params);
                            return true;
                        case "createThread":
                            if (resourceId > 0) {
                                // Works on a copy, so unlike threadList the forumId does not leak
                                // into the caller's map.
                                Map<String, Object> flutterParams = new HashMap<>(params);
                                flutterParams.put("forumId", resourceId);
                                FlutterNavigator.openPageWithParams("/thread/create", flutterParams);
                                return true;
                            }
                            break;
                    }
                }
                break;
            // Only the "open" action is handled; id and path are cast to String, so a non-String
            // value throws ClassCastException, and true is returned even when a blank id means no
            // request is sent.
            case "wechat_mini":
                if (action != null && action.equals("open")) {
                    String mimiProgramId = (String) params.get("id");
                    String path = (String) params.get("path");
                    if (StringUtils.isNotBlank(mimiProgramId)) {
                        final WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = mimiProgramId; // 填小程序原始id
                        if (StringUtils.isNotBlank(path)) {
                            req.path = path;                  //拉起小程序页面的可带参路径
                        }
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
                        // Hands the launch request to the shared WeChat API object held by
                        // AppContext.INSTANCE.
                        AppContext.INSTANCE.getIwxapi().sendReq(req);
                    }
                    return true;
                }
                break;
            case "product":
                // Only productId is forwarded; all other params, including the login flag, are
                // dropped for this page.
                if (resourceId > 0) {
                    XLog.i("跳转产品详情: productId=%d", resourceId);
                    Map<String, Object> flutterParams = new HashMap<>();
                    flutterParams.put("productId", resourceId);
                    FlutterNavigator.openPageWithParams("/exhibit/product/detail", flutterParams);
                    return true;
                }
                break;
            case "exhibit":
                if (action != null && action.equals("index")) {
                    FlutterNavigator.openPage("/exhibit/index");
                    return true;
                }
                break;
            case "lecture":
                if (action != null) {
                    Intent intent;
                    switch (action) {
                        case "index":
                            intent = new Intent(context, LectureHallActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "courseList":
                            FlutterNavigator.openPageWithParams("/forum/thread/lecture_course_type", params);
                            return true;
                    }
                }
                break;
            case "user":
                if (action != null) {
                    Intent intent;
                    Map<String, Object> flutterParams;
                    switch (action) {
                        case "login":
                            intent = new Intent(context, LoginActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "register":
                            FlutterNavigator.openPageWithParams("/user/register", params);
                            return true;
                        // Flutter receives taId as a string and optionally title; for example
                        // resourceId 42 becomes taId "42", and a non-String title throws
                        // ClassCastException.
                        case "dashboard":
                            if (resourceId > 0) {
                                flutterParams = new HashMap<>();
                                if (params.containsKey("title")) {
                                    flutterParams.put("title", (String) params.get("title"));
                                }
                                flutterParams.put("taId", String.valueOf(resourceId));
                                FlutterNavigator.openPageWithParams("/user/dashboard", flutterParams);
                                return true;
                            }
                            break;
                        case "profile":
                            intent = new Intent(context, UserDataActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        // Ignores resourceId and forwards nothing but an optional title.
                        case "sign":
                            XLog.i("签到页面 ");
                            flutterParams = new HashMap<>();
                            if (params.containsKey("title")) {
                                flutterParams.put("title", (String) params.get("title"));
                            }
                            FlutterNavigator.openPageWithParams("/user/sign", flutterParams);
                            return true;
                        case "exam":
                            intent = new Intent(context, MyQuestionListActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "block":
                            XLog.i("我的黑名单页面");
                            FlutterNavigator.openPage("/user/block");
                            return true;
                        case "certificate":
                            XLog.i("我的证书页面");
                            FlutterNavigator.openPage("/user/certificate");
                            return true;
                        // Reuses the generic post list with the fixed my-threads URL; myPosts is
                        // passed as the string "1", not a number.
                        case "thread":
                            intent = new Intent(context, NormalPostsListActivity.class);
                            intent.putExtra("fName", "我的帖子");
                            intent.putExtra("url", ApiUrls.myThreadUrl);
                            intent.putExtra("myPosts", "1");
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "reply":
                            intent = new Intent(context, MyReplyActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "collection":
                            intent = new Intent(context, MyCollectActiviy.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "editAuditProfile":
                            FlutterNavigator.openPageWithParams("/user/profile/edit", params);
                            return true;
                        case "audit":
                            FlutterNavigator.openPageWithParams("/user/audit/list", params);
                            return true;
                        case "following":
                            intent = new Intent(context, MyAttenationActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "follower":
                            intent = new Intent(context, MyFansActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "invitation":
                            intent = new Intent(context, InvitationActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "vip":
                            intent = new Intent(context, BuyVipActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        // startFromUser marks the session list as opened from the user section.
                        case "event":
                            intent = new Intent(context, ActivitySessionActivity.class);
                            intent.putExtra("startFromUser", true);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                    }
                }
                break;
            case "medal":
                if (action == null) {
                    XLog.i("我的勋章页面");
                    FlutterNavigator.openPage("/user/medal");
                    return true;
                }
                break;
            case "exam":
                if (action != null) {
                    Intent intent;
                    switch (action) {
                        case "index":
                            FlutterNavigator.openPageWithParams("/exam/index", params);
                            return true;
                        case "list":
                            FlutterNavigator.openPageWithParams("/exam/list", params);
                            return true;
                        case "exercises":
                            intent = new Intent(context, ExerciseActivity.class);
                            // String.valueOf turns a missing exercisesId into the literal text
                            // "null", so the activity receives a non-null tagId either way.
                            intent.putExtra("tagId", String.valueOf(params.get("exercisesId")));
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "entrance":
                            intent = new Intent(context, QuestionIntroduceActivity.class);
                            // Same conversion as above: a missing examId arrives as the string
                            // "null".
                            intent.putExtra("examId", String.valueOf(params.get("examId")));
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                    }
                }
                break;
            case "cvma":
                if (action != null && action.equals("index")) {
                    FlutterNavigator.openPageWithParams("/cvma/index", params);
                    return true;
                }
                break;
            case "coin":
                if (action != null) {
                    Intent intent;
                    switch (action) {
                        case "redeem":
                            intent = new Intent(context, ExchangeRecordActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "buy":
                            intent = new Intent(context, BuyCreditActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "log":
                            intent = new Intent(context, CreditHistoryActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "exchange":
                            intent = new Intent(context, ExchangeActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                    }
                }
                break;
            case "tool":
                if (action != null && action.equals("weeklyqa")) {
                    Intent intent = new Intent(context, TabFragmentContainerActivity.class);
                    intent.putExtra("fid", "question");
                    intent.putExtra("title", "每周一问");
                    putArguments(intent, params);
                    context.startActivity(intent);
                    return true;
                }
                break;
            case "setting":
                if (action == null) {
                    Intent intent = new Intent(context, SettingActivity.class);
                    putArguments(intent, params);
                    context.startActivity(intent);
                    return true;
                }
                break;
            case "stat":
                if (action != null && action.equals("ranking")) {
                    FlutterNavigator.openPageWithParams("/stat/ranking", params);
                    return true;
                }
                break;
            // close, back and share replay a tap on the web page's own toolbar button by passing
            // that view to onClick; for any other context they do nothing yet still return true.
            case "common":
                if (action != null) {
                    switch (action) {
                        case "close":
                            if (context instanceof WebOutLinkActivity) {
                                ((WebOutLinkActivity) context).onClick(((WebOutLinkActivity) context).findViewById(R.id.close));
                            }
                            return true;

                        case "back":
                            if (context instanceof WebOutLinkActivity) {
                                ((WebOutLinkActivity) context).onClick(((WebOutLinkActivity) context).findViewById(R.id.back));
                            }
                            return true;
                        case "share":
                            if (context instanceof WebOutLinkActivity) {
                                ((WebOutLinkActivity) context).onClick(((WebOutLinkActivity) context).findViewById(R.id.share));
                            }
                            return true;
                        case "imageViewer":
                            // Expects params shaped like those built by openImageViewer: a "list"
                            // of image URLs and an "index".
                            FlutterNavigator.openPageWithParams("/components/picture_viewer", params);
                            return true;
                    }
                }
                break;
            case "placement":
                // Only title and placementKey are forwarded, each cast to String; other params are
                // dropped.
                if (action != null && action.equals("common")) {
                    Map<String, Object> flutterParams = new HashMap<>();
                    if (params.containsKey("title")) {
                        String title = (String) params.get("title");
                        flutterParams.put("title", title);
                        XLog.i("投放通用页面: title=%s", title);
                    }
                    if (params.containsKey("placementKey")) {
                        flutterParams.put("placementKey", (String) params.get("placementKey"));
                    }
                    FlutterNavigator.openPageWithParams("/placement/common/list", flutterParams);
                    return true;
                }
                break;
            case "message":
                if (action != null) {
                    Intent intent;
                    Map<String, Object> flutterParams;
                    switch (action) {
                        case "systemList":
                            intent = new Intent(context, SystemMessageActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "announcementList":
                            intent = new Intent(context, AnnouncementActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "commentList":
                            intent = new Intent(context, HuifuRemindActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "eventList":
                            intent = new Intent(context, ActivityNotificationActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "personal":
                            intent = new Intent(context, NewChatActivity.class);
                            // targetMemberId must be present and a Number: a missing key throws
                            // NullPointerException, another type throws ClassCastException; for
                            // example 1001.0 becomes "1001". Missing username or avatar arrive as
                            // the text "null".
                            String touid = String.valueOf(((Number) params.get("targetMemberId")).longValue());
                            String uName = String.valueOf(params.get("targetUsername"));
                            String headerUrl = String.valueOf(params.get("targetAvatar"));
                            intent.putExtra("touid", touid);
                            intent.putExtra("uName", uName);
                            intent.putExtra("headerUrl", headerUrl);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                        case "commonList":
                            XLog.i("通用消息列表页面 ");
                            flutterParams = new HashMap<>();
                            if (params.containsKey("title")) {
                                flutterParams.put("title", (String) params.get("title"));
                            }
                            if (params.containsKey("type")) {
                                // type is narrowed with intValue, so a JSON value such as 3.0
                                // reaches Flutter as 3; a non-numeric type throws
                                // ClassCastException.
                                flutterParams.put("type", ((Number) params.get("type")).intValue());
                            }
                            FlutterNavigator.openPageWithParams("/message/common/list", flutterParams);
                            return true;
                        case "commonDetail":
                            XLog.i("通用消息详情页面 ");
                            flutterParams = new HashMap<>();
                            if (params.containsKey("title")) {
                                flutterParams.put("title", (String) params.get("title"));
                            }
                            if (params.containsKey("type")) {
                                flutterParams.put("type", ((Number) params.get("type")).intValue());
                            }
                            if (params.containsKey("id")) {
                                // id is narrowed to long the same way; title and type follow the
                                // commonList rules.
                                flutterParams.put("id", ((Number) params.get("id")).longValue());
                            }
                            FlutterNavigator.openPageWithParams("/message/common/detail", flutterParams);
                            return true;
                        case "subscribeList":
                            intent = new Intent(context, MySubActivity.class);
                            putArguments(intent, params);
                            context.startActivity(intent);
                            return true;
                    }
                }
                break;
            default:
                // Reached only for types that ResourceTypeChecker accepts, or that direct callers
                // pass, without a branch here.
                XLog.w("不支持的资源类型: %s, resourceId=%d, action=%s", resourceType, resourceId, action);
                break;
        }

        // A known resource type whose action or id matched nothing ends here as unhandled.
        return false;
    }

    /**
     * Routes app-scheme URLs through navigateResource and, when handleBizLinks is true, opens http
     * links through ActionRouter; every other URL returns false without touching the context.
     */
    public static boolean handleUrl(Context context, String url, Map<String, Object> params, boolean handleBizLinks) {
        String scheme = matchAppScheme(url);
        if (scheme != null) {
            if (params == null) {
                params = new HashMap<>();
            }

            String path = StringUtils.substringAfter(url, scheme);
            // Yields "" when there is no "?"; the query must be a URL-encoded JSON object, not
            // key=value pairs.
            String paramsJson = StringUtils.substringAfter(path, "?");
            if (StringUtils.isNotBlank(paramsJson)) {
                try {
                    // URLDecoder also turns "+" into a space, so a literal plus inside the JSON
                    // must be sent as %2B.
                    paramsJson = URLDecoder.decode(paramsJson, "UTF-8");
                    Map<String, Object> urlParams = JsonUtils.fromJsonMap(paramsJson);
                    if (urlParams != null) {
                        // URL values overwrite caller params with the same key, so a link can set
                        // requireLogin itself.
                        params.putAll(urlParams);
                    }
                } catch (Exception e) {
                    XLog.w("解析失败, 不支持的参数格式, url=%s", url);
                    // Any decoding or JSON failure abandons the whole navigation rather than
                    // continuing without parameters.
                    return false;
                }
            }

            // When isNumeric accepts the second path segment, it is parsed as the resource id and an
            // optional third segment becomes the action. Otherwise the second segment is the
            // action and the id is 0. With a single segment, both the id and the action are unset.
            String[] parts = StringUtils.split(StringUtils.substringBefore(path, "?"), "/");
            if (parts.length == 0) {
                return false;
            }
            String resourceType = parts[0];
            XLog.i("解析到APP内资源: %s", resourceType);
            // Unknown types are rejected before dispatch, so navigateResource's default branch is
            // not reached from this path.
            if (ResourceTypeChecker.isSupported(resourceType)) {
                if (parts.length == 1) {
                    return navigateResource(context, resourceType, 0, null, params);
                }
                // Traces: "user/42/dashboard" gives id 42 and action "dashboard", "user/login"
                // gives id 0 and action "login"; segments after the third are ignored, and a digit
                // string too long for a long makes parseLong throw NumberFormatException.
                if (StringUtils.isNumeric(parts[1])) {
                    long resourceId = Long.parseLong(parts[1]);
                    String action = null;
                    if (parts.length > 2) {
                        action = parts[2];
                    }
                    XLog.w("跳转APP内链接: %s, id=%d, action=%s", resourceType, resourceId, action);
                    return navigateResource(context, resourceType, resourceId, action, params);
                }
                String action = parts[1];
                XLog.w("跳转APP内链接: %s, action=%s", resourceType, action);
                return navigateResource(context, resourceType, 0, action, params);
            }
            XLog.w("不支持的资源类型: %s", resourceType);
            return false;
        }

        // The http path resolves a Context only here; ActionRouter.openLink receives the raw URL
        // without the params map.
        if (HttpUrlChecker.isHttpUrl(url) && handleBizLinks) {
            XLog.i("处理HTTP超链接导航");

            context = resolveContext(context);
            if (context == null) {
                XLog.w("未找到可用的导航处理器, 不做跳转: %s", url);
                return false;
            } else {
                ActionRouter.openLink(context, url, null, null);
                return true;
            }
        }
        // mailto, tel and any other non-app URL, or http with handleBizLinks false, end as
        // unhandled.
        return false;
    }

    /**
     * Returns the matched prefix with its "://" so callers can cut it off the URL; a null url
     * matches nothing and yields null.
     */
    public static String matchAppScheme(String url) {
        for (String scheme : APP_SCHEMES) {
            if (StringUtils.startsWith(url, scheme)) {
                return scheme;
            }
        }
        return null;
    }

    public static String resolveScheme(String url) {
        String appScheme = matchAppScheme(url);
        if (appScheme != null) {
            return appScheme;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }

        return ALLOWED_SCHEMES.contains(scheme) ? scheme : null;
    }

    /**
     * The double-brace map is a HashMap subclass; resourceId 0 is ignored by the imageViewer
     * branch, and the boolean result is discarded.
     */
    public static void openImageViewer(Context context, List<String> list, int index) {
        Map<String, Object> bundle = new HashMap<String, Object>() {
            {
                put("list", list);
                put("index", index);
            }
        };
        navigateResource(context, "common", 0, "imageViewer", bundle);
    }

    public static Map<String, Object> parseForwardRequest(String url) {
        String scheme = matchAppScheme(url);
        if (scheme == null) {
            return null;
        }

        String path = StringUtils.substringAfter(url, scheme);

        Map<String, Object> params = new HashMap<>();
        String paramsJson = StringUtils.substringAfter(path, "?");
        if (StringUtils.isNotBlank(paramsJson)) {
            try {
                paramsJson = URLDecoder.decode(paramsJson, "UTF-8");
                Map<String, Object> urlParams = JsonUtils.fromJsonMap(paramsJson);
                if (urlParams != null) {
                    params.putAll(urlParams);
                }
            } catch (Exception e) {
                // Unlike handleUrl, a malformed query is only logged and the command is still
                // returned with empty arguments.
                XLog.w("解析失败, 不支持的参数格式, url=%s", url);
            }
        }

        String[] parts = StringUtils.split(StringUtils.substringBefore(path, "?"), "/");
        if (parts.length == 0) {
            return null;
        }
        String resourceType = parts[0];
        XLog.i("解析到APP内资源: %s", resourceType);
        // Any other resource type returns null, leaving the URL to be treated as a navigation
        // link.
        if (!resourceType.equals("#")) {
            return null;
        }
        XLog.i("解析到APP内命令转发: %s", url);
        if (parts.length == 1) {
            XLog.i("未解析到APP内命令转发请求参数: %s", url);
            return null;
        }
        if (StringUtils.isNumeric(parts[1])) {
            // A numeric id without a following action is not a complete command, so null is
            // returned.
            if (parts.length == 2) {
                XLog.i("未解析到APP内命令转发请求动作: %s", url);
                return null;
            }
            long resourceId = Long.parseLong(parts[1]);
            String action = parts[2];
            XLog.w("解析到APP内命令转发请求: resourceId=%d, action=%s", resourceId, action);
            Map<String, Object> forwardParams = new HashMap<>();
            forwardParams.put("action", action);
            forwardParams.put("resourceId", resourceId);
            forwardParams.put("arguments", params);
            return forwardParams;
        }
        // Without a numeric segment the map carries no resourceId key at all rather than 0.
        String action = parts[1];
        XLog.w("解析到APP内命令转发请求: action=%s", action);
        Map<String, Object> forwardParams = new HashMap<>();
        forwardParams.put("action", action);
        forwardParams.put("arguments", params);
        return forwardParams;
    }

    /**
     * Order of fallback: the given context, the top of ActivityStack, then a new wrapper around
     * the application context per call; null only when all three are missing.
     */
    private static Context resolveContext(Context context) {
        if (context == null) {
            context = ActivityStack.currentActivity();
        }
        if (context == null && AppApplication.appContext != null) {
            context = new ContextWrapper(AppApplication.appContext) {
                @Override
                public void startActivity(Intent intent) {
                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws when startActivity is
                    // called.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    super.startActivity(intent);
                }
            };
        }
        return context;
    }
}
