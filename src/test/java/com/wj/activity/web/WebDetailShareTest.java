package com.wj.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.bramerel.util.HttpUtil;
import com.bramerel.util.UserSession;
import com.umeng.socialize.ShareAction;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import res.R;
import testsupport.AppTest;
import testsupport.Dynamics;
import testsupport.Login;
import testsupport.ThreadPages;

@RunWith(RobolectricTestRunner.class)
public class WebDetailShareTest extends AppTest {

    @Test
    public void theThreadsShareButtonSharesItsLinkWithItsFirstPicture() throws Exception {
        consentGiven();
        Login.as("test", "123456");
        LinkedHashMap<String, String> form = new LinkedHashMap<>();
        form.put("subject", "两张图的帖子");
        form.put("message", "分享给朋友");
        // Each upload reply is '|'-separated and its third field is the attachment id; adding both
        // ids gives the thread two pictures.
        for (String name : new String[]{"first.png", "second.png"}) {
            String picture = HttpUtil.uploadFile(ApiUrls.forumUploadUrl + "2", RuntimeEnvironment.getApplication(), Dynamics.picture(name));
            form.put("attachnew[" + picture.split("\\|")[2] + "]", "");
        }
        form.put("formhash", UserSession.getFormHash());
        String tid = new JSONObject(HttpUtil.postForm(ApiUrls.newThreadSubmitUrl + "2&topicsubmit=yes", form, RuntimeEnvironment.getApplication()))
                .getJSONObject("Variables").getString("tid");
        WebDetailActivity screen = ThreadPages.open(new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class).putExtra("tid", tid));
        WebView web = ThreadPages.webView(screen);
        List<String> pictures = ThreadPages.links(web);
        // Keeps only picture links in page order, so index 0 is the first picture.
        pictures.removeIf(link -> !link.startsWith("app://pic:"));

        // Counting first lets the test find exactly one new share, whatever earlier tests
        // recorded.
        int before = ShareAction.getShares().size();
        // The share button is the view with id close.
        screen.findViewById(R.id.close).performClick();

        List<ShareAction> shares = ShareAction.getShares();
        assertEquals(before + 1, shares.size());
        ShareAction board = shares.get(shares.size() - 1);
        assertTrue(board.isBoard());
        assertSame(screen, board.getActivity());
        // The shared url is the API viewthread url for the tid; the WebView title serves as both
        // title and description.
        assertEquals(ApiUrls.baseUrl + "/api/mobile/index.php?module=viewthread&tid=" + tid, board.getWeb().toUrl());
        assertEquals(web.getTitle(), board.getWeb().getTitle());
        assertEquals(web.getTitle(), board.getWeb().getDescription());
        assertEquals(2, pictures.size());
        assertEquals(pictures.get(0).substring("app://pic:".length()), board.getWeb().getThumbImage().getUrl());
    }
}
