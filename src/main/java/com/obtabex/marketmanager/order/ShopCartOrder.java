package com.obtabex.marketmanager.order;

/**
 * 购物车提交的一个订单（页面没有读取其中的字段）
 */
public class ShopCartOrder {

}
