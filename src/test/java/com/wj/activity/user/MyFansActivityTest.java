/*
 * Checks that a user's fans screen lists an account that followed them, and that the row's button
 * follows that fan back. The static helpers act and uid send requests to the stub server as
 * another account, rethrowing any failure unchecked. uid reads member_uid out of the profile
 * module's Variables object. The test checks the follow-back through the button text, the toast,
 * the server's own follow list and the route arguments pushed when the fan's row is tapped.
 */
package com.wj.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Ui.row;

import android.widget.Button;
import android.widget.ListView;

import com.bramerel.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiUrls;
import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.TestServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class MyFansActivityTest extends AppTest {

    /** What another user does meanwhile, through their own client: a call to the server. */
    public static String act(String user, String query, String... form) {
        try {
            return TestServer.get().actAs(user, query, form);
        } catch (Exception e) {
            // Wrapping the checked exception lets tests and lambdas call act without declaring it.
            throw new IllegalStateException(e);
        }
    }

    public static String uid(String user) {
        try {
            return new JSONObject(act(user, "module=profile")).getJSONObject("Variables").getString("member_uid");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void fansListShowsMyFanAndFollowsBack() {
        String me = Accounts.withCoins(0);
        String fan = Accounts.withCoins(0);
        // The follow happens before login and before the screen is built, so the fan is already on
        // the server's list when the screen first loads.
        act(fan, "module=follow&op=add", "fuid", uid(me));
        Login.as(me, Accounts.PASSWORD);

        MyFansActivity screen = Robolectric.buildActivity(MyFansActivity.class, Routes.open("user", "follower")).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.fansList)).getRefreshableView();
        // The list fills asynchronously, so the row can only be looked up once it has appeared.
        Waits.until(() -> row(list, fan) != null);

        Button followBack = row(list, fan).findViewById(R.id.sub_follow);
        assertEquals("关注", followBack.getText().toString());
        followBack.performClick();
        Waits.until(() -> "已关注".equals(followBack.getText().toString()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // The follow list is fetched with the screen's cookies, so it is the logged-in user's
        // list, with 1 appended to the URL.
        String following = HttpUtil.getWithCookie(ApiUrls.myFollowUrl + 1, screen);
        assertTrue(following, following.contains("\"username\":\"" + fan + "\""));
        // the fan's page is opened as one the user follows
        row(list, fan).performClick();
        List<FlutterBoostRouteOptions> opened = FlutterBoost.instance().getOpenedRoutes();
        // The literal 1 is boxed to Integer, so the check also requires the route argument to be
        // an Integer and not some other numeric type.
        assertEquals(1, opened.get(opened.size() - 1).arguments().get("following"));
    }
}
