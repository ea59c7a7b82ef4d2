/*
 * Lays out a flat list of strings as rows of four cells. If a cell's text equals the qcode string
 * given at construction, that cell is drawn in red. Row n shows list entries 4n to 4n+3. The views
 * are recycled through a holder, so every cell's colour is reset on each bind.
 */
package com.obtabex.marketmanager.scoremarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtabex.marketmanager.R;

import java.util.ArrayList;

public class QuerydrawnumAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> querydrawnumlist;
	private String qcode;
	public QuerydrawnumAdapter(Context context,ArrayList<String> querydrawnumlist,String qcode) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.querydrawnumlist = querydrawnumlist;
		this.qcode = qcode;
	}
	@Override
	public int getCount() {
		// Integer division keeps only full rows. With 10 strings there are 2 rows showing entries
		// 0–7, and entries 8 and 9 are never displayed.
		return querydrawnumlist.size()/4;//一行四个
	}

	@Override
	public Object getItem(int position) {
		// Indexes the flat list by the row position itself, not by 4 × position, so this is not
		// one of the row's four strings.
		return querydrawnumlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewholder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.query_draw_num_item, null);
			viewholder = new Viewholder(convertView);
			convertView.setTag(viewholder);
		}else {
			viewholder = (Viewholder) convertView.getTag();
		}
		// All four cells are set back to black first, because a recycled row may still have a red
		// cell from the row it showed before.
		viewholder.tv1.setTextColor(context.getResources().getColor(R.color.black));
		viewholder.tv2.setTextColor(context.getResources().getColor(R.color.black));
		viewholder.tv3.setTextColor(context.getResources().getColor(R.color.black));
		viewholder.tv4.setTextColor(context.getResources().getColor(R.color.black));
		// The else-if chain colours at most one cell per row, the first match from left to right.
		// For row 1, entries 4, 5, 6 and 7 are checked in that order.
		if(qcode!=null){
			if(qcode.equals(querydrawnumlist.get(position*4))){
				viewholder.tv1.setTextColor(context.getResources().getColor(R.color.red));
			}else if(qcode.equals(querydrawnumlist.get(position*4+1))){
				viewholder.tv2.setTextColor(context.getResources().getColor(R.color.red));
			}else if(qcode.equals(querydrawnumlist.get(position*4+2))){
				viewholder.tv3.setTextColor(context.getResources().getColor(R.color.red));
			}else if(qcode.equals(querydrawnumlist.get(position*4+3))){
				viewholder.tv4.setTextColor(context.getResources().getColor(R.color.red));
			}
		}
		viewholder.tv1.setText(querydrawnumlist.get(position*4));
		viewholder.tv2.setText(querydrawnumlist.get(position*4+1));
		viewholder.tv3.setText(querydrawnumlist.get(position*4+2));
		viewholder.tv4.setText(querydrawnumlist.get(position*4+3));
		return convertView;
	}
	
	
	/**
	 * Static because it needs nothing from the adapter instance; it caches the four cell views.
	 */
	static class Viewholder{
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		public Viewholder(View view) {
			tv1 = (TextView) view.findViewById(R.id.tv1);
			tv2 = (TextView) view.findViewById(R.id.tv2);
			tv3 = (TextView) view.findViewById(R.id.tv3);
			tv4 = (TextView) view.findViewById(R.id.tv4);
		}
	}
}
