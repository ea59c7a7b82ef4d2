/*
 * Binds each AddressBean of a list shared with AddressManagerActivity to a row showing consignee,
 * phone and address text, with a default check box and delete, set-default and edit controls.
 * Set-default and delete each show a progress dialog, post to the server, and change the shared
 * list only after a reply whose state is not 0. On success, set-default re-flags every bean,
 * broadcasts com.action.add.address and returns the chosen bean to the activity's caller. On
 * success, delete removes the row and, once the list is empty, broadcasts
 * com.action.delete.address so the activity reloads page 1. Edit hands the bean's fields to
 * AddAddressActivity under request 110.
 */
package com.obtabex.marketmanager.address.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.solrolix.widget.TouchCheckBox;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.address.AddAddressActivity;
import com.obtabex.marketmanager.bean.AddressBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class AddManagerAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	/**
	 * The same list object the activity fills; removals and flag changes made here show up there.
	 */
	private ArrayList<AddressBean> list;
	private LayoutInflater inflater;
	private SweetAlertDialog sweet;
	private boolean isUpdateAddress;
	/**
	 * Its tag carries the position read by onClick(View). The delete button sets it, and so does a
	 * successful set-default in update mode.
	 */
	private PullToRefreshListView lv;
	/**
	 * Value of the InfoCenterPage extra; when it equals "InfoCenterPage", a successful set-default
	 * leaves the activity open.
	 */
	private String info_centerpage;

	public AddManagerAdapter(Context context, ArrayList<AddressBean> list, PullToRefreshListView lv2, Dialog dialog, boolean isUpdateAddress, String info_centerpage) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		sweet = new SweetAlertDialog(context,SweetAlertDialog.PROGRESS_TYPE);
		this.isUpdateAddress = isUpdateAddress;
		this.lv = lv2;
		this.info_centerpage = info_centerpage;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_address_manager, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final AddressBean ab = list.get(position);
		vh.name.setText(ab.getConsignee());
		vh.phone.setText(ab.getPhoneNum());
		// The area is left out when it is empty, null or the text "null", giving "province city
		// detail" instead of four parts.
		if(TextUtils.isEmpty(ab.getArea()) || "null".equals(ab.getArea()) || ab.getArea()==null){
			vh.detail.setText(ab.getProvince()+" "+ab.getCity()+" "+ab.getDetailAddress());
		}else{
			vh.detail.setText(ab.getProvince()+" "+ab.getCity()+" "+ab.getArea()+" "+ab.getDetailAddress());
		}
		// For the default row the listener is removed before setChecked(true), so a listener left
		// on a recycled view cannot act on this change; the check box and the set-default label
		// are both disabled.
		if("是".equals(ab.getIsShippingDefault().trim())){
			vh.setdefault.setEnabled(false);
			vh.tcb.setEnabled(false);
			vh.tcb.setOnCheckedChangeListener(null);
			vh.tcb.setChecked(true);
		}else{
			vh.tcb.setEnabled(true);
			// setChecked(false) runs before the new listener is attached; an old listener from a
			// recycled row acts only on true, so it does nothing here.
			vh.tcb.setChecked(false);
			vh.tcb.setOnCheckedChangeListener(new TouchCheckBox.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(View buttonView, boolean isChecked) {
					if(isChecked){
						// Reads the bean's flag when the box is checked, not when the row was
						// bound.
						if("否".equals(ab.getIsShippingDefault().trim())){
							setDefaultAddress(position);
						}
					}
					
				}
			});
			vh.setdefault.setEnabled(true);
		}
		vh.delete.setVisibility(View.VISIBLE);
		vh.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores the position on the list view so onClick(View) can read it later.
				lv.setTag(position);
				deleteAddress(position);
			}
		});
		vh.setdefault.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("否".equals(ab.getIsShippingDefault().trim())){
					setDefaultAddress(position);
				}
			}
		});
		vh.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// State 2 with the addressId opens AddAddressActivity on this bean's fields;
				// request 110 is the code AddressManagerActivity answers with a reload on result
				// 111.
				Intent it = new Intent(context, AddAddressActivity.class);
				it.putExtra("state", 2);
				it.putExtra("addressId", ab.getAddressId());
				it.putExtra("name", ab.getConsignee());
				it.putExtra("phone", ab.getPhoneNum());
				it.putExtra("area", ab.getArea());
				it.putExtra("city", ab.getCity());
				it.putExtra("detail", ab.getDetailAddress());
				it.putExtra("post", ab.getPostalcode());	
				it.putExtra("province", ab.getProvince());
				((Activity) context).startActivityForResult(it, 110);
			}
		});
		// Unlike the check box and the label, a tap on the whole row skips the 否 check, so tapping
		// the current default sends the request again.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDefaultAddress(position);
			}
		});
		return convertView;
	}

	/**
	 * On success, marks only this row as default locally and broadcasts com.action.add.address. It
	 * then returns the bean and the caller's "position" extra (default 0), as result 201 to the
	 * prize and exchange screens (from "兑换或抽奖商品选择地址", request 200) and 111 to the others,
	 * and finishes unless opened from InfoCenterPage.
	 */
	protected void setDefaultAddress(final int position) {
			sweet.show();
			new HandleAsync().excute(new HandleAsync.Listener() {
				@Override
				public void parse(String result) {
					sweet.dismiss();
					// An empty reply shows a server or network toast and then still reaches the
					// JSON parse below, whose exception is caught and logged.
					if (StringUtil.isNullOrEmpty(result)) {
						String msg;
						if (TyhcApplication.getInstance().isNetConnected()) {
							msg = "服务器无响应，请稍候";
						} else {
							msg = "网络中断，请稍后重试";
						}
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
					try {
						JSONObject js = new JSONObject(result);
						int state = js.getInt("state");
						if (state == 0) {
							Toast.makeText(
									context,
									Constant.getErrorByCode(context,
											js.getString("error_code")),
									Toast.LENGTH_SHORT).show();
						} else {
							// Every loaded bean is set to 否 before the chosen one is set to 是, so
							// the loaded rows hold exactly one default afterwards.
							for (AddressBean bean : list) {
								bean.setIsShippingDefault("否");
							}
							
							list.get(position).setIsShippingDefault("是");
							AddManagerAdapter.this.notifyDataSetChanged();
							// In update mode the position is also stored on the list view for
							// onClick(View).
							if(isUpdateAddress){
								lv.setTag(position);
							}
							Intent it = new Intent();
							it.setAction("com.action.add.address");
							context.sendBroadcast(it);
							Intent intent = new Intent();
							intent.putExtra("ab", (Serializable) list.get(position));
							intent.putExtra("position", ((Activity)context).getIntent().getIntExtra("position", 0));
							((Activity)context).setResult("兑换或抽奖商品选择地址".equals(((Activity)context).getIntent().getStringExtra("from")) ? 201 : 111, intent);
							if(!"InfoCenterPage".equals(AddManagerAdapter.this.info_centerpage)){
								((Activity)context).finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public String getResult() {
					// The addressId is read from the list when the request is built, so the list
					// must still hold that row at this index.
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("addressId", list.get(position)
							.getAddressId() + ""));
					paras.add(new Pair("userId", TyhcApplication.userbean
							.getUserId() + ""));
					paras.add(new Pair("isShippingDefault", "1"));
					return HttpEntity
							.doPostLocal("index.php?r=addshipaddress/setshipaddressdefault", paras);
				}
			});
	}
	@Override
	public void onClick(View v) {
		// Reads the position last stored on the list view; the tag must hold an Integer by then,
		// or the cast fails.
		int position = (Integer) lv.getTag();
		Log.i("position", position+"");
			// In update mode the bean goes back as result 117 and the activity finishes; otherwise
			// the row is deleted.
			if(isUpdateAddress){
				Intent it = new Intent();
				it.putExtra("updateAddress", list.get(position));
				((Activity)context).setResult(117, it);
				((Activity)context).finish();
				
			}else{
				deleteAddress(position );
			}
		
	}

	/**
	 * Deletes one address on the server and, after a reply whose state is not 0, removes the row
	 * at position from the shared list.
	 */
	protected void deleteAddress(final int position) {
		sweet.show();
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				sweet.dismiss();
				if (StringUtil.isNullOrEmpty(result)) {
					String msg;
					if (TyhcApplication.getInstance().isNetConnected()) {
						msg = "服务器无响应，请稍候";
					} else {
						msg = "网络中断，请稍后重试";
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject js = new JSONObject(result);
						int state = js.getInt("state");
						if (state == 0) {
							Toast.makeText(
									context,
									Constant.getErrorByCode(context,
											js.getString("error_code")),
									Toast.LENGTH_SHORT).show();
						} else {
							list.remove(position);
							AddManagerAdapter.this.notifyDataSetChanged();
							// Only loaded rows are counted. With 45 records and 20 loaded,
							// deleting those 20 empties the list, and the broadcast makes the
							// activity fetch page 1 again, which brings back the next 20.
							if(list.size()==0){
								Intent intent = new Intent();
								intent.setAction("com.action.delete.address");
								context.sendBroadcast(intent);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				// Posts one addressId, the userId from TyhcApplication.userbean and isDeleteAll
				// set to 0.
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("addressId", list.get(position)
						.getAddressId() + ""));
				paras.add(new Pair("userId", TyhcApplication.userbean
						.getUserId() + ""));
				paras.add(new Pair("isDeleteAll", "0"));
				return HttpEntity
						.doPostLocal("index.php?r=addshipaddress/deleteshipaddress", paras);
			}
		});	
	}

	/**
	 * Holds the seven views of one item_address_manager row, found once and kept in the row's tag.
	 */
	class ViewHolder {
		public TouchCheckBox tcb;
		public TextView name;
		public TextView phone;
		public TextView detail;
		public TextView setdefault;
		public TextView delete;
		public TextView edit;

		public ViewHolder(View convertView) {
			tcb = (TouchCheckBox) convertView
					.findViewById(R.id.item_tcb_info_check);
			name = (TextView) convertView
					.findViewById(R.id.item_tv_shipping_name);
			phone = (TextView) convertView
					.findViewById(R.id.item_tv_shipping_phone);
			detail = (TextView) convertView
					.findViewById(R.id.item_tv_shipping_detail);
			setdefault = (TextView) convertView
					.findViewById(R.id.item_tv_address_default);
			delete = (TextView) convertView
					.findViewById(R.id.item_tv_address_delete);
			edit = (TextView) convertView
					.findViewById(R.id.item_tv_address_edit);
		}
	}

}
