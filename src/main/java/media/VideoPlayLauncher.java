package media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Plays a video in the phone's video player. Local files are handed over through the app's
 * FileProvider ("<package>.fileprovider") with read permission; remote videos by their url.
 */
public class VideoPlayLauncher {

    /**
     * Plays the video of the post being written. thumb and the clicked view are kept for players
     * that show a cover; title, when given, is passed as the intent's title extra.
     */
    public static boolean launch(Activity activity, View view, String thumb, String video, String title, boolean isLocal) {
        // Passing zero for width and height keeps the size extras out of the intent.
        return startVideoPlayWithOptions(activity, view, thumb, video, title, isLocal, 0, 0);
    }

    public static boolean play(Activity activity, View view, String thumb, String video, String title, boolean isLocal) {
        return launch(activity, view, thumb, video, title, isLocal);
    }

    /**
     * Opens the player for video (a local path when isLocal, a url otherwise). videoId names the
     * video in the title extra when no other title is given; width and height, when known, travel
     * as extras. Returns false, with a toast, when the video is missing or no player is installed.
     */
    public static boolean startVideoPlayWithOptions(Activity activity, View view, String thumb, String video,
                                                    String videoId, boolean isLocal, int width, int height) {
        // A null activity or an empty video returns false with no toast, because a toast needs the
        // activity.
        if (activity == null || TextUtils.isEmpty(video)) {
            return false;
        }
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (isLocal) {
            File file = new File(video);
            if (!file.exists()) {
                Toast.makeText(activity, "视频文件不存在", Toast.LENGTH_SHORT).show();
                return false;
            }
            // The file must lie under a path declared for the provider; otherwise getUriForFile
            // throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            // The read grant lets the receiving player open the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.parse(video);
        }
        // setDataAndType sets both values together, because calling setData or setType alone
        // clears the other.
        intent.setDataAndType(uri, "video/*");
        if (!TextUtils.isEmpty(videoId)) {
            intent.putExtra(Intent.EXTRA_TITLE, videoId);
        }
        if (!TextUtils.isEmpty(thumb)) {
            intent.putExtra("thumb", thumb);
        }
        // Both sizes must be positive, or neither extra is added.
        if (width > 0 && height > 0) {
            intent.putExtra("width", width);
            intent.putExtra("height", height);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可以播放视频的应用", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
