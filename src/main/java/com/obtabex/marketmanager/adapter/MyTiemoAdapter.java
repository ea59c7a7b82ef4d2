/*
 * Binds a list of Tiemo records to rows of the list_tiemo layout, one row per record, and reuses
 * inflated rows through a ViewHolder stored as the row's tag. getView fills each row from its
 * record: model, capacity, service kind, activation code, dates and a product label. It also calls
 * createQRImage to draw the record's tcode as a QR bitmap into the row's image view. The type
 * passed to the constructor, together with the record's fix_used value, chooses between an
 * application-status text and a warranty-countdown text, and every row also shows this device's ID
 * read from TelephonyManager.
 */
package com.obtabex.marketmanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.bean.Tiemo;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyTiemoAdapter extends BaseAdapter {
	private ArrayList<Tiemo> tiemosList = new ArrayList<Tiemo>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Display mode: 1 shows the application-status text in getView for records whose fix_used is
	 * "2"; any other value always shows the countdown text.
	 */
	private int type;

	public MyTiemoAdapter(ArrayList<Tiemo> tiemosList, Context context, int type) {
		this.tiemosList = tiemosList;
		this.context = context;
		this.type = type;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tiemosList.size();
	}

	@Override
	public Object getItem(int position) {
		return tiemosList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Tiemo tiemo = tiemosList.get(position);

		ViewHolder holder;

		// First use of a row inflates the layout and caches its child views in a ViewHolder tag; a
		// recycled row reads the holder back, so the values set below overwrite those of the
		// record the row showed before.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_tiemo, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.model.setText(tiemo.getModel() + "");
		// An empty or null capacity shows a not-submitted label; otherwise the value gets a G
		// suffix, e.g. "64" shows as 64G.
		if (TextUtils.isEmpty(tiemo.getCapacity())) {
			holder.tv_contain_size.setText("总容量：未提交");
		} else {
			holder.tv_contain_size.setText("总容量：" + tiemo.getCapacity() + "G");
		}
		// Kind codes "2", "1" and "0" each select a service-method label; any other value,
		// including null, hides the label view.
		if ("2".equals(tiemo.getKind())) {
			holder.types.setText("上门维修");
			holder.types.setVisibility(View.VISIBLE);
		} else if ("1".equals(tiemo.getKind())) {
			holder.types.setText("快递送修");
			holder.types.setVisibility(View.VISIBLE);
		} else if ("0".equals(tiemo.getKind())) {
			holder.types.setText("到店维修");
			holder.types.setVisibility(View.VISIBLE);
		} else {
			holder.types.setVisibility(View.GONE);
		}

		String fix_used = tiemo.getFix_used();
		String state = tiemo.getState();
		createQRImage(tiemo.getTcode(), holder.iv_tcode);
		System.out.println(tiemo.getIdentify());
		// Both an empty identify and the literal text "null" count as not submitted.
		if (TextUtils.isEmpty(tiemo.getIdentify())
				|| "null".equals(tiemo.getIdentify())) {
			holder.tv_screen_code.setText("激活设备码：未提交");
		} else {
			holder.tv_screen_code.setText("激活设备码：" + tiemo.getIdentify());
		}
		// The device ID is read again each time a row is bound and is shown beside the record's
		// activation code.
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		holder.tv_current_code.setText("本机识别码：" + imei);
		// Mode 1 with fix_used "2" shows the application date and state; every other combination
		// shows the warranty countdown and the seller.
		if (type == 1 && "2".equals(fix_used)) {
			if (TextUtils.isEmpty(tiemo.getApply_date())) {
				holder.address.setText("未保存申请时间");
			} else {
				holder.address.setText("申请时间：" + tiemo.getApply_date());
			}

			holder.countdown.setText("申请状态：" + state);
			holder.create_time.setText("激活时间：" + tiemo.getActivate_date());
		} else {
			// Two states replace the countdown with an out-of-warranty label; any other state
			// shows the countdown as a number of days.
			if ("已过保".equals(tiemo.getState())
					|| "修完寄回".equals(tiemo.getState())) {
				holder.countdown.setText("已过保");
			} else {
				holder.countdown.setText("倒计时：" + tiemo.getCountdown() + "天");
			}
			holder.create_time.setText("激活时间：" + tiemo.getActivate_date());

			if (TextUtils.isEmpty(tiemo.getCountdown())) {
				holder.address.setText("授权商: 授权店信息未保存");
			} else {
				holder.address.setText("授权商: " + tiemo.getAddress());
			}
		}
		// Product type codes 2 to 6 each map to one version label.
		if (tiemo.getType() == 2) {
			holder.tv_mo_type.setText("2.0版");
		} else if (tiemo.getType() == 3) {
			holder.tv_mo_type.setText("3.0版");
		} else if (tiemo.getType() == 4) {
			holder.tv_mo_type.setText("3.0+原装版");
		} else if (tiemo.getType() == 5) {
			holder.tv_mo_type.setText("屏安卡");
		} else if (tiemo.getType() == 6) {
			holder.tv_mo_type.setText("3.0+原厂版");
		}
		return convertView;
	}

	/**
	 * 将TCODE转为二维码
	 * 
	 * @param tcode
	 * @param iv_tcode
	 */
	public void createQRImage(String tcode, ImageView iv_tcode) {
		QRCodeWriter writer = null;
		try {
			// The BitMatrix and the pixel array below both use these sizes, so one change here
			// resizes both together.
			int QR_WIDTH = 200;
			int QR_HEIGHT = 200;
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The UTF-8 hint lets non-ASCII characters in tcode be encoded.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 编码
			writer = new QRCodeWriter();
			// An empty tcode would make encode throw IllegalArgumentException, so the image is
			// cleared instead.
			if (TextUtils.isEmpty(tcode)) {
				iv_tcode.setImageBitmap(null);
				return;
			}
			BitMatrix bitMatrix = writer.encode(tcode, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT, hints);
			int[] data = new int[QR_WIDTH * QR_HEIGHT];

			// Converts the matrix to ARGB pixels row by row: a set module becomes opaque black and
			// a clear one opaque white. Pixel (x, y) goes to index y*200+x, so (3, 1) lands at
			// 203.
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						data[y * QR_WIDTH + x] = 0xff000000;
					} else {
						data[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			// The stride equals the width because the array holds the rows back to back.
			bitmap.setPixels(data, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			iv_tcode.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Caches a row's child views once per inflated row, so findViewById runs only when a row is
	 * inflated.
	 */
	class ViewHolder {
		public TextView model;
		public TextView countdown;
		public TextView address;
		public TextView create_time;
		public TextView tv_screen_code;
		public TextView tv_current_code;
		public TextView tv_contain_size;
		public ImageView iv_tcode;
		public TextView tv_mo_type;
		public TextView types;

		public ViewHolder(View view) {
			model = (TextView) view.findViewById(R.id.model);
			countdown = (TextView) view.findViewById(R.id.countdown);
			address = (TextView) view.findViewById(R.id.address);
			create_time = (TextView) view.findViewById(R.id.create_time);
			tv_screen_code = (TextView) view.findViewById(R.id.tv_screen_code);
			tv_current_code = (TextView) view
					.findViewById(R.id.tv_current_code);
			tv_contain_size = (TextView) view
					.findViewById(R.id.tv_contain_size);
			iv_tcode = (ImageView) view.findViewById(R.id.iv_tcode);
			tv_mo_type = (TextView) view.findViewById(R.id.tv_mo_type);
			// This field reads tv_mo_types, a different view from tv_mo_type above.
			types = (TextView) view.findViewById(R.id.tv_mo_types);
		}
	}
}
