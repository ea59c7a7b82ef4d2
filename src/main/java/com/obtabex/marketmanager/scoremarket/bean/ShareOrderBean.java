/*
 * Data holder for one shared order post: ids, poster name and avatar, time, text, like count,
 * replies and photo paths, each read and replaced through plain getters and setters. It implements
 * Serializable, so serializing it succeeds only if the reply list and each ReplyBean can also be
 * serialized.
 */
package com.obtabex.marketmanager.scoremarket.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户分享订单，即积分商城的晒单功能
 */
public class ShareOrderBean implements Serializable{
	private String	sd_id;//数据id 
	private String	sd_shopid;//商品ID
	private int	sd_userid;//用户ID
	private String	sd_thumbs;//用户头像
	private String	sd_name;//用户昵称
	private String	sd_time;//时间
	private String	sd_content;//晒单内容
	/**
	 * SunOrderadapter raises this by one after a successful like and shows it only when it is
	 * above zero.
	 */
	private int sd_zhan;//点赞数
	/**
	 * SunOrderadapter calls size on this and on imglist directly, so both must be non-null before
	 * a post is shown.
	 */
	private List<ReplyBean> reply;//回复内容
	private ArrayList<String> imglist;//晒单图片
	
	public String getSd_id() {
		return sd_id;
	}
	public void setSd_id(String sd_id) {
		this.sd_id = sd_id;
	}
	public String getSd_shopid() {
		return sd_shopid;
	}
	public int getSd_zhan() {
		return sd_zhan;
	}
	public void setSd_zhan(int sd_zhan) {
		this.sd_zhan = sd_zhan;
	}
	public void setSd_shopid(String sd_shopid) {
		this.sd_shopid = sd_shopid;
	}
	public int getSd_userid() {
		return sd_userid;
	}
	public void setSd_userid(int sd_userid) {
		this.sd_userid = sd_userid;
	}
	public String getSd_thumbs() {
		return sd_thumbs;
	}
	public void setSd_thumbs(String sd_thumbs) {
		this.sd_thumbs = sd_thumbs;
	}
	public String getSd_name() {
		return sd_name;
	}
	public void setSd_name(String sd_name) {
		this.sd_name = sd_name;
	}
	public String getSd_time() {
		return sd_time;
	}
	public void setSd_time(String sd_time) {
		this.sd_time = sd_time;
	}
	public String getSd_content() {
		return sd_content;
	}
	public void setSd_content(String sd_content) {
		this.sd_content = sd_content;
	}
	public List<ReplyBean> getReply() {
		return reply;
	}
	public void setReply(List<ReplyBean> reply) {
		this.reply = reply;
	}
	public ArrayList<String> getImglist() {
		return imglist;
	}
	public void setImglist(ArrayList<String> imglist) {
		this.imglist = imglist;
	}
	
	
}
