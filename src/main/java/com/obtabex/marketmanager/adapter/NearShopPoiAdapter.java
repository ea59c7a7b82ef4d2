/*
 * Lists Baidu cloud POI search results as shop rows that show each shop's title and address. Each
 * row's go-to-shop view hands the chosen shop back as this activity's result. A click copies the
 * POI's fields and extras into a ChildShopBean, attaches it and the raw extras map to an Intent,
 * sets that Intent as the result with RESULT_FIRST_USER and finishes the hosting activity.
 */
package com.obtabex.marketmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.obtabex.marketmanager.SearchMapActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.bean.ChildShopBean;
import com.obtabex.marketmanager.bean.SerializableMap;

import java.util.List;
import java.util.Map;

public class NearShopPoiAdapter extends BaseAdapter {
	
	/**
	 * Must be the hosting Activity, because the click handler casts it to Activity to set a result
	 * and finish.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<CloudPoiInfo>lbsLists;
	public NearShopPoiAdapter(Context context, List<CloudPoiInfo>lbsLists){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.lbsLists = lbsLists;
	}

	@Override
	public int getCount() {
		return lbsLists.size();
	}

	@Override
	public Object getItem(int position) {		
		return lbsLists.get(position);
	}

	@Override
	public long getItemId(int position) {	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_nearshop_layout, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		final CloudPoiInfo info = lbsLists.get(position);
		// The listener is set on every bind, so a recycled row always acts on the POI at its
		// current position.
		vh.tv_goToShop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchMapActivity.class);
				ChildShopBean bean = new ChildShopBean();
				// The keys bh, memberimg, memberid and phone are read from the POI's extras; the
				// String casts need those values to be strings or null.
				Map<String,Object>hashMap = info.extras;
				bean.setAddress(info.address);
				bean.setBh((String)hashMap.get("bh"));
				bean.setLatitude(info.latitude);
				bean.setLongitude(info.longitude);
				bean.setMimg((String)hashMap.get("memberimg"));
				// Concatenation turns a memberid of any type, or null, into its string form.
				bean.setMid(hashMap.get("memberid")+"");
				bean.setPhone((String)hashMap.get("phone"));
				bean.setTitle(info.title);
				intent.putExtra("shopBean", bean);
				
				// The whole extras map is sent as well, wrapped in SerializableMap so it can
				// travel as an Intent extra.
				SerializableMap serializableMap = new SerializableMap();
				serializableMap.setMap(hashMap);
				intent.putExtra("extras", serializableMap);
				
				((Activity)context).setResult(Activity.RESULT_FIRST_USER, intent);
				((Activity)context).finish();
			}
		});
		vh.tv_shopAddr.setText(info.address);
		vh.tv_shopName.setText(info.title);		
		return convertView;
	}
	
	class ViewHolder{
		private TextView tv_shopName;
		private TextView tv_shopAddr;
		private TextView tv_goToShop;
		
		public ViewHolder(View v){
			this.tv_shopName = (TextView)v.findViewById(R.id.tv_shopName);
			this.tv_shopAddr = (TextView)v.findViewById(R.id.tv_shopAddr);
			this.tv_goToShop = (TextView)v.findViewById(R.id.tv_goToShop);
		}
		
	}
}
