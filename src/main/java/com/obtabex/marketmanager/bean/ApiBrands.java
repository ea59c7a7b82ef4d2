/*
 * A brand with picture, digest and goods list, all read-only. getGoods returns the held list
 * itself, not a copy.
 */
package com.obtabex.marketmanager.bean;

import java.util.List;

/**
 * 商品中心的品牌，带品牌下的商品
 */
public class ApiBrands {

	private String brandid;
	private String brandName;
	private String SmallPic;
	private String digest;
	private List<ApiGoods> goods;

	public String getBrandid() {
		return brandid;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getSmallPic() {
		return SmallPic;
	}

	public String getDigest() {
		return digest;
	}

	public List<ApiGoods> getGoods() {
		return goods;
	}
}
