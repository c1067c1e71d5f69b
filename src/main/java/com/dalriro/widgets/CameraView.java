/*
 * Shows a live camera preview on a SurfaceView and offers tap-to-focus, zoom, flash toggling,
 * front/back switching and the rotation to apply to a captured picture. The camera is opened from
 * surfaceChanged whenever no camera is held, and surfaceDestroyed releases it and clears the
 * field, so leaving and returning to the screen reopens it. openCamera attaches the surface and
 * calls startPreview, which sets parameters, lets CameraManager configure the preview and then
 * sets the display orientation before starting. The inner OrientationTracker records device tilt
 * between onStart and onStop, and getPictureRotation combines that tilt with the orientation
 * stored during preview setup.
 */
package com.dalriro.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dalriro.CameraManager;
import com.dalriro.LifecycleListener;
import com.dalriro.SensorControler;
import com.dalriro.VideoRecorder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import media.DisplayUtils;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback, LifecycleListener {
	public static final String TAG = "CameraManager";

	private Camera camera;
	/**
	 * Lets the permission dialog appear once per view; after the first failed open, later failures
	 * only show a toast.
	 */
	boolean shouldShowPermissionDialog = true;

	/**
	 * Sensor orientation minus screen rotation, computed without the front-camera mirror step;
	 * getPictureRotation adds device tilt to it.
	 */
	private int displayOrientation;//经过换算
	/**
	 * Screen rotation in degrees (0, 90, 180 or 270), captured in the same pass.
	 */
	private int rotationDegrees;//旋转的角度值，原始值

	public interface CameraSwitchCallback {
		void onCameraSwitched(boolean back);
	}

	private int screenWidth;
	private int screenHeight;

	private Context context;
	private OrientationTracker orientationTracker;
	private CameraManager cameraManager;

	private SurfaceHolder surfaceHolder;

	private SensorControler sensorControler;
	private CameraSwitchCallback switchCallback;

	public CameraView(Context context) {
		this(context, null);
	}

	public CameraView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private int zoom;

	/**
	 * Reads the screen size once for preview sizing, resets the shared CameraManager to the back
	 * camera with flash off, and registers as surface callback so that the camera is opened in
	 * surfaceChanged rather than here.
	 */
	private void init(Context context) {
		this.context = context;

		int[] screenDisPlay = DisplayUtils.getScreenSize(context);
		screenWidth = screenDisPlay[0];
		screenHeight = screenDisPlay[1];

		cameraManager = CameraManager.getInstance();
		cameraManager.setCameraFacing(CameraManager.CameraFacing.fromIndex(CameraManager.CameraFacing.CAMERA_BACK.ordinal()));
		cameraManager.setFlashMode(CameraManager.FlashMode.fromIndex(CameraManager.FlashMode.LIGHT_OFF.ordinal()));

		setFocusable(true);

		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);

		sensorControler = SensorControler.getInstance(context);
		orientationTracker = new OrientationTracker(context);
	}

	/**
	 * A failed open leaves camera null, so the preview steps below are skipped. initialize is
	 * passed on to the switch callback as given: restartCamera and switchCamera pass whether the
	 * facing is the back camera, while surfaceChanged passes true.
	 */
	private void openCamera(CameraManager.CameraFacing cameraFacing, boolean initialize) {
		int facingDesc = cameraFacing.ordinal();//前后摄像头
		try {
			camera = cameraManager.openCamera(facingDesc);
			sensorControler.onCameraOpened();
		} catch (Exception e) {
			if (camera == null) {
				if (shouldShowPermissionDialog) {
					showPermissionDialog();
					shouldShowPermissionDialog = false;
				} else {
					Toast.makeText(context, "相机被禁用，请修改应用权限", Toast.LENGTH_SHORT).show();
				}
			}
			e.printStackTrace();
		}
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
				startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Only after a restart or switch: when the manager reports the torch on,
			// toggleFlashLight advances the manager's flash mode and writes it to the newly opened
			// camera.
			if (!initialize && cameraManager.isTorchOn()) {//重启后闪光灯状态
				toggleFlashLight();
			}
			if (switchCallback != null) {
				switchCallback.onCameraSwitched(initialize);
			}
		}
	}

	/**
	 * Maps the screen rotation to degrees and combines it with the sensor orientation. Example: a
	 * back sensor at 90 with the screen at ROTATION_0 gives (90 - 0 + 360) % 360 = 90; a front
	 * sensor at 270 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90 after mirroring.
	 */
	private void updateDisplayOrientation() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraManager.getCameraFacing().ordinal(), cameraInfo);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		int result;
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (cameraInfo.orientation + degrees) % 360;
			result = (360 - result) % 360;// compensate the mirror
		} else {
			result = (cameraInfo.orientation - degrees + 360) % 360;
		}
		// Stored with the back-camera formula for both facings; only result is sent to the camera.
		displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
		this.rotationDegrees = degrees;
		camera.setDisplayOrientation(result);
	}

	/**
	 * Auto focus is set only when it is listed as supported, because setParameters throws on
	 * values the camera rejects.
	 */
	private void startPreview() {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPictureFormat(PixelFormat.JPEG);

		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);

		cameraManager.configurePreview(camera, screenWidth, screenHeight);// after camera.setParameters call
		updateDisplayOrientation();
		camera.startPreview();
	}

	private void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setCancelable(false);
		builder.setTitle("提示");
		builder.setMessage("无法获取摄像头数据，请在手机应用权限管理中打开示例应用的摄像头权限");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	private void setFlashLight(String type) {
		Camera.Parameters param = camera.getParameters();
		param.setFlashMode(type);
		camera.setParameters(param);
	}

	/**
	 * Returns false instead of throwing when autoFocus fails, including when camera is null.
	 */
	public boolean autoFocus(Camera.AutoFocusCallback callback) {
		try {
			Log.e(TAG, "正在对焦......");
			camera.autoFocus(callback);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * 根据点击的焦点坐标给控制聚焦
	 * 因为最终的聚焦和最终的对焦显示是两个不相干的模块，
	 * 聚焦是算法==一个矩形的刻度，而对焦显示是一个点==一个长宽一致的正方形
	 * 所以这里涉及到一个点到矩形的转化
	 */
	public boolean focusOnPoint(Point point, Camera.AutoFocusCallback autoFocusCallback) {
		if (camera == null) {
			return false;
		}

		Camera.Parameters parameters;
		try {
			parameters = camera.getParameters();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, ".getParameters()去对焦未成功");
			return false;
		}

		//如果不支持设置聚焦区域，直接调用（自动聚焦）对焦方法
		if (parameters.getMaxNumMeteringAreas() <= 0) {
			return autoFocus(autoFocusCallback);
		}

		// Builds a 200x200 box around point, which must already be in the camera's -1000..1000
		// area coordinates, and clamps each edge to that range. Example: point (950, -980) gives
		// left 850, top -1000 (clamped from -1080), right 1000 (clamped from 1050) and bottom
		// -880.
		int focusWidth = 100;
		int left = (point.x - focusWidth) < -1000 ? -1000 : (point.x - focusWidth);
		int top = (point.y - focusWidth) < -1000 ? -1000 : (point.y - focusWidth);
		int right = (point.x + focusWidth) > 1000 ? 1000 : (point.x + focusWidth);
		int bottom = (point.y + focusWidth) > 1000 ? 1000 : (point.y + focusWidth);
		Rect rect = new Rect(left, top, right, bottom);

		List<Camera.Area> list = new ArrayList<>();
		// With a single area the weight only has to lie in Camera.Area's 1..1000 range.
		Camera.Area area = new Camera.Area(rect, 100);
		list.add(area);
		parameters.setFocusAreas(list);
		try {
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, ".setParameters()去对焦未成功");
			return false;
		}

		return autoFocus(autoFocusCallback);// once parameters were set, need call autofocus again.
	}

	/**
	 * Releases the camera and reopens it with the current facing. initialize is true only for the
	 * back camera, so the torch step in openCamera runs only for the front camera.
	 */
	public void restartCamera() {
		if (camera != null) {
			cameraManager.releaseCamera(camera);
			camera = null;
		}
		CameraManager.CameraFacing current = cameraManager.getCameraFacing();
		openCamera(current, current == CameraManager.CameraFacing.CAMERA_BACK);
	}

	public void resetZoom() {
		zoom = 0;
	}

	public Camera getCemara() {
		return camera;

	}

	/**
	 * -1 means no camera or no zoom support; otherwise the result is the highest index that
	 * setZoom accepts.
	 */
	public int getMaxZoom() {
		if (camera == null)
			return -1;
		Camera.Parameters params = camera.getParameters();
		boolean isZooSupported = params.isZoomSupported();
		if (isZooSupported) {
			return params.getMaxZoom();
		} else
			return -1;
	}

	/**
	 * Snaps the latest tilt, combines it with the stored orientation, then clears the snapped
	 * value to 0. Example: back camera, displayOrientation 90, tilt 90 and rotationDegrees 0 give
	 * 180; a front camera with the same values gives (90 + 360 - 90 + 0) % 360 = 0.
	 */
	public int getPictureRotation() {
		orientationTracker.updateRotation();
		int result = 0;
		if (cameraManager.isBackCamera()) {
			result = (this.displayOrientation + orientationTracker.getSnappedRotation() + rotationDegrees) % 360;
		} else {
			result = (this.displayOrientation + 360 - orientationTracker.getSnappedRotation() + rotationDegrees) % 360;
		}
		orientationTracker.resetRotation();
		return result;
	}

	public Surface getSurface() {
		return surfaceHolder.getSurface();
	}

	public int getZoom() {
		return zoom;
	}

	/**
	 * Advances the facing in the manager before releasing, so openCamera and later restarts use
	 * the new facing.
	 */
	public void switchCamera() {
		CameraManager.CameraFacing cf = cameraManager.getCameraFacing().next();
		cameraManager.setCameraFacing(cf);
		cameraManager.releaseCamera(camera);
		camera = null;
		openCamera(cf, cf == CameraManager.CameraFacing.CAMERA_BACK);
	}

	/**
	 * Writes the manager's next flash mode to the camera; modes other than off and torch leave
	 * type empty.
	 */
	public void toggleFlashLight() {
		if (camera == null) {
			Toast.makeText(context, "相机被禁用，请修改应用权限", Toast.LENGTH_SHORT).show();
			return;
		}
		CameraManager.FlashMode fm = cameraManager.getFlashMode().next();
		cameraManager.setFlashMode(fm);
		String type = "";
		if (fm == CameraManager.FlashMode.LIGHT_OFF) {
			type = Camera.Parameters.FLASH_MODE_OFF;
		} else if (fm == CameraManager.FlashMode.LIGHT_TORCH) {
			type = Camera.Parameters.FLASH_MODE_TORCH;
		}
		setFlashLight(type);
	}

	@Override
	public void onStart() {
		Log.e(TAG, "CameraView onStart（）");
		// Tilt is tracked only between onStart and onStop; outside that window getPictureRotation
		// uses the last recorded value.
		orientationTracker.enable();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
		orientationTracker.disable();
	}

	@Override
	public void onDestroy() {
	}

	// using it to judge if taking picture is up-side-down
	private class OrientationTracker extends OrientationEventListener {
		/**
		 * Last raw tilt in 0..359; ORIENTATION_UNKNOWN readings are dropped, so the previous value
		 * stays.
		 */
		private int orientation;
		/**
		 * Right-angle snap taken by updateRotation and cleared to 0 by resetRotation.
		 */
		private int rotation;

		public OrientationTracker(Context context) {
			super(context, SensorManager.SENSOR_DELAY_NORMAL);
		}

		/**
		 * Buckets are centred on each right angle: 30 and 330 give 0, 100 gives 90 and 300 gives
		 * 270.
		 */
		private int snapToRightAngle(int orientation) {
			if (orientation > 315 || orientation <= 45) {
				return 0;
			}
			if (orientation > 45 && orientation <= 135) {
				return 90;
			}
			if (orientation > 135 && orientation <= 225) {
				return 180;
			}
			if (orientation > 225 && orientation <= 315) {
				return 270;
			}
			throw new RuntimeException("Unknow we are,so... no so...");
		}

		public int getSnappedRotation() {
			return rotation;
		}

		public void updateRotation() {
			rotation = snapToRightAngle(orientation);
		}

		public void resetRotation() {
			rotation = 0;
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}
			this.orientation = orientation;
		}
	}

	public void setCameraSwitchCallBack(CameraSwitchCallback callback) {
		this.switchCallback = callback;
	}

	/**
	 * zoom is recorded only after setParameters succeeds, so getZoom reports the last applied
	 * value; resetZoom clears the field without touching the camera.
	 */
	public void setZoom(int zoomValue) {
		if (camera == null)
			return;
		try {
			Camera.Parameters params = camera.getParameters();
			if (params == null || !params.isZoomSupported()) {
				return;
			}
			params.setZoom(zoomValue);
			camera.setParameters(params);
			this.zoom = zoomValue;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.e(TAG, "surfaceChanged=" + "宽为：" + width + "=" + "高为：" + height);
		// Opening only when camera is null keeps size changes from reopening a running camera;
		// after surfaceDestroyed has cleared it, this reopens the camera with initialize true.
		if (camera == null) {//初始化或者后台返回
			openCamera(cameraManager.getCameraFacing(), true);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(TAG, "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the camera and the shared VideoRecorder, then nulls camera so the next
		// surfaceChanged reopens it; errors are only printed.
		try {
			Log.e(TAG, "surfaceDestroyed");
			cameraManager.releaseCamera(camera);
			VideoRecorder.getInstance().release();
			camera = null;
			if (surfaceHolder != null) {
				surfaceHolder.getSurface().release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
