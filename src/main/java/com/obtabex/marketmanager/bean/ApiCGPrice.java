package com.obtabex.marketmanager.bean;

/**
 * 采购车商品的价格档（服务器给出，页面没有读取其中的字段）
 */
public class ApiCGPrice implements java.io.Serializable {

}
