/*
 * Binds a list of ApiCGShopCar groups to an expandable list. Each group row shows an item name and
 * a total rounded to two decimals, and each child row shows one ApiNCS entry of that group's
 * getNcs() list, with its property, quantity, unit price and a computed subtotal. Group and child
 * counts are read from the shared list each time the list asks, so a caller that changes
 * arrayList_groupData or calls removeAll must then make the list redraw. Child rows take their
 * image from the parent group's big picture, not from the child.
 */
package com.obtabex.marketmanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.ApiCGShopCar;
import com.obtabex.marketmanager.bean.ApiNCS;
import com.obtabex.marketmanager.bean.ApiNewQuery;
import com.obtabex.marketmanager.utils.ArithUtil;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.HorizontalNumberPicker;
import com.obtabex.marketmanager.view.MyListView;

import java.math.BigDecimal;
import java.util.List;

/**
 * 查询报价单的ListView的适配器
 */
public class QueryOrderAdapter extends BaseExpandableListAdapter {
	Context context;
	/**
	 * Progress-style dialog created once in the constructor and reachable from outside as a public
	 * field.
	 */
	public  SweetAlertDialog sweet;
	/**
	 * Held by reference, not copied, so edits made by the caller and the clear in removeAll are
	 * the adapter's own data.
	 */
	public List<ApiCGShopCar> arrayList_groupData;
	/**
	 * -1 marks no selection; this field and selectChildItem are written together only by
	 * setChildSelection.
	 */
	int selectParentItem = -1;
	int selectChildItem = -1;
	MyInterface myInterface;
	int childPos = 0;
	
	private boolean isFirst =false;
	private boolean isFirsts =false;
	public QueryOrderAdapter(Context context,List<ApiCGShopCar> arrayList_groupData,MyInterface myInterface) {
		super();
		this.context = context;
		this.arrayList_groupData = arrayList_groupData;
		this.myInterface=myInterface;
		sweet=new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
	}

	@Override
	public int getGroupCount() {
		return arrayList_groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

			// Each group's getNcs() must be non-null, or counting its children throws a
			// NullPointerException.
			return arrayList_groupData.get(groupPosition).getNcs().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return arrayList_groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return arrayList_groupData.get(groupPosition).getNcs().get(childPosition);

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

	/**
	 * Caches the two group-row TextViews in the row's tag so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView allnub;
		TextView name;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means the row is new, so it is inflated and its views looked up once;
		// otherwise the cached holder is taken from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.query_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.query_list_item_title);
			viewHolder.allnub = (TextView) convertView.findViewById(R.id.query_list_item_AllNub);
			convertView.setTag(viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ApiCGShopCar shopCar=(ApiCGShopCar) getGroup(groupPosition);
		
		String IMA_ItemName=shopCar.getIMA_ItemName();
		String IMA_ITEMPICBIG=shopCar.getItemPicBig();
		String IMA_ITEMID=shopCar.getItemid();
		String AllPrice=shopCar.getAllPrice();
	     String QTY=shopCar.getQty();
         String quantity=shopCar.getTotal();
         List<ApiNewQuery> anew=shopCar.getaNewQueries();
        
		
		// Set on every bind because a recycled row keeps whatever visibility it had before.
		viewHolder.allnub.setVisibility(View.VISIBLE);
		
			viewHolder.name.setText(IMA_ItemName);
		
			// The total is rounded half-up to two decimals and shown as a double, so "12.346"
			// shows as "合计：12.35" and "12.5" shows as "12.5", not "12.50".
			// The "合计：" label is added only when the value does not already start with it.
			if(AllPrice.startsWith("合计")){
				viewHolder.allnub.setText(AllPrice);
			}else{
				// A value that neither starts with the label nor parses as a number throws
				// NumberFormatException here, and a null AllPrice already fails at startsWith.
				BigDecimal b = new BigDecimal(Double.valueOf(AllPrice));
				double resu = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				viewHolder.allnub.setText("合计："+resu);				
			}
		return convertView;
	}

	/**
	 * Caches the child-row views, which come from a shared cart item layout that has more controls
	 * than this adapter shows.
	 */
	class childViewHolder {
		ImageView img;
		TextView name, ys, xh, jg, xj,ysnum,jgnum;
		MyListView listView;
		CheckBox check;
		HorizontalNumberPicker pick;

	}

	/**
	 * setCompoundDrawablesRelativeWithIntrinsicBounds needs API 17, and the lint suppression
	 * covers that call.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		childViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_goodcenter_shopcart, null);
			viewHolder = new childViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.good_center_iv_item_shopcart_img);
			viewHolder.check = (CheckBox) convertView.findViewById(R.id.good_center_check_shopcart);
			viewHolder.name = (TextView) convertView.findViewById(R.id.good_center_tv_item_chopcart_title);
			viewHolder.ys = (TextView) convertView.findViewById(R.id.good_center_tv_item_chopcart_color);
			viewHolder.xh = (TextView) convertView.findViewById(R.id.good_center_tv_item_chopcart_type);
			viewHolder.jg = (TextView) convertView.findViewById(R.id.good_center_tv_shopcart_price);
			viewHolder.pick= (HorizontalNumberPicker) convertView.findViewById(R.id.good_center_numberpicker);
			viewHolder.xj = (TextView) convertView.findViewById(R.id.good_center_tv_item_chopcart_nub);
			
			viewHolder.ysnum= (TextView) convertView.findViewById(R.id.good_center_tv_shopcart_colorNum);
			viewHolder.jgnum= (TextView) convertView.findViewById(R.id.good_center_tv_shopcart_priceNum);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (childViewHolder) convertView.getTag();
		}
		// The group is fetched only to supply the picture shown on every one of its child rows.
		final ApiCGShopCar shopCar=arrayList_groupData.get(groupPosition);
		ApiNCS apniCls =(ApiNCS) getChild(groupPosition, childPosition);
		String price=apniCls.getPrice();
		// A null quantity counts as "0", so that row shows "x0" and a subtotal of 0.
		String qty =apniCls.getQty()==null?"0":apniCls.getQty();
		final String property=apniCls.getProperty();
		
		final String property1=apniCls.getProperty1();
		double xjNub=apniCls.getXjNub();
		String name =apniCls.getName();
		
		ImageLoader imageLoader = TyhcApplication.getImageLoader();
		// The Volley listener shows newspic while the image loads; an error resource id of 0
		// leaves the view unchanged on failure.
		imageLoader.get(CommenUtil.getImgUrl(shopCar.getItemPicBig()), ImageLoader.getImageListener(viewHolder.img, R.drawable.newspic, 0));
		
		viewHolder.ys.setText(property+"");
		viewHolder.ysnum.setText("x"+qty);
		viewHolder.name.setText(name);
		// Clears any drawables left on the price text by an earlier use of this recycled view.
		viewHolder.jg.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
		viewHolder.jg.setText("单价："+price);
		
			
			// Subtotal is the quantity times the unit price from ArithUtil.mul, rounded half-up to
			// two decimals and printed as a double, so 6.666 shows as "￥6.67" and 7.5 shows as
			// "￥7.5"; price must be numeric text or Double.valueOf throws.
			BigDecimal b = new BigDecimal(Double.valueOf(ArithUtil.mul(Double.valueOf(qty), Double.valueOf(price))));
			double resu = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			viewHolder.jgnum.setText("￥"+resu);
	
			// The second property row is hidden when StringUtil.isEmpty reports property1 empty;
			// its text is still set either way.
			if (StringUtil.isEmpty(property1)) {
				viewHolder.xh.setVisibility(View.GONE);
			} else {
				viewHolder.xh.setVisibility(View.VISIBLE);
			}
			viewHolder.xh.setText(""+property1);
		// Hiding the checkbox, number picker and xj field and showing the two count fields turns
		// the cart layout into a display-only row.
		viewHolder.check.setVisibility(View.GONE);

		viewHolder.pick.setVisibility(View.GONE);
		viewHolder.xj.setVisibility(View.GONE);
		viewHolder.ysnum.setVisibility(View.VISIBLE);
		viewHolder.jgnum.setVisibility(View.VISIBLE);
		
		return convertView;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;

	}

	/**
	 * Stores both indices without redrawing the list.
	 */
	public void setChildSelection(int nowGroupParentItem, int childItem) {
		selectParentItem = nowGroupParentItem;
		selectChildItem = childItem;
	}

	/**
	 * Callback taking a price as a double; the adapter keeps the implementation passed to its
	 * constructor.
	 */
	public interface MyInterface {
		void getAllPrice(double price);
	}
	
	/**
	 * Empties the caller's own list, since the adapter shares it; the list view still needs a
	 * refresh to drop the rows.
	 */
	public void removeAll(){
		this.arrayList_groupData.clear();
	}
}
