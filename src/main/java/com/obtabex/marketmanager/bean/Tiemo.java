/*
 * Immutable film warranty record: the constructor sets all thirteen fields and nothing changes
 * them afterwards. Every field except type is a string, dates and countdown included, so callers
 * must parse them.
 */
package com.obtabex.marketmanager.bean;

/**
 * 一张贴膜保修卡（手动从 tiemolist/index 解析）
 */
public class Tiemo {

	private String model;
	private String activate_date;
	private String countdown;
	private String address;
	private String tcode;
	private String fix_used;
	private String state;
	private String apply_date;
	private String capacity;
	private String identify;
	private int type;
	private String kind;
	private String name;

	/**
	 * Twelve of the thirteen parameters are Strings in a fixed order. Swapping two of them, such
	 * as activate_date and apply_date, still compiles but silently stores each value in the wrong
	 * field, so check every call site against this order.
	 */
	public Tiemo(String model, String activate_date, String countdown, String address, String tcode, String fix_used,
			String state, String apply_date, String capacity, String identify, int type, String kind, String name) {
		this.model = model;
		this.activate_date = activate_date;
		this.countdown = countdown;
		this.address = address;
		this.tcode = tcode;
		this.fix_used = fix_used;
		this.state = state;
		this.apply_date = apply_date;
		this.capacity = capacity;
		this.identify = identify;
		this.type = type;
		this.kind = kind;
		this.name = name;
	}

	public String getModel() {
		return model;
	}

	public String getActivate_date() {
		return activate_date;
	}

	public String getCountdown() {
		return countdown;
	}

	public String getAddress() {
		return address;
	}

	public String getTcode() {
		return tcode;
	}

	public String getFix_used() {
		return fix_used;
	}

	public String getState() {
		return state;
	}

	public String getApply_date() {
		return apply_date;
	}

	public String getCapacity() {
		return capacity;
	}

	public String getIdentify() {
		return identify;
	}

	public int getType() {
		return type;
	}

	public String getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}
}
