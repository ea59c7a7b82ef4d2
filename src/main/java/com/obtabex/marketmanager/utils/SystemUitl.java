/*
 * Signs in without any UI by handing HandleAsync a listener: getResult builds and sends the POST,
 * and parse handles the reply text. On a reply whose state is 1, it updates the static login state
 * in TyhcApplication and the isEngineer preference before announcing the login.
 */
package com.obtabex.marketmanager.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.PreferencesManager;
import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;

import org.json.JSONObject;

import java.util.ArrayList;

/** 后台登录 */
public class SystemUitl {

	/**
	 * 用保存的账号和密码摘要（MD5）静默登录 login/index，不显示界面。成功后和登录页一样保存用户、
	 * 记下是否工程师，并发出 "com.action.login" 广播（附手机号和密码摘要，供聊天登录和页面刷新）；
	 * 失败时保持未登录。
	 */
	public static void login2Service(final Activity activity, final String account, final String pass) {
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// An empty body or the literal text "null" ends here without touching any state.
				if (StringUtil.isNullOrEmpty(result)) {
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("state") == 1) {
						// The whole reply is mapped onto UserBean, so the user fields must sit at
						// the top level of the JSON, next to state.
						UserBean ub = new Gson().fromJson(result, UserBean.class);
						PreferencesManager.getInstance().putBoolean("isEngineer",
								"维修工程师".equals(ub.getMember_type()));
						TyhcApplication.userbean = ub;
						TyhcApplication.isLogin = true;
						Intent intent = new Intent();
						intent.setAction("com.action.login");
						// Restricting the broadcast to this package keeps it from reaching
						// receivers in other apps.
						intent.setPackage(activity.getPackageName());
						intent.putExtra("phone", ub.getPhoneNum());
						intent.putExtra("password", pass);
						activity.getApplicationContext().sendBroadcast(intent);
					}
				} catch (Exception e) {
					// JSON and mapping errors are only printed, so the caller gets no callback for
					// success or failure.
					e.printStackTrace();
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("phoneNum", account));
				paras.add(new Pair("pass", pass));
				return HttpEntity.doPostLocal("index.php?r=login/index", paras);
			}
		});
	}
}
