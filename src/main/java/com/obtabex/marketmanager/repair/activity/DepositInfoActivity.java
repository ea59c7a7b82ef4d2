/*
 * Shows the deposit refund reasons as a ListView of checkbox rows from deposit_info_item_layout;
 * the adapter receives two empty objects, so the rows carry no text or checked state from data.
 */
package com.obtabex.marketmanager.repair.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.base.Parent;

public class DepositInfoActivity extends Parent{

	private ListView listview;
	private CheckListAdpter checkadpter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gians_list_layout);
		setLabel("请选择退押金原因");
		setTag("请选择退押金原因");
		listview = (ListView) findViewById(R.id.gians_listview);
		checkadpter = new CheckListAdpter();
		checkadpter.add(new Object());
		checkadpter.add(new Object());
		listview.setAdapter(checkadpter);
	}

	class CheckListAdpter extends ListAdapter {
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.deposit_info_item_layout,
						null);
				viewHolder = new ViewHolder();
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.deposit_checkbox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}

		class ViewHolder {
			CheckBox checkBox;
		}
	}
}
