package com.obtabex.marketmanager.order;

/**
 * 备用膜订单详情
 */
public class OrderBymoInfoBean {

	private String modelorderid;
	private String model;
	private String num;
	private String perprice;
	private String sumprice;
	private String create_time;
	private int state_id;
	private String express_num;
	private String name;
	private String phone;
	private String address;
	private String pay_time;
	private String send_time;

	public String getModelorderid() {
		return modelorderid;
	}

	public String getModel() {
		return model;
	}

	public String getNum() {
		return num;
	}

	public String getPerprice() {
		return perprice;
	}

	public String getSumprice() {
		return sumprice;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getState_id() {
		return state_id;
	}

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
