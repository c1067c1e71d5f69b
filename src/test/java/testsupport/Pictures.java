/*
 * Writes one 300×200 JPEG into the app's cache folder and returns its file Uri. Before that it
 * mounts shared storage and points the storage directory at the parent of AppPaths.rootDir, so the
 * app's folders lie inside it.
 */
package testsupport;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.bramerel.util.AppPaths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A photo on the device, as a gallery pick returns it (a file Uri); the device's shared storage,
 * where the gallery keeps it, is mounted (Robolectric starts with it removed) and stays where the
 * app's folders (AppPaths, fixed once per process) put it, as on a device.
 */
public final class Pictures {
    private Pictures() {
    }

    public static Uri galleryPhoto() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // rootDir is fixed once per process, so every call points the storage at the same place
        // instead of at a fresh folder.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppPaths.rootDir).getParentFile().toPath());
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        // nanoTime gives each call its own file name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Uri.fromFile(file);
    }
}
