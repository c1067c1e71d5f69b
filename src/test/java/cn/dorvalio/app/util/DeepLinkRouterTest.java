/*
 * These tests check how the app turns a link or route name coming from Flutter into a screen. Each
 * test builds a main screen, or in the last test none, and sends a navigateUrl or navigate call
 * through FlutterSide. It then reads what came out: the next activity started on the shadow, the
 * routes FlutterBoost has opened so far, or the last broadcast. Native links are checked by target
 * class and one extra. Flutter links are checked by page name and one argument. Login-gated links
 * and links tapped inside a thread page's WebView go through the same router.
 */
package cn.dorvalio.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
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
import com.wj.activity.web.WebDetailActivity;
import com.wj.activity.web.WebOutLinkActivity;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import cn.dorvalio.app.activity.main.MainActivity;
import testsupport.AppTest;
import testsupport.FlutterSide;
import testsupport.Login;
import testsupport.ThreadPages;

/**
 * The links the Flutter pages hand to native code (navigateUrl: app://, vetgroupapp://, http)
 * and the routes they ask for (navigate), opened from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest extends AppTest {

    /**
     * URL-encodes a JSON object as UTF-8 so it can stand as a link's query part. Braces and quotes
     * become percent escapes. The router reads the object's fields back out, e.g. {"examId":"1"}
     * ends up as the extra examId "1".
     */
    private static String json(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    /** Has the Flutter page open url and returns the screen it started. */
    private static Intent open(Activity main, String url) {
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities.
        // Each call therefore sees only what this link started, not a screen left over from an
        // earlier link.
        FlutterSide.call("navigateUrl", "url", url);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Null means the link started no activity. The error names the link so a failing row in a
        // long list is easy to find.
        if (next == null) {
            throw new AssertionError(url + " opened no screen");
        }
        return next;
    }

    /**
     * The link is the assertion message. A null extra checks only the target class. The value is
     * compared with equals, so its type must match: "1" is a String, while true for startFromUser
     * is a Boolean.
     */
    private static void assertOpens(Activity main, String url, Class<?> screen, String extra, Object value) {
        Intent next = open(main, url);
        assertEquals(url, screen.getName(), next.getComponent().getClassName());
        if (extra != null) {
            assertEquals(url, value, next.getExtras().get(extra));
        }
    }

    @Test
    public void nativeRoutesOpenTheirScreensWithTheirExtras() throws Exception {
        // setup() takes the activity through create, start and resume, so the main screen is live
        // before any link is sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The number in the path becomes the string extra tid.
        assertOpens(main, "app://thread/1", WebDetailActivity.class, "tid", "1");
        assertOpens(main, "vetgroupapp://forum/latestPostList", TabFragmentContainerActivity.class, "type", "latest");
        assertOpens(main, "app://lecture/index", LectureHallActivity.class, null, null);
        assertOpens(main, "app://user/login", LoginActivity.class, null, null);
        assertOpens(main, "app://user/profile", UserDataActivity.class, null, null);
        assertOpens(main, "app://user/exam", MyQuestionListActivity.class, null, null);
        assertOpens(main, "app://user/thread", NormalPostsListActivity.class, "url", ApiUrls.myThreadUrl);
        assertOpens(main, "app://user/reply", MyReplyActivity.class, null, null);
        assertOpens(main, "app://user/collection", MyCollectActiviy.class, null, null);
        assertOpens(main, "app://user/following", MyAttenationActivity.class, null, null);
        assertOpens(main, "app://user/follower", MyFansActivity.class, null, null);
        assertOpens(main, "app://user/invitation", InvitationActivity.class, null, null);
        assertOpens(main, "app://user/vip", BuyVipActivity.class, null, null);
        // The extra is the Boolean true, not the text "true".
        assertOpens(main, "app://user/event", ActivitySessionActivity.class, "startFromUser", true);
        assertOpens(main, "app://setting", SettingActivity.class, null, null);
        // The exam id comes from the encoded JSON query, not from the path.
        assertOpens(main, "app://exam/entrance?" + json("{\"examId\":\"1\"}"), QuestionIntroduceActivity.class, "examId", "1");
        assertOpens(main, "app://coin/redeem", ExchangeRecordActivity.class, null, null);
        assertOpens(main, "app://coin/buy", BuyCreditActivity.class, null, null);
        assertOpens(main, "app://coin/log", CreditHistoryActivity.class, null, null);
        assertOpens(main, "app://coin/exchange", ExchangeActivity.class, null, null);
        assertOpens(main, "app://tool/weeklyqa", TabFragmentContainerActivity.class, "fid", "question");
        assertOpens(main, "app://message/systemList", SystemMessageActivity.class, null, null);
        assertOpens(main, "app://message/announcementList", AnnouncementActivity.class, null, null);
        assertOpens(main, "app://message/commentList", HuifuRemindActivity.class, null, null);
        assertOpens(main, "app://message/eventList", ActivityNotificationActivity.class, null, null);
        assertOpens(main, "app://message/subscribeList", MySubActivity.class, null, null);
        // targetMemberId is a JSON number 2 but arrives as the string extra touid "2".
        assertOpens(main, "app://message/personal?" + json("{\"targetMemberId\":2,\"targetUsername\":\"admin\"}"),
                NewChatActivity.class, "touid", "2");
        // A plain web link under ApiUrls.baseUrl opens the out-link screen. Its query parameter
        // view=hot is passed on as the extra view.
        assertOpens(main, ApiUrls.baseUrl + "/forum.php?mod=guide&view=hot", WebOutLinkActivity.class, "view", "hot");

        // The navigate call names a resource, an action and an argument map instead of a URL. The
        // integer exercisesId 5 arrives as the string extra tagId "5".
        FlutterSide.call("navigate", "resource", "exam", "action", "exercises", "arguments", FlutterSide.args("exercisesId", 5));
        Intent exercise = shadowOf(main).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), exercise.getComponent().getClassName());
        assertEquals("5", exercise.getStringExtra("tagId"));
    }

    @Test
    public void flutterRoutesOpenTheirFlutterPages() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each row holds a link, the Flutter page it should open, an argument key and that
        // argument's expected value as text. A null key checks only the page name.
        String[][] routes = {
                {"app://thread/7/recommendThread", "/thread/recommend", "threadId", "7"},
                {"app://thread/7/editThread", "/thread/edit", "threadId", "7"},
                {"app://thread/7/replyThread", "/thread/reply", "threadId", "7"},
                {"app://thread/7/threadVideo", "/thread/video_player", "threadId", "7"},
                {"app://forum/2/threadList", "/forum/thread/default", "forumId", "2"},
                {"app://forum/digestList", "/forum/thread/default", "digest", "1"},
                {"app://forum/2/createThread", "/thread/create", "forumId", "2"},
                {"app://product/3", "/exhibit/product/detail", "productId", "3"},
                {"app://exhibit/index", "/exhibit/index", null, null},
                {"app://lecture/courseList", "/forum/thread/lecture_course_type", null, null},
                {"app://user/register", "/user/register", null, null},
                {"app://user/5/dashboard", "/user/dashboard", "taId", "5"},
                {"app://user/sign", "/user/sign", null, null},
                {"app://user/block", "/user/block", null, null},
                {"app://user/certificate", "/user/certificate", null, null},
                {"app://user/editAuditProfile", "/user/profile/edit", null, null},
                {"app://user/audit", "/user/audit/list", null, null},
                {"app://medal", "/user/medal", null, null},
                {"app://exam/index", "/exam/index", null, null},
                {"app://exam/list", "/exam/list", null, null},
                {"app://cvma/index", "/cvma/index", null, null},
                {"app://stat/ranking", "/stat/ranking", null, null},
                {"app://common/imageViewer?" + json("{\"list\":[\"a.png\"]}"), "/components/picture_viewer", "list", "[a.png]"},
                {"app://placement/common?" + json("{\"placementKey\":\"home\"}"), "/placement/common/list", "placementKey", "home"},
                {"app://message/commonList?" + json("{\"type\":2}"), "/message/common/list", "type", "2"},
                {"app://message/commonDetail?" + json("{\"id\":9}"), "/message/common/detail", "id", "9"},
        };
        for (String[] route : routes) {
            // The count of routes is taken before the call. The new route then sits at index
            // opened, and the size check proves that exactly one route was added per link.
            int opened = FlutterBoost.instance().getOpenedRoutes().size();
            FlutterSide.call("navigateUrl", "url", route[0]);
            List<FlutterBoostRouteOptions> all = FlutterBoost.instance().getOpenedRoutes();
            assertEquals(route[0], opened + 1, all.size());
            FlutterBoostRouteOptions page = all.get(opened);
            assertEquals(route[0], route[1], page.pageName());
            if (route[2] != null) {
                // String.valueOf lets numbers and lists compare as text, e.g. the list ["a.png"]
                // prints as "[a.png]".
                assertEquals(route[0], route[3], String.valueOf(page.arguments().get(route[2])));
            }
        }
    }

    @Test
    public void aRouteThatNeedsLoginOpensTheLoginScreenUntilSomeoneIsLoggedIn() throws Exception {
        // requireLogin in the link's JSON query marks the route as needing an account.
        String vip = "app://user/vip?" + json("{\"requireLogin\":true}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No one is logged in yet, so the login screen opens in place of the VIP screen.
        Intent login = open(main, vip);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // a device starts only what the manifest declares
        assertNotNull(main.getPackageManager().resolveActivity(login, 0));
        // The login intent carries the link's JSON as a Map under arguments, with requireLogin as
        // the Boolean true.
        assertEquals(true, ((Map<?, ?>) login.getSerializableExtra("arguments")).get("requireLogin"));

        // Once an account is logged in, the same link sent from a freshly built main screen
        // reaches BuyVipActivity.
        Login.as("test", "123456");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertOpens(again, vip, BuyVipActivity.class, null, null);
    }

    @Test
    public void linksTappedInAThreadPageOpenTheirScreenOrBroadcast() throws Exception {
        // ThreadPages.open brings up the thread page for tid 1, and ThreadPages.webView gives the
        // page's WebView. The WebViewClient installed on it is what the app uses to catch taps on
        // links.
        WebDetailActivity page = ThreadPages.open(new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class)
                .putExtra("tid", "1"));
        WebView web = ThreadPages.webView(page);
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.dorvalio.cn/t/applink/user/collection"));
        assertEquals(MyCollectActiviy.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.dorvalio.cn/t/applink/thread/7/replyThread?from=web"));
        // The route just opened is the last one in FlutterBoost's list.
        FlutterBoostRouteOptions reply = FlutterBoost.instance().getOpenedRoutes().get(FlutterBoost.instance().getOpenedRoutes().size() - 1);
        assertEquals("/thread/reply", reply.pageName());
        // The id from the path arrives as the Long 7. The web query parameter from=web is merged
        // into the arguments as the string "web".
        assertEquals(7L, reply.arguments().get("threadId"));
        assertEquals("web", reply.arguments().get("from"));

        // This link sends a broadcast instead of opening a screen. The JSON type becomes the
        // action and the number in the path becomes the long extra resourceId, e.g. 5.
        assertTrue(client.shouldOverrideUrlLoading(web, "app://#/5/sendNotification?" + json("{\"type\":\"ThreadLiked\"}")));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent liked = sent.get(sent.size() - 1);
        assertEquals("ThreadLiked", liked.getAction());
        assertEquals(5L, liked.getLongExtra("resourceId", 0));

        assertTrue(client.shouldOverrideUrlLoading(web, "vetgroupapp://coin/log"));
        assertEquals(CreditHistoryActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAppLinkWithNoPathOpensNothing() throws Exception {
        assertFalse(DeepLinkRouter.handleUrl(null, "app://", null, true));
        // A query alone, with no path, gives no forward request.
        assertNull(DeepLinkRouter.parseForwardRequest("app://?x=1"));
    }

    @Test
    public void aFlutterRouteAskedForWithNoScreenOpenStartsItsScreenInANewTask() throws Exception {
        // No activity exists here, so the screen is started from the application context. Android
        // requires FLAG_ACTIVITY_NEW_TASK for a start made from a non-activity context.
        FlutterSide.call("navigate", "resource", "setting");
        Intent setting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        assertTrue((setting.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
