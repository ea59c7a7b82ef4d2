package com.obtabex.marketmanager.order;

/**
 * 备用膜订单详情：订单列表的字段，加上收货和物流信息
 */
public class OrderBymoInfoBean extends OrderBymoBean {

	private String express_num;
	private String name;
	private String phone;
	private String address;
	private String pay_time;
	private String send_time;

	public String getExpress_num() {
		return express_num;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getPay_time() {
		return pay_time;
	}

	public String getSend_time() {
		return send_time;
	}
}
