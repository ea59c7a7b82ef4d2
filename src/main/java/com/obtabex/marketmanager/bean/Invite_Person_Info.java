package com.obtabex.marketmanager.bean;

/**
 * 邀请的人（服务器给出，页面没有读取其中的字段）
 */
public class Invite_Person_Info {

}
