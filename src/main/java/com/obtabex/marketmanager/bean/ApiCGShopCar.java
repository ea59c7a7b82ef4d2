/*
 * Holds one purchase-cart line as plain data: item name, cover image and id, three nested lists,
 * price, quantity and totals kept as strings, and a checked flag. No method computes or checks
 * anything. Each getter returns the field exactly as its setter stored it. An unset field stays
 * null, or false for the flag.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;
import java.util.List;

//列表
public class ApiCGShopCar implements Serializable {

    String IMA_ItemName;//商品名称
    String ItemPicBig;//封面大图
    String Itemid;//商品ID
    /**
     * The list setters keep the caller's list object itself, and the getters return that same
     * object, so changes made through either reference show in both.
     */
    List<ApiNCS> ncs;
    List<ApiCGPrice> prices;
    List<ApiNewQuery> aNewQueries;

    /**
     * Price, total, qty and allPrice are separate strings with no link between them in code;
     * setting qty leaves allPrice unchanged, so callers must update each one themselves.
     */
    String Price;//单价
    String total;//价格
    String qty;//数量
    String allPrice;//总价
    boolean isChecked;

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<ApiNewQuery> getaNewQueries() {
        return aNewQueries;
    }

    public void setaNewQueries(List<ApiNewQuery> aNewQueries) {
        this.aNewQueries = aNewQueries;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getAllPrice() {
        return allPrice;
    }

    public void setAllPrice(String allPrice) {
        this.allPrice = allPrice;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Fixed version id for Java serialization; if it is changed, reading back an earlier
     * serialized cart throws InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    public String getIMA_ItemName() {
        return IMA_ItemName;
    }

    public void setIMA_ItemName(String iMA_ItemName) {
        IMA_ItemName = iMA_ItemName;
    }

    public String getItemPicBig() {
        return ItemPicBig;
    }

    public void setItemPicBig(String itemPicBig) {
        ItemPicBig = itemPicBig;
    }

    public String getItemid() {
        return Itemid;
    }

    public void setItemid(String itemid) {
        Itemid = itemid;
    }

    public List<ApiNCS> getNcs() {
        return ncs;
    }

    public void setNcs(List<ApiNCS> ncs) {
        this.ncs = ncs;
    }

    public List<ApiCGPrice> getPrices() {
        return prices;
    }

    public void setPrices(List<ApiCGPrice> prices) {
        this.prices = prices;
    }


}
