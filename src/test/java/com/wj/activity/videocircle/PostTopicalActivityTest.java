/*
 * Tests posting a dynamic to the video circle. Pictures are picked, dragged into a new order and
 * deleted in the full-screen viewer. Other tests cover the daily picture quota, a recorded video
 * that must play from the feed, pictures chosen from the circle's album, and a topic appended to
 * the text. Screens are built by hand from the intents the previous screen started, and results
 * are fed back with receiveResult. Each post is then found in the VodFeed by its exact text, and
 * its thumbnails or video are checked.
 */
package com.wj.activity.videocircle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.exam.fragment.VideoCircleTabFragment;
import com.wj.activity.post.ImageFileListActivity;
import com.wj.activity.post.ImagesActivity;
import com.wj.bean.VideoDynamicTopicBean;
import com.wj.bean.VideoTypeBean;
import com.wj.customview.LoadingDialog;
import com.wj.customview.PullListView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Dynamics;
import testsupport.FragmentHost;
import testsupport.Gallery;
import testsupport.Login;
import testsupport.Screens;
import testsupport.Taps;
import testsupport.Ui;
import testsupport.VodFeed;
import testsupport.Waits;

/** Posting a dynamic to the video circle. */
@RunWith(RobolectricTestRunner.class)
public class PostTopicalActivityTest extends AppTest {

    @Test
    public void picturesPickedReorderedAndRemovedArePostedAndTheFeedShowsThem() {
        Login.as(Dynamics.newUser(), Accounts.PASSWORD);
        // The feed is shown before posting, so the test can later see it learn of the new post.
        VodFeed feed = VodFeed.page(FragmentHost.show(new VideoCircleTabFragment()), 0);
        String a = Dynamics.picture("a.png"), b = Dynamics.picture("b.png"), c = Dynamics.picture("c.png");
        // as the record screen opens it with the photo just taken
        PostTopicalActivity post = open(new Intent().putExtra("typepost", PostTopicalActivity.TYPE_IMAGES)
                .putStringArrayListExtra("albumselectlist", new ArrayList<>(Arrays.asList(a))));
        // Holds one picture plus the add tile, so the add tile is cell 1.
        RecyclerView grid = grid(post);

        // the add tile: 从相册选择, and the album hands back three pictures
        Taps.cell(grid, 1);
        Taps.text(Taps.latestPopup(), "从相册选择");
        Intent album = shadowOf(post).getNextStartedActivity();
        assertEquals(ImageFileListActivity.class.getName(), album.getComponent().getClassName());
        // The album is handed the pictures already chosen, so it can show them as checked.
        assertEquals(Arrays.asList(a), album.getStringArrayListExtra("checkedList"));
        // 2001 is the result code the post screen is given for the album's answer. The returned
        // list replaces the selection: a, b and c.
        shadowOf(post).receiveResult(album, 2001,
                new Intent().putStringArrayListExtra("checkedList", new ArrayList<>(Arrays.asList(a, b, c))));
        // Four cells: three pictures and the add tile.
        Waits.until(() -> grid.getChildCount() == 4);

        // drag the third picture to the front: c, a, b
        drag(grid, 2, 0);
        // open the last one (b) and delete it
        Taps.cell(grid, 2);
        // Tapping a picture opens the viewer. After the drag, cell 2 holds b.
        Intent preview = shadowOf(post).getNextStartedActivity();
        assertEquals(PhotoPageDetailActivity.class.getName(), preview.getComponent().getClassName());
        // The viewer gets the whole list in the dragged order, not just the tapped picture.
        assertEquals(Arrays.asList(c, a, b), preview.getStringArrayListExtra("imageList"));
        // The viewer gets a parceled copy of the intent, so its deletes cannot leak into the
        // test's intent object.
        PhotoPageDetailActivity viewer = Robolectric.buildActivity(PhotoPageDetailActivity.class, delivered(preview)).setup().get();
        viewer.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the viewer's pages and indicator update after the
        // confirm.
        shadowOf(Looper.getMainLooper()).idle();
        // b was page 3 of 3. After the delete two pictures remain and the last one, a, is shown as
        // "2/2".
        assertEquals("2/2", Ui.text(viewer, R.id.pageIndicator));
        viewer.findViewById(R.id.backButton).performClick();
        // The viewer's result reaches the post screen as a parceled copy too, as the system would
        // deliver it.
        shadowOf(post).receiveResult(preview, Activity.RESULT_OK, delivered(shadowOf(viewer).getResultIntent()));
        // Three cells: c, a and the add tile.
        Waits.until(() -> grid.getChildCount() == 3);

        ((EditText) post.findViewById(R.id.content_edit)).setText("院里的猫和狗");
        post.findViewById(R.id.post_publish).performClick();
        Waits.until(post::isFinishing);

        // the feed is told and shows the post, pictures in the order left
        Waits.until(() -> posted(feed, "院里的猫和狗") != null);
        VideoDynamicTopicBean shown = posted(feed, "院里的猫和狗");
        assertEquals(2, shown.getThumbs().size());
        // Only the file-name ends are compared, since the stored names carry something before
        // them. Order c, a is the order left after the drag and delete.
        assertTrue(shown.getThumbs().get(0).endsWith("_c.png"));
        assertTrue(shown.getThumbs().get(1).endsWith("_a.png"));
    }

    @Test
    public void theDailyPictureQuotaCanBeUsedUpThenOnlyTheTextGoesOut() {
        // The user's earlier post with seven pictures uses up most of the day's allowance before
        // the screen is ever opened.
        String user = Dynamics.newUser();
        String[] seven = new String[7];
        for (int i = 0; i < seven.length; i++) {
            seven[i] = Dynamics.picture("q" + i + ".png");
        }
        Dynamics.postWithPictures(user, "今天的七张", seven);
        VodFeed feed = VodFeed.open();

        // 7 of 9 used: the last 2 go up
        publish(new ArrayList<>(Arrays.asList(Dynamics.picture("q7.png"), Dynamics.picture("q8.png"))), "最后两张");
        Waits.until(() -> posted(feed, "最后两张") != null);
        assertEquals(2, posted(feed, "最后两张").getThumbs().size());

        // none left: the post goes out with its text only, once the user agrees
        PostTopicalActivity post = publish(new ArrayList<>(Arrays.asList(Dynamics.picture("q9.png"))), "超出的一张");
        // The third post's picture exceeds the allowance, so a warning dialog appears instead of
        // an upload.
        android.app.AlertDialog exceeded = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        exceeded.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a newer dialog object, the result of confirming, not merely for the warning to
        // close.
        Waits.until(() -> ShadowDialog.getLatestDialog() != exceeded);
        android.app.AlertDialog done = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The one picture that could not go up is counted in the success message.
        assertTrue(Screens.visibleTexts(done.getWindow().getDecorView()).contains("发布成功，您有1张图片上传失败"));
        done.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Waits.until(() -> posted(feed, "超出的一张") != null);
        // The post exists on the server with no thumbnails, only its text.
        assertTrue(posted(feed, "超出的一张").getThumbs().isEmpty());
        assertTrue(post.isFinishing());
    }

    @Test
    public void aRecordedVideoIsUploadedPostedAndPlaysFromTheFeed() throws Exception {
        Login.as(Dynamics.newUser(), Accounts.PASSWORD);
        VodFeed feed = VodFeed.page(FragmentHost.show(new VideoCircleTabFragment()), 0);
        String clip = Dynamics.picture("clip.mp4");
        // as the record screen opens it with the video just taken
        PostTopicalActivity post = open(new Intent().putExtra("typepost", PostTopicalActivity.TYPE_VIDEO).putExtra("videopath", clip));
        ((EditText) post.findViewById(R.id.content_edit)).setText("一段视频");
        post.findViewById(R.id.post_publish).performClick();
        // The loading dialog is captured right after the tap, so it can be checked as hidden once
        // the screen finishes.
        LoadingDialog publishing = (LoadingDialog) ShadowDialog.getLatestDialog();
        Waits.until(post::isFinishing);
        assertFalse(publishing.isShowing());

        Waits.until(() -> posted(feed, "一段视频") != null);
        VideoTypeBean video = posted(feed, "一段视频").getVideo();
        assertFalse(video.getVideoId().isEmpty());
        // The bytes served at the video's URL must equal the recorded file, so the upload sent the
        // whole clip.
        assertArrayEquals(Files.readAllBytes(Paths.get(clip)), readAll(new java.net.URL(video.getUrl())));
        View row = feed.row(posted(feed, "一段视频").getTid());
        View videoArea = row.findViewById(R.id.video_video_layout);
        assertEquals(View.VISIBLE, videoArea.getVisibility());
        videoArea.performClick();
        Intent player = shadowOf(feed.tab.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        // The player gets the video URL with a "sign" query appended, and the video id as its
        // title.
        assertTrue(player.getDataString().startsWith(video.getUrl() + "?sign="));
        assertEquals(video.getVideoId(), player.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void picturesPickedFromTheVideoCirclesAlbumOpenThePostScreenAndArePosted() {
        Login.as(Dynamics.newUser(), Accounts.PASSWORD);
        VideoCircleTabFragment tab = FragmentHost.show(new VideoCircleTabFragment());
        VodFeed feed = VodFeed.page(tab, 0);
        List<String> photos = Gallery.photos(2);
        tab.getView().findViewById(R.id.rl_publish).performClick();
        Taps.text(Taps.latestPopup(), "从相册选择");
        ImagesActivity grid = Gallery.pick(tab.getActivity(), photos);

        PostTopicalActivity post = Ui.next(grid, PostTopicalActivity.class);
        // Three items: the two photos plus the add tile.
        assertEquals(3, grid(post).getAdapter().getItemCount());
        ((EditText) post.findViewById(R.id.content_edit)).setText("相册里的两张");
        post.findViewById(R.id.post_publish).performClick();
        Waits.until(post::isFinishing);
        Waits.until(() -> posted(feed, "相册里的两张") != null);
        assertEquals(2, posted(feed, "相册里的两张").getThumbs().size());
    }

    @Test
    public void aChosenTopicIsAddedToTheText() {
        // the video circle's publish menu: 发布动态
        Login.as(Dynamics.newUser(), Accounts.PASSWORD);
        // Here the post screen is reached through the circle's publish menu rather than built from
        // an intent.
        VideoCircleTabFragment tab = FragmentHost.show(new VideoCircleTabFragment());
        tab.getView().findViewById(R.id.rl_publish).performClick();
        Taps.text(Taps.latestPopup(), "发布动态");
        PostTopicalActivity post = Ui.next(tab.getActivity(), PostTopicalActivity.class);
        ((EditText) post.findViewById(R.id.content_edit)).setText("今天");

        post.findViewById(R.id.topic_layout).performClick();
        Intent choose = shadowOf(post).getNextStartedActivity();
        ChooseTopicActivity topics = Robolectric.buildActivity(ChooseTopicActivity.class, choose).setup().get();
        // PullListView wraps the real ListView, which getRefreshableView returns.
        ListView list = ((PullListView) topics.findViewById(R.id.choose_topic_list)).getRefreshableView();
        // The test waits for the topics to load before tapping one by its label.
        Waits.until(() -> list.getAdapter().getCount() > 2);
        Ui.tapRow(list, "#病例#");
        // Picking a topic closes the chooser at once, without a confirm step.
        assertTrue(topics.isFinishing());
        shadowOf(post).receiveResult(choose, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());

        // The topic is appended directly after the existing text, with no separator.
        assertEquals("今天#病例#", ((EditText) post.findViewById(R.id.content_edit)).getText().toString());
    }

    // ---- the screen

    /** Opens the post screen with the pictures, as the record screen does, writes the text and taps 发布. */
    private static PostTopicalActivity publish(ArrayList<String> pictures, String text) {
        // Returns right after the tap without waiting, so callers can inspect any dialog the
        // publish raises.
        PostTopicalActivity post = open(new Intent().putExtra("typepost", PostTopicalActivity.TYPE_IMAGES)
                .putStringArrayListExtra("albumselectlist", pictures));
        ((EditText) post.findViewById(R.id.content_edit)).setText(text);
        post.findViewById(R.id.post_publish).performClick();
        return post;
    }

    private static PostTopicalActivity open(Intent intent) {
        // Mutates the given intent: it sets the component and names VideoCircleTabFragment in
        // "ClassName" before building the screen.
        intent.setClass(RuntimeEnvironment.getApplication(), PostTopicalActivity.class)
                .putExtra("ClassName", VideoCircleTabFragment.class.getName());
        return Robolectric.buildActivity(PostTopicalActivity.class, intent).setup().get();
    }

    /** The intent as another screen receives it: its extras copied across, not shared. */
    private static Intent delivered(Intent intent) {
        // The write and read share one parcel, so the position must be rewound to 0 before
        // reading. The parcel is recycled even if reading fails.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * try-with-resources closes the stream even when reading fails.
     */
    private static byte[] readAll(java.net.URL url) throws java.io.IOException {
        try (java.io.InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Returns the first feed row whose vod message equals the text exactly, or null. The null is
     * what the polling conditions test for.
     */
    private static VideoDynamicTopicBean posted(VodFeed feed, String text) {
        for (VideoDynamicTopicBean row : feed.rows()) {
            if (text.equals(row.getVodMessage())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Takes the first RecyclerView among content_layout's direct children. If there is none, it
     * fails with an AssertionError.
     */
    private static RecyclerView grid(PostTopicalActivity post) {
        ViewGroup media = post.findViewById(R.id.content_layout);
        for (int i = 0; i < media.getChildCount(); i++) {
            if (media.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) media.getChildAt(i);
            }
        }
        throw new AssertionError("no picture grid");
    }

    private static float[] centre(RecyclerView grid, int position) {
        // The cell must exist and be laid out with a width. Otherwise its centre would be computed
        // from zeros.
        Waits.until(() -> grid.getChildCount() > position && grid.getChildAt(position).getWidth() > 0);
        View cell = grid.getLayoutManager().findViewByPosition(position);
        // Left and top are relative to the grid, so the centre is in the grid's own coordinates.
        // This matches the events dispatched to the grid.
        return new float[]{cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f};
    }

    /** A long press on the cell, then the finger moves to the other cell and lifts. */
    private static void drag(RecyclerView grid, int from, int to) {
        float[] start = centre(grid, from);
        float[] end = centre(grid, to);
        // a little past the other cell's centre, as a finger pushes a picture into place
        end[0] += (end[0] - start[0]) / (Math.abs(from - to) * 3);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start[0], start[1], 0));
        // Holding 800 ms before moving is meant to outlast the long-press delay so the grid starts
        // a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Ten MOVE events, each a tenth of the way, with 20 ms of main-thread time between them.
        // Step 10 lands exactly on the end point.
        for (int i = 1; i <= 10; i++) {
            float x = start[0] + (end[0] - start[0]) * i / 10;
            float y = start[1] + (end[1] - start[1]) * i / 10;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, end[0], end[1], 0));
        // A full second after the lift lets the reorder settle before the next cell lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
