/*
 * Backs an expandable shopping-cart list where each group is a product (ApiCGShopCar) and each
 * child is one of its variants (ApiNCS), shown with a checkbox and a quantity picker. Ticking a
 * group or variant, or changing a quantity, updates the shared arrayList_groupData. upXj then
 * recomputes every variant subtotal and the group's allPrice from its checked variants.
 * getAllPrice sums all groups and reports the rounded total through MyInterface. upNumb posts
 * quantity changes to the server and deleteData posts the ids of checked variants; both can ask
 * the hosting GoodCenterShopCartActivity to reload through getData.
 */
package com.obtabex.marketmanager.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.ApiCGShopCar;
import com.obtabex.marketmanager.bean.ApiNCS;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.GoodCenterShopCartActivity;
import com.obtabex.marketmanager.utils.ArithUtil;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.HorizontalNumberPicker;
import com.obtabex.marketmanager.view.MyListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarAdapter extends BaseExpandableListAdapter {

	/**
	 * Callback that receives the cart total, rounded half-up to two decimals, each time
	 * getAllPrice runs.
	 */
	public interface MyInterface {
		public void getAllPrice(double allPrice);
	}

	/**
	 * One progress dialog, built in the constructor and reused: upNumb and deleteData show it and
	 * dismiss it in their parse callbacks.
	 */
	public SweetAlertDialog sweet;

	MyInterface myInterface;
	/**
	 * Both selection fields stay at -1 until setChildSelection stores a group and child position.
	 */
	int selectParentItem = -1;
	int selectChildItem = -1;
	Context context;
	/**
	 * Held by reference, so the caller and the adapter mutate the same group and variant objects,
	 * and removeAll empties the caller's list too.
	 */
	public List<ApiCGShopCar> arrayList_groupData;
	/**
	 * Records the position of the most recently rendered child row.
	 */
	int childPos = 0;
	/**
	 * While isFirst is false, group footers show the total field from the data; once the last
	 * group has been drawn, or any variant is unticked, they show the allPrice that upXj
	 * recomputes.
	 */
	private boolean isFirst = false, isFirsts = false;

	public ShopCarAdapter(Context context,
			List<ApiCGShopCar> arrayList_groupData, MyInterface myInterface) {
		this.context = context;
		this.arrayList_groupData = arrayList_groupData;
		this.myInterface = myInterface;

		sweet = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
	}

	@Override
	public int getGroupCount() {
		return arrayList_groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The group's ncs list must be non-null, because its size is the child count.
		return arrayList_groupData.get(groupPosition).getNcs().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return arrayList_groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return arrayList_groupData.get(groupPosition).getNcs()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Rows are inflated only when the list has no recycled view; otherwise the cached holder
		// from the tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.good_center_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.check = (CheckBox) convertView
					.findViewById(R.id.good_center_check_item_shopcart);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.good_center_check_item_title);
			viewHolder.allnub = (TextView) convertView
					.findViewById(R.id.good_center_check_item_AllNub);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ApiCGShopCar apiCGShopCar = (ApiCGShopCar) getGroup(groupPosition);
		final String IMA_ItemName = apiCGShopCar.getIMA_ItemName();
		final String img = apiCGShopCar.getItemPicBig();
		final String itemid = apiCGShopCar.getItemid();
		final String allprice = apiCGShopCar.getAllPrice();
		final String total = apiCGShopCar.getTotal();

		viewHolder.name.setText(IMA_ItemName);
		viewHolder.check.setTag(groupPosition);
		// A click listener, unlike a checked-change listener, is not fired by the programmatic
		// setChecked at the end of this method, so redrawing a group does not cascade into its
		// variants.
		viewHolder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int poains = (Integer) v.getTag();
				CheckBox checkBox = (CheckBox) v;
				ApiCGShopCar lCars = arrayList_groupData.get(groupPosition);
				List<ApiNCS> aList = lCars.getNcs();
				// Ticking or unticking a group applies the same state to every variant through
				// initChildStutes.
				if (checkBox.isChecked()) {
					apiCGShopCar.setChecked(true);
					initChildStutes(aList, true);
				} else {
					apiCGShopCar.setChecked(false);
					initChildStutes(aList, false);
				}
				Log.i("IMG", checkBox.isChecked() + "");

				// Passing variant 0 its own quantity leaves quantities unchanged (except "0",
				// which becomes "1"), but upXj still recomputes all subtotals, the group allPrice
				// and the cart total.
				ApiNCS apiNCS = aList.get(0);
				upXj(lCars, 0, apiNCS.getQty());

				ShopCarAdapter.this.notifyDataSetChanged();
			}
		});
		// Example: a total of "7.5" rounds to 7.5 and displays as 7.5, because printing the double
		// drops trailing zeros.
		if (!isFirst) {

			double resu = new BigDecimal(Double.valueOf(total)).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			viewHolder.allnub.setText("合计：" + Double.valueOf(resu));

			// Only drawing the last group switches later redraws to the computed allPrice.
			if (groupPosition == arrayList_groupData.size() - 1) {
				isFirst = true;
			}
		} else {
			double resu = new BigDecimal(Double.valueOf(allprice)).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			viewHolder.allnub.setText("合计：" + Double.valueOf(resu));
		}
		// Syncs the recycled checkbox with the model after its listener is set.
		viewHolder.check.setChecked(apiCGShopCar.isChecked());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		childViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_goodcenter_shopcart, null);
			viewHolder = new childViewHolder();
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.good_center_iv_item_shopcart_img);
			viewHolder.check = (CheckBox) convertView
					.findViewById(R.id.good_center_check_shopcart);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.good_center_tv_item_chopcart_title);
			viewHolder.ys = (TextView) convertView
					.findViewById(R.id.good_center_tv_item_chopcart_color);
			viewHolder.xh = (TextView) convertView
					.findViewById(R.id.good_center_tv_item_chopcart_type);
			viewHolder.jg = (TextView) convertView
					.findViewById(R.id.good_center_tv_shopcart_price);
			viewHolder.pick = (HorizontalNumberPicker) convertView
					.findViewById(R.id.good_center_numberpicker);
			viewHolder.xj = (TextView) convertView
					.findViewById(R.id.good_center_tv_item_chopcart_nub);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (childViewHolder) convertView.getTag();
		}

		final List<ApiNCS> ncList = arrayList_groupData.get(groupPosition)
				.getNcs();
		final ApiNCS cNcs = ncList.get(childPosition);
		ApiCGShopCar apiCGShopCar = arrayList_groupData.get(groupPosition);
		final ApiCGShopCar lCars = apiCGShopCar;
		viewHolder.name.setText(apiCGShopCar.getIMA_ItemName());
		// Volley's ImageLoader fills the image asynchronously and shows newspic until the picture
		// arrives.
		TyhcApplication.getImageLoader().get(
				CommenUtil.getImgUrl(apiCGShopCar.getItemPicBig()),
				ImageLoader.getImageListener(viewHolder.img,
						R.drawable.newspic, 0));
		viewHolder.pick.setMaxNumber(99999);
		ApiNCS apiNCS = (ApiNCS) getChild(groupPosition, childPosition);
		String ptice = apiNCS.getPrice();
		String qty = apiNCS.getQty();
		String property = apiNCS.getProperty();
		String property1 = apiNCS.getProperty1();
		String selections = apiNCS.getSelected();
		String ljid = apiNCS.getID_LJ_();
		viewHolder.ys.setText("" + property);
		viewHolder.jg.setText(ptice);

		// The second property line is hidden when empty, so single-attribute variants take less
		// space.
		if (StringUtil.isEmpty(property1)) {
			viewHolder.xh.setVisibility(View.GONE);
		} else {
			viewHolder.xh.setVisibility(View.VISIBLE);
		}
		viewHolder.xh.setText("" + property1);

		viewHolder.check.setTag(childPosition);
		// Unlike the group box, this listener also fires when the setChecked below changes a
		// recycled box's state, so redrawing can trigger a recalculation and another
		// notifyDataSetChanged.
		viewHolder.check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int pos = (Integer) buttonView.getTag();
						ApiCGShopCar lCars = arrayList_groupData
								.get(groupPosition);
						if (isChecked) {
							cNcs.setChecked(true);

						} else {
							// Unticking any variant also unticks its group and switches group
							// footers to the computed allPrice; ticking a variant never re-ticks
							// the group.
							cNcs.setChecked(false);
							lCars.setChecked(false);
							isFirst = true;
						}

						List<ApiNCS> aNcs = lCars.getNcs();
						ApiNCS ancs = aNcs.get(childPosition);
						upXj(lCars, childPosition, ancs.getQty()); // 刷新小计
						ShopCarAdapter.this.notifyDataSetChanged();

					}
				});
		if (!isFirsts) {
			isFirsts = true;
		}
		viewHolder.check.setChecked(cNcs.isChecked());
		// The quantity string must parse as an integer here, or Integer.valueOf throws.
		viewHolder.pick.setInitNumber(Integer.valueOf(qty));

		viewHolder.pick.setTag(childPosition);
		// When a quantity edit completes, the new value is sent to the server, subtotals are
		// recomputed from the picker's string, the list redraws and the cart total is reported
		// again.
		viewHolder.pick.setComplete(new HorizontalNumberPicker.ChangeComplete() {

			@Override
			public void onChanged(String obj, HorizontalNumberPicker pick) {
				int pp = (Integer) pick.getTag();
				ApiCGShopCar lCars = arrayList_groupData.get(groupPosition);
				List<ApiNCS> aNcs = lCars.getNcs();
				ApiNCS apiNcs = aNcs.get(childPosition);
				upNumb(apiNcs, pick);
				upXj(lCars, pp, obj); // 刷新小计
				ShopCarAdapter.this.notifyDataSetChanged();
				getAllPrice(myInterface);
			}
		});

		childPos = childPosition;

		// Every child draw recomputes its group's prices before showing this variant's subtotal.
		upXj(lCars, childPosition, cNcs.getQty());
		viewHolder.xj.setText("小计：" + cNcs.getXjNub());

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setChildSelection(int gp, int cp) {

		selectParentItem = gp;
		selectChildItem = cp;
	}

	// 减.加号操作，刷新 小计
	public void upXj(ApiCGShopCar lCars, int p, String xj) {
		// Example: a unit price of "2.5" with variants of quantity 3 (ticked) and 4 (unticked)
		// gives subtotals 7.5 and 10, but the group allPrice is "7.5", because only ticked
		// variants count.
		List<ApiNCS> aNcs = lCars.getNcs();
		String num = xj;
		// Only the exact string "0" is raised to "1"; other values, such as "00", are stored as
		// given.
		if ("0".equals(num)) {
			num = "1";

		}
		ApiNCS apiNCS = aNcs.get(p);
		apiNCS.setQty(num);

		// allnum counts quantities of ticked variants only.
		int allnum = getAllNum(lCars.getNcs()); // 获取总数
		String price = getCurrPrice(allnum, lCars.getPrice()); // 更新价格

		for (int j = 0; j < aNcs.size(); j++) {
			ApiNCS apiNCSdd = aNcs.get(j);
			// Every variant of the group gets the same unit price, taken from the group.
			apiNCSdd.setPrice(price);
			double res = ArithUtil.mul(Double.valueOf(apiNCSdd.getPrice()),
					Double.valueOf(apiNCSdd.getQty()));
			apiNCSdd.setXjNub(res);
		}

		lCars.setAllPrice(getProsXj(aNcs) + ""); // 统计价格

		getAllPrice(myInterface); // 统计合计
	}

	/**
	 * Sums the quantities of ticked variants; a non-numeric quantity makes Integer.valueOf throw.
	 */
	public int getAllNum(List<ApiNCS> lNcs) {

		int num = 0;

		for (int j = 0; j < lNcs.size(); j++) {
			ApiNCS apiNCSdd = lNcs.get(j);
			if (apiNCSdd.isChecked()) {
				num += Integer.valueOf(apiNCSdd.getQty());
			}
		}

		return num; // 总数
	}

	/**
	 * Returns the group price unchanged, so allnum has no effect on the unit price.
	 */
	public String getCurrPrice(int allnum, String Prices) {
		return Prices; // 单价
	}

	// 总计小计

	public double getProsXj(List<ApiNCS> lNcs) { // 统计价格

		// A null list yields 0.0. For each ticked variant, the computed xjNub is used, or, when it
		// is exactly 0.0, the parsed getXj string instead.
		double result = 0.0;
		if (lNcs != null) {
			for (int j = 0; j < lNcs.size(); j++) {
				ApiNCS apiNCSdd = lNcs.get(j);
				if (apiNCSdd.isChecked()) {
					if (apiNCSdd.getXjNub() == 0.0) {
						result += Double.valueOf(apiNCSdd.getXj());
					} else {
						result += apiNCSdd.getXjNub();
					}

				}
			}
		}
		return result;
	}

	public void getAllPrice(MyInterface myInterface) {

		// Adds every group's allPrice, which already covers only ticked variants. Example: 7.5 +
		// 3.333 = 10.833, reported as 10.83.
		double AllXj = 0.0;
		for (int k = 0; k < arrayList_groupData.size(); k++) {
			ApiCGShopCar apiCGShopCars = arrayList_groupData.get(k);
			AllXj += Double.valueOf(apiCGShopCars.getAllPrice());

		}

		myInterface.getAllPrice(new BigDecimal(AllXj).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue());

	}

	/**
	 * Sets every variant's checked flag to the given value; a null list does nothing.
	 */
	public void initChildStutes(List<ApiNCS> apiNCS, boolean isHidden) {
		if (apiNCS != null) {
			for (int i = 0; i < apiNCS.size(); i++) {
				ApiNCS apiNCS2 = apiNCS.get(i);
				apiNCS2.setChecked(isHidden);
			}
		}

	}

	/**
	 * Ticks or unticks every group and variant. Each group's allPrice is rebuilt with getProsXj
	 * from existing subtotals without calling upXj, so unticking all sets every allPrice to "0.0",
	 * and a group with no variants keeps its old value.
	 */
	public void initParentStutes(boolean isHidden) {
		if (arrayList_groupData != null) {
			for (int i = 0; i < arrayList_groupData.size(); i++) {
				ApiCGShopCar lCars = arrayList_groupData.get(i);
				lCars.setChecked(isHidden);
				List<ApiNCS> lNcs = lCars.getNcs();
				for (int j = 0; j < lNcs.size(); j++) {
					ApiNCS apiNCS = lNcs.get(j);
					apiNCS.setChecked(isHidden);

					ApiCGShopCar lCars2 = arrayList_groupData.get(i);
					// Recomputed after each variant changes, so the value left after the inner
					// loop reflects all of them.
					lCars2.setAllPrice(getProsXj(lNcs) + "");
				}
			}
		}
	}

	public void upNumb(final ApiNCS apiNcs, final HorizontalNumberPicker pick) {
		// The dialog is shown first. getResult posts uid, iid, cid, quantity and price, and parse
		// dismisses the dialog. Any status other than 10000, or unparseable JSON, shows the
		// message where available and reloads the cart, which requires the context to be a
		// GoodCenterShopCartActivity.
		sweet.show();
		HandleAsync async = new HandleAsync();
		async.excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				sweet.dismiss();
				try {
					JSONObject json = new JSONObject(result);
					String message = json.getString("message");
					int status = json.getInt("status");
					if (10000 != status) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						((GoodCenterShopCartActivity) context).getData();
						return;
					}
					String data = json.getString("data");

				} catch (JSONException e) {
					e.printStackTrace();
					((GoodCenterShopCartActivity) context).getData();
				}

			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()
						+ ""));
				paras.add(new Pair("iid", apiNcs.getItemid()));
				paras.add(new Pair("cid", apiNcs.getID_LJ_()));
				paras.add(new Pair("quantity", apiNcs.getQty()));
				paras.add(new Pair("price", apiNcs.getPrice()));
				String result = HttpEntity.doPostLocal(
						"index.php?r=addshopcart/updateshopcart3", paras);
				return result;
			}
		});

	}

	public void deleteData() {
		// Collects ids of ticked variants as "a,b,"; getResult strips the trailing comma before
		// sending.
		final StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < arrayList_groupData.size(); i++) {
			ApiCGShopCar apiCGShopCar = arrayList_groupData.get(i);
			List<ApiNCS> lNcs = apiCGShopCar.getNcs();
			for (int j = 0; j < lNcs.size(); j++) {
				ApiNCS apiNCS = lNcs.get(j);
				if (apiNCS.isChecked()) {
					stringBuffer.append(apiNCS.getID_LJ_());
					stringBuffer.append(",");
				}
			}
		}
		sweet.show();

		HandleAsync async = new HandleAsync();
		async.excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				sweet.dismiss();

				try {
					JSONObject json = new JSONObject(result);
					String message = json.getString("message");
					Toast.makeText(context, message, 0).show();
					int status = json.getInt("status");

					// Only a status of 10000 reloads the cart and reports the total; the message
					// is shown in every parsed case.
					if (10000 == status) {
						((GoodCenterShopCartActivity) context).getData();
						getAllPrice(myInterface);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()
						+ ""));
				paras.add(new Pair("batchDeleteProducts", stringBuffer.toString()
						.substring(0, stringBuffer.toString().length() - 1)));

				String result = HttpEntity
						.doPostLocal(
								"index.php?r=addshopcart/deleteshopcart2",
								paras);
				return result;
			}
		});
	}

	/**
	 * Empties the shared list without calling notifyDataSetChanged.
	 */
	public void removeAll() {

		arrayList_groupData.clear();

	}

	/**
	 * Caches a group row's views, looked up once per inflated row.
	 */
	class ViewHolder {
		CheckBox check;
		TextView name;
		TextView allnub;
		MyListView listView;
	}

	/**
	 * Caches a variant row's views, looked up once per inflated row.
	 */
	class childViewHolder {
		CheckBox check;
		ImageView img;
		TextView name;
		TextView ys, xh;
		TextView jg;
		TextView xj;
		HorizontalNumberPicker pick;
		MyListView listView;
	}

}
