/*
 * Plain holder whose four fields are only set through its setters. img1 and img2 are 0 and the
 * texts are null until a caller sets them.
 */
package com.obtabex.marketmanager.scoremarket.bean;

/**
 * 等级说明的一行：两张图片资源id和两段文字
 */
public class LotorrylevelBean {

	private int img1;
	private int img2;
	private String tv1;
	private String tv2;

	public int getImg1() {
		return img1;
	}

	public void setImg1(int img1) {
		this.img1 = img1;
	}

	public int getImg2() {
		return img2;
	}

	public void setImg2(int img2) {
		this.img2 = img2;
	}

	public String getTv1() {
		return tv1;
	}

	public void setTv1(String tv1) {
		this.tv1 = tv1;
	}

	public String getTv2() {
		return tv2;
	}

	public void setTv2(String tv2) {
		this.tv2 = tv2;
	}
}
