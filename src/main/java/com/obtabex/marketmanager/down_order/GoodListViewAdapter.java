/*
 * Grid adapter over a product list it shares by reference with the caller, so its count tracks
 * that list live. Each cell shows the product image through xUtils BitmapUtils, the product name,
 * and a price chosen by the user type stored in the application. Cells are recycled with a Holder
 * kept in the view tag.
 */
package com.obtabex.marketmanager.down_order;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.UserInfo;
import com.obtabex.marketmanager.utils.AsynImageLoader;

import java.util.List;

/**
 * 类: 产品列表的适配器
 * 
 */
public class GoodListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Good_Item_Info> goods;
	private UserInfo userInfo;
	private AsynImageLoader loader;
	private GridView gv;

	
	/**
	 * context must be an Activity, because it is cast to reach the application and to inflate
	 * cells. The user info is read once here and is not re-read later.
	 */
	public GoodListViewAdapter(GridView gv,List<Good_Item_Info> goods,Context context){
		this.goods=goods; //当前要显示的商品列表
		this.context=context;
		TyhcApplication mInstance=(TyhcApplication) ((Activity)context).getApplication();
		userInfo=mInstance.getUser_2();
		loader=new AsynImageLoader();
		this.gv=gv;//网格对象容纳。
	}
	@Override
	public int getCount() {
		System.out.println("getCount() = "+goods.size());
		// Follows the caller's list directly, so callers change that list and then call
		// notifyDataSetChanged.
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers look products up by position in their own list instead, as the click handler in
		// Down_order_online does.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// A recycled cell keeps its Holder in the tag, so findViewById runs only for newly
		// inflated cells.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate((Activity)context, R.layout.good_item, null);
			
			holder.good_pic = (ImageView)convertView.findViewById(R.id.good_pic);
			holder.good_discription = (TextView) convertView.findViewById(R.id.good_discription);
			holder.good_price = (TextView) convertView.findViewById(R.id.good_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Good_Item_Info info= goods.get(position);
		// A new BitmapUtils is built each time a cell is bound, and it displays the product's
		// image URI in that cell's ImageView.
		BitmapUtils bitmapUtils=new BitmapUtils(context);
		bitmapUtils.display(holder.good_pic, info.getImage_uri());
		holder.good_discription.setText(info.getGood_name());
		// 用户类型4显示产品价格，其他类型显示另一价格
		if(userInfo.getUser_type()==4){
			holder.good_price.setText("￥"+info.getGood_price());			
		}else{
			holder.good_price.setText("￥"+info.getOther_price());			
		}
		holder.good_price.setTag(position);
		holder.good_discription.setTag(convertView);
		return convertView;
	}
	
	public class Holder {
		public ImageView good_pic;
		public TextView good_discription;
		public TextView good_price;
	}
}
