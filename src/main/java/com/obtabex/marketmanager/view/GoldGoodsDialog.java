/*
 * Builds a bottom-anchored dialog for buying one product with coins, filled from the proInfo map
 * (keys IMA_ItemName, MPrice, img, m_gold, IMA_ItemID). The constructor builds everything up
 * front, so showDialog and dismissDialog only show or hide it. A HorizontalNumberPicker caps the
 * quantity at what the coin balance covers and reports each change to a total line. The submit
 * button hands the chosen quantity to the host activity's setYXData and opens SubmitOrderActivity
 * with a one-item PayGoods list.
 */
package com.obtabex.marketmanager.view;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.PayGoods;
import com.obtabex.marketmanager.goldmarket.activity.GoldProDetailActivity;
import com.obtabex.marketmanager.order.SubmitOrderActivity;

import java.util.ArrayList;
import java.util.Map;

public class GoldGoodsDialog {

	Button choose_good_submit;
	private Dialog dialog;
	private Activity context;
	private Map<String, String> proInfo;
	public SweetAlertDialog sweet;

	public boolean isClear = false;

	/**
	 * The context is cast to GoldProDetailActivity on submit, so a dialog built from any other
	 * activity fails there with ClassCastException.
	 */
	public GoldGoodsDialog(Activity context, Map<String, String> proInfo, SweetAlertDialog sweet) {
		this.context = context;
		this.proInfo = proInfo;
		this.sweet = sweet;
		initDialog();
	}

	@SuppressWarnings("deprecation")
	public void initDialog() {
		View view = View.inflate(context, R.layout.gold_good_dialog, null);
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.3f;
		wl.gravity = Gravity.BOTTOM;
		wl.width = LayoutParams.FILL_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// The dialog sits at the bottom of the screen, full-width, sized to its content and with a
		// light dim. The same attributes are applied through onWindowAttributesChanged and then
		// again through setAttributes.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setAttributes(wl);
		dialog.getWindow().setFlags(4, 4);
		final HorizontalNumberPicker numberPicker = (HorizontalNumberPicker) view.findViewById(R.id.gold_good_picker);
		final TextView choose_good_name = (TextView) view.findViewById(R.id.gold_good_name);
		TextView choose_good_price = (TextView) view.findViewById(R.id.gold_good_price);
		ImageView choose_good_img = (ImageView) view.findViewById(R.id.gold_good_img);
		ImageView choose_good_close = (ImageView) view.findViewById(R.id.gold_good_close);
		choose_good_submit = (Button) view.findViewById(R.id.gold_good_submit);
		TextView m_gold = (TextView) view.findViewById(R.id.gold_good_usernum);
		final TextView heji = (TextView) view.findViewById(R.id.gold_good_hjje);
		choose_good_name.setText(proInfo.get("IMA_ItemName"));
		choose_good_price.setText(proInfo.get("MPrice"));
		ImageLoader loader = TyhcApplication.getImageLoader();
		loader.get(MyConfig.ImgUrl + proInfo.get("img"),
				ImageLoader.getImageListener(choose_good_img, R.drawable.newspic, 0));
		m_gold.setText("可用金币：" + proInfo.get("m_gold"));
		choose_good_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A quantity of zero, which the picker also reports for empty input, stops here
				// with a toast and keeps the dialog open.
				if (numberPicker.getNumber() == 0) {
					Toast.makeText(context, "请选择数量！", 0).show();
				} else {
					((GoldProDetailActivity) context).setYXData(numberPicker.getNumber());
					ArrayList<PayGoods> pgs = new ArrayList<PayGoods>();
					PayGoods goods = new PayGoods();
					goods.setFreight("");
					goods.setImgurl(proInfo.get("img"));
					goods.setTitle(proInfo.get("IMA_ItemName"));
					goods.setPrice(proInfo.get("MPrice"));
					// Integer.valueOf throws if the product id is missing or not a whole number,
					// which aborts the submit before the order screen opens.
					goods.setProductId(Integer.valueOf(proInfo.get("IMA_ItemID")));
					goods.setQuantity(numberPicker.getNumber());
					pgs.add(goods);
					Intent it = new Intent(context, SubmitOrderActivity.class);
					it.putExtra("payorders", pgs);
					it.putExtra("wherecome", 5);
					context.startActivity(it);
					dialog.dismiss();
				}
			}
		});
		choose_good_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The cap is the coin balance divided by the unit price, truncated: 250 coins at a price
		// of 100 gives 2. If either value is missing or not numeric, this throws and the
		// constructor fails.
		double kyjb = Double.valueOf(proInfo.get("m_gold"));
		final double syjb = Double.valueOf(proInfo.get("MPrice"));
		numberPicker.setMaxNumber((int) (kyjb / syjb));
		numberPicker.setComplete(new HorizontalNumberPicker.ChangeComplete() {

			@Override
			public void onChanged(String number, HorizontalNumberPicker pick) {
				// The total shows only for counts within the cap. With a cap of 2 and a unit price
				// of 100, choosing 2 shows 200.0, because the product is a double.
				if (Integer.valueOf(number) <= numberPicker.getMaxNum()) {
					heji.setText("本次使用" + Double.valueOf(number) * syjb);
				}
			}
		});

	}

	public void showDialog() {
		dialog.show();
	}

	public void dismissDialog() {
		dialog.dismiss();
	}
}
