/*
 * Holds one size specification with two flags, isgoods and selected, both false until set. The
 * flags are independent, and nothing here clears selected on other instances, so single selection
 * across a list is up to the caller.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;

public class ProductScale implements Serializable {

	/**
	 * 商品规格
	 */
	private static final long serialVersionUID = 8166561309813835126L;
	private boolean isgoods;
	private boolean selected;
	private String sizeScale;

	public String getSizeScale() {
		return sizeScale;
	}

	public void setSizeScale(String sizeScale) {
		this.sizeScale = sizeScale;
	}

	public boolean isIsgoods() {
		return isgoods;
	}

	public void setIsgoods(boolean isgoods) {
		this.isgoods = isgoods;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
