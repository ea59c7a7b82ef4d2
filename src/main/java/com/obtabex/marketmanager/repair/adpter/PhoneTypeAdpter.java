package com.obtabex.marketmanager.repair.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.bean.ApiPhoneChilds;
import com.obtabex.marketmanager.bean.ApiTypeChild;

import java.util.List;

/**
 * 手机型号的两级列表：组是型号系列，组下是具体型号（颜色、版本）。
 */
public class PhoneTypeAdpter extends BaseExpandableListAdapter {
	private Context context;
	private List<ApiTypeChild> list;

	public PhoneTypeAdpter(Context context, List<ApiTypeChild> list) {
		this.context = context;
		this.list = list;
	}

	private List<ApiPhoneChilds> children(int groupPosition) {
		return list.get(groupPosition).getChild();
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ApiPhoneChilds> children = children(groupPosition);
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children(groupPosition).get(childPosition);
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
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_phone_type_adpter_group, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.phone_type_group_title);
		title.setText(list.get(groupPosition).getTitle());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_phone_type_adpter_child, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.phone_type_child_title);
		title.setText(children(groupPosition).get(childPosition).getTitle());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
