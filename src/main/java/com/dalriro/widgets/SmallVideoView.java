/*
 * Hosts a camera container together with a result area that shows either a captured photo or a
 * looping recorded video, with retake and confirm buttons. At construction it registers itself as
 * the callback on VideoRecorder.getInstance() and PhotoCapture.getInstance(). Their onRecordSaved
 * and onPhotoCaptured calls hide the camera, record the media type and paths, and show the result.
 * Retake hands the stored path to VideoMediaHelper.deleteRecursive and returns to the camera,
 * while confirm calls the save listener and then the result listener. Lifecycle calls are
 * forwarded to the camera container.
 */
package com.dalriro.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dalriro.LifecycleListener;
import com.dalriro.PhotoCapture;
import com.dalriro.VideoRecorder;

import media.DisplayUtils;
import media.VideoMediaHelper;

import res.R;

public class SmallVideoView extends FrameLayout implements View.OnClickListener, VideoRecorder.RecordCallback, PhotoCapture.PhotoCallback, LifecycleListener {

    private CameraContainer cameraContainer;


    /**
     * 视频或图片结果显示区域
     */
    private RelativeLayout resultLayout;
    /**
     * 显示拍照得到的图片
     */
    private ImageView photoView,retakeButton,confirmButton;
    private VideoView videoView;
    private String videoPath,videoName,photoPath;
    Bitmap photoBitmap;
    private ValueAnimator sliderAnimator;
    private int screenWidth;
    private int screenHeight;
    /**
     * 拍到内容的类型，图片或者视频
     */
    private int mediaType;
    /**
     * 保存视频的监听器
     */
    private OnSaveVideoListener saveListener;
    private OnResultUserListener resultListener;
    private boolean frontCamera;
    /**
     * Values of mediaType. onClick treats anything other than STATE_VIDEO as a photo.
     */
    public static final int STATE_VIDEO = 1;
    public static final int STATE_PHOTO = 2;
    private Context context;
    public SmallVideoView(Context context) {
        this(context, null);
        this.context=context;

    }

    public SmallVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must run first, because the animator built in registerListeners and the click
        // bindings both use the views and screen size it sets.
        initViews(context);
        registerListeners();
        bindClickListeners();
    }

    private void bindClickListeners(){
        retakeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }
    private void initViews(Context context) {
        inflate(context, R.layout.small_video_view, this);
        cameraContainer = findViewById(R.id.camera_container);
        resultLayout = findViewById(R.id.result_layout);
        photoView = findViewById(R.id.photo_view);
        videoView = findViewById(R.id.video_view);
        retakeButton = findViewById(R.id.retake_button);
        confirmButton = findViewById(R.id.confirm_button);
        // The screen size is read once and used only for the slider's starting margin.
        int[] wh = DisplayUtils.getScreenSize(getContext().getApplicationContext());
        screenWidth = wh[0];
        screenHeight = wh[1];
    }
    private void initAnimator(){
        int topMargin= DisplayUtils.dpToPx(getContext(),40);
        // For example, a 1080 px screen at density 3 gives (1080 - 240)/2 = 420 px as the start,
        // animating the confirm button's right margin and the retake button's left margin down to
        // 120 px.
        int start = (screenWidth- DisplayUtils.dpToPx(getContext(),80))/2;
        sliderAnimator = ValueAnimator.ofInt(start,topMargin);
        sliderAnimator.addUpdateListener((ValueAnimator valueAnimator)->{
            int value = (int) valueAnimator.getAnimatedValue();
            RelativeLayout.LayoutParams confirmLp = (RelativeLayout.LayoutParams) confirmButton.getLayoutParams();
            RelativeLayout.LayoutParams clearLp = (RelativeLayout.LayoutParams) retakeButton.getLayoutParams();
            confirmLp.rightMargin=value;
            clearLp.leftMargin=value;
            confirmButton.setLayoutParams(confirmLp);
            retakeButton.setLayoutParams(clearLp);
            // The buttons are re-enabled only on the final frame. onPhotoCaptured disables them
            // before starting the slide.
            if (value==topMargin){
                confirmButton.setEnabled(true);
                retakeButton.setEnabled(true);
            }

        });
        sliderAnimator.setDuration(250);
    }

    public interface OnSaveVideoListener {

        void saveVideo(String videoPath,String name);
        void savePhoto(String photoPath,Bitmap bitmap);

    }

    public interface OnResultUserListener {

        void onVideoResult(String videoPath,String name);
        void onPhotoResult(boolean isFront, String photoPath);
    }


    private void registerListeners(){
        VideoRecorder.getInstance().setCallback(this);
        PhotoCapture.getInstance().setCallback(this);
        initAnimator();
    }
    private void startButtonAnimation() {
        sliderAnimator.start();
    }
    @Override
    public void onRecordDiscarded() {

    }

    @Override
    public void onRecordSaved(String videoPath,String name) {
        // The video path neither disables the buttons nor runs the slider.
        cameraContainer.setCanfocus(false);
        mediaType = STATE_VIDEO;
        this.videoPath = videoPath;
        this.videoName=name;
        resultLayout.setVisibility(VISIBLE);
        photoView.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);
        // Puts the video surface above the window so that playback shows over other surfaces.
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        // The listener is set before setVideoPath so that preparation starts looping playback.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
        cameraContainer.setVisibility(GONE);
        videoView.setVideoPath(this.videoPath);
    }

    @Override
    public void onPhotoCaptured(Bitmap bitmap) {
        cameraContainer.setCanfocus(false);
        mediaType = STATE_PHOTO;
        retakeButton.setEnabled(false);
        confirmButton.setEnabled(false);
        videoView.setVisibility(GONE);
        cameraContainer.setVisibility(GONE);
        resultLayout.setVisibility(VISIBLE);
        if (bitmap!=null) {
            photoBitmap=bitmap;
            photoView.setImageBitmap(bitmap);
            photoView.setVisibility(VISIBLE);
            // Portrait or square bitmaps are stretched to fill the view, and landscape ones are
            // fitted with their aspect kept. For example, 1080x1920 uses FIT_XY.
            if (bitmap.getHeight()>=bitmap.getWidth()){
                photoView.setScaleType(ImageView.ScaleType.FIT_XY);
            }else {
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
        startButtonAnimation();
        Log.e("CameraManager","onPhotoTakeFinish");
    }
    public void startCamera(Context context,boolean frontCamera){
        this.frontCamera =frontCamera;
        // The facing passed here is kept and later reported with the photo result.
        cameraContainer.setOnlyPhotoMode(context,frontCamera);
    }
    public boolean getRecordingState(){
        return cameraContainer.getRecordState();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.retake_button) {
           // Retake is unclickable for 500 ms so that repeated taps are absorbed.
           retakeButton.setClickable(false);
           resultLayout.setVisibility(GONE);
           cameraContainer.setVisibility(VISIBLE);
           cameraContainer.resetView();
            if (mediaType == STATE_VIDEO) {

                // Playback is stopped and the view hidden only if the video is playing.
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                    videoView.setVisibility(GONE);
                }
                VideoMediaHelper.deleteRecursive(videoPath);
            } else {

                VideoMediaHelper.deleteRecursive(photoPath);
            }

            retakeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retakeButton.setClickable(true);
                }
            },500);

        }
        if (id == R.id.confirm_button){
            // Confirm does nothing without a result listener. The save listener, when set, is
            // called before the result listener.
            if(resultListener==null){
                return;
            }
            confirmButton.setClickable(false);
            // The video and photo branches each call the optional saver first, then the result
            // listener.
            if (mediaType == STATE_VIDEO) {

                if (saveListener != null) {
                    saveListener.saveVideo(videoPath, videoName);
                }
                resultListener.onVideoResult(videoPath,videoName);

            } else {
                if (saveListener != null) {
                    saveListener.savePhoto(photoPath,photoBitmap);
                }
                resultListener.onPhotoResult(frontCamera, photoPath);

            }

            // Runs on the retake button's queue but re-enables the confirm button after 500 ms.
            retakeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    confirmButton.setClickable(true);
                }
            },500);
        }

    }
    @Override
    public void onDestroy() {
        // Each lifecycle method only forwards to the camera container.
        cameraContainer.onDestroy();

    }

    @Override
    public void onPause() {

        cameraContainer.onPause();
    }

    @Override
    public void onStart() {
        cameraContainer.onStart();
    }
    @Override
    public void onStop() {

        cameraContainer.onStop();
    }
    public void setOnResultUserListener(OnResultUserListener listener){
        this.resultListener=listener;
    }
    public void setOnSaveVideoListener(OnSaveVideoListener listener){
        this.saveListener=listener;
    }
}
