/*
 * Robolectric test that a ShowSharePopup notification from the Flutter side opens the share board
 * on the main screen. It records the ShareAction count, makes the call, and drains the main
 * looper. It then checks the newest ShareAction's board flag, activity, platforms in order, and
 * web page fields.
 */
package cn.dorvalio.app.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import testsupport.AppTest;
import testsupport.FlutterSide;

@RunWith(RobolectricTestRunner.class)
public class MainActivityShareTest extends AppTest {

    @Test
    public void theFlutterPagesShareButtonOpensTheShareBoardWithItsPage() {
        consentGiven();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The count is taken after setup, so shares made during start-up do not affect the check.
        int before = ShareAction.getShares().size();

        String link = ApiUrls.baseUrl + "/forum.php?mod=viewthread&tid=1";
        FlutterSide.call("notification", "action", "ShowSharePopup", "arguments", FlutterSide.args("url", link,
                "title", "春季义诊活动", "description", "本周六上午开始", "imageUrl", "/data/attachment/forum/spring.png"));
        // Idling the main looper runs the work the call posted before the share list is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<ShareAction> shares = ShareAction.getShares();
        assertEquals(before + 1, shares.size());
        ShareAction board = shares.get(shares.size() - 1);
        assertTrue(board.isBoard());
        assertSame(main, board.getActivity());
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA), board.getDisplayList());
        assertEquals(link, board.getWeb().toUrl());
        assertEquals("春季义诊活动", board.getWeb().getTitle());
        assertEquals("本周六上午开始", board.getWeb().getDescription());
        // The relative image path is joined to ApiUrls.baseUrl, while the absolute link is passed
        // through unchanged.
        assertEquals(ApiUrls.baseUrl + "/data/attachment/forum/spring.png", board.getWeb().getThumbImage().getUrl());
    }
}
