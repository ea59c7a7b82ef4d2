/*
 * An order-list adapter: each row lists an order's commodities grouped under shop headers, shows
 * the computed total with freight and a deadline tip chosen by exec state, and shows the action
 * buttons that fit the order state. getView binds one order at a time and writes the shared field
 * state before calling setLinCommodity, getPrice, setStateButton and getState, which all read it,
 * so that order must hold. Button clicks reach host code only through the registered listener
 * interfaces. Cancel and pay clicks look the order up by a row-position tag. The other buttons go
 * through the adapter's own onClick, which reads the order id and values stored as view tags
 * during binding.
 */
package com.obtabex.marketmanager.base;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obtabex.marketmanager.ConfirmOfflinePayActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.Commodity;
import com.obtabex.marketmanager.bean.Order;
import com.obtabex.marketmanager.order.OrderInfoActivity;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseOrderAdapter extends BaseAdapter implements OnClickListener{

	/**
	 * Visible to subclasses; list is the caller's own list object, not a copy, so outside changes
	 * show after notifyDataSetChanged.
	 */
	protected Context context;
	protected ArrayList<Order> list;
	private LayoutInflater inflater;
	private ImageLoader imageloader;
	/**
	 * Order state of the row currently being bound; getView sets it and the private helpers read
	 * it, so it is only meaningful during a getView call.
	 */
	private int state;

	/**
	 * Entries read by getState, which expects each one in the form "code:name".
	 */
	private String[] array;

	public BaseOrderAdapter(Context context,ArrayList<Order> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.imageloader = TyhcApplication.getImageLoader();
		array = context.getResources().getStringArray(R.array.array_order_state);
	}
	public void updateList(ArrayList<Order> ls){
		// Swaps the reference and redraws; position tags already on buttons are resolved against
		// the new list at click time.
		this.list=ls;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable across list updates.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			// Inflated with no parent, so root layout params from the XML are not applied.
			convertView = inflater.inflate(R.layout.item_order_list, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final Order o = list.get(position);
		// Must be set before the helper calls below, since they read the field instead of taking
		// the state as a parameter.
		state = o.getState();
		List<Commodity> cs = o.getCommodities();
		setLinCommodity(vh, cs);

		// cs.size() counts commodity entries, not the sum of their quantities.
		vh.tv_quantity.setText("共" + cs.size() + "件商品，合计：");
		vh.tv_freight.setText("(含运费￥" +StringUtil.getTwoPoint(o.getFreight())+ ")");

		// Writes tv_price and tv_rest and the order's sumPrice; the orderPric string below reads
		// those views, so this call must come first.
		getPrice(cs, o.getFreight(), vh,o);
		String info="";
		// Only exec states 35, 39, 40 and 90 produce a tip; any other value leaves info empty and
		// the tip view is hidden.
		switch (o.getExecState()) {
		case 35:
			info= "卖家如若不进行任何操作，系统将于" + o.getExecTime() + " 之前自动进行“同意退货、全额退款”操作！";
			break;
		case 39:
			info="卖家如若不进行任何操作，系统将于" + o.getExecTime() + " 之前自动进行同意退款申请操作！";
			break;
		case 40:
			info="系统将于" + o.getExecTime() + " 之前自动进行收货确认。";
			// The delay hint is appended only while no delay has been used, matching the delay
			// button rule in setStateButton.
			if(o.getHasDelay()==0){
				info= info+ "若您未收到商品，点'延期收货'延期三天确认收货!";
			}
			break;
		case 90:
			info="请您在" + o.getExecTime() + " 之前进行付款，否则系统将自动取消该次订单！";
			break;
		default:
			break;
		}
		if (StringUtil.isNullOrEmpty(info)){
			vh.tv_tip.setVisibility(View.GONE);
		}else{
			vh.tv_tip.setText(info);
			vh.tv_tip.setVisibility(View.VISIBLE);
		}

		// Built from the already-bound texts, e.g. tv_price "33" and tv_rest ".10" give "￥33.10"
		// followed by the freight text.
		String orderPric="￥" + vh.tv_price.getText().toString()
				+ vh.tv_rest.getText().toString()
				+ vh.tv_freight.getText().toString();
		// Keyed tags carry creation time and display price for the refund and return handlers in
		// onClick; state 14 writes keys on the cancel button, which that button's own listener
		// does not read.
		switch (state) {
		case 14:// 取消订单
			vh.btn_cancel.setTag(R.drawable.ic_pulltorefresh_arrow_up, o.getCreateTime());
			vh.btn_cancel.setTag(R.drawable.ic_richpush_actionbar_back, orderPric);
			break;

		case 20:// 申请退款
			vh.btn_refund.setTag(R.drawable.ic_page_indicator_focused,o.getCreateTime());
			vh.btn_refund.setTag(R.drawable.ic_pulltorefresh_arrow,orderPric);
			break;
		case 30:// 申请退货
			vh.btn_return.setTag(R.drawable.ic_launcher, o.getCreateTime());
			vh.btn_return.setTag(R.drawable.ic_page_indicator, orderPric);
			break;
		default:
			break;
		}

		Log.i("IMG", "is_Invoice===" + list.get(0).getIs_Invoice());
		// Overwrites the plain tag with the row position; the keyed tags set above are kept
		// because they use separate keys.
		vh.btn_cancel.setTag("" + position);
		// Replaces the adapter listener set in ViewHolder, so cancel clicks never reach the
		// adapter's onClick.
		vh.btn_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();
				Order od = list.get(Integer.valueOf(tag));
				if (cl != null) {
					cl.cancelOrder(od.getOrderId(), od.getCreateTime()+"", StringUtil.getTwoPoint(od.getSumPrice()));	
				}
			}
		});
		// Plain tag holds the order id, which onClick passes to the listeners.
		vh.btn_delete.setTag(o.getOrderId());
		vh.btn_receiving.setTag(o.getOrderId());
		vh.btn_refund.setTag(o.getOrderId());
		vh.btn_return.setTag(o.getOrderId());
		vh.btn_cancel_refund.setTag(o.getOrderId());
		vh.btn_cancel_return.setTag(o.getOrderId());
		vh.btn_delay.setTag(o.getOrderId());

		// Button visibility depends on state, so it is set on every bind, including when the row
		// is reused.
		setStateButton(vh, o.getHasDelay(), o.getIs_Invoice());

		// The position is stored as text and parsed back on click, so the order is looked up in
		// whatever list is current then.
		vh.btn_pay.setTag("" + position);
		vh.btn_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();
				Order od = list.get(Integer.valueOf(tag));
				// Without a pay listener neither branch runs, including the offline-payment
				// screen.
				if (pol != null) {
					// State 10 pays online with the payBody and total tags written by
					// setLinCommodity and getPrice; state 12 opens the offline-payment
					// confirmation instead.
					if(od.getState()==10) {
						pol.payOrder(od.getOrderId(), (String) v.getTag(R.drawable.ico_vivo_background),
								(String) v.getTag(R.drawable.icon_activenum_shopcenter));
					} else if (od.getState()==12) {
						// 线下支付
						Intent intent = new Intent(context,ConfirmOfflinePayActivity.class);
						intent.putExtra("orderId", od.getOrderId());
						intent.putExtra("isNeedInvoice", 0);
						context.startActivity(intent);
					}
				}

			}
		});

		// Tapping the row opens the order details with its fields as extras and waits for a result
		// under request code 119, which needs context to be an Activity; rows without an order id
		// do nothing.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (StringUtil.isNullOrEmpty(o.getOrderId())) {
					return;
				}
				Intent it = new Intent(context, OrderInfoActivity.class);
				it.putExtra("state", o.getState());
				it.putExtra("orderId", o.getOrderId());
				it.putParcelableArrayListExtra("commodities", o.getCommodities());
				it.putExtra("contactTel", o.getContactTel());
				it.putExtra("ct", o.getCreateTime());
				it.putExtra("dt", o.getDeliveryTime());
				it.putExtra("ft", o.getFinishTime());
				it.putExtra("pt", o.getPayTime());
				it.putExtra("rft", o.getRefundTime());
				it.putExtra("rtt", o.getReturnTime());
				it.putExtra("cc", o.getCompanyCode());
				it.putExtra("freight", o.getFreight());
				it.putExtra("tn", o.getTrackingNum());
				it.putExtra("ab", o.getAddressBean());
				it.putExtra("ic", o.getIckdCompany());
				it.putExtra("it", o.getInvoiceTitle());
				it.putExtra("execState", o.getExecState());
				it.putExtra("execTime", o.getExecTime());
				it.putExtra("hasDelay", o.getHasDelay());
				it.putExtra("remark", o.getRemark());
				it.putExtra("invoiceType", o.getInvoiceType());
				it.putExtra("isInvoice", o.getIsNeedInvoice());
				((Activity)context).startActivityForResult(it, 119);
			}
		});
		return convertView;
	}

	/**
	 * 设置状态操作按钮的显示隐藏
	 * 
	 * @param vh
	 * @param hasDelay
	 * @param is_Invoice
	 */
	private void setStateButton(final ViewHolder vh, int hasDelay, int is_Invoice) {
		// Each listed state sets all nine buttons; a state with no case (for example 14) changes
		// no visibility, so the row keeps whatever it showed at its last bind.
		switch (state) {
		case 10:// [未付款]
			vh.btn_cancel.setVisibility(View.VISIBLE);
			vh.btn_pay.setVisibility(View.VISIBLE);
			vh.btn_cancel_refund.setVisibility(View.GONE);
			vh.btn_cancel_return.setVisibility(View.GONE);
			vh.btn_delay.setVisibility(View.GONE);
			vh.btn_delete.setVisibility(View.GONE);
			vh.btn_receiving.setVisibility(View.GONE);
			vh.btn_refund.setVisibility(View.GONE);
			vh.btn_return.setVisibility(View.GONE);
			break;
		case 12:// [线下支付申请]
			vh.btn_cancel.setVisibility(View.VISIBLE);
			vh.btn_pay.setVisibility(View.GONE);
			vh.btn_cancel_refund.setVisibility(View.GONE);
			vh.btn_cancel_return.setVisibility(View.GONE);
			vh.btn_delay.setVisibility(View.GONE);
			vh.btn_delete.setVisibility(View.GONE);
			vh.btn_receiving.setVisibility(View.GONE);
			vh.btn_refund.setVisibility(View.GONE);
			vh.btn_return.setVisibility(View.GONE);
			break;
		case 11:// [已取消]
		case 36:// [同意退货]（卖家同意买家的退货申请，待买家退货）
		case 40:// [已收货]
			vh.btn_cancel.setVisibility(View.GONE);
			vh.btn_pay.setVisibility(View.GONE);
			vh.btn_cancel_refund.setVisibility(View.GONE);
			vh.btn_cancel_return.setVisibility(View.GONE);
			vh.btn_delay.setVisibility(View.GONE);
			vh.btn_delete.setVisibility(View.GONE);
			vh.btn_receiving.setVisibility(View.GONE);
			vh.btn_refund.setVisibility(View.GONE);
			vh.btn_return.setVisibility(View.GONE);
			break;
		case 20:// [已申请退款]（买家已提交退款申请，待卖家审核）
			vh.btn_cancel.setVisibility(View.GONE);
			vh.btn_pay.setVisibility(View.GONE);
			vh.btn_cancel_refund.setVisibility(View.GONE);
			vh.btn_cancel_return.setVisibility(View.GONE);
			vh.btn_delay.setVisibility(View.GONE);
			vh.btn_delete.setVisibility(View.GONE);
			vh.btn_receiving.setVisibility(View.GONE);
			vh.btn_refund.setVisibility(View.VISIBLE);
			vh.btn_return.setVisibility(View.GONE);
			break;
		case 30:// [已发货]
			vh.btn_cancel.setVisibility(View.GONE);
			vh.btn_pay.setVisibility(View.GONE);
			vh.btn_cancel_refund.setVisibility(View.GONE);
			vh.btn_cancel_return.setVisibility(View.GONE);
			// Delay is offered only for shipped orders whose hasDelay is 0.
			vh.btn_delay.setVisibility(hasDelay == 0 ? View.VISIBLE : View.GONE);
			vh.btn_delete.setVisibility(View.GONE);
			vh.btn_receiving.setVisibility(View.VISIBLE);
			vh.btn_refund.setVisibility(View.GONE);
			vh.btn_return.setVisibility(View.VISIBLE);
			break;
		case 32:// [已发货--退款]（卖家同意买家的退款申请，待买家退货）
			vh.btn_cancel.setVisibility(View.GONE);
			vh.btn_pay.setVisibility(View.GONE);
			vh.btn_cancel_refund.setVisibility(View.VISIBLE);
			vh.btn_cancel_return.setVisibility(View.GONE);
			vh.btn_delay.setVisibility(View.GONE);
			vh.btn_delete.setVisibility(View.GONE);
			vh.btn_receiving.setVisibility(View.GONE);
			vh.btn_refund.setVisibility(View.GONE);
			vh.btn_return.setVisibility(View.GONE);
			break;
		case 35:// [已发货--已申请退货]（买家已申请退货，待卖家审核）
			vh.btn_cancel.setVisibility(View.GONE);
			vh.btn_pay.setVisibility(View.GONE);
			vh.btn_cancel_refund.setVisibility(View.GONE);
			vh.btn_cancel_return.setVisibility(View.VISIBLE);
			vh.btn_delay.setVisibility(View.GONE);
			vh.btn_delete.setVisibility(View.GONE);
			vh.btn_receiving.setVisibility(View.GONE);
			vh.btn_refund.setVisibility(View.GONE);
			vh.btn_return.setVisibility(View.GONE);
			break;
		case 90:// [系统自动取消]
			vh.btn_cancel.setVisibility(View.GONE);
			vh.btn_pay.setVisibility(View.GONE);
			vh.btn_cancel_refund.setVisibility(View.GONE);
			vh.btn_cancel_return.setVisibility(View.GONE);
			vh.btn_delay.setVisibility(View.GONE);
			vh.btn_delete.setVisibility(View.VISIBLE);
			vh.btn_receiving.setVisibility(View.GONE);
			vh.btn_refund.setVisibility(View.GONE);
			vh.btn_return.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * order 的价格合计
	 * 
	 * @param cs
	 * @param freight
	 * @param vh
	 * @param od
	 */
	private void getPrice(List<Commodity> cs, String freight, ViewHolder vh, Order od) {
		// Sums price times quantity per commodity, then adds freight; e.g. "12.50" x2 and "3.10"
		// x1 with freight "5" give 25.0 + 3.1 + 5 = 33.1, formatted "33.10".
		float price = 0;
		for (int i = 0; i < cs.size(); i++) {
			Commodity c = cs.get(i);
			String p = c.getPrice();

			// 返回BigDecimal对象的数值,防止数字舍入问题
			BigDecimal b = new BigDecimal(p);
			// BigDecimal keeps each product exact, but it is narrowed to float before summing, so
			// the running total is a float sum.
			float result = b.multiply(new BigDecimal(c.getQuantity())).floatValue();
			
			price += result;
		}
		// A freight or price that is not a number throws here or in the BigDecimal constructor,
		// failing the bind of the whole row.
		float fee = Float.parseFloat(freight);
		price += fee;

		// Locale.US guarantees a '.' separator, which the indexOf(".") split below depends on.
		String pri = String.format(Locale.US, "%.2f",price);
		vh.btn_pay.setTag(R.drawable.icon_activenum_shopcenter, pri);

		// Splits "33.10" into "33" for tv_price and ".10" for tv_rest.
		String pre = pri.substring(0, pri.indexOf("."));
		String rest = pri.substring(pri.indexOf("."));
		vh.tv_price.setText(pre);
		vh.tv_rest.setText(rest);

		// The full two-decimal total is stored as sumPrice, and the cancel listener passes that
		// value on.
		od.setSumPrice(pri);
	}

	private void setLinCommodity(ViewHolder vh, List<Commodity> cs) {
		// Clears the rows left from the order this reused view last showed before adding one view
		// per commodity.
		vh.lin.removeAllViews();
		String payBody = "";
		for (int i = 0; i < cs.size(); i++) {
			View v = inflater.inflate(R.layout.item_lin_commodity, null);
			final LinearLayout lin = (LinearLayout) v.findViewById(R.id.lin_item_shop_title);
			final TextView tv_shop = (TextView) v.findViewById(R.id.tv_item_shop_title);
			TextView tv_state = (TextView) v.findViewById(R.id.tv_item_order_state);
			final ImageView iv = (ImageView) v.findViewById(R.id.iv_item_commodity);
			final TextView tv_title = (TextView) v.findViewById(R.id.tv_item_commodity_title);
			final TextView tv_price = (TextView) v.findViewById(R.id.tv_item_commodity_price);
			TextView tv_quantity = (TextView) v.findViewById(R.id.tv_item_commodity_quantity);
			final TextView tv_item_commodity_property = (TextView) v.findViewById(R.id.tv_item_commodity_property);
			final TextView tv_item_commodity_property1 = (TextView) v.findViewById(R.id.tv_item_commodity_property1);
			final Commodity c = cs.get(i);
			String property = c.getSOI_property();
			String property1 = c.getSOI_property1();
			if(ValidateUtil.isEmpty(property)){
				tv_item_commodity_property.setVisibility(View.GONE);
			}else{
				tv_item_commodity_property.setVisibility(View.VISIBLE);
				tv_item_commodity_property.setText(property);
			}
			if(ValidateUtil.isEmpty(property1)){
				tv_item_commodity_property1.setVisibility(View.GONE);
			}else{
				tv_item_commodity_property1.setVisibility(View.VISIBLE);
				tv_item_commodity_property1.setText(property1);
			}
			final String shopName;
			// Commodities without a shop name are shown under the app name.
			if(StringUtil.isNullOrEmpty(c.getShopName())){
				shopName = context.getResources().getString(R.string.app_name);
			}else{
				shopName = c.getShopName();
			}
			// The shop header shows on the first commodity and whenever the shop id differs from
			// the previous one, so only consecutive same-shop items share a header; each view is
			// freshly inflated, so the header only ever needs hiding.
			if(i!=0){
				int shopId = c.getShopId();
				Commodity commodity = cs.get(i-1);
				if(shopId==commodity.getShopId()){
					lin.setVisibility(View.GONE);
				}else{
					tv_shop.setText(shopName);
					tv_state.setText(getState());
				}
			}else{
				tv_shop.setText(shopName);
				tv_state.setText(getState());
			}
			tv_shop.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
				}
				
			});
			// Loads from the configured image base URL plus the commodity path, with the same
			// placeholder for loading and error.
			imageloader.get(MyConfig.ImgUrl + c.getImgurl(),ImageLoader.getImageListener(iv, R.drawable.product_loading, R.drawable.product_loading));
			tv_title.setText(c.getTitle());
			// Accumulates every commodity title with a newline; this becomes the payBody passed to
			// payOrder.
			payBody += c.getTitle() + "\n";
			tv_price.setText(StringUtil.getTwoPoint(c.getPrice()));
			tv_quantity.setText("x " + c.getQuantity());
			if(!StringUtil.isNullOrEmpty(c.getSizeScale())){
				c.getSizeScale().substring(0, c.getSizeScale().length()-1);
			}
			vh.lin.addView(v);
		}
		// When the text is 3 characters or shorter the payBody tag is not written for this bind.
		if(payBody.length()>3){
			vh.btn_pay.setTag(R.drawable.ico_vivo_background, payBody.substring(0, payBody.length()-2));
		}
	}

	private String getState() {
		// Looks up the display name for the current state in the string array; returns an empty
		// string when no entry matches.
		String st = String.valueOf(state);
		String stateStr = "";
		for (String s : array) {
			// Matching is by substring, and the last matching entry wins; a matching entry without
			// ':' would throw on the [1] index.
			if (s.contains(st)) {
				// 数组项格式为 "状态码:状态名"
				stateStr = s.split(":")[1];
			}
		}
		return stateStr;
	}

	/**
	 * Holds the row's views, found once per inflated row and reused through the view tag.
	 */
	class ViewHolder {
		public LinearLayout lin;
		public TextView tv_quantity, tv_price, tv_tip, tv_freight, tv_rest;
		public Button btn_delete, btn_cancel, btn_delay, btn_cancel_refund,btn_cancel_return;
		public Button btn_refund, btn_receiving, btn_return, btn_pay;

		public ViewHolder(View v) {
			lin = (LinearLayout) v.findViewById(R.id.lin_item_commodity);
			tv_quantity = (TextView) v.findViewById(R.id.tv_item_quantity);
			tv_price = (TextView) v.findViewById(R.id.tv_item_price);
			tv_tip = (TextView) v.findViewById(R.id.item_tv_tip);
			tv_freight = (TextView) v.findViewById(R.id.tv_item_freight);
			tv_rest = (TextView) v.findViewById(R.id.tv_item_price_rest);

			btn_delete = (Button) v.findViewById(R.id.btn_item_delete_order);
			btn_cancel = (Button) v.findViewById(R.id.btn_item_cancel_order);
			btn_delay = (Button) v.findViewById(R.id.btn_item_delay_order);
			btn_cancel_refund = (Button) v.findViewById(R.id.btn_item_cancel_refund_order);
			btn_cancel_return = (Button) v.findViewById(R.id.btn_item_cancel_return_order);

			btn_refund = (Button) v.findViewById(R.id.btn_item_apply_for_refund);
			btn_receiving = (Button) v.findViewById(R.id.btn_item_confirm_receiving);
			btn_return = (Button) v.findViewById(R.id.btn_item_apply_for_return_goods);
			btn_pay = (Button) v.findViewById(R.id.btn_item_pay_order);

			// Eight buttons route to the adapter's onClick; pay has its own listener in getView,
			// and cancel's is replaced there.
			btn_cancel.setOnClickListener(BaseOrderAdapter.this);
			btn_cancel_refund.setOnClickListener(BaseOrderAdapter.this);
			btn_cancel_return.setOnClickListener(BaseOrderAdapter.this);
			btn_delete.setOnClickListener(BaseOrderAdapter.this);
			btn_refund.setOnClickListener(BaseOrderAdapter.this);
			btn_receiving.setOnClickListener(BaseOrderAdapter.this);
			btn_return.setOnClickListener(BaseOrderAdapter.this);
			btn_delay.setOnClickListener(BaseOrderAdapter.this);
		}

	}
	
	/**
	 * Each stays null until its setter is called, and clicks with a null listener are ignored.
	 */
	private OnDeleteListener dl;
	private OnCancelListener cl;
	private OnRefundListener rfl;
	private OnReceivingListener rcl;
	private OnReturnListener rgl;
	private OnPayOrderListener pol;
	private OnDelayOrderListener dol;
	private OnCancelRefundListener crl;
	private OnCancelReturnListener crt;
	
	/**
	 * 删除
	 */
	public interface OnDeleteListener{
		void deleteOrder(String orderId);
	}
	/**
	 * 取消
	 */
	public interface OnCancelListener{
		/**
		 * createTime is the creation time turned into text and orderPrice is the two-decimal
		 * sumPrice computed in getPrice.
		 */
		void cancelOrder(String orderId,String createTime, String orderPrice);
	}
	/**
	 * 申请退款
	 */
	public interface OnRefundListener{
		/**
		 * orderPrice here is the display string built in getView, with the currency sign and
		 * freight text.
		 */
		void refundOrder(String orderId,String createTime, String orderPrice);
	}
	/**
	 * 确认收货
	 */
	public interface OnReceivingListener{
		void receivingOrder(String orderId);
	}
	/**
	 * 申请退货
	 */
	public interface OnReturnListener{
		void returnOrder(String orderId,String createTime, String orderPrice);
	}
	/**
	 * 取消退货申请
	 */
	public interface OnCancelReturnListener{
		void cancelReturn(String orderId);
	}
	/**
	 * 线上支付
	 */
	public interface OnPayOrderListener{
		/**
		 * price is the plain "%.2f" total from getPrice.
		 */
		void payOrder(String orderId,String payBody, String price);
	}
	/**
	 * 延期收货
	 */
	public interface OnDelayOrderListener{
		void delayOrder(String orderId);
	}
	/**
	 * 取消退款申请
	 */
	public interface OnCancelRefundListener{
		void cancelRefund(String orderId);
	}
	
	public void setOnDeleteListener(OnDeleteListener l){
		dl = l;
	}
	public void setOnCancelListener(OnCancelListener l){
		cl = l;
	}
	public void setOnRefundListener(OnRefundListener l){
		rfl = l;
	}
	public void setOnReceivingListener(OnReceivingListener l){
		rcl = l;
	}
	public void setOnReturnListener(OnReturnListener l){
		rgl = l;
	}
	public void setOnPayOrderListener(OnPayOrderListener l){
		pol = l;
	}
	public void setOnDelayOrderListener(OnDelayOrderListener l){
		dol = l;
	}
	public void setOnCancelRefundListener(OnCancelRefundListener l){
		crl =l;
	}
	public void setOnCancelReturnListener(OnCancelReturnListener l){
		crt =l;
	}
	
	//按钮
	@Override
	public void onClick(View v){
		// Dispatches by button id; the plain tag on every handled button is the order id written
		// in getView.
		switch (v.getId()) {
		case R.id.btn_item_delete_order:
			if(dl!=null){
				dl.deleteOrder((String) v.getTag());
			}
			break;
			
		case R.id.btn_item_apply_for_refund://申请退款
			if(rfl!=null){
				// Reads the creation time and display price from the keyed tags written in getView
				// for state 20.
				rfl.refundOrder((String) v.getTag(),(String)v.getTag(R.drawable.ic_page_indicator_focused),
						(String)v.getTag(R.drawable.ic_pulltorefresh_arrow));
			}
			break;
			
		case R.id.btn_item_confirm_receiving:
			if(rcl!=null){
				rcl.receivingOrder((String)v.getTag());
			}
			break;
			
		case R.id.btn_item_apply_for_return_goods://申请退货
			if(rgl!=null){
				rgl.returnOrder((String) v.getTag(),(String)v.getTag(R.drawable.ic_launcher),
						(String)v.getTag(R.drawable.ic_page_indicator));
			}
			break;
			
		case R.id.btn_item_delay_order://延期收货
			if(dol!=null){
				dol.delayOrder((String)v.getTag());
			}
			break;
			
		case R.id.btn_item_cancel_refund_order://取消退款申请
			if(crl!=null){
				crl.cancelRefund((String)v.getTag());
			}
			break;
			
		case R.id.btn_item_cancel_return_order://取消退货申请
			if(crt!=null){
				crt.cancelReturn((String)v.getTag());
			}
			break;
			
		default:
			break;
		}
	}
	
}
