/*
 * Shows one order: its id, state, time, product picture, name, price, quantity, total, shipping
 * details and delivery address. The order is read from the selected order field of the application
 * object, which the calling tab sets before starting this screen. If no order is stored, a toast
 * is shown and the screen closes right away.
 */
package com.obtabex.marketmanager.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.OrderBean;
import com.obtabex.marketmanager.bean.jsonAddress;
import com.obtabex.marketmanager.down_order.Good_Item_Info;

/**
 * 订单详情（旧版）：显示订单页签里点中的订单，订单由页签放在 TyhcApplication 上。
 */
public class Show_Order_Detail extends Parent {

	@ViewInject(R.id.order_detail_id)
	TextView order_detail_id;
	@ViewInject(R.id.order_detail_state)
	TextView order_detail_state;
	@ViewInject(R.id.order_detail_time)
	TextView order_detail_time;
	@ViewInject(R.id.order_detail_pic)
	ImageView order_detail_pic;
	@ViewInject(R.id.order_detail_name)
	TextView order_detail_name;
	@ViewInject(R.id.order_detail_price)
	TextView order_detail_price;
	@ViewInject(R.id.order_detail_num)
	TextView order_detail_num;
	@ViewInject(R.id.order_detail_total)
	TextView order_detail_total;
	@ViewInject(R.id.order_detail_ship_layout)
	LinearLayout order_detail_ship_layout;
	@ViewInject(R.id.order_detail_ship)
	TextView order_detail_ship;
	@ViewInject(R.id.order_detail_address)
	TextView order_detail_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_order_detail);
		setLabel("订单详情");
		setTopRightBtnSatate(View.GONE, null);
		// Runs after setContentView, because the views must already be in the layout to be
		// injected.
		ViewUtils.inject(this);
		TyhcApplication mInstance = (TyhcApplication) getApplication();
		OrderBean order = mInstance.getSelectedOrder();
		// Without a selected order nothing can be shown, so the screen closes. The return keeps
		// the code below from using a null order.
		if (order == null) {
			showToast("订单不存在");
			finish();
			return;
		}
		Good_Item_Info goodinfo = order.getGoodinfo();
		order_detail_id.setText("订单号：" + order.getId());
		order_detail_state.setText(order.getOrder_state());
		order_detail_time.setText("下单时间：" + order.getCreate_time());
		// BitmapUtils loads the product image from its URI into the view.
		new BitmapUtils(this).display(order_detail_pic, goodinfo.getImage_uri());
		order_detail_name.setText(goodinfo.getGood_name());
		order_detail_price.setText("￥ " + goodinfo.getGood_price());
		order_detail_num.setText("* " + order.getNum());
		order_detail_total.setText("合计：￥ " + order.getTotalprice());
		// 有物流公司和单号时才显示物流
		if (TextUtils.isEmpty(order.getShip_company()) || TextUtils.isEmpty(order.getShipid())) {
			// The shipping block is hidden when either value is empty. A half-filled shipping
			// record is never shown.
			order_detail_ship_layout.setVisibility(View.GONE);
		} else {
			order_detail_ship.setText("物流公司：" + order.getShip_company() + "\n快递单号：" + order.getShipid());
		}
		jsonAddress address = order.getAddress();
		if (address != null) {
			// Gives "name␣␣contact", then on a new line the area followed directly by the street
			// address with no separator. For example, area "A区" and address "B路1号" show as
			// "A区B路1号".
			order_detail_address.setText(address.getName() + "  " + address.getContact() + "\n" + address.getArea() + address.getAddress());
		} else {
			order_detail_address.setText("暂无收货地址");
		}
	}
}
