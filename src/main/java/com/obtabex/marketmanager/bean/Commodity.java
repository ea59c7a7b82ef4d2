/*
 * Holds one ordered item that can be flattened into a Parcel and rebuilt from one, so a list of
 * them can be carried between screens. writeToParcel and the Parcel constructor must handle the
 * nine fields in the same order and with the same types.
 */
package com.obtabex.marketmanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单里的一件商品（Gson 按 JSON 键名填充）。Parcelable，因为订单列表把整个商品列表放进 Intent
 * 交给订单详情页。
 */
public class Commodity implements Parcelable {

	private String title;
	private String imgurl;
	private String price;
	private int quantity;
	private String sizeScale;
	private String SOI_property;
	private String SOI_property1;
	private int shopId;
	private String shopName;

	/**
	 * Declaring the Parcel constructor removes Java's implicit default constructor, so this one
	 * keeps no-argument construction possible.
	 */
	public Commodity() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Swapping two reads, for example quantity
	 * and sizeScale, would read an int where a string was written and corrupt every field after
	 * it.
	 */
	protected Commodity(Parcel in) {
		title = in.readString();
		imgurl = in.readString();
		price = in.readString();
		quantity = in.readInt();
		sizeScale = in.readString();
		SOI_property = in.readString();
		SOI_property1 = in.readString();
		shopId = in.readInt();
		shopName = in.readString();
	}

	/**
	 * Android looks up this field by name to rebuild items, so it must stay public, static and
	 * named CREATOR.
	 */
	public static final Creator<Commodity> CREATOR = new Creator<Commodity>() {
		@Override
		public Commodity createFromParcel(Parcel in) {
			return new Commodity(in);
		}

		@Override
		public Commodity[] newArray(int size) {
			return new Commodity[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(imgurl);
		dest.writeString(price);
		dest.writeInt(quantity);
		dest.writeString(sizeScale);
		dest.writeString(SOI_property);
		dest.writeString(SOI_property1);
		dest.writeInt(shopId);
		dest.writeString(shopName);
	}

	public String getTitle() {
		return title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getSizeScale() {
		return sizeScale;
	}

	public String getSOI_property() {
		return SOI_property;
	}

	public String getSOI_property1() {
		return SOI_property1;
	}

	public int getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}
}
