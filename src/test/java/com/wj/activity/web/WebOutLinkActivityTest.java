package com.wj.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.umeng.socialize.ShareAction;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import cn.dorvalio.app.activity.main.MainActivity;
import res.R;
import testsupport.AppTest;
import testsupport.FlutterSide;
import testsupport.ThreadPages;
import testsupport.Ui;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class WebOutLinkActivityTest extends AppTest {

    @Test
    public void aLinkOpensItsPageWhoseAppLinksShareGoBackAndClose() {
        // MainActivity is built as on a later launch, with consent already given and the SDKs
        // started.
        consentGiven();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String page = ApiUrls.baseUrl + "/portal.php?mod=topic&topic=spring";
        FlutterSide.call("navigateUrl", "url", page);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(page, opened.getStringExtra("url"));

        ThreadPages.bindSession();
        WebOutLinkActivity screen = Robolectric.buildActivity(WebOutLinkActivity.class, opened).setup().get();
        WebView web = screen.findViewById(R.id.web_view);
        Waits.until(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
        // Robolectric's WebView loads nothing, so the title the page would report is passed to the
        // chrome client by hand.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "春季专题");
        assertEquals("春季专题", Ui.text(screen, R.id.web_title));

        // Shares recorded by earlier steps are counted first, so the assertion checks that exactly
        // one new share board was opened.
        int before = ShareAction.getShares().size();
        assertTrue(ThreadPages.tap(web, "app://common/share"));
        List<ShareAction> shares = ShareAction.getShares();
        assertEquals(before + 1, shares.size());
        ShareAction board = shares.get(shares.size() - 1);
        assertTrue(board.isBoard());
        assertSame(screen, board.getActivity());
        assertEquals(page, board.getWeb().toUrl());
        assertEquals("春季专题", board.getWeb().getTitle());
        // The share thumbnail is the app icon under ApiUrls.baseUrl, not a picture taken from the
        // page.
        assertEquals(ApiUrls.baseUrl + "/app/ic.png", board.getWeb().getThumbImage().getUrl());

        String article = ApiUrls.baseUrl + "/portal.php?mod=view&aid=7";
        // An ordinary link to the site is not intercepted: tap returns false, so the WebView loads
        // it itself.
        assertFalse(ThreadPages.tap(web, article));
        // Two history entries are pushed so that back has somewhere to go; the screen goes back
        // one step and stays open.
        shadowOf(web).pushEntryToHistory(page);
        shadowOf(web).pushEntryToHistory(article);
        assertTrue(ThreadPages.tap(web, "app://common/back"));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        assertTrue(ThreadPages.tap(web, "app://common/close"));
        assertTrue(screen.isFinishing());
    }
}
