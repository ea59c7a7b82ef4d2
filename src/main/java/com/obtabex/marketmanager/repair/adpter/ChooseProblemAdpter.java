package com.obtabex.marketmanager.repair.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.bean.ApiProblem;

import java.util.HashMap;

/**
 * 故障多选的格子：每格显示一个故障名，selectSatues 里该位置为 true 的显示为选中。
 */
public class ChooseProblemAdpter extends ListAdapter {
	private Context context;
	private HashMap<Integer, Boolean> selectSatues;

	public ChooseProblemAdpter(Context context, HashMap<Integer, Boolean> selectSatues) {
		this.context = context;
		this.selectSatues = selectSatues;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_problem_adpter, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.choose_problem_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ApiProblem problem = (ApiProblem) getItem(position);
		holder.title.setText(problem.getTitle());
		Boolean selected = selectSatues.get(position);
		boolean checked = selected != null ? selected : problem.isChecked();
		holder.title.setSelected(checked);
		holder.title.setTextColor(checked ? Color.WHITE : Color.parseColor("#333333"));
		holder.title.setBackgroundColor(checked ? Color.parseColor("#FF7F24") : Color.parseColor("#F2F2F2"));
		return convertView;
	}

	class ViewHolder {
		TextView title;
	}
}
