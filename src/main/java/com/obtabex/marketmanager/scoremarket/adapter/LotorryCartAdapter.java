/*
 * Shows the lottery entries in a cart as list rows and keeps each row's participation count in
 * step with the server. getView fills a row with the title, image, remaining and total counts, and
 * a subtotal, then wires the quantity controls. The plus, minus, fill-all, edit-box Done and
 * focus-revealed finish buttons all end in UpdateLotorryCart, and the delete icon ends in
 * DeleteShopCart. Both post the entry id to the cart endpoint and change the backing list only
 * when the response code is 200. They then call qChangedCallback and redraw, so setQuntity must be
 * given a callback before any request succeeds.
 */
package com.obtabex.marketmanager.scoremarket.adapter;

import com.obtabex.marketmanager.net.MyConfig;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.scoremarket.bean.LotorryCartbean;
import com.obtabex.marketmanager.utils.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

public class LotorryCartAdapter extends BaseAdapter {
	private ArrayList<LotorryCartbean> list;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * One progress dialog shared by every update and delete request; it is shown only if not
	 * already showing, so overlapping requests share it.
	 */
	private SweetAlertDialog sweet;
	/**
	 * Scratch values rewritten on every getView call, so they only hold the last row's subtotal.
	 */
	private float price = 0;
	private BigDecimal big= new BigDecimal(0);
	private BigDecimal bd= new BigDecimal(0);
	/**
	 * Notified after each successful update or delete, so the owner can recount the cart.
	 */
	public QuantityChangedCallback qChangedCallback;
	public interface QuantityChangedCallback {
    	public void setActQuantity();
    }

	public LotorryCartAdapter(Context context, ArrayList<LotorryCartbean> list) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = TyhcApplication.getImageLoader();
		this.sweet = new SweetAlertDialog(context,
				SweetAlertDialog.PROGRESS_TYPE);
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
	/**
	 * Stores the callback that UpdateLotorryCart and DeleteShopCart invoke without a null check.
	 */
	public void setQuntity(QuantityChangedCallback qchange) {
		this.qChangedCallback = qchange;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewholder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lotorry_shopcart_list_item,
					null);
			vh = new Viewholder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (Viewholder) convertView.getTag();
		}
		// A final copy so the anonymous listeners below can reach this row's views.
		final Viewholder viewholder = vh;
		// Rows with no image keep whatever the recycled view last showed.
		if (!StringUtil.isEmpty(list.get(position).getImage())) {
			imageLoader.get(
					MyConfig.ImgUrl
							+ list.get(position).getImage(),
					ImageLoader.getImageListener(vh.lotorry_cart_img,
							R.drawable.product_loading,
							R.drawable.product_loading));
		}
		vh.lotorry_cart_name.setText(list.get(position).getTitle());// 商品名称
		// Shows the smaller of the chosen count and the remaining count, for example num 5 with
		// residue 3 shows 3. lotorry_num is looked up by the same id as the quantity edit box, so
		// this fills that box.
		if(Integer.valueOf(list.get(position).getNum())>Integer.valueOf(list.get(position).getResidue())){
			vh.lotorry_num.setText(list.get(position).getResidue());// 商品数量
		}else{
			vh.lotorry_num.setText(list.get(position).getNum());// 商品数量
		}
		vh.lotorry_rest_grade.setText("剩余：" + list.get(position).getResidue());// 商品剩余积分
		vh.lotorry_all_grade.setText("总需：" + list.get(position).getTotal());// 商品总积分
		// Resets a recycled row to plus/minus mode; the finish button appears only once the edit
		// box gains focus.
		vh.lotorry_btn_finish.setVisibility(View.GONE);
		vh.iv_shopcart_lotorry_plus.setVisibility(View.VISIBLE);
		vh.lotorry_shopcart_minus.setVisibility(View.VISIBLE);
		// Subtotal is req × num rounded half-up to a whole number, for example req 2.5 and num 3
		// give 7.5, which shows as 8.
		bd = new BigDecimal(list.get(position).getReq());
		big = bd.multiply(new   BigDecimal(list.get(position).getNum()));
		price = big.setScale(0,BigDecimal.ROUND_HALF_UP).floatValue();
		vh.item_all_text.setText("小计："+String.format("%.0f", price));
		vh.et_lotorry_shopcart_quantity
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// 当更改数量输入框获取焦点时更改加减按钮可见性为gone
						if (hasFocus) {
							viewholder.lotorry_shopcart_minus
									.setVisibility(View.GONE);
							viewholder.iv_shopcart_lotorry_plus
									.setVisibility(View.GONE);
							viewholder.lotorry_btn_finish
									.setVisibility(View.VISIBLE);
							viewholder.lotorry_btn_finish
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Disabled until UpdateLotorryCart's response
											// re-enables it, to stop repeat taps.
											viewholder.lotorry_btn_finish
													.setClickable(false);
											String num = viewholder.et_lotorry_shopcart_quantity
													.getText().toString();
											// An empty box becomes 0, which falls to the last
											// branch and sends 1.
											if (StringUtil.isEmpty(num)) {
												num = "0";
											}
											// An input within 1..residue is sent as is. An input
											// above residue is capped, for example 7 with residue
											// 4 sends 4. Zero or a negative number sends 1.
											if (Integer.parseInt(num) > 0
													&& Integer.parseInt(num) <= Integer
															.valueOf(list
																	.get(position)
																	.getResidue())) {
												UpdateLotorryCart(viewholder,
														position, num);
											} else if (Integer.parseInt(num) > Integer
													.valueOf(list
															.get(position)
															.getResidue())) {
												UpdateLotorryCart(viewholder,
														position, list.get(
																position)
																.getResidue());
											} else {
												UpdateLotorryCart(viewholder,
														position, "1");
											}
										}
									});
						}
					}
				});

		// 增加购物车中商品数量
		vh.iv_shopcart_lotorry_plus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Adding past the remaining count keeps it at residue and warns, but the update is
				// still posted.
				int num = Integer.valueOf(list.get(position).getNum()) + 1;
				if (num > Integer.valueOf(list.get(position).getResidue())) {
					num = Integer.valueOf(list.get(position).getResidue());
					Toast.makeText(context, "抽奖参与次数不能超过剩余次数", Toast.LENGTH_LONG)
							.show();
				}
				UpdateLotorryCart(viewholder, position, num + "");
			}
		});

		// 减少购物车中商品数量
		vh.lotorry_shopcart_minus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				viewholder.lotorry_shopcart_minus.setClickable(false);
				int num = Integer.valueOf(list.get(position).getNum()) - 1;
				// Only a drop to exactly 0 is lifted back to 1, keeping at least one
				// participation.
				if (num == 0) {
					num = 1;
					Toast.makeText(context, "抽奖参与次数至少一次", Toast.LENGTH_LONG)
							.show();
				}
				UpdateLotorryCart(viewholder, position, num + "");
			}
		});
		// 完成更新数量
		vh.lotorry_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewholder.lotorry_finish.setClickable(false);
				// Sets the count to everything that remains for this entry.
				int num = Integer.valueOf(list.get(position).getResidue());
				UpdateLotorryCart(viewholder, position, num + "");
			}
		});

		vh.et_lotorry_shopcart_quantity
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the Done action with a non-empty box triggers an update; the value
						// is capped at residue but not raised from zero.
						if (actionId == EditorInfo.IME_ACTION_DONE
								&& !StringUtil.isEmpty(viewholder.et_lotorry_shopcart_quantity
										.getText().toString())) {
							int quantity = Integer.valueOf(viewholder.et_lotorry_shopcart_quantity
									.getText().toString());
							if (quantity > Integer.valueOf(list.get(position)
									.getResidue())) {
								quantity = Integer.valueOf(list.get(position)
										.getResidue());
							}
							
							UpdateLotorryCart(viewholder, position, quantity
									+ "");
						}
						// Returning false leaves the event unconsumed, so the keyboard's default
						// Done handling still runs.
						return false;
					}
				});
		// 移除购物车中某一项
		vh.lotorry_shopcart_delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				viewholder.lotorry_shopcart_delete.setClickable(false);
				DeleteShopCart(viewholder, position);
			}
		});
		return convertView;
	}

	/**
	 * 删除购物车内某项
	 */
	private void DeleteShopCart(final Viewholder vh, final int position) {
		// Posts the entry id to the delete endpoint. On code 200 it removes the item at the
		// position captured when the row was bound, then notifies the callback and redraws.
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				// The dialog is closed and the delete icon re-enabled before the result is
				// checked, so every outcome frees the UI.
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				vh.lotorry_shopcart_delete.setClickable(true);
				// An empty response picks its message by connectivity: a connected device gets
				// "try again later", an offline one gets "check network settings".
				if (StringUtil.isNullOrEmpty(result)) {
					if (TyhcApplication.getInstance().isNetConnected()) {
						Toast.makeText(context, "网络不给力，请稍后重试",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "请检查您的网络设置",
								Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					JSONObject json;
					try {
						json = new JSONObject(result);
						int code = json.getInt("code");
						// Requires a message field; if it is missing the exception is caught and
						// only printed, with no toast.
						json.getString("message");
						if (code == 200) {
							list.remove(position);
							qChangedCallback.setActQuantity();
							LotorryCartAdapter.this.notifyDataSetChanged();
						} else {
							Toast.makeText(context, "删除购物车列表中的产品失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				// Builds the POST parameters for the delete request.
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id", list.get(position).getId() + ""));
				return HttpEntity.doPostLocal(
						"index.php?r=pshopcart/delete", paras);
			}
		});
	}

	/**
	 * Posts the new count for one entry. On code 200 it stores num in the list item so the next
	 * getView shows it and recomputes the subtotal. It then notifies the callback and redraws the
	 * list.
	 */
	private void UpdateLotorryCart(final Viewholder vh, final int position,
			final String num) {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// Re-enables every control that a click handler may have disabled, whatever the
				// response turns out to be.
				vh.lotorry_finish.setClickable(true);
				vh.iv_shopcart_lotorry_plus.setClickable(true);
				vh.lotorry_shopcart_minus.setClickable(true);
				vh.lotorry_btn_finish.setClickable(true);
				if (StringUtil.isNullOrEmpty(result)) {
					if (TyhcApplication.getInstance().isNetConnected()) {
						Toast.makeText(context, "网络不给力，请稍后重试",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "请检查您的网络设置",
								Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					JSONObject json;
					try {
						json = new JSONObject(result);
						int code = json.getInt("code");
						json.getString("message");
						if (code == 200) {
							// The list keeps the count only after the server accepts it; a failure
							// leaves the old num in place.
							list.get(position).setNum(num);
							qChangedCallback.setActQuantity();
							LotorryCartAdapter.this.notifyDataSetChanged();
						} else {
							Toast.makeText(context, "更新数量失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id", list.get(position).getId() + ""));
				paras.add(new Pair("num", num));
				return HttpEntity.doPostLocal(
						"index.php?r=pshopcart/update", paras);
			}
		});
	}

	/**
	 * Caches the row's views so that recycled rows skip findViewById.
	 */
	class Viewholder {
		private ImageView lotorry_cart_img;
		private TextView item_all_text;
		private TextView lotorry_cart_name, lotorry_rest_grade,
				lotorry_all_grade;
		private EditText et_lotorry_shopcart_quantity;
		private TextView lotorry_num;
		private ImageView lotorry_shopcart_delete;
		private ImageButton lotorry_shopcart_minus;
		private ImageButton iv_shopcart_lotorry_plus;
		private Button lotorry_btn_finish;
		private Button lotorry_finish;

		public Viewholder(View view) {
			this.lotorry_cart_img = (ImageView) view
					.findViewById(R.id.lotorry_shopcart_img);
			this.lotorry_cart_name = (TextView) view
					.findViewById(R.id.lotorry_shopcart_name);
			this.lotorry_all_grade = (TextView) view
					.findViewById(R.id.lotorry_cart_all);
			this.lotorry_rest_grade = (TextView) view
					.findViewById(R.id.lotorry_cart_rest);
			this.lotorry_num = (TextView) view
					.findViewById(R.id.et_lotorry_shopcart_quantity);
			this.lotorry_finish = (Button) view
					.findViewById(R.id.lotorry_finish);
			this.lotorry_shopcart_minus = (ImageButton) view
					.findViewById(R.id.lotorry_shopcart_minus);
			this.iv_shopcart_lotorry_plus = (ImageButton) view
					.findViewById(R.id.iv_shopcart_lotorry_plus);
			this.et_lotorry_shopcart_quantity = (EditText) view
					.findViewById(R.id.et_lotorry_shopcart_quantity);
			this.lotorry_shopcart_delete = (ImageView) view
					.findViewById(R.id.lotorry_shopcart_delete);
			this.lotorry_btn_finish = (Button) view
					.findViewById(R.id.lotorry_btn_finish);
			this.item_all_text = (TextView) view.findViewById(R.id.item_all_text);
		}
	}
}
