/*
 * All the forum API's endpoint addresses live here as static strings, derived once from baseUrl
 * through the module-query prefix. Fields built on API carry scheme and host and only need a
 * trailing value. Fields built on API_PATH start at the path, so the caller must put a host in
 * front. Nothing here reads these values; callers join the pieces themselves.
 */
package app.net;

/**
 * URLs of the forum backend's mobile API.
 *
 * baseUrl comes from the system property "forum.baseUrl" (default: the local stub server on
 * loopback). Every other URL is built from baseUrl when this class loads, so the property must be
 * set before the first use of ApiUrls. Values ending in "=" are prefixes: callers append an id, a
 * page number or a phone number. The REL values (paths and query fragments) are appended to
 * baseUrl or to another URL by the callers.
 */
public class ApiUrls {

    /**
     * This field is public and writable, but the fields below copy its value during class
     * initialisation. Assigning baseUrl later changes only baseUrl itself, not API, loginUrl or
     * any other field.
     */
    public static String baseUrl = System.getProperty("forum.baseUrl", "http://127.0.0.1:8780");

    private static final String API_PATH = "/api/mobile/index.php?module=";
    private static final String API = baseUrl + API_PATH;

    // base and misc
    public static String BASE_URL = baseUrl;
    /**
     * domain, siteUrl, mainUrl and currentUrl all start equal to baseUrl. They are separate
     * fields, so assigning one later leaves the others unchanged.
     */
    public static String domain = baseUrl;
    public static String siteUrl = baseUrl;
    public static String mainUrl = baseUrl;
    public static String currentUrl = baseUrl;
    public static String shareUrl = baseUrl + "/api/mobile/agreement.php";

    // auth and account
    public static String loginUrl = API + "login&loginsubmit=yes";
    public static String checkAccountUrl = API + "checkaccount";
    public static String registerUrl = API + "register";
    /**
     * Both code URLs end with "mobile=", so the number is appended directly; the find-password
     * variant adds type=findpwd before it.
     */
    public static String sendRegisterCodeUrl = API + "sendcode&mobile=";
    public static String sendFindPwdCodeUrl = API + "sendcode&type=findpwd&mobile=";
    public static String checkCodeUrl = API + "checkcode";
    public static String findPwdUrl = API + "findpwd";
    public static String changePwdUrl = API + "changepwd";
    /**
     * bindTelPath and changeBindPath start at "/api/..." with no host, so the caller prepends a
     * base such as baseUrl.
     */
    public static String bindTelPath = API_PATH + "bindtel";
    public static String changeBindPath = API_PATH + "bindtel&action=change";
    public static String checkUserMobileUrl = API + "checkmobile";
    public static String thirdLoginUrl = API + "thirdlogin";
    public static String thirdBindUrl = API + "thirdlogin&action=bind";
    public static String thirdUnbindUrl = API + "thirdlogin&action=unbind";
    public static String regDevBindUrl = API + "devbind";
    public static String captchaUrl = baseUrl + "/api/mobile/captcha.php";
    public static String checkCaptchaUrl = API + "checkcaptcha";
    public static String forumIndexNoticeUrl = API + "forumindex";
    public static String profileUrl = API + "profile";
    public static String allowFidsUrl = API + "allowfids";
    public static String uploadAvatarUrl = API + "uploadavatar";

    // forums and threads
    public static String communityUrl = API + "community";
    /**
     * forumDisplayUrl takes a forum id directly. forumDisplayPrefix ends with "&" and takes a
     * whole "name=value" pair. forumDisplayQuery has no host and no trailing separator.
     */
    public static String forumDisplayUrl = API + "forumdisplay&fid=";
    public static String forumDisplayPrefix = API + "forumdisplay&";
    public static String forumDisplayQuery = API_PATH + "forumdisplay";
    public static String myThreadUrl = API + "mythread";
    public static String postsPageUrl = API + "newthreads&page=";
    public static String todayUrl = API + "digest&page=";
    public static String bbsIndexUrl = API + "topics&page=";
    /**
     * ALL_FORUMS and allForumUrl are the same string, as are forumUploadUrl and UPLOAD_IMAGE
     * below.
     */
    public static String ALL_FORUMS = API + "allforums";
    public static String allForumUrl = API + "allforums";
    public static String POST_FORUM_IDS = API + "postforums";
    public static String newThreadSubmitUrl = API + "newthread&fid=";
    public static String editPostUrl = API + "editpost&fid=";
    public static String forumUploadUrl = API + "forumupload&fid=";
    public static String UPLOAD_IMAGE = API + "forumupload&fid=";
    /**
     * Like every value built on API_PATH, this has no host; the forum id is appended last.
     */
    public static String deleteThreadPath = API_PATH + "topicadmin&action=delete&fid=";
    public static String viewThreadQuery = API_PATH + "viewthread";
    public static String findPostUrl = API + "findpost&pid=";
    public static String searchUrl = API + "search&kw=";
    public static String searchUserUrl = API + "searchuser";
    /**
     * Although named a path, it is built on API, so it already carries scheme and host and must
     * not get another base in front.
     */
    public static String vodTagListPath = API + "vodtags";

    // replies, favourites, reports
    public static String sendReplyPath = API_PATH + "sendreply&tid=";
    public static String replySubmitParam = "&replysubmit=yes";
    /**
     * REPLY_PATH and REPLY_QUERY copy the two values above when the class loads, so reassigning
     * sendReplyPath afterwards does not carry over.
     */
    public static String REPLY_PATH = sendReplyPath;
    public static String REPLY_QUERY = replySubmitParam;
    public static String reportThreadUrl = API + "report&rtype=thread&rid=";
    public static String reportPostUrl = API + "report&rtype=post&rid=";
    public static String reportTidParam = "&tid=";
    public static String tidParam = "&tid=";
    public static String favThreadPath = API_PATH + "favthread";
    public static String favThreadQuery = API_PATH + "favthread&op=delete";
    public static String myFavThreadUrl = API + "myfavthread&page=";
    /**
     * myPostUrl and myReplyUrl are the same string ending in "uid=".
     */
    public static String myPostUrl = API + "myreply&uid=";
    public static String myReplyUrl = API + "myreply&uid=";
    public static String pageParam = "&page=";
    public static String replyPageParam = "&page=";
    public static String taThreadsUrl = API + "userthreads&uid=";
    public static String threadPageParam = "&page=";
    public static String rewardListUrl = API + "rewardlist";
    public static String postRewardUrl = API + "reward";

    // users and follows
    public static String addFollowUrl = API + "follow&op=add";
    public static String delFollowUrl = API + "follow&op=del";
    public static String fansUrl = API + "fans&uid=";
    public static String fansParam = "&from=space";
    public static String myFollowUrl = API + "following&page=";
    public static String taProfileUrl = API + "following&uid=";
    public static String followParam = "&from=space";
    public static String guanzhuUrl = API + "followthreads&uid=";
    /**
     * addFansPath through removeBlackPath are built on API despite the Path suffix, so they are
     * complete URLs.
     */
    public static String addFansPath = API + "vodfollow&op=add";
    public static String deleteFansPath = API + "vodfollow&op=del";
    public static String blackPath = API + "blacklist&op=add";
    public static String removeBlackPath = API + "blacklist&op=del";
    public static String medalsUrl = API + "medals";

    // messages and notices
    public static String messageUrl = API + "mypm";
    public static String pmViewUrl = API + "mypm&subop=view";
    /**
     * privateMsgUrl ends with touid= and takes the recipient's uid. sendPmUrl and pmSubmitPrefix
     * are the same string, and pmSubmitParam starts with "&" to follow a query.
     */
    public static String privateMsgUrl = API + "pmnew&touid=";
    public static String sendPmUrl = API + "sendpm";
    public static String pmSubmitPrefix = API + "sendpm";
    public static String pmSubmitParam = "&pmsubmit=yes";
    public static String uploadUrl = API + "pmupload";
    public static String noticeSystemUrl = API + "notice&type=system&page=";
    public static String noticeThreadUrl = API + "notice&type=post";
    public static String eventNoticeUrl = API + "notice&type=activity&page=";
    public static String announceUrl = API + "announce";
    public static String supportUrl = API + "notice&type=support";
    public static String checkNoticesPath = API_PATH + "checknotice";

    // activities (events)
    public static String eventUrl = API + "activitylist";
    public static String eventJoinUrl = API + "myactivity&page=";
    /**
     * Although named like a URL, this is built on API_PATH and has no host; activityApplyParam
     * follows the tid. activityJoinPath with activityApplyQuery builds the action=cancel request.
     */
    public static String activityApplyUrl = API_PATH + "activityapply&tid=";
    public static String activityApplyParam = "&applysubmit=yes";
    public static String activityJoinPath = API_PATH + "activityapply&action=cancel&tid=";
    public static String activityApplyQuery = "&activitycancel=yes";

    // exams
    public static String examListUrl = API + "exam&action=list";
    /**
     * The exam endpoints differ only in their action value. None ends with a separator, so any
     * further parameter must start with "&".
     */
    public static String gradeExamsUrl = API + "exam&action=grade";
    public static String userExamsUrl = API + "exam&action=mine";
    public static String examDetailUrl = API + "exam&action=detail";
    public static String examAnswerUrl = API + "exam&action=answer";
    public static String useCouponUrl = API + "exam&action=coupon";

    // pay and credits
    public static String payActionUrl = API + "pay&action=";
    public static String payExchangeUrl = API + "exchange";
    public static String miscOperatorUrl = API + "misc&op=";
    public static String accountMiscUrl = API + "misc&op=credits";
    public static String creditLogUrl = API + "creditlog";
    public static String orderUrl = API + "order";
    public static String unifiedOrderActionUrl = API + "pay&action=unifiedorder";
    public static String queryOrderUrl = API + "pay&action=query&orderid=";
    public static String changeQrPath = API_PATH + "pay&action=qr";

    // video circle and classroom
    public static String vodAuthUrl = API + "vod&action=auth";
    public static String VIDEO_AUTH = API + "vod&action=auth";
    public static String vodListUrl = API + "vod&action=list&page=";
    public static String dynamicSupportListUrl = API + "vod&action=supports&tid=";
    public static String addDelFavoritePath = API + "favorite";
    public static String supportThreadPath = API + "support";
    public static String removeSupportPath = API + "support&op=delete";
    public static String classroomUrl = API + "classroom&page=";
    public static String classroomGroupUrl = API + "classroom&action=groups";
    public static String classroomGroupListUrl = API + "classroom&action=grouplist";

    /**
     * Created on the first getInstance call. All URL fields are static, so the instance carries no
     * data of its own.
     */
    private static ApiUrls instance;

    public static synchronized ApiUrls getInstance() {
        if (instance == null) {
            instance = new ApiUrls();
        }
        return instance;
    }
}
