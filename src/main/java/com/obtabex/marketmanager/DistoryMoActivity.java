/*
 * A button reads a picture file, decodes any barcode format in it and asks for confirmation. After
 * confirmation it posts the code for destruction and reloads the record list. The records list
 * backs the ArrayAdapter directly, so getRecords refills that list and then notifies the adapter.
 * One progress dialog is shared by all submissions. Records load once in onCreate and again after
 * every successful destruction.
 */
package com.obtabex.marketmanager;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.destorymo.DestoryMoResultPointCallback;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.Custom_dialog;
import com.obtabex.marketmanager.view.DestoryMoView;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配件销毁：扫描配件（膜）上的二维码，确认后提交 ntc/index 销毁，下方是 ntc/dnum 的销毁记录。
 * 相机是设备：画面取自系统属性 marketmanager.camera 指向的图片文件。
 */
public class DistoryMoActivity extends Parent {

	@ViewInject(R.id.distory_mo_preview)
	ImageView distory_mo_preview;
	@ViewInject(R.id.distory_mo_viewfinder)
	DestoryMoView distory_mo_viewfinder;
	@ViewInject(R.id.distory_mo_scan)
	Button distory_mo_scan;
	@ViewInject(R.id.distory_mo_count)
	TextView distory_mo_count;
	@ViewInject(R.id.distory_mo_list)
	ListView distory_mo_list;
	@ViewInject(R.id.distory_mo_empty)
	TextView distory_mo_empty;

	private SweetAlertDialog sweet;
	/**
	 * Rows shown by the adapter; each row is the code and the time separated by spaces.
	 */
	private List<String> records = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distory_mo);
		setLabel("配件销毁");
		setTopRightBtnSatate(View.GONE, null);
		ViewUtils.inject(this);
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, records);
		distory_mo_list.setAdapter(adapter);
		// The empty label shows whenever records is empty.
		distory_mo_list.setEmptyView(distory_mo_empty);
		distory_mo_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan();
			}
		});
		getRecords();
	}

	/** 相机画面：系统属性 marketmanager.camera 指向的图片 */
	private Bitmap takePicture() {
		String path = System.getProperty("marketmanager.camera");
		// Null for an unset or missing path, which scan reports as no camera.
		if (StringUtil.isNullOrEmpty(path) || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	private void scan() {
		Bitmap bitmap = takePicture();
		if (bitmap == null) {
			showToast("无法打开相机");
			return;
		}
		// The picture is shown before decoding, so it stays visible even when no code is found.
		distory_mo_preview.setImageBitmap(bitmap);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// The callback passes the points found during decoding to the viewfinder view.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new DestoryMoResultPointCallback(distory_mo_viewfinder));
		final String code;
		try {
			// MultiFormatReader tries every supported barcode format, not only QR.
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
			code = result.getText();
		} catch (Exception e) {
			showToast("未识别到二维码，请重新扫描");
			return;
		}
		// The dialog is built before the listeners are set, because both listeners refer to it.
		final Dialog dialog = Custom_dialog.pumpDialog(this, "配件销毁", "确定销毁该配件吗？\n编码：" + code, "取消", "确定销毁");
		Custom_dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Custom_dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts; cancelling only closes it.
				dialog.dismiss();
				destory(code);
			}
		});
	}

	/** 提交销毁 */
	private void destory(final String code) {
		// Guarded so that a second submission while one is running does not show the same dialog
		// twice.
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
				paras.add(new Pair("tcode", code));
				return HttpEntity.doPostLocal(MyConfig.appDistoryMo, paras);
			}

			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("网络异常，请稍后再试");
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// Only code 200 counts as success. Then a success dialog appears and the
					// records reload so the count includes the new item. Any other code shows the
					// server message.
					if (json.getInt("code") == 200) {
						new SweetAlertDialog(DistoryMoActivity.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("销毁成功").show();
						getRecords();
					} else {
						showToast(json.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 销毁记录 */
	private void getRecords() {
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
				return HttpEntity.doPostLocal(MyConfig.appDistoryMoRecord, paras);
			}

			@Override
			public void parse(String result) {
				// An empty reply leaves the current list and count unchanged.
				if (StringUtil.isNullOrEmpty(result)) {
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// Cleared only after the reply parses, so a malformed reply keeps the old
					// rows; a code other than 200 leaves the list empty.
					records.clear();
					if (json.getInt("code") == 200) {
						// data is read as a string and parsed again, which accepts both a JSON
						// array and a string holding one.
						JSONArray data = new JSONArray(json.getString("data"));
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.getJSONObject(i);
							records.add(item.getString("tcode") + "    " + item.getString("time"));
						}
					}
					adapter.notifyDataSetChanged();
					// Example: two records give "已销毁 2 件".
					distory_mo_count.setText("已销毁 " + records.size() + " 件");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
