/*
 * One Robolectric test walks the post screen's picture picker through the album screen and its
 * image grid. The first folder opens the grid, which must refuse a video over 30 seconds, stop at
 * nine pictures and refuse mixing a video with pictures. The nine picked paths must then come back
 * through the album screen. MediaWithVideo serves the gallery's photos and adds one video row. The
 * test writes the video file and sets the static video path before it registers that provider,
 * which reads the path on every video query.
 */
package com.wj.activity.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.wj.activity.videocircle.PostTopicalActivity;
import com.wj.bean.PhotoVideoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.exam.fragment.VideoCircleTabFragment;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Dynamics;
import testsupport.Gallery;
import testsupport.Login;
import testsupport.Screens;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class ImagesActivityTest extends AppTest {

    /**
     * Path of the video file, set by the test before the provider is registered and read by
     * MediaWithVideo.query; it is static because Robolectric instantiates the provider class
     * itself.
     */
    private static String video;

    /** The media store of the gallery's photos, with one 45-second video taken after them. */
    public static class MediaWithVideo extends Gallery.MediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only queries on the external video uri get the video row; every other uri goes to
            // the gallery's photo provider.
            if (!uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
                return super.query(uri, projection, selection, args, order);
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION});
            // A duration of 45_000 ms is 45 seconds, over the 30-second limit the grid enforces.
            cursor.addRow(new Object[]{video, 1_700_000_100L, 45_000L});
            return cursor;
        }
    }

    @Test
    public void theAlbumPicksAtMostNinePicturesAndNoLongVideo() throws Exception {
        Login.as(Dynamics.newUser(), Accounts.PASSWORD);
        List<String> photos = Gallery.photos(10);
        // The clip is written next to the photos under a unique name, so each run gets a fresh
        // file.
        File clip = new File(new File(photos.get(0)).getParentFile(), "VID_" + System.nanoTime() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        video = clip.getAbsolutePath();
        // The provider takes the media store authority, so both the album screen and the grid read
        // these rows.
        Robolectric.setupContentProvider(MediaWithVideo.class, MediaStore.AUTHORITY);
        PostTopicalActivity post = Robolectric.buildActivity(PostTopicalActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PostTopicalActivity.class).putExtra("typepost", PostTopicalActivity.TYPE_IMAGES)
                .putExtra("ClassName", VideoCircleTabFragment.class.getName())).setup().get();
        // the picture grid's add tile, 从相册选择
        post.openImagePicker();

        // The post screen starts the album screen for result; each screen in the chain is built
        // from the intent the previous one started.
        Intent albumsIntent = shadowOf(post).getNextStartedActivityForResult().intent;
        ImageFileListActivity albums = Robolectric.buildActivity(ImageFileListActivity.class, albumsIntent).setup().get();
        ListView folders = albums.findViewById(R.id.lv_folder);
        // Folder rows exist only after the list lays them out, hence the wait; the first folder
        // must be the combined pictures-and-videos entry.
        Waits.until(() -> folders.getChildCount() > 0);
        assertEquals("图片和视频", Screens.visibleTexts(folders.getChildAt(0)).get(0));
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        Intent gridIntent = shadowOf(albums).getNextStartedActivityForResult().intent;
        ImagesActivity grid = Robolectric.buildActivity(ImagesActivity.class, gridIntent).setup().get();
        GridView images = grid.findViewById(R.id.grid_images);
        Waits.until(() -> images.getChildCount() > 0);

        // A click on the video's image must only show the too-long toast and select nothing.
        cell(images, video).findViewById(R.id.image).performClick();
        assertEquals("暂不支持大于30秒视频", ShadowToast.getTextOfLatestToast());
        // Checking the first nine photos fills the limit, and the confirm button then shows the
        // count as (9/9).
        for (String photo : photos.subList(0, 9)) {
            cell(images, photo).findViewById(R.id.check_box).performClick();
        }
        TextView confirm = grid.findViewById(R.id.btn_confirm);
        assertEquals("(9/9) 完成", confirm.getText().toString());
        // A tenth check opens an alert instead; its negative button dismisses it and the tenth
        // photo stays unchecked.
        cell(images, photos.get(9)).findViewById(R.id.check_box).performClick();
        AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最多只能选9张图片", shadowOf(full).getMessage().toString());
        full.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(false, ((android.widget.CheckBox) cell(images, photos.get(9)).findViewById(R.id.check_box)).isChecked());
        // With pictures already picked, a click on the video must give the mixing toast.
        cell(images, video).findViewById(R.id.image).performClick();
        assertEquals("图片和视频无法同时选择", ShadowToast.getTextOfLatestToast());

        confirm.performClick();
        // The grid's result is handed back to the album screen by hand, which must pass it on as
        // its own result with code 2001 and the nine paths in the order they were checked.
        shadowOf(albums).receiveResult(gridIntent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertEquals(2001, shadowOf(albums).getResultCode());
        assertEquals(new ArrayList<>(photos.subList(0, 9)), shadowOf(albums).getResultIntent().getStringArrayListExtra("checkedList"));
    }

    /** The grid's cell of the file, scrolled into view. */
    private static View cell(GridView grid, String path) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A cell matches when either the bean's photo path or its file id equals path.
            String shown = ((PhotoVideoBean) grid.getAdapter().getItem(i)).getPhotoPath();
            String file = ((PhotoVideoBean) grid.getAdapter().getItem(i)).getFileId();
            if (path.equals(shown) || path.equals(file)) {
                // setSelection scrolls the grid and the wait holds until the position is laid out;
                // the child index is the position minus the first visible one, e.g. position 9
                // with first visible 4 is child 5.
                grid.setSelection(i);
                int position = i;
                Waits.until(() -> position >= grid.getFirstVisiblePosition() && position <= grid.getLastVisiblePosition());
                return grid.getChildAt(i - grid.getFirstVisiblePosition());
            }
        }
        // No bean carries the path, so the test fails here and names it.
        throw new AssertionError("no cell for " + path);
    }
}
