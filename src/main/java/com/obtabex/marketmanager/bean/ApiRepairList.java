/*
 * One repair order row: ids, status and type codes, repair text, time and engineer fee, all
 * read-only strings. Status and type stay text, so callers compare strings, and the fee must be
 * parsed before any arithmetic.
 */
package com.obtabex.marketmanager.bean;

/**
 * 维修订单列表的一项
 */
public class ApiRepairList {

	private String id;
	private String order_sn;
	private String order_status;
	private String order_type;
	private String repair_info;
	private String repair_type;
	private String create_at;
	private String engineer_fee;

	public String getId() {
		return id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getOrder_type() {
		return order_type;
	}

	public String getRepair_info() {
		return repair_info;
	}

	public String getRepair_type() {
		return repair_type;
	}

	public String getCreate_at() {
		return create_at;
	}

	public String getEngineer_fee() {
		return engineer_fee;
	}
}
