package com.obtabex.marketmanager.bean;

/**
 * 采购车商品附带的查询项（服务器给出，页面没有读取其中的字段）
 */
public class ApiNewQuery implements java.io.Serializable {

}
