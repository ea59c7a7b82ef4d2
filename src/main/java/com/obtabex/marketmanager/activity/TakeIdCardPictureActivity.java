/*
 * Captures a photo of an ID card from a full-screen camera preview and returns it by broadcast.
 * onResume opens the camera, and the surface callbacks attach it: surfaceCreated binds the preview
 * display, and surfaceChanged picks a preview size, enables auto focus if supported, starts the
 * preview and starts a timer that asks for focus every 2 seconds. The shared camera field is set
 * to null after every release, and each user of it checks for null before use. A tap on the button
 * takes a JPEG, which mJpeg saves to a fixed file and broadcasts before finishing.
 */
package com.obtabex.marketmanager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavan.idcardscanner.lib.CameraUtil;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.view.MyRectView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TakeIdCardPictureActivity extends Activity implements
		SurfaceHolder.Callback, Camera.AutoFocusCallback {
	/**
	 * An overlay sized to the screen in pixels, added on top of the preview in createUI.
	 */
	private MyRectView rectView;
	private ImageButton ib_takepicture;
	private Camera camera;
	// 由SurfaceView载入预览
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private TextView hintText;
	// 摄像头参数
	private Camera.Parameters parameters;
	// 屏幕参数（宽、高）
	private int screenWidth;
	private int screenHeight;
	// 摄像头预览界面宽
	private int preWidth;
	// 摄像头预览界面高
	private int preHeight;
	// 自动聚焦数据
	private TimerTask focusTask;
	private Timer focusTimer;

	/**
	 * The timer thread cannot touch the camera directly, so it posts message 2 here and doFocus
	 * runs on the main thread. Other message codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2:
				doFocus();
				break;
			default:
				break;
			}
		}

	};

	private String mFileName;

	private int focusTime = 0;

	public static final String KEY_FILENAME = "filename";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		createUI();
		// The callback is registered after createUI, because surfaceView is only looked up there.
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	public void createUI() {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
		surfaceView = (SurfaceView) root.findViewById(R.id.preview_view);
		rectView = new MyRectView(this, screenWidth, screenHeight);
		rectView.invalidate();
		root.addView(rectView);
		hintText = (TextView) findViewById(R.id.hint_text);
		ib_takepicture = (ImageButton) findViewById(R.id.ib_takepicture);
		ib_takepicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raw-image callback is null, so only the shutter and JPEG callbacks are used;
				// mJpeg handles the picture.
				camera.takePicture(mShutter, null, mJpeg);
			}
		});
	}

	private void doFocus() {
		if (camera != null) {
			// The autofocus result goes to onAutoFocus, which does nothing, so a failed focus is
			// simply retried on the next timer tick.
			camera.autoFocus(this);
		}
	}

	private void focusStart() {
		// Cancelling the previous timer keeps repeated surfaceChanged calls from leaving several
		// focus timers running.
		if (focusTimer != null) {
			focusTimer.cancel();
		}
		focusTimer = new Timer(false);
		focusTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask.run executes on the Timer's own thread, hence the hand-off through
				// uiHandler.
				Message msg = new Message();
				msg.what = 2;
				uiHandler.sendMessage(msg);
			}
		};

		// first run after 200 ms, then every 2000 ms
		focusTimer.schedule(focusTask, 200, 2000);
	}

	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();

		// Camera.open(int) exists only from API 9; older devices use Camera.open(), which opens
		// the first back-facing camera.
		if (Build.VERSION.SDK_INT >= 9) {
			camera = Camera.open(0);

		} else
			camera = Camera.open();

	}

	public void onPause() {
		super.onPause();
		// Releasing here frees the camera for other apps, and onResume opens it again.
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A camera is opened here only if none is held when the surface appears.
		if (camera == null) {
			camera = Camera.open();
		}

		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// If the display cannot be attached, the camera is released and set to null, so
			// surfaceChanged returns early.
			camera.release();
			camera = null;
			e.printStackTrace();
		}

	}

	/**
	 * 获取最佳分辨率
	 */
	private boolean getBestSize() {
		// The first supported size is the default. An exact 1280x720 wins and ends the search;
		// 1024x576 or 960x540 replaces the current choice only if its area is larger. For example,
		// [640x480, 960x540, 1024x576] gives 640x480, then 960x540 (518400 > 307200), then
		// 1024x576 (589824 > 518400). The caller ignores the returned flag.
		boolean isBestSize = false;
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

		preWidth = sizes.get(0).width;
		preHeight = sizes.get(0).height;

		for (int i = 0; i < sizes.size(); i++) {
			if (sizes.get(i).width == 1280 && sizes.get(i).height == 720) {
				preWidth = sizes.get(i).width;
				preHeight = sizes.get(i).height;
				isBestSize = true;
				break;
			} else if (sizes.get(i).width == 1024 && sizes.get(i).height == 576) {
				if (preWidth * preHeight < 1024 * 576) {
					preWidth = sizes.get(i).width;
					preHeight = sizes.get(i).height;
					isBestSize = true;
				}
			} else if (sizes.get(i).width == 960 && sizes.get(i).height == 540) {
				if (preWidth * preHeight < 960 * 540) {
					preWidth = sizes.get(i).width;
					preHeight = sizes.get(i).height;
					isBestSize = true;
				}
			}
		}
		return isBestSize;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (camera == null) {
			return;
		}
		// The parameters are kept in a field because getBestSize reads the supported sizes from
		// it.
		parameters = camera.getParameters();

		getBestSize();
		parameters.setPreviewSize(preWidth, preHeight);

		// Auto focus mode is set only when CameraUtil reports support, because setParameters
		// throws on an unsupported mode.
		if (CameraUtil.isSupportAutoFocus(parameters))
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		camera.setParameters(parameters);

		try {
			camera.startPreview();
			camera.setPreviewDisplay(holder);
			focusStart();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

		// The timer is stopped before the camera is released; doFocus also checks for null, so a
		// late tick does nothing.
		if (focusTimer != null) {
			focusTimer.cancel();
			focusTimer = null;
		}
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void onAutoFocus(boolean success, Camera camera) {

	}

	// 快门按下时的回调
	private Camera.ShutterCallback mShutter = new Camera.ShutterCallback() {

		public void onShutter() {

		}
	};

	// 拍照后保存图片并发送广播
	private Camera.PictureCallback mJpeg = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
				BufferedOutputStream bos = null;
				// Every capture writes to the same file name under MyConfig.path, replacing the
				// previous image.
				String imagePath = MyConfig.path + "idcard.jpg";
				Bitmap bm = null;

				try {
					// The JPEG bytes are decoded into a bitmap and then written again as a JPEG at
					// quality 100.
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);

					// The file is written only when external storage is mounted; otherwise a toast
					// is shown, but the broadcast below is still sent.
					if (Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED)) {

						File imageFile = new File(imagePath);
						if(!imageFile.exists()){
							imageFile.createNewFile();
						}
						bos = new BufferedOutputStream(new FileOutputStream(
								imageFile));
						// 将流中bm的数据以JPEG的编码压缩保存
						bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					} else {
						Toast.makeText(TakeIdCardPictureActivity.this, "没有检测到内存卡",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Flush, close, recycle and stopPreview run whether or not saving succeeded.
					try {
						if (bos != null) {
							bos.flush();
							bos.close();
						}
						// 收回
						if (bm != null) {
							bm.recycle();
						}
						camera.stopPreview();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The broadcast goes out even if saving failed. "success" and the raw bytes are
				// added only when data is non-empty, and setPackage limits delivery to receivers
				// in this app.
				Intent refreshIdRealNameBroadcast = new Intent();
				refreshIdRealNameBroadcast.setAction("com.action.scan.idcard");
				refreshIdRealNameBroadcast.setPackage(getPackageName());
				if (data != null && data.length != 0) {
					refreshIdRealNameBroadcast.putExtra("success", true);
					refreshIdRealNameBroadcast.putExtra("idCardImg", data);
				}
				TakeIdCardPictureActivity.this.sendBroadcast(refreshIdRealNameBroadcast);
				// Finishing leads to onPause, which releases the camera.
				finish();
		}
	};
}
