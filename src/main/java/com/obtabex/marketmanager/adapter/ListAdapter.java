/*
 * An abstract BaseAdapter keeps rows in a public Object list and hands view creation to subclasses
 * through getItemView. Helper methods add or remove entries, but none calls notifyDataSetChanged.
 */
package com.obtabex.marketmanager.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义适配器。
 *
 */
public abstract class ListAdapter extends BaseAdapter {

	public List<Object> list = new ArrayList<Object>();

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position at or above the count returns null instead of throwing.
		return position >= getCount() ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);

	public void add(Object obj) {
		// Null objects are silently ignored.
		if (null != obj)
			list.add(obj);
	}

	public void addFirst(Object obj) {
		if (null != obj)
			list.add(0, obj);
	}

	public void addCollection(List<?> c) {
		if (c != null && c.size() > 0)
			list.addAll(c);
	}

	public boolean remove(Object obj) {
		return list.remove(obj);
	}

	public boolean remove(int index) {
		// Removes by value, so if the element at index occurs earlier in the list, that earlier
		// copy is removed instead.
		return list.remove(list.get(index));
	}

	public void removeAll() {
		// A new list replaces the old one, so a list obtained earlier from getList keeps its old
		// contents.
		list = new ArrayList<Object>();
	}

	public List<Object> getList() {
		return list;
	}

}
