/*
 * Converts between JSON text and either UserInfo or a list of Invite_Person_Info. Each call uses a
 * new Gson instance, and the methods share no state.
 */
package com.obtabex.marketmanager.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.bean.Invite_Person_Info;
import com.obtabex.marketmanager.bean.UserInfo;

import java.util.List;

public class GsonUtils {
	/**
	 * 返回对象
	 */
	public static UserInfo jsonToObject(String jsonString) {
		Gson gson = new Gson();
		UserInfo userInfo = gson.fromJson(jsonString, UserInfo.class);
		return userInfo;
	}

	/**
	 * 返回json
	 */
	public static String objectToJson(UserInfo userInfo) {
		Gson gson = new Gson();
		String jsonsString = gson.toJson(userInfo);
		return jsonsString;
	}

	/**
	 * 返回List
	 */
	public static List<Invite_Person_Info> jsonToLists(String jsonString) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the List<Invite_Person_Info> element type at
		// runtime, so Gson builds Invite_Person_Info objects rather than generic maps.
		List<Invite_Person_Info> invite_persons = gson.fromJson(jsonString,new TypeToken<List<Invite_Person_Info>>() {}.getType());
		return invite_persons;
	}

	
	/**
	 * 返回json
	 */
	public static String objectsToJson(List<Invite_Person_Info> invite_persons) {
		Gson gson = new Gson();
		String jsonString = gson.toJson(invite_persons);
		return jsonString;
	}

}
