/*
 * Full-screen host for SmallVideoView that reads its launch options from the intent, wires two
 * listeners into the view and forwards start, pause, stop and destroy to it. savePhoto and
 * saveVideo store the captured media. onPhotoResult and onVideoResult then either return the
 * result to the caller or start PostTopicalActivity, depending on whether the ClassName extra
 * equals PostForumActivity's class name. A photo result sends photoPath, which only savePhoto
 * sets, so the save has to happen before the result.
 */
package com.dalriro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dalriro.widgets.SmallVideoView;
import com.wj.activity.post.PostForumActivity;
import com.wj.activity.videocircle.PostTopicalActivity;
import com.bramerel.util.ImageUtils;
import com.bramerel.util.DisplayUtils;
import com.bramerel.util.MediaUtils;
import res.R;

import java.util.ArrayList;

public class VideoRecordActivity extends FragmentActivity {
   private SmallVideoView videoView;
    private boolean recordAction;
    private String  postName;
    private boolean fromAlbum;
    private String  className;
    /**
     * Written by savePhoto and read by onPhotoResult; it stays null if no photo was saved.
     */
    String photoPath;
    @Override
    public void onBackPressed(){
        // Back is ignored while the view reports that it is recording, so leaving the screen
        // cannot abandon a take.
        if (videoView.getRecordingState()) return;
        this.finish();
        // Uses no animation for the screen underneath and record_exit for this one.
        overridePendingTransition(0, R.anim.record_exit);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects a window feature requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (!DisplayUtils.keepStatusBar(this)) {
            window.setFlags(1024, 1024);
        }
        window.addFlags(128);
        setContentView(R.layout.activity_video_record);
        Intent intent = getIntent();
        // Missing boolean extras default to false, and missing string extras are null, which
        // matches no class name below.
        recordAction = intent.getBooleanExtra("recordAction", false);
        postName = intent.getStringExtra("postname");
        fromAlbum = intent.getBooleanExtra("albumselect", false);
        className = intent.getStringExtra("ClassName");
        videoView = findViewById(R.id.small_video_view);
        // The listeners are attached before startCamera so that every result the view produces
        // reaches them.
        videoView.setOnResultUserListener(resultListener);
        videoView.setOnSaveVideoListener(saveListener);
        videoView.startCamera(this, recordAction);
    }
@Override
    protected void onDestroy() {
        Log.e(CameraManager.LOG_TAG, "onDestroy()");
        super.onDestroy();
        videoView.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.e(CameraManager.LOG_TAG, "onPause()");
        videoView.onPause();
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.e(CameraManager.LOG_TAG, "onStart()");
        videoView.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.e(CameraManager.LOG_TAG, "onStop()");
        videoView.onStop();
    }
    private SmallVideoView.OnResultUserListener resultListener = new SmallVideoView.OnResultUserListener() {
        @Override
        public void onPhotoResult(boolean isTake, String photoPath) {
            // A taken photo, or any photo when launched from PostForumActivity, goes back to the
            // caller. Otherwise the single saved path is sent on to PostTopicalActivity and this
            // screen finishes. The class name is the receiver of equals, so a null className does
            // not throw.
            if (isTake || PostForumActivity.class.getName().equals(className)) {
                Intent data = new Intent();
                data.putExtra("photopath", VideoRecordActivity.this.photoPath);
                if (PostForumActivity.class.getName().equals(className)) {
                    // PostForumActivity callers get result code 2005 and others get RESULT_OK;
                    // both carry the path under photopath.
                    setResult(2005, data);
                } else {
                    setResult(RESULT_OK, data);
                }
                finish();
            } else {
                Intent intent = new Intent(VideoRecordActivity.this, PostTopicalActivity.class);
                ArrayList<String> list = new ArrayList<String>();
                list.add(VideoRecordActivity.this.photoPath);
                // PostTopicalActivity receives typepost 888 here and 999 from onVideoResult, one
                // value for photos and one for videos.
                intent.putExtra("typepost", 888);
                intent.putExtra("albumselectlist", list);
                intent.putExtra("postname", postName);
                intent.putExtra("ClassName", className);
                VideoRecordActivity.this.startActivity(intent);
                VideoRecordActivity.this.finish();
            }
        }

        @Override
        public void onVideoResult(String videoPath, String videoName) {
            // Only PostForumActivity callers get the video back as a result, with code 2002; all
            // others are sent on to PostTopicalActivity with the path and name.
            if (PostForumActivity.class.getName().equals(className)) {
               Intent intent=new Intent();
                intent.putExtra("videopath",videoPath);
                VideoRecordActivity.this.setResult(2002,intent);
                finish();
            }else {
                Intent intent = new Intent(VideoRecordActivity.this, PostTopicalActivity.class);
                intent.putExtra("typepost", 999);
                intent.putExtra("videopath", videoPath);
                intent.putExtra("videoname", videoName);
                intent.putExtra("postname", postName);
                intent.putExtra("ClassName", className);
                VideoRecordActivity.this.startActivity(intent);
                VideoRecordActivity.this.finish();
            }
        }
    };


    private SmallVideoView.OnSaveVideoListener saveListener = new SmallVideoView.OnSaveVideoListener() {
        @Override
        public void savePhoto(String photoName, Bitmap photo) {
            photoPath = ImageUtils.saveBitmapToGallery(VideoRecordActivity.this, photo);
        }

        @Override
        public void saveVideo(String videoPath, String videoName) {
            // Registers the file with the media store under the current time; the trailing
            // arguments are passed as zero.
            MediaUtils.insertVideoToMediaStore(
                    VideoRecordActivity.this,
                    videoPath,
                    System.currentTimeMillis(),
                    0,
                    0,
                    0L);
        }
    };
}
