// Stand-in for the QR-scan screen com.example.qr_codescan.MipcaActivityCapture: the camera is a device, so it decodes (zxing core) a QR picture file named by the intent extra "qr_image" or the system property "qrscan.image", and returns the text as extra "result".
package com.example.qr_codescan;

import java.util.EnumMap;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class MipcaActivityCapture extends Activity {

	/** 图片文件路径(代替相机画面) */
	public static final String EXTRA_IMAGE = "qr_image";
	public static final String PROPERTY_IMAGE = "qrscan.image";
	/** 返回的扫描结果 */
	public static final String EXTRA_RESULT = "result";

	private TextView tvTip;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.BLACK);
		TextView title = new TextView(this);
		title.setText("扫一扫");
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		root.addView(title);
		View frame = new View(this);
		frame.setBackgroundColor(0x6000FF00);
		int side = (int) (220 * getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
		lp.topMargin = lp.bottomMargin = side / 8;
		root.addView(frame, lp);
		tvTip = new TextView(this);
		tvTip.setText("请将二维码放入框内");
		tvTip.setTextColor(Color.WHITE);
		tvTip.setGravity(Gravity.CENTER);
		root.addView(tvTip);
		setContentView(root);

		String path = getIntent().getStringExtra(EXTRA_IMAGE);
		if (path == null) {
			path = System.getProperty(PROPERTY_IMAGE);
		}
		if (path != null) {
			scan(path);
		}
	}

	private void scan(final String path) {
		tvTip.setText("正在识别...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = decode(path);
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleDecode(text);
					}
				});
			}
		}).start();
	}

	/** 用zxing识别图片里的二维码，识别不出返回null */
	static String decode(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			Result result = new QRCodeReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
			return result.getText();
		} catch (Exception e) {
			return null;
		}
	}

	private void handleDecode(String text) {
		if (isFinishing()) {
			return;
		}
		if (text == null || text.length() == 0) {
			tvTip.setText("请将二维码放入框内");
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_RESULT, text);
		setResult(RESULT_OK, data);
		finish();
	}
}
