/*
 * Lets the user pick a new avatar from the camera or the gallery, crops it to a square with UCrop,
 * saves it to a fixed file and uploads it. Camera (1001) and gallery (1002) results both reach
 * startCrop through pendingUri. The crop result is written to 1.png in avatarDir, avatarPath is
 * set and message 1 goes to avatarHandler, which starts AvatarUploadTask when a network is
 * connected. The task answers through onResult, which deletes the file on success, posts
 * UploadEvent and finishes the activity. A touch not consumed by a child view also closes the
 * activity.
 */
package com.wj.activity.user;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvishew.xlog.XLog;
import com.wj.activity.base.BaseActivity;
import com.wj.customview.RomUtils;
import com.wj.interfac.DynamicCallback;
import com.wj.taskload.AvatarUploadTask;
import com.bramerel.util.AppPaths;
import com.bramerel.util.BitmapUtils;
import com.bramerel.util.CameraUtils;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.FileUtil;
import com.bramerel.util.NetworkUtil;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.net.ApiUrls;
import event.UploadEvent;
import media.VideoMediaHelper;
import res.R;

/**
 * 头像修改本地图片选择界面
 */
public class SelectIconActivity extends BaseActivity implements View.OnClickListener, DynamicCallback {

    private RelativeLayout galleryLayout, cameraLayout, deleteLayout;
    private LinearLayout cancelLayout;
    private String avatarDir = FileUtil.getAppDir();
    private String headImagePath;
    String bdpath = "mm";
    /**
     * Set before the camera launches so the 1001 result, which ignores the returned intent, knows
     * where the photo was written; the gallery path and setPendingUri overwrite it.
     */
    private Uri pendingUri;
    private final String headerImageName = "bgHeader.png";
    private String avatarPath;
    /**
     * Handles only what == 1; when offline nothing is uploaded and the activity stays open.
     */
    private Handler avatarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {// 头像保存后上传
                if (NetworkUtil.isConnected(activityContext)) {
                    AvatarUploadTask task = new AvatarUploadTask(SelectIconActivity.this, avatarPath, SelectIconActivity.this);
                    task.execute(new String[]{ApiUrls.uploadAvatarUrl});
                }
            }
        }
    };

    // * 创建
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_icon);
    }

    // * 初始化控件
    @Override
    public void initViews() {
        cameraLayout = (RelativeLayout) this.findViewById(R.id.take_photo);
        galleryLayout = (RelativeLayout) this.findViewById(R.id.choose_album);
        deleteLayout = (RelativeLayout) this.findViewById(R.id.avatar_delete);
        cancelLayout = (LinearLayout) this.findViewById(R.id.avatar_cancel);
    }

    // * 初始化页面
    @Override
    protected void initPage() {
    }

    // * 读启动参数
    @Override
    public void initData() {
    }

    // * 设置按钮和选框监听器
    @Override
    public void setListeners() {
        initViews(); // BaseActivity runs setListeners before initViews
        cancelLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    @Override
    public void onResult(String result) {
        XLog.d("上传头像数据: " + result);
        // Compared case-insensitively; any other reply, including null, counts as a failure. The
        // activity finishes in both cases.
        if ("api_uploadavatar_success".equalsIgnoreCase(result)) {// 上传成功
            DateUtil2.deleteFile(avatarDir + File.separator + "1.png");
            Toast.makeText(this, "上传成功", Toast.LENGTH_LONG).show();
            EventBus.getDefault().post(new UploadEvent(true));
        } else {
            Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
        }
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) { // 结果码不等于取消时候
            switch (requestCode) {
                case 1001: {
                    if (!FileUtil.isSdCardMounted()) {
                        Toast.makeText(this, "没有挂载存储卡", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startCrop(pendingUri);
                    break;
                }
                case 1002: {
                    // The picked image is decoded and rewritten as imageDir/bgHeader.png, so the
                    // crop always starts from a local file uri whatever the gallery returned.
                    Bitmap originBitmap = loadBitmapFromUri(data.getData());
                    FileUtil.saveBitmap(AppPaths.imageDir, activityContext, originBitmap, headerImageName);
                    pendingUri = CameraUtils.createFileUri(activityContext, AppPaths.imageDir, headerImageName);
                    startCrop(pendingUri);
                    break;
                }
                case UCrop.REQUEST_CROP: {
                    Uri uri = UCrop.getOutput(data);
                    try {
                        // An IOException while reading or saving skips the upload, and the
                        // activity stays open.
                        Bitmap bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                        // The fixed name 1.png must match the path onResult deletes.
                        BitmapUtils.saveBitmapAsJpeg(bmp, avatarDir + File.separator + "1.png");
                        avatarPath = avatarDir + File.separator + "1.png";
                        avatarHandler.sendEmptyMessage(1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Reads a bitmap from the "data" extra and saves it as the same 1.png before
                // uploading.
                case 3: {
                    XLog.d("走了3");
                    saveReturnedBitmap(data);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    /**
     * 图片选择事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.take_photo) {// 调用相机拍摄
            // When the permission helper returns true the click stops here, so the camera does not
            // open on this tap.
            if (requestRuntimePermissions(Manifest.permission.CAMERA)) {
                return;
            }
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            pendingUri = CameraUtils.createFileUri(activityContext, AppPaths.cameraDir, new SimpleDateFormat("yyyyMMDDHHmmss").format(new Date()) + ".jpg");
            // 3 combines FLAG_GRANT_READ_URI_PERMISSION (1) and FLAG_GRANT_WRITE_URI_PERMISSION
            // (2), so the camera app can write to pendingUri.
            cameraIntent.setFlags(3);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);
            startActivityForResult(cameraIntent, 1001);
        } else if (id == R.id.choose_album) { // 从相册中选取图片
            pickFromGallery();
        } else if (id == R.id.avatar_delete) {
            this.finish();
        }
    }

    private void pickFromGallery() {
        RomUtils.RomType romType = RomUtils.getRomType();
        Intent intent;
        // Xiaomi ROMs get an openable GET_CONTENT picker; all others get ACTION_PICK on external
        // images. Both return under 1002.
        if (RomUtils.RomType.XIAOMI.equals(romType)) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 1002);
    }

    /**
     * 启动裁剪
     */
    public void startCrop(Uri data) {
        // Crops into a timestamped temp file with a 1:1 ratio and at most 150×150. It is started
        // on activityContext so the result returns as UCrop.REQUEST_CROP in onActivityResult.
        String pathname = VideoMediaHelper.getTimestampedFilePath(activityContext, "ucrop", "tmp", ".jpg");
        UCrop.of(data, Uri.fromFile(new File(pathname)))
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(150, 150)
                .start((BaseActivity) activityContext);
    }

    /**
     * Scales the shorter side to r and takes the centred r×r square. Example 400×300, r=150:
     * m=300, R=400·150/300=200, scaled 200×150, x=25, y=0. Returns the input unchanged if either
     * side is ≤ r, and null for null input, r ≤ 0 or a failed bitmap call.
     */
    private Bitmap centerCropBitmap(Bitmap bitmap, int r){
        if (bitmap == null || r <= 0) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (w <= r || h <= r) {
            return bitmap;
        }
        Bitmap croped = null, scaled = null;
        int nw, nh;
        int m = Math.min(w, h);
        int R = Math.max(w, h) * r / m;
        if (w > h) {
            nw = R;
            nh = r;
        } else {
            nw = r;
            nh = R;
        }
        try {
            croped = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
        } catch (Exception e) {
            return null;
        }
        int x = (nw - r) / 2, y = (nh - r) / 2;
        try {
            scaled = Bitmap.createBitmap(croped, x, y, r, r);
        } catch (Exception e) {
            return null;
        }
        croped.recycle();
        return scaled;
    }

    /**
     * 读取位图图片
     */
    private Bitmap loadBitmapFromUri(Uri uri) {
        // Returns null if the uri cannot be opened or decoded; the gallery case passes that result
        // on to saveBitmap.
        Bitmap bitmap = null;
        InputStream input;
        try {
            input = activityContext.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(input);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Returns quietly when the intent has no extras or the save fails, so no upload starts.
     */
    private void saveReturnedBitmap(Intent data) {
        final Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }
        String fileName = "1.png";
        Bitmap photo = extras.getParcelable("data");
        try {
            BitmapUtils.saveBitmapAsJpeg(photo, avatarDir + File.separator + fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        avatarPath = avatarDir + File.separator + fileName;
        avatarHandler.sendEmptyMessage(1);
    }

    public void setPendingUri(Uri uri) {
        pendingUri = uri;
    }
}
