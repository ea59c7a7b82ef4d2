package com.obtabex.marketmanager.order;

/**
 * 备用膜订单
 */
public class OrderBymoBean {

	private String modelorderid;
	private String model;
	private String num;
	private String perprice;
	private String sumprice;
	private String create_time;
	private int state_id;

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
}
