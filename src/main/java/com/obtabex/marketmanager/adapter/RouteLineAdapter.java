/*
 * List adapter for walking route plans from the Baidu map search. Each row shows the type label
 * with a number counted from 1, the route distance and the time in whole minutes, worked out from
 * getDistance and getDuration.
 */
package com.obtabex.marketmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteLine;
import com.obtabex.marketmanager.R;

import java.util.List;

/**
 * 路线方案列表：每条显示“方案 N”和全程距离、用时。
 */
public class RouteLineAdapter extends BaseAdapter {
	private List<? extends RouteLine> routeLines;
	private LayoutInflater layoutInflater;
	private Type type;

	public RouteLineAdapter(Context context, List<? extends RouteLine> routeLines, Type type) {
		this.routeLines = routeLines;
		this.type = type;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null route list counts as empty.
		return routeLines == null ? 0 : routeLines.size();
	}

	@Override
	public Object getItem(int position) {
		return routeLines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_route_line_adapter, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.route_line_name);
		TextView lines = (TextView) convertView.findViewById(R.id.route_line_lines);
		RouteLine routeLine = routeLines.get(position);
		// The label and the 1-based position make the title, for example "步行方案1" for the first
		// row.
		name.setText(type.label + "方案" + (position + 1));
		int distance = routeLine.getDistance();
		// Integer division drops the seconds. For example, 610 gives 10 minutes.
		int minutes = routeLine.getDuration() / 60;
		// 1000 and above is shown in kilometres with one decimal, below that in metres. For
		// example, 1500 gives "1.5公里" and 820 gives "820米".
		String distanceText = distance >= 1000 ? String.format("%.1f公里", distance / 1000f) : distance + "米";
		lines.setText("距离" + distanceText + "，约" + minutes + "分钟");
		return convertView;
	}

	public enum Type {
		WALKING_ROUTE("步行");

		final String label;

		Type(String label) {
			this.label = label;
		}
	}
}
