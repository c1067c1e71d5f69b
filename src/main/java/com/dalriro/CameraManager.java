/*
 * Process-wide singleton that holds the chosen camera facing and flash mode, and wraps the
 * android.hardware.Camera calls that use them. findCameraId maps a CameraInfo facing constant to a
 * camera id, which openCamera and hasFrontCamera rely on. configurePreview asks choosePreviewSize
 * for the supported size closest to the screen and writes it into the camera parameters. The
 * facing and flash fields are plain state with no link to any opened camera: callers set them and
 * read them back.
 */
package com.dalriro;

import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraManager {

    public static final String LOG_TAG = "CameraManager";
    /**
     * Null until setCameraFacing is called; getFacingIndex dereferences it.
     */
    private CameraFacing cameraFacing;
    private FlashMode flashMode;

    private CameraManager() {

    }

    /**
     * Scans ids 0 to getNumberOfCameras()-1 and returns the first whose facing equals the given
     * CameraInfo constant, or -1 when none matches, including when there are no cameras.
     */
    private int findCameraId(int facing) {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < numberOfCameras; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) return id;
        }
        return -1;
    }

    private static CameraManager instance;

    /**
     * Created lazily on the first call; the second null check under the class lock stops a thread
     * that waited on the lock from creating another instance.
     */
    public static CameraManager getInstance() {
        if (instance == null) {
            synchronized (CameraManager.class) {
                if (instance == null) instance = new CameraManager();
            }
        }
        return instance;
    }

    /**
     * Uses two passes. The first keeps only sizes whose width/height is within 0.1 of
     * screenWidth/screenHeight and takes the one whose width is nearest screenWidth. If none
     * qualifies, the second takes the nearest width and ignores the ratio. For a 1920x1080 screen
     * (1.778), 640x480 (1.333) is skipped, while 1280x720 and 1920x1080 pass, and 1920x1080 wins
     * with a width difference of 0. Strict less-than keeps the first size on ties, and the result
     * is null when no sizes are reported.
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters, int screenHeight, int screenWidth) {
        //选择预览图的大小
        Camera.Size previewSize = null;
        double ASPECT_TOLERANCE = 0.1D;
        ArrayList<String> arrayList = new ArrayList();
        double aspectRatio = (double) screenWidth / screenHeight;
        List<Camera.Size> allSize = parameters.getSupportedPreviewSizes();
        if (allSize != null && allSize.size() > 0) {
            double minHeightDiff = Double.MAX_VALUE;
            double minWidthDiff = Double.MAX_VALUE;
            Iterator iteratorOne = allSize.iterator();
            while (iteratorOne.hasNext()) {
                Camera.Size size = (Camera.Size) iteratorOne.next();
                arrayList.add("==宽" + size.width + "==高" + size.height);
                double previewAspectRatio = (double) size.width / size.height;
                if (Math.abs(previewAspectRatio - aspectRatio) > ASPECT_TOLERANCE) {
                    continue;
                }
                if (Math.abs(size.width - screenWidth) < minWidthDiff) {
                    previewSize = size;
                    minWidthDiff = Math.abs(size.width - screenWidth);
                }
            }
            if (previewSize == null) {
                Iterator iteratorTwo = allSize.iterator();
                while (iteratorTwo.hasNext()) {
                    Camera.Size size = (Camera.Size) iteratorTwo.next();
                    if (Math.abs(size.width - screenWidth) < minHeightDiff) {
                        previewSize = size;
                        minHeightDiff = Math.abs(size.width - screenWidth);
                    }
                }
            }
        }
        Log.e(LOG_TAG, "该机器支持的预览分辨率：" + arrayList.toString());
        return previewSize;
    }

    public CameraFacing getCameraFacing() {
        return cameraFacing;
    }

    /**
     * Ordinal 0 is CAMERA_BACK and 1 is CAMERA_FRONT, the same values as
     * CameraInfo.CAMERA_FACING_BACK and CAMERA_FACING_FRONT.
     */
    public int getFacingIndex() {
        return this.cameraFacing.ordinal();
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    public boolean hasFrontCamera() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) != -1;
    }

    public boolean isBackCamera() {
        return cameraFacing == CameraFacing.CAMERA_BACK;
    }

    public boolean isTorchOn() {
        return flashMode == FlashMode.LIGHT_TORCH;
    }

    /**
     * Takes a CameraInfo facing constant, not a camera id; the id is looked up first.
     */
    public Camera openCamera(int cameraFacing) throws Exception {
        int cameraId = findCameraId(cameraFacing);
        return Camera.open(cameraId);
    }

    /**
     * Stops the preview and clears both preview callbacks before release; any exception is printed
     * and not rethrown.
     */
    public void releaseCamera(Camera camera) {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCameraFacing(CameraFacing cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public void setFlashMode(FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public void configurePreview(Camera camera, int screenHeight, int screenWidth) {
        Camera.Parameters params = camera.getParameters();
        try {
            //选择预览图的大小
            Camera.Size previewSize = choosePreviewSize(params, screenHeight, screenWidth);
            params.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(params);
            Log.e(LOG_TAG, "最终选定的预览大小：" + previewSize.width + "X" + previewSize.height);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public enum CameraFacing {

        CAMERA_BACK, CAMERA_FRONT;

        public static CameraFacing fromIndex(int index) {
            return values()[index];
        }

        /**
         * Cycles in declaration order: CAMERA_BACK gives CAMERA_FRONT, and CAMERA_FRONT wraps to
         * CAMERA_BACK.
         */
        public CameraFacing next() {
            return fromIndex((this.ordinal() + 1) % values().length);
        }

    }

    public enum FlashMode {

        LIGHT_OFF,  // 关闭闪光灯
        LIGHT_TORCH;   // 打开闪光灯

        public static FlashMode fromIndex(int index) {
            return values()[index];
        }

        public FlashMode next() {
            int currentIndex = this.ordinal();
            int length = values().length;
            return values()[(currentIndex + 1) % length];
        }
    }

}
