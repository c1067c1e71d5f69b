/*
 * Robolectric tests of posting through PostForumActivity and its option screens, run against the
 * test server with a logged-in account. formFor reaches the form as a user would, and field picks
 * the form's dynamic fields by index (0 subject, 1 select, 2 body in these tests). pickOption and
 * tap stand in for the option list and for touches. The tests post with a type, an emoji and
 * pictures, with the day's last pictures, with a recorded video and as an event post, checking
 * each result on the server; the last test checks the nested choice screens on their own.
 */
package com.wj.activity.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.wj.activity.common.NormalPostsListActivity;
import com.wj.activity.house.SelectHouseOptionsActivity;
import com.wj.activity.web.WebDetailActivity;
import com.wj.adapter.GridPagerAdapter;
import com.wj.bean.PostChoiceBean;
import com.wj.customview.PullListView;
import com.wj.customview.post.PostForumLayout;
import com.wj.service.EmotionDownLoadService;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Dynamics;
import testsupport.Gallery;
import testsupport.Login;
import testsupport.ResourceCheck;
import testsupport.Routes;
import testsupport.Screens;
import testsupport.TestServer;
import testsupport.Ui;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class PostForumActivityTest extends AppTest {

    /** From "my threads", 发帖: the board list, where board is picked; returns the post form. */
    private static PostForumActivity formFor(String board) {
        NormalPostsListActivity mine = Robolectric.buildActivity(NormalPostsListActivity.class, Routes.open("user", "thread")).setup().get();
        // right_btn on the list is the 发帖 button that opens the board picker.
        mine.findViewById(R.id.right_btn).performClick();
        SelectForumActivity select = Ui.next(mine, SelectForumActivity.class);
        Ui.tapRow(select.findViewById(R.id.forum_list), board);
        return Ui.next(select, PostForumActivity.class);
    }

    private static PostForumLayout field(PostForumActivity form, int index) {
        // The form adds its fields as children of ll_inadd3; in the boards used here index 0 is
        // the subject, 1 the select field and 2 the body.
        return (PostForumLayout) ((LinearLayout) form.findViewById(R.id.ll_inadd3)).getChildAt(index);
    }

    /** The option list the form started for a select field: the choice is tapped, the result goes back. */
    private static void pickOption(Activity form, String choice) {
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        SelectHouseOptionsActivity options = Robolectric.buildActivity(SelectHouseOptionsActivity.class, started.intent).setup().get();
        // The options screen's layout is the first child of its content view, and the list sits at
        // index 1 inside it.
        LinearLayout page = (LinearLayout) ((android.view.ViewGroup) options.findViewById(android.R.id.content)).getChildAt(0);
        Ui.tapRow((ListView) page.getChildAt(1), choice);
        // The options screen's result code and intent go back to the form as the system would
        // deliver them.
        shadowOf(form).receiveResult(started.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
    }

    /** 发布 with a required field left empty: the field's tip, and nothing is sent. */
    private static void refused(PostForumActivity form, String tip) {
        form.findViewById(R.id.btn_sign).performClick();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /** A finger down and up on the view. */
    private static void tap(android.view.View view) {
        long now = android.os.SystemClock.uptimeMillis();
        // Both events share one timestamp and the point (1, 1); each MotionEvent is recycled once
        // dispatched.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, 1, 1, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void aNewThreadWithTypeEmojiAndPicturesIsPostedOpenedAndListed() throws Exception {
        consentGiven();
        Login.as("test", "123456");
        ResourceCheck.run();
        // handleIntent runs the emotion download on the test thread, so its work is finished
        // before the form opens and the emoji pager is used.
        Robolectric.buildIntentService(EmotionDownLoadService.class,
                new Intent(RuntimeEnvironment.getApplication(), EmotionDownLoadService.class).putExtra("smiley", "1")).create().handleIntent();
        // Two pictures from the test gallery, picked later in the form.
        List<String> photos = Gallery.photos(2);
        PostForumActivity form = formFor("综合讨论");

        field(form, 0).getTextOptionView().setText("我的新帖子");
        field(form, 1).getSelectOption().performClick();
        pickOption(form, "提问");
        // The select field then shows the picked option's name.
        assertEquals("提问", field(form, 1).getSelectOption().getText().toString());
        EditText body = field(form, 2).getTextAreaOption();
        body.setText("请问大家一个问题");
        // The cursor goes to the end so the emoji lands after the text, which the assertion below
        // relies on.
        body.setSelection(body.length());
        form.findViewById(R.id.iv_emotion).performClick();
        ViewPager pager = form.findViewById(R.id.vp_emotion);
        // instantiateItem is called directly to get page 0's GridView; its first item's value is
        // what the body should gain.
        GridView emotions = (GridView) ((GridPagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
        String emotion = (String) emotions.getAdapter().getItem(0);
        // performItemClick needs the item's view, built here with getView.
        emotions.performItemClick(emotions.getAdapter().getView(0, null, emotions), 0, 0);
        assertEquals("请问大家一个问题" + emotion, body.getText().toString());
        form.findViewById(R.id.iv_image).performClick();
        Gallery.pick(form, photos);

        form.findViewById(R.id.btn_sign).performClick();
        Waits.until(form::isFinishing);
        // After posting, the form finishes and opens the new thread in WebDetailActivity with its
        // tid.
        Intent opened = shadowOf(form).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), opened.getComponent().getClassName());
        String tid = opened.getStringExtra("tid");
        String page = TestServer.get().actAs("test", "module=viewthread&tid=" + tid);
        assertTrue(page.contains("请问大家一个问题" + emotion));
        // Counts image tags: splitting on "<img " yields one more piece than there are tags, so
        // two pictures give 3 pieces and a count of 2.
        assertEquals(2, page.split("<img ").length - 1);
        // The board listing filtered by typeid=2 must have the new thread first, which shows that
        // the type chosen above was sent.
        JSONObject item = new JSONObject(TestServer.get().actAs("test", "module=forumdisplay&fid=2&typeid=2"))
                .getJSONObject("Variables").getJSONArray("list").getJSONObject(0);
        assertEquals(tid, item.getString("tid"));

        NormalPostsListActivity mine = Robolectric.buildActivity(NormalPostsListActivity.class, Routes.open("user", "thread")).setup().get();
        ListView list = ((PullListView) mine.findViewById(R.id.pull_list_view)).getRefreshableView();
        Waits.until(() -> Screens.visibleTexts(list).contains("我的新帖子"));
    }

    @Test
    public void picturesUpToExactlyTheDaysRemainingQuotaAreUploaded() throws Exception {
        consentGiven();
        // The test posts with an account created with zero coins, logged in with the shared test
        // password.
        String user = Accounts.withCoins(0);
        Login.as(user, Accounts.PASSWORD);
        ResourceCheck.run();
        List<String> photos = Gallery.photos(9);
        // Seven of the nine pictures are first uploaded to board 2 outside the form. The form then
        // gets the last two, which the test expects to fit exactly in what is left for the day.
        for (String photo : photos.subList(0, 7)) {
            com.bramerel.util.HttpUtil.uploadFile(app.net.ApiUrls.forumUploadUrl + "2", RuntimeEnvironment.getApplication(), photo);
        }
        PostForumActivity form = formFor("综合讨论");
        field(form, 0).getTextOptionView().setText("用完今天的图片");
        field(form, 2).getTextAreaOption().setText("最后两张图片");
        form.findViewById(R.id.iv_image).performClick();
        Gallery.pick(form, photos.subList(7, 9));

        form.findViewById(R.id.btn_sign).performClick();
        Waits.until(form::isFinishing);
        String tid = shadowOf(form).getNextStartedActivity().getStringExtra("tid");
        // Both remaining pictures must be in the thread, as two image tags.
        assertEquals(2, TestServer.get().actAs(user, "module=viewthread&tid=" + tid).split("<img ").length - 1);
    }

    @Test
    public void aPostWithARecordedVideoUploadsItAndIsPublishedWithIt() throws Exception {
        consentGiven();
        Login.as("test", "123456");
        ResourceCheck.run();
        // Camera and audio permissions are granted, so the video button can reach the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        String clip = Dynamics.picture("clip.mp4");
        PostForumActivity form = formFor("视频圈");
        field(form, 0).getTextOptionView().setText("一段视频");
        field(form, 2).getTextAreaOption().setText("视频圈里的一段视频");
        // the video button opens the recorder, which hands back the recorded file
        form.findViewById(R.id.iv_video).performClick();
        // The recorder's reply is simulated: result code 2002 with the clip's path under
        // "videopath".
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, 2002, new Intent().putExtra("videopath", clip));

        form.findViewById(R.id.btn_sign).performClick();
        Waits.until(form::isFinishing);
        String tid = shadowOf(form).getNextStartedActivity().getStringExtra("tid");
        // The first entry of the video list must be the new thread.
        JSONObject item = new JSONObject(TestServer.get().actAs("test", "module=vod&action=list"))
                .getJSONObject("Variables").getJSONArray("list").getJSONObject(0);
        assertEquals(tid, item.getString("tid"));
        // The served video must match the recorded clip byte for byte.
        try (InputStream in = new URL(item.getJSONObject("video").getString("url")).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(clip)), in.readAllBytes());
        }
    }

    @Test
    public void anEventPostIsFilledThroughTheBoardPickerAndTheOptionScreens() throws Exception {
        consentGiven();
        Login.as("test", "123456");
        ResourceCheck.run();
        PostForumActivity form = formFor("综合讨论");

        form.findViewById(R.id.ll_typechoose).performClick();
        // ll_typechoose opens a popup of board types, which must be showing.
        PopupWindow boards = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(boards.isShowing());
        GridView grid = boards.getContentView().findViewById(R.id.post_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Grid cells are built with getView, and the container of the cell reading 活动报名 is
            // clicked.
            android.view.View cell = grid.getAdapter().getView(i, null, grid);
            if (Screens.visibleTexts(cell).contains("活动报名")) cell.findViewById(R.id.post_item_container).performClick();
        }
        // The form's header then names the chosen board.
        assertEquals("活动报名", Ui.text(form, R.id.tv_svnameview));

        field(form, 0).getTextOptionView().setText("周末义诊活动");
        field(form, 2).getTextAreaOption().setText("周六上午免费义诊");
        // The checks go field by field: with subject and body filled, the sort is asked for first,
        // and the contact once the sort is chosen.
        refused(form, "请选择分类信息");
        PostForumLayout sort = field(form, 1);
        sort.getSelectOption().performClick();
        pickOption(form, "活动信息");
        refused(form, "请输入联系人");
        // Choosing 活动信息 fills the select field's own layout with sub-fields; child 1 is the
        // contact and child 4 the audience picker.
        LinearLayout sortFields = sort.getSelectOptionLayout();
        ((PostForumLayout) sortFields.getChildAt(1)).getTextOptionView().setText("张医生");
        ((PostForumLayout) sortFields.getChildAt(4)).getSelectOption().performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        // The audience picker is started for a result as PostCheckBoxActivity and is built from
        // that intent.
        PostCheckBoxActivity audience = Robolectric.buildActivity(PostCheckBoxActivity.class, started.intent).setup().get();
        android.view.ViewGroup choices = audience.findViewById(R.id.rl_role);
        for (int i = 0; i < choices.getChildCount(); i++) {
            String name = Screens.visibleTexts(choices.getChildAt(i)).get(0);
            // Each choice's first visible text is its name; 学生 and 医生 are toggled by touch.
            if (name.equals("学生") || name.equals("医生")) tap(choices.getChildAt(i));
        }
        // right_txt confirms and sets the result that goes back to the form.
        audience.findViewById(R.id.right_txt).performClick();
        shadowOf(form).receiveResult(started.intent, shadowOf(audience).getResultCode(), shadowOf(audience).getResultIntent());
        // The picked names show joined by ", ".
        assertEquals("学生, 医生", ((PostForumLayout) sortFields.getChildAt(4)).getSelectOption().getText().toString());

        form.findViewById(R.id.btn_sign).performClick();
        Waits.until(form::isFinishing);
        String tid = shadowOf(form).getNextStartedActivity().getStringExtra("tid");
        String page = TestServer.get().actAs("test", "module=viewthread&tid=" + tid);
        assertTrue(page.contains("linkman: 张医生"));
        // The post carries the contact, and the audience as option values joined by a comma.
        assertTrue(page.contains("audience: 1,2"));
    }

    @Test
    public void aChoiceWithSubChoicesOpensTheNextLevelThroughAParcelAndTheLeafKeepsOnePickPerField() {
        consentGiven();
        ArrayList<PostChoiceBean> levels = new ArrayList<>();
        // Three choices share the identifier "area": 北京 with value "1", and 朝阳区 and 海淀区 with "1.1"
        // and "1.2".
        for (String[] c : new String[][]{{"北京", "1"}, {"朝阳区", "1.1"}, {"海淀区", "1.2"}}) {
            PostChoiceBean choice = new PostChoiceBean();
            choice.setIdentifier("area");
            choice.setName(c[0]);
            choice.setValue(c[1]);
            levels.add(choice);
        }
        // The last two become 北京's sub-choices, and the first screen starts with 北京 alone.
        levels.get(0).setChoices(new ArrayList<>(levels.subList(1, 3)));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectHouseOptionsActivity.class)
                .putExtra("options", new ArrayList<>(levels.subList(0, 1)));
        SelectHouseOptionsActivity cities = Robolectric.buildActivity(SelectHouseOptionsActivity.class, start).setup().get();
        // Tapping a choice that has sub-choices starts another SelectHouseOptionsActivity for a
        // result instead of returning.
        Ui.tapRow((ListView) ((LinearLayout) ((android.view.ViewGroup) cities.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1), "北京");

        // The next level's intent crosses to the system and back, as between two screens of a phone.
        Parcel parcel = Parcel.obtain();
        shadowOf(cities).getNextStartedActivityForResult().intent.writeToParcel(parcel, 0);
        // Rewinds the parcel, so createFromParcel reads from the start.
        parcel.setDataPosition(0);
        Intent sent = Intent.CREATOR.createFromParcel(parcel);
        SelectHouseOptionsActivity districts = Robolectric.buildActivity(SelectHouseOptionsActivity.class, sent).setup().get();
        Ui.tapRow((ListView) ((LinearLayout) ((android.view.ViewGroup) districts.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1), "海淀区");
        // The leaf returns its name in "resultStr" and, in "optionMap", the identifier mapped to
        // the chosen value.
        Intent picked = shadowOf(districts).getResultIntent();
        assertEquals("海淀区", picked.getStringExtra("resultStr"));
        assertEquals("1.2", ((Map<?, ?>) picked.getSerializableExtra("optionMap")).get("area"));
    }
}
