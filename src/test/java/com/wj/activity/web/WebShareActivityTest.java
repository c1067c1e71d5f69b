package com.wj.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wj.adapter.FoodListAdapter;
import com.wj.bean.FoodBean;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiUrls;
import res.R;
import testsupport.AppTest;
import testsupport.Screens;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class WebShareActivityTest extends AppTest {

    @Test
    public void aListingsShareButtonSharesItToThePlatformPickedInTheGrid() {
        consentGiven();
        FoodBean food = new FoodBean();
        food.setSubject("老王宠物诊所");
        food.setContent("周末全天营业，接受预约");
        food.setSharelink(ApiUrls.baseUrl + "/forum.php?mod=viewthread&tid=3");
        food.setThumb(ApiUrls.baseUrl + "/data/attachment/forum/clinic.png");
        food.setAddress("人民路 8 号");
        food.setPhone("010-1234567");
        food.setDisplayorder("0");
        food.setDateline("1700000000");
        food.setRefresh_time("1700000000");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        FoodListAdapter adapter = new FoodListAdapter(list, Collections.singletonList(food));
        FrameLayout parent = new FrameLayout(list);
        adapter.getView(0, null, parent).findViewById(R.id.ll_food_share).performClick();

        WebShareActivity board = Ui.next(list, WebShareActivity.class);
        GridView grid = board.findViewById(R.id.gv_share);
        assertEquals("微信朋友圈", Screens.visibleTexts(grid.getAdapter().getView(1, null, grid)).get(0));
        int before = ShareAction.getShares().size();
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        List<ShareAction> shares = ShareAction.getShares();
        assertEquals(before + 1, shares.size());
        ShareAction share = shares.get(shares.size() - 1);
        assertFalse(share.isBoard());
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, share.getPlatform());
        assertEquals(food.getSharelink(), share.getWeb().toUrl());
        assertEquals("老王宠物诊所", share.getWeb().getTitle());
        assertEquals("周末全天营业，接受预约", share.getWeb().getDescription());
        assertEquals(food.getThumb(), share.getWeb().getThumbImage().getUrl());
        assertTrue(board.isFinishing());
    }
}
