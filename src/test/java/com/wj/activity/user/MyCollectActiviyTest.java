/*
 * Adds thread 1 to a new account's favourites on the server, logs in, and checks that the
 * collection screen shows that thread's row. Its delete button plus the dialog's confirm must
 * remove the row, and the favourite list that JsonParser2 parses from the server must then be
 * empty.
 */
package com.wj.activity.user;

import static com.wj.activity.user.MyFansActivityTest.act;
import static org.junit.Assert.assertTrue;
import static testsupport.Ui.row;

import android.widget.ListView;

import com.bramerel.util.HttpUtil;
import com.bramerel.util.JsonParser2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.net.ApiUrls;
import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Login;
import testsupport.Routes;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class MyCollectActiviyTest extends AppTest {

    @Test
    public void collectionListsMyFavouriteAndDeletesIt() {
        String me = Accounts.withCoins(0);
        act(me, "module=favthread", "id", "1");
        Login.as(me, Accounts.PASSWORD);

        MyCollectActiviy screen = Robolectric.buildActivity(MyCollectActiviy.class, Routes.open("user", "collection")).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.collectList)).getRefreshableView();
        // Rows are found by the thread's subject text, so the same string is used to wait for the
        // row, delete it and check it is gone.
        Waits.until(() -> row(list, "欢迎来到论坛") != null);

        row(list, "欢迎来到论坛").findViewById(R.id.collect_delete).performClick();
        // The delete dialog is a custom one, so its confirm view is found by id rather than
        // through an AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Waits.until(() -> row(list, "欢迎来到论坛") == null);
        // Page 1 is fetched with the screen's cookie, so the check sees the favourites of the same
        // account the screen shows.
        String left = HttpUtil.getWithCookie(ApiUrls.myFavThreadUrl + 1, screen);
        assertTrue(left, JsonParser2.parseCollectList(left).isEmpty());
    }
}
