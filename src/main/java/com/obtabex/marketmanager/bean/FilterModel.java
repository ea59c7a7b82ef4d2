/*
 * Filter option with id and name plus a selected flag. All three are writable, so a page can build
 * options itself and toggle them in place.
 */
package com.obtabex.marketmanager.bean;

/**
 * 筛选条件的一项；selected 是页面上的选中状态
 */
public class FilterModel {

	private String id;
	private String name;
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
