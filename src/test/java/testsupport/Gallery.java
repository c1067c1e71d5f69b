/*
 * Prepares photos a test can pick, then drives the app's two-step picker. photos() mounts shared
 * storage, grants the storage permissions, registers MediaProvider under the media store authority
 * and writes JPEG files, recording their paths in the static photos list. MediaProvider.query
 * reads that same list, so queries only list photos after photos() has run. pick() then follows
 * the screens the caller started: the album list, the first album's grid, the ticks and the
 * confirm button, and it hands each result back up the chain.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.wj.activity.post.ImageFileListActivity;
import com.wj.activity.post.ImagesActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import res.R;

/**
 * The device's photo gallery: photos in the shared storage's DCIM/Camera, listed by the media
 * store (a small stand-in provider, since Robolectric has none), the app allowed to read them; and
 * the user picking some of them in the app's own picker (ImageFileListActivity, then ImagesActivity).
 */
public final class Gallery {
    /**
     * Shared by photos(), which refills it, and MediaProvider.query, which lists it; it lives for
     * the whole JVM.
     */
    private static final List<String> photos = new ArrayList<>();

    private Gallery() {
    }

    /** The media store's images: _data and date_added of each photo taken. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor always has just these two columns, whatever projection, selection or
            // order is asked for; any URI outside the external images one gets it empty.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
            if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                for (int i = 0; i < photos.size(); i++) {
                    // date_added is a fixed base plus the index, so later photos get larger
                    // values: with three photos the rows carry base, base+1 and base+2.
                    cursor.addRow(new Object[]{photos.get(i), 1_700_000_000L + i});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Takes count photos (small JPEGs in DCIM/Camera); returns their paths, oldest first. */
    public static List<String> photos(int count) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Only this call's photos are listed; files from earlier calls stay on disk, but the
        // provider no longer reports them.
        photos.clear();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
            // The red channel depends on the index so that photos differ: i = 0, 1 and 6 give 0,
            // 40 and 240, and i = 7 wraps to 280 % 256 = 24.
            bitmap.eraseColor(Color.rgb(40 * i % 256, 120, 200));
            File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            photos.add(file.getAbsolutePath());
        }
        // A copy, so a caller that changes the returned list does not change what the provider
        // lists.
        return new ArrayList<>(photos);
    }

    /**
     * The picker the screen has just started: the album list, then the first album's grid, where the
     * given photos are ticked and 完成 is tapped; the result goes back to the screen. Returns the grid.
     */
    public static ImagesActivity pick(Activity from, List<String> chosen) {
        // Consumes the start the screen recorded, which must have been for a result; its intent is
        // reused at the end to route the album list's result back.
        Intent albumsIntent = shadowOf(from).getNextStartedActivityForResult().intent;
        ImageFileListActivity albums = Robolectric.buildActivity(ImageFileListActivity.class, albumsIntent).setup().get();
        ListView folders = albums.findViewById(R.id.lv_folder);
        // The folder list fills after loading, so the click waits for a first row.
        Waits.until(() -> folders.getAdapter() != null && folders.getChildCount() > 0);
        folders.performItemClick(folders.getChildAt(0), 0, 0);

        Intent gridIntent = shadowOf(albums).getNextStartedActivityForResult().intent;
        ImagesActivity grid = Robolectric.buildActivity(ImagesActivity.class, gridIntent).setup().get();
        GridView images = grid.findViewById(R.id.grid_images);
        Waits.until(() -> images.getChildCount() > 0);
        for (int i = 0; i < images.getAdapter().getCount(); i++) {
            // Every adapter item, not only the visible ones, is matched against chosen; chosen
            // paths that are not in the grid are passed over without error.
            String path = ((com.wj.bean.PhotoVideoBean) images.getAdapter().getItem(i)).getPhotoPath();
            if (chosen.contains(path)) {
                // Scrolls first because a tick needs the cell's view, which exists only while its
                // position is on screen.
                images.smoothScrollToPosition(i);
                Waits.until(() -> childFor(images, path) != null);
                childFor(images, path).findViewById(R.id.check_box).performClick();
            }
        }
        grid.findViewById(R.id.btn_confirm).performClick();

        // Results travel grid to album list first, then album list to the starting screen, the
        // reverse of the order of the starts.
        shadowOf(albums).receiveResult(gridIntent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        shadowOf(from).receiveResult(albumsIntent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        return grid;
    }

    /**
     * Maps a path to its on-screen cell: child i shows position getFirstVisiblePosition() + i, so
     * with 12 first visible, child 3 is position 15. Returns null when the path is not on screen.
     */
    private static View childFor(GridView grid, String path) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            int position = grid.getFirstVisiblePosition() + i;
            if (path.equals(((com.wj.bean.PhotoVideoBean) grid.getAdapter().getItem(position)).getPhotoPath())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }
}
