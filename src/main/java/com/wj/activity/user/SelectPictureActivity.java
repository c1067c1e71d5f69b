/*
 * Presents a picture-source chooser whose clicks launch the camera, open the gallery picker or
 * close the screen, and hands the chosen image back to the caller. Each source comes back through
 * onActivityResult and is turned into a file path. That path is set as the "filePath" extra under
 * PICK_RESULT_CODE before the activity finishes. The crop branch and the upload callback share the
 * fixed 1.png file under storageDir: one writes it, the other deletes it after a successful
 * upload.
 */
package com.wj.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.dorvalio.app.util.AppStorage;

import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseActivity;
import com.wj.interfac.DynamicCallback;
import com.bramerel.util.BitmapUtils;
import com.bramerel.util.CameraUtils;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.greenrobot.eventbus.EventBus;

import res.R;
import event.UploadEvent;

public class SelectPictureActivity extends BaseActivity implements View.OnClickListener, DynamicCallback {
    String mode = "mm";

    /**
     * Set by openCamera; the capture branch of onActivityResult returns its path, so it must be
     * assigned before that result arrives.
     */
    private File tempFile;
    /**
     * Callers must check for this code rather than RESULT_OK; every branch that returns a path
     * uses it.
     */
    public final static int PICK_RESULT_CODE = 2000;
    private Uri imageUri;
    private String storageDir = FileUtil.getImageDir();
    private RelativeLayout cameraLayout;
    private RelativeLayout albumLayout;
    private RelativeLayout cancelLayout;
    private LinearLayout avatarView;

    /**
     * The crop reply carries the bitmap in the "data" extra. It is written as JPEG to
     * storageDir/1.png, overwriting any earlier crop, and that path is returned. If the write
     * fails, nothing is returned and the activity stays open.
     */
    private void handleCropResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bmCrop = extras.getParcelable("data");
            final String path = storageDir + File.separator + "1.png";
            try {
                BitmapUtils.saveBitmapAsJpeg(bmCrop, path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("filePath", path);
            setResult(PICK_RESULT_CODE, intent);
            finish();
        } else {
            XLog.d("???");
        }
    }

    /**
     * Shared exit for the camera and gallery branches; the caller reads the path from the
     * "filePath" extra.
     */
    public void returnFilePath(String picPath) {
        Intent intent = new Intent();
        intent.putExtra("filePath", picPath);
        setResult(PICK_RESULT_CODE, intent);
        finish();
    }


    @Override
    protected void initPage() {

    }

    @Override
    public void initViews() {
        initScreenMetrics();
    }

    /**
     * Uses the views looked up in setListeners, so setListeners must run first or these calls
     * throw NullPointerException.
     */
    @Override
    public void initData() {
        // Making the container clickable consumes taps inside it, so they never reach onTouchEvent
        // and do not dismiss the screen.
        avatarView.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

    }

    /**
     * Only api_uploadavatar_success, compared ignoring case, counts as success. Success deletes
     * the cropped 1.png and posts UploadEvent(true) for subscribers. Any other string, including
     * null, is treated as failure, and both cases close the screen.
     */
    @Override
    public void onResult(String result) {
        if ("api_uploadavatar_success".equalsIgnoreCase(result)) {
            DateUtil2.deleteFile(storageDir + File.separator + "1.png");
            Toast.makeText(this, "上传成功", Toast.LENGTH_LONG).show();
            EventBus.getDefault().post(new UploadEvent(true));
            finish();
        } else {
            Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed replies are ignored and the activity stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CameraUtils.REQUEST_IMAGE_CAPTURE: // 拍照返回
                    if (!FileUtil.hasSdcard()) {
                        Toast.makeText(this, "没有挂载存储卡", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        // The image is taken from tempFile rather than from the reply intent.
                        returnFilePath(tempFile.getAbsolutePath());
                        break;
                    }
                case 1002: // 相册返回
                    if (data != null) {
                        XLog.w("PHOTO_PICKED_WITH_DATA: %s", data.getData());
                        Uri r = data.getData();
                        // The reply carries a content Uri, which is decoded and re-saved through
                        // AppStorage so the caller gets a file path. A null bitmap or a null save
                        // path returns nothing and leaves the activity open.
                        final Bitmap b = cn.dorvalio.app.util.BitmapUtils.decodeBitmapFromUri(activityContext, r);
                        if (b != null) {
                            String path = AppStorage.saveBitmap(b);
                            if (path != null) {
                                XLog.d("path=" + path);
                                returnFilePath(path);
                            }
                        }
                    }
                    break;
                case 3:
                    XLog.d("裁剪返回");
                    handleCropResult(data);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_camera) {
            openCamera();
        } else if (id == R.id.layout_album) {
            Intent intentFromGallery = new Intent("android.intent.action.PICK");
            intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // 1002 must match the gallery case in onActivityResult.
            startActivityForResult(intentFromGallery, 1002);
        } else if (id == R.id.layout_cancel) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void setListeners() {
        cameraLayout = (RelativeLayout) findViewById(R.id.layout_camera);
        albumLayout = (RelativeLayout) findViewById(R.id.layout_album);
        cancelLayout = (RelativeLayout) findViewById(R.id.layout_cancel);
        avatarView = (LinearLayout) findViewById(R.id.total);
    }

    public void openCamera() {

        // The capture starts only when requestRuntimePermissions returns false; otherwise tempFile
        // keeps its previous value.
        if (!requestRuntimePermissions("android.permission.CAMERA")) {
            tempFile = CameraUtils.captureImageFile(this);
        }
    }
}
