/*
 * onCreate builds a static viewfinder layout in code and, once an image path is found, hands it to
 * scan. scan decodes the image through decode and posts the code together with the user id and the
 * intent extras. The code field is shared by the request callback and the reply callback, so the
 * reply can tell a failed decode from a failed request. The screen stays open on every failure and
 * closes only on a success reply.
 */
package com.example.qr_codescan;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.ViewPagerGalleryActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

/**
 * 扫描贴膜（或屏安卡）上的二维码并激活保修。调用方传入店铺 "uid"，UploadPinganActivity 还传 "imei" 和
 * "flag"（pingan 走屏安卡激活 appPingan2，其余走贴膜激活 appScan2）。读到码后连同用户 id 提交，
 * 显示服务器的消息，成功后打开“我的保修”并弹出该码的红包（qr_code、tcode），然后关闭。
 * 相机是设备：画面取自图片文件（extra "qr_image"，没有时取系统属性 "qrscan.image"），用 zxing 识别。
 */
public class MipcaActivityCapture extends Activity {

	/**
	 * Intent extra holding the image path; it is checked before PROPERTY_IMAGE.
	 */
	public static final String EXTRA_IMAGE = "qr_image";
	public static final String PROPERTY_IMAGE = "qrscan.image";
	/** 读到的码 */
	public static final String EXTRA_RESULT = "result";

	private TextView tvTip;
	/**
	 * Last decoded text, or null when decoding failed; set in getResult and read in parse.
	 */
	private String code;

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
		root.addView(title);
		View frame = new View(this);
		frame.setBackgroundColor(0x6000FF00);
		// Viewfinder side of 220 dp; at density 3 it is 660 px, with top and bottom margins of 660
		// / 8 = 82 px.
		int side = (int) (220 * getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
		lp.topMargin = lp.bottomMargin = side / 8;
		root.addView(frame, lp);
		tvTip = new TextView(this);
		tvTip.setText("请将二维码放入框内");
		tvTip.setTextColor(Color.WHITE);
		root.addView(tvTip);
		setContentView(root);

		String path = getIntent().getStringExtra(EXTRA_IMAGE);
		if (path == null) {
			path = System.getProperty(PROPERTY_IMAGE);
		}
		// With neither source set, the screen only shows the layout and never scans.
		if (path != null) {
			scan(path);
		}
	}

	/** 识别图片里的码，识别到就提交激活 */
	private void scan(final String path) {
		// Shown until the reply arrives; parse restores the prompt in every case.
		tvTip.setText("正在识别...");
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public String getResult() {
				code = decode(path);
				// Returning null without making a request lets parse report an unrecognised code
				// instead of a network error.
				if (code == null) {
					return null;
				}
				List<Pair> paras = new ArrayList<Pair>();
				// The user id is sent as an empty string when no user is logged in.
				paras.add(new Pair("id", TyhcApplication.userbean == null ? "" : TyhcApplication.userbean.getUserId() + ""));
				paras.add(new Pair("uid", getIntent().getStringExtra("uid")));
				paras.add(new Pair("imei", getIntent().getStringExtra("imei")));
				paras.add(new Pair("tcode", code));
				// A flag of "pingan" posts to appPingan2; any other value, or no flag, posts to
				// appScan2.
				return HttpEntity.doPostLocal("pingan".equals(getIntent().getStringExtra("flag")) ? MyConfig.appPingan2 : MyConfig.appScan2, paras);
			}

			@Override
			public void parse(String result) {
				tvTip.setText("请将二维码放入框内");
				// The decode check must come first, because a failed decode also leaves result
				// null.
				if (code == null) {
					Toast.makeText(MipcaActivityCapture.this, "未识别到二维码", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isNullOrEmpty(result)) {
					Toast.makeText(MipcaActivityCapture.this, "网络错误", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// The server message is shown for every reply that parses, whether it
						// reports success or not.
						Toast.makeText(MipcaActivityCapture.this, json.getString("message"), Toast.LENGTH_LONG).show();
						// Only status 10000 counts as success: it opens ViewPagerGalleryActivity
						// with qr_code and tcode, returns the code under EXTRA_RESULT and closes.
						if (json.getInt("status") == 10000) {
							startActivity(new Intent(MipcaActivityCapture.this, ViewPagerGalleryActivity.class)
									.putExtra("qr_code", true).putExtra("tcode", code));
							setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, code));
							finish();
						}
					} catch (Exception e) {
						// A malformed reply or a missing field only prints the stack trace, and
						// the screen stays open.
						e.printStackTrace();
					}
				}
			}
		});
	}

	/** 用zxing识别图片里的二维码，识别不出返回null */
	static String decode(String path) {
		// Null when the file is missing or is not an image, before any pixel work is done.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, row by row, as RGBLuminanceSource expects; a 640 x 480 image
		// needs 307200 ints.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER spends more time searching the image, and the text is read as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (Exception e) {
			// Any decode failure, including finding no code at all, becomes null.
			return null;
		}
	}
}
