/*
 * Drives VideoRecordActivity under Robolectric from three starting points: the post screen's photo
 * tile, the video circle's publish menu, and a forum-post request. Shadows supply what Robolectric
 * lacks: a holder surface for the preview and VideoView, and a JPEG encoder for YUV frames. Each
 * test opens the recorder, reports the preview surface ready, and presses the record button for a
 * set time. It then confirms and checks the result intent or the next started screen. idle moves
 * the main looper and the wall clock together.
 */
package com.dalriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.widgets.CameraView;
import com.exam.fragment.VideoCircleTabFragment;
import com.wj.activity.post.PostForumActivity;
import com.wj.activity.videocircle.PostTopicalActivity;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import res.R;
import testsupport.Accounts;
import testsupport.AppTest;
import testsupport.Dynamics;
import testsupport.FragmentHost;
import testsupport.Login;
import testsupport.Taps;

/**
 * The small-video recorder under Robolectric's camera and media recorder: a back and a front camera,
 * the preview surface made ready, preview frames delivered as the camera would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VideoRecordActivityTest.SurfaceViewWithSurface.class, VideoRecordActivityTest.VideoViewWithSurface.class,
        VideoRecordActivityTest.YuvImageEncoder.class})
public class VideoRecordActivityTest extends AppTest {

    /**
     * The preview's SurfaceView as on a device, whose holder has a surface once it is ready
     * (Robolectric's own holder has none, and the recorder needs one).
     */
    @Implements(SurfaceView.class)
    public static class SurfaceViewWithSurface extends ShadowSurfaceView {
        /**
         * One Surface over a SurfaceTexture is made per shadow and returned on every call, so the
         * recorder always sees the same surface.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(false));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        /**
         * getHolder returns this holder, so callbacks the view registers land where surfaceReady
         * can fire them.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        /**
         * Returns the same holder as getHolder. The callbacks that surfaceReady reads are then the
         * ones the view registered.
         */
        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /** The camera's frames become a JPEG as the device's encoder makes them. */
    @Implements(YuvImage.class)
    public static class YuvImageEncoder {
        /**
         * The YUV data is ignored. A blank bitmap of the rectangle's size is encoded at the given
         * quality, and the result of compress is returned as the encoder's result.
         */
        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            return Bitmap.createBitmap(rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    /** The result screen's VideoView is a SurfaceView like the preview. */
    @Implements(VideoView.class)
    public static class VideoViewWithSurface extends SurfaceViewWithSurface {
    }

    // Camera 0 faces back at 90° and camera 1 faces front at 270°. Granting CAMERA and
    // RECORD_AUDIO up front means the recorder needs no permission prompt.
    @Before
    public void aPhoneWithTwoCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void aTapTakesAPhotoForThePostBeingWritten() {
        // the post screen's add tile offers 拍照: the recorder in photo-only mode
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PostTopicalActivity.class)
                .putExtra("typepost", PostTopicalActivity.TYPE_IMAGES)
                .putExtra("ClassName", VideoCircleTabFragment.class.getName());
        PostTopicalActivity post = Robolectric.buildActivity(PostTopicalActivity.class, start).setup().get();
        // The picture grid is the first RecyclerView among content_layout's direct children.
        RecyclerView grid = findGrid(post.findViewById(R.id.content_layout));
        Taps.cell(grid, 0);
        Taps.text(Taps.latestPopup(), "拍照");
        // The recorder is asked for in photo mode through recordAction true.
        Intent record = shadowOf(post).getNextStartedActivity();
        assertTrue(record.getBooleanExtra("recordAction", false));
        VideoRecordActivity recorder = open(record);

        // A 50 ms press is short; the photo is then taken from the next preview frame delivered.
        press(recorder, 50);
        deliverPreviewFrame(recorder);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.photo_view).getVisibility());
        idle(500);
        recorder.findViewById(R.id.confirm_button).performClick();

        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        String photo = shadowOf(recorder).getResultIntent().getStringExtra("photopath");
        assertTrue(new File(photo).length() > 0);
        // Feeding the recorder's result back to the post screen adds the photo, bringing the grid
        // to 2 items.
        shadowOf(post).receiveResult(record, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        idle(100);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void aHoldRecordsAVideoThatCanBeRetakenAndThenStartsAPost() {
        // the video circle's publish menu: 拍摄
        Login.as(Dynamics.newUser(), Accounts.PASSWORD);
        VideoCircleTabFragment tab = FragmentHost.show(new VideoCircleTabFragment());
        tab.getView().findViewById(R.id.rl_publish).performClick();
        Taps.text(Taps.latestPopup(), "拍摄");
        VideoRecordActivity recorder = open(shadowOf(tab.getActivity()).getNextStartedActivity());

        // A 2000 ms hold records a video; afterwards the result's video_view is visible.
        press(recorder, 2000);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.video_view).getVisibility());
        idle(500);
        recorder.findViewById(R.id.retake_button).performClick();
        assertEquals(View.GONE, recorder.findViewById(R.id.result_layout).getVisibility());
        // After a retake the preview surface is reported ready again. surfaceReady also asserts
        // that a camera is open.
        surfaceReady(recorder);

        idle(1100);
        press(recorder, 2000);
        idle(500);
        recorder.findViewById(R.id.confirm_button).performClick();

        // Confirming from this entry point starts PostTopicalActivity in video mode with the .mp4
        // path, and the recorder finishes.
        Intent next = shadowOf(recorder).getNextStartedActivity();
        assertEquals(PostTopicalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PostTopicalActivity.TYPE_VIDEO, next.getIntExtra("typepost", 0));
        assertTrue(next.getStringExtra("videopath").endsWith(".mp4"));
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void aVideoForAForumPostComesBackAsTheResult() {
        // as PostInputFragment's video button asks for it
        Intent record = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class)
                .putExtra("recordAction", false).putExtra("albumselect", true)
                .putExtra("checkedList", new ArrayList<String>())
                .putExtra("ClassName", PostForumActivity.class.getName());
        VideoRecordActivity recorder = open(record);

        press(recorder, 2000);
        idle(500);
        recorder.findViewById(R.id.confirm_button).performClick();

        // Here the video comes back as a result with code 2002 rather than starting a new screen.
        assertEquals(2002, shadowOf(recorder).getResultCode());
        assertTrue(shadowOf(recorder).getResultIntent().getStringExtra("videopath").endsWith(".mp4"));
        assertTrue(recorder.isFinishing());
    }

    // ---- the device

    private static VideoRecordActivity open(Intent intent) {
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        surfaceReady(recorder);
        return recorder;
    }

    /** The preview surface gets its size, as the window system reports it. */
    private static void surfaceReady(VideoRecordActivity recorder) {
        // Every callback the view registered gets surfaceCreated and then surfaceChanged, with
        // format 0 and the view's own width and height. The order matches what a device reports.
        CameraView view = recorder.findViewById(R.id.camera_view);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
            callback.surfaceChanged(view.getHolder(), 0, view.getWidth(), view.getHeight());
        }
        assertNotNull(view.getCemara());
    }

    /** The camera hands over the next preview frame (NV21, the preview's size). */
    private static void deliverPreviewFrame(VideoRecordActivity recorder) {
        // Uses the camera the view opened, so the frame size matches its current preview size.
        Camera camera = ((CameraView) recorder.findViewById(R.id.camera_view)).getCemara();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is width × height × 3/2 bytes, e.g. 640×480 gives 460800. The bytes stay
        // zero because YuvImageEncoder ignores them.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    /** A finger on the record button for the given time. */
    private static void press(VideoRecordActivity recorder, long millis) {
        View button = recorder.findViewById(R.id.recorder_button);
        long t = SystemClock.uptimeMillis();
        // The down and up events share the down time t, so they form one gesture. The up event's
        // time is the moment the hold ends.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // A further 300 ms lets the recorder act on the release before the test checks anything.
        idle(300);
    }

    /**
     * Time passes: the recorder reads the wall clock (System.currentTimeMillis) as well as the
     * main looper's, so both move on together.
     */
    private static RecyclerView findGrid(ViewGroup media) {
        // Only direct children are searched, and the first RecyclerView found is returned.
        for (int i = 0; i < media.getChildCount(); i++) {
            if (media.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) media.getChildAt(i);
            }
        }
        throw new AssertionError("no picture grid");
    }

    // Time moves in 20 ms steps, and a length that is not a multiple of 20 rounds up: e.g. 50 runs
    // three steps, 60 ms in all.
    private static void idle(long millis) {
        for (long passed = 0; passed < millis; passed += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so a test cut short by it fails.
                throw new IllegalStateException(e);
            }
        }
    }
}
