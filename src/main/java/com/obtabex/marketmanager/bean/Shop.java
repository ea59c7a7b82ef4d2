/*
 * Serializable holder of a shop's name, address, per price, phone and contact, all as public
 * strings.
 */
package com.obtabex.marketmanager.bean;

import java.io.Serializable;

/**
 * 
 * 实体类：客户端点击查看客户所有正在贷款来进货的产品中的样式，查客户详细信息的时候需要的一个参数实体类
 *
 */
public class Shop implements Serializable{

	public String Shopname;
	public String ShopAdrress;
	public String shopPerPrice;
	public String phone;
	public String shopContact;//联系人
}
