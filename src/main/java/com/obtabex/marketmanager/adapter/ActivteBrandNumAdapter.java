/*
 * Feeds an ExpandableListView with one group row per ActivePhoneNumBean (logo, brand name, count
 * and an arrow showing whether the group is expanded) and one child row per entry of that bean's
 * getChildbrands() list (child name and count). Counts and lookups read straight from the list
 * passed to the constructor, giving 0 or null when the list or a bean's child list is null. Group
 * and child rows are recycled through holder objects kept as view tags. Observer registration is
 * ignored, so the adapter itself never tells the list that its data changed.
 */
package com.obtabex.marketmanager.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.bean.ActivePhoneNumBean;
import com.obtabex.marketmanager.bean.ChildBrandNum;

import java.util.List;

public class ActivteBrandNumAdapter implements ExpandableListAdapter {
	/**
	 * Group data, stored by reference, so the caller's later edits show on the next redraw; null
	 * makes every count 0 and every lookup null.
	 */
	private List<ActivePhoneNumBean> beans;

	private LayoutInflater inflater;
	private Context context;

	public ActivteBrandNumAdapter(List<ActivePhoneNumBean> beans, Context context) {
		super();
		this.beans = beans;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public int getGroupCount() {
		return beans == null ? 0 : beans.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 both when there are no beans and when a bean has no child list, so no child
		// rows are requested for such a group.
		return beans == null ? 0 : (beans.get(groupPosition).getChildbrands() == null ? 0 : beans.get(groupPosition).getChildbrands().size());
	}

	@Override
	public Object getGroup(int groupPosition) {
		return beans == null ? null : beans.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return beans == null ? null : (beans.get(groupPosition).getChildbrands() == null ? null : beans.get(groupPosition).getChildbrands().get(childPosition));
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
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
		ParentBrandViewHolder vHolder;
		// A recycled row already carries its holder as a tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_brand_activenum_parent, null);
			vHolder = new ParentBrandViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ParentBrandViewHolder) convertView.getTag();
		}
		ActivePhoneNumBean bean = beans.get(groupPosition);
		vHolder.iv_brand_logo.setImageResource(bean.getLogo());
		vHolder.tv_brand_name.setText(bean.getBrandname());
		// Appending an empty string makes the value text, so setText shows it instead of treating
		// an int as a string resource id.
		vHolder.tv_brand_num.setText(bean.getNum() + "");
		// Set on every bind because a recycled group row may still show the other arrow.
		if (isExpanded) {
			vHolder.iv_expand_arrow.setImageResource(R.drawable.icon_expand_brand_active_detail);
		} else {
			vHolder.iv_expand_arrow.setImageResource(R.drawable.icon_orange_right_arrow);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildBrandViewHolder vHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_brand_activenum_child, null);
			vHolder = new ChildBrandViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ChildBrandViewHolder) convertView.getTag();
		}
		// No null check here: this relies on getChildrenCount having returned 0 for groups without
		// a child list. The cast expects every element to be a ChildBrandNum.
		ChildBrandNum bean = (ChildBrandNum) beans.get(groupPosition).getChildbrands().get(childPosition);
		vHolder.tv_childbrand_name.setText(bean.getChildname());
		vHolder.tv_childbrand_num.setText(bean.getChildnum() + "");
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are display only and are never selectable.
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when beans is null or has no entries.
		return false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {

	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

	}

	/**
	 * Caches the four views of a group row, found once when the row is inflated.
	 */
	class ParentBrandViewHolder {
		private ImageView iv_brand_logo;
		private ImageView iv_expand_arrow;
		private TextView tv_brand_name;
		private TextView tv_brand_num;

		public ParentBrandViewHolder(View convertView) {
			iv_brand_logo = (ImageView) convertView.findViewById(R.id.iv_brand_logo);
			iv_expand_arrow = (ImageView) convertView.findViewById(R.id.iv_expand_arrow);
			tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
			tv_brand_num = (TextView) convertView.findViewById(R.id.tv_brand_num);
		}
	}

	class ChildBrandViewHolder {
		private TextView tv_childbrand_name;
		private TextView tv_childbrand_num;

		public ChildBrandViewHolder(View convertView) {
			tv_childbrand_name = (TextView) convertView.findViewById(R.id.tv_childbrand_name);
			tv_childbrand_num = (TextView) convertView.findViewById(R.id.tv_childbrand_num);
		}
	}
}
