/*
 * Grid adapter that inflates one cell layout and shows the string form of the item at each
 * position.
 */
package com.obtabex.marketmanager.repair.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.adapter.ListAdapter;

/**
 * 标签格子：每格显示一个标签文字（如工程师擅长的项目、评价标签）。
 */
public class TipsAdpter extends ListAdapter {
	private Context context;

	public TipsAdpter(Context context) {
		this.context = context;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			// Inflated against parent without attaching, so the cell gets the parent's layout
			// params while the grid adds the view itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tips_adpter, parent, false);
		}
		textView = (TextView) convertView.findViewById(R.id.tips_item_txt);
		Object item = getItem(position);
		// A null item shows an empty string, so a recycled cell never keeps the previous text.
		textView.setText(item == null ? "" : item.toString());
		return convertView;
	}
}
