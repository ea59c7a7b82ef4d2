/*
 * Carries one goods line for payment: freight, image, title, price, discounted price, size,
 * product id, quantity, a purchase limit, a checked state and a limit flag. It can move between
 * Android components in two ways. Java serialization keeps all eleven fields. As a Parcelable, it
 * goes through CREATOR, writeToParcel and the Parcel constructor, which carry only eight of them.
 */
package com.obtabex.marketmanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PayGoods implements Serializable, Parcelable {

    /**
     * freight: '运费', imgurl: '图片', title: '名称', quantity: '件数', price: '总价'
     */

    private static final long serialVersionUID = -295195882853142958L;

    /**
     * Android rebuilds instances through this CREATOR, which delegates to the Parcel constructor;
     * newArray only allocates an array of the requested size filled with nulls.
     */
    public static final Creator<PayGoods> CREATOR = new Creator<PayGoods>() {

        @Override
        public PayGoods[] newArray(int size) {
            return new PayGoods[size];
        }

        @Override
        public PayGoods createFromParcel(Parcel in) {
            return new PayGoods(in);
        }
    };
    private String freight;
    private int limitQuantity;// 限购数量

    private String imgurl;
    private String title;
    private String price;
    private String afterprice;// 优惠后价格

    private String sizeScale;
    private int productId;
    private int quantity;
    /**
     * The checked state is an int rather than a boolean, written by setCheckSelect and read by
     * isChecked; any int value is accepted.
     */
    private int isChecked;
    private int isSpecial; // 是否限购，当不限购时值为0，为限购时是1

    public String getAfterprice() {
        return afterprice;
    }

    public void setAfterprice(String afterprice) {
        this.afterprice = afterprice;
    }

    public int getIsSpecial() {
        return isSpecial;
    }

    public void setIsSpecial(int isSpecial) {
        this.isSpecial = isSpecial;
    }

    public int getLimitQuantity() {
        return limitQuantity;
    }

    public void setLimitQuantity(int limitQuantity) {
        this.limitQuantity = limitQuantity;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSizeScale() {
        return sizeScale;
    }

    public void setSizeScale(String sizeScale) {
        this.sizeScale = sizeScale;
    }

    public void setCheckSelect(int checkStatus) {
        this.isChecked = checkStatus;
    }

    public int isChecked() {
        return this.isChecked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in PayGoods(Parcel) exactly, because Parcel
        // values are read back by position. limitQuantity, isChecked and isSpecial are not
        // written, so a parcelled copy comes back with all three at 0.
        dest.writeString(freight);
        dest.writeString(imgurl);
        dest.writeString(title);
        dest.writeString(price);
        dest.writeString(sizeScale);
        dest.writeInt(productId);
        dest.writeInt(quantity);
        dest.writeString(afterprice);

    }

    public PayGoods(Parcel in) {
        freight = in.readString();
        imgurl = in.readString();
        title = in.readString();
        price = in.readString();
        sizeScale = in.readString();
        productId = in.readInt();
        quantity = in.readInt();
        afterprice = in.readString();

    }

    /**
     * The no-argument constructor leaves the strings null and the ints 0, for callers that fill
     * the object through setters.
     */
    public PayGoods() {

    }


}
