/*
 * A subclass that adds nothing, so parsing and the shared static filters behave exactly as in
 * MyHandler.
 */
package com.obtabex.marketmanager.utils;

/**
 * 维修工程师注册页的省市区解析，读 res/raw/location_new1.xml。文件的元素和属性与
 * location_new.xml 相同（所以解析同 MyHandler），省份用正式名称，如“广西壮族自治区”。
 * provinceName、cityName 就是 MyHandler 的那两个字段。
 */
public class MyHandler2 extends MyHandler {

	public MyHandler2(int type) {
		super(type);
	}
}
