/*
 * Data holder for one brand's activation count. It keeps the brand's pinyin and display name, an
 * int logo value, the total count and a list of per-model counts. Nothing is checked or derived.
 * Each getter returns exactly what was last set.
 */
package com.obtabex.marketmanager.bean;

import java.util.ArrayList;

/**
 * 一个品牌的激活数量：品牌拼音、中文名、logo图片资源id、数量和各子型号的数量
 */
public class ActivePhoneNumBean {

	private String brandpin;
	private String brandname;
	private int logo;
	private int num;
	/**
	 * Null until setChildbrands is called.
	 */
	private ArrayList<ChildBrandNum> childbrands;

	public String getBrandpin() {
		return brandpin;
	}

	public void setBrandpin(String brandpin) {
		this.brandpin = brandpin;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public int getLogo() {
		return logo;
	}

	public void setLogo(int logo) {
		this.logo = logo;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public ArrayList<ChildBrandNum> getChildbrands() {
		return childbrands;
	}

	public void setChildbrands(ArrayList<ChildBrandNum> childbrands) {
		this.childbrands = childbrands;
	}
}
