// Stand-in backend: the routes of account and profile, each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

import static com.obtabex.marketmanager.server.StandInServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

class AccountRoutes {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StandInServer s) {
		profile(s);
		feedback(s);
		s.route("login/index", req -> {
			JsonObject u = s.find("users", "phoneNum", req.get("phoneNum"));
			if (u == null || !pass(u).equals(req.get("pass"))) {
				return obj("state", 0, "message", "账号或密码错误");
			}
			JsonObject answer = Routes.userBean(u);
			answer.addProperty("state", 1);
			answer.addProperty("message", "登录成功");
			return answer;
		});

		// ---- addresses (table "addresses"; the app sends region codes, the rows keep the names) ----
		s.route("addshipaddress", req -> {
			if (s.user(req.get("userId")) == null) {
				return obj("state", 0, "error_code", "101");
			}
			int id = 0;
			boolean first = true;
			for (JsonElement e : s.table("addresses")) {
				id = Math.max(id, e.getAsJsonObject().get("addressId").getAsInt());
				first &= !e.getAsJsonObject().get("userId").getAsString().equals(req.get("userId"));
			}
			JsonObject a = obj("addressId", id + 1, "userId", req.get("userId"), "isShippingDefault", first ? "是" : "否",
					"postalcode", "");
			fillAddress(s, a, req);
			s.table("addresses").add(a);
			return obj("state", 1, "addressId", id + 1, "addressAll", a.get("detailAllAddress").getAsString());
		});

		s.route("addshipaddress/updateshipaddress", req -> {
			JsonObject a = address(s, req);
			if (a == null) {
				return obj("state", 0, "error_code", "302");
			}
			fillAddress(s, a, req);
			return obj("state", 1, "addressId", a.get("addressId").getAsInt(), "addressAll", a.get("detailAllAddress").getAsString());
		});

		s.route("addshipaddress/deleteshipaddress", req -> {
			JsonObject a = address(s, req);
			if (a == null) {
				return obj("state", 0, "error_code", "302");
			}
			s.table("addresses").remove(a);
			int left = mine(s, req.get("userId")).size();
			return obj("state", 1, "error_code", "是".equals(a.get("isShippingDefault").getAsString()) ? "301" : "300",
					"readCount", left);
		});

		s.route("addshipaddress/shippingaddresslist", req -> {
			JsonArray all = mine(s, req.get("userid"));
			int size = Math.max(1, toInt(req.get("pageSize"), 20)), from = (Math.max(1, toInt(req.get("pageIndex"), 1)) - 1) * size;
			JsonArray page = new JsonArray();
			for (int i = from; i < Math.min(all.size(), from + size); i++) {
				page.add(all.get(i));
			}
			return obj("recordCount", all.size(), "addresses", page);
		});

		s.route("addshipaddress/getshipaddress", req -> {
			for (JsonElement e : mine(s, req.get("userId"))) {
				if ("是".equals(e.getAsJsonObject().get("isShippingDefault").getAsString())) {
					return StandInServer.copy(e.getAsJsonObject());
				}
			}
			return obj("addressId", 0, "consignee", "", "phoneNum", "", "province", "", "city", "", "area", "",
					"detailAddress", "", "detailAllAddress", "", "isShippingDefault", "否", "postalcode", "");
		});

		s.route("addshipaddress/setshipaddressdefault", req -> {
			JsonObject a = address(s, req);
			if (a == null) {
				return obj("state", 0, "error_code", "302");
			}
			for (JsonElement e : mine(s, req.get("userId"))) {
				e.getAsJsonObject().addProperty("isShippingDefault", e == a ? "是" : "否");
			}
			return obj("state", 1, "message", "");
		});

		// ---- SMS codes: the code "sent" is kept in table "sms_codes"; the latest row of a phone counts ----
		for (String sender : new String[] {"regist", "forgetpwd"}) {
			s.route(sender, req -> {
				String phone = req.get("phoneNum");
				if (!phone.matches("1\\d{10}")) {
					return obj("state", 0, "message", "手机号码不正确");
				}
				if (sender.equals("forgetpwd") && s.find("users", "phoneNum", phone) == null) {
					return obj("state", 0, "message", "该手机号未注册");
				}
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				s.table("sms_codes").add(obj("phoneNum", phone, "code", code));
				return obj("state", 1, "message", "验证码已发送", "result", obj("success", "true").toString());
			});
		}

		s.route("regist/registdone", req -> {
			String phone = req.get("phoneNum");
			if (!codeMatches(s, phone, req.get("verifycode"))) {
				return obj("state", 0, "message", "验证码错误");
			}
			if (s.find("users", "phoneNum", phone) != null) {
				return obj("state", 0, "message", "手机号已注册");
			}
			int id = 0;
			for (JsonElement e : s.table("users")) {
				id = Math.max(id, e.getAsJsonObject().get("userId").getAsInt());
			}
			// the invite code is the inviter's user id (PersonCenterActivity shows it as 邀请码); it may be left out
			JsonObject inviter = s.user(req.get("invite_num"));
			if (inviter == null && !req.get("invite_num").isEmpty()) {
				return obj("state", 0, "message", "邀请码不存在");
			}
			// a new member: every key the seed users have (other areas' too), empty or 0, then the account's own
			JsonObject u = new JsonObject();
			for (java.util.Map.Entry<String, JsonElement> e : s.table("users").get(0).getAsJsonObject().entrySet()) {
				boolean number = e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isNumber();
				u.add(e.getKey(), number ? new com.google.gson.JsonPrimitive(0) : new com.google.gson.JsonPrimitive(""));
			}
			u.remove("password");
			for (java.util.Map.Entry<String, JsonElement> e : obj("userId", id + 1, "phoneNum", phone, "username", phone,
					"userNickName", phone, "user_type", "会员", "is_invite", "0", "num", "0", "at", "0", "is_face", "0",
					"apply_state", "0", "pass", req.get("pass"), "inviter", inviter == null ? "" : inviter.get("userId").getAsString(),
					"registerTime", StandInServer.now()).entrySet()) {
				u.add(e.getKey(), e.getValue());
			}
			s.table("users").add(u);
			return obj("state", 1, "message", "注册成功");
		});

		s.route("forgetpwd/forgetpwddone", req -> {
			JsonObject u = s.find("users", "phoneNum", req.get("phoneNum"));
			if (u == null) {
				return obj("state", 0, "message", "该手机号未注册");
			}
			if (!codeMatches(s, req.get("phoneNum"), req.get("verifycode"))) {
				return obj("state", 0, "message", "验证码错误");
			}
			setPass(u, req.get("pass"));
			return obj("state", 1, "message", "密码已重置");
		});
	}

	/** The profile routes: each changes one key of the user's record. */
	private static void profile(StandInServer s) {
		s.route("upload", req -> {
			JsonObject u = s.user(req.get("userId"));
			if (u == null || !req.files.containsKey("file")) {
				return obj("state", 0, "message", u == null ? "用户不存在" : "没有文件");
			}
			String path = s.store(req.files.get("file"), req.get("file"));
			u.addProperty("userAvatar", path);
			return obj("state", 1, "message", "上传成功", "path", path);
		});
		String[][] fields = {{"upload/updatenickname", "nickName", "userNickName"}, {"upload/updatename", "realName", "userRealName"},
				{"upload/updateemail", "email", "userEmail"}, {"upload/updategender", "gender", "userGender"}};
		for (String[] f : fields) {
			s.route(f[0], req -> {
				JsonObject u = s.user(req.get("userId"));
				if (u == null) {
					return obj("state", 0, "message", "用户不存在");
				}
				String v = req.get(f[1]);
				if (f[2].equals("userGender")) { // UpdateGenderActivity's codes: 0 保密, 1 男, 2 女
					String[] names = {"保密", "男", "女"};
					v = v.matches("[012]") ? names[Integer.parseInt(v)] : null;
				}
				if (v == null || v.trim().isEmpty()) {
					return obj("state", 0, "message", "参数错误");
				}
				u.addProperty(f[2], v);
				return obj("state", 1, "message", "修改成功");
			});
		}
		s.route("upload/updatepass", req -> {
			JsonObject u = s.user(req.get("userId"));
			if (u == null || !pass(u).equals(req.get("oldPass"))) {
				return obj("state", 0, "message", u == null ? "用户不存在" : "原密码错误");
			}
			setPass(u, req.get("newPass"));
			return obj("state", 1, "message", "修改成功");
		});
	}

	/** Feedback: kept in table "feedback". */
	private static void feedback(StandInServer s) {
		s.route("feedback/index", req -> {
			if (s.user(req.get("id")) == null || req.get("feedback").isEmpty()) {
				return obj("state", 0, "message", s.user(req.get("id")) == null ? "请先登录" : "请填写您的反馈意见");
			}
			s.table("feedback").add(obj("id", s.table("feedback").size() + 1, "userId", req.get("id"), "feedback", req.get("feedback")));
			return obj("state", 1, "message", "感谢您的宝贵意见");
		});
	}

	/** Whether the code is the latest one sent to that phone (what other areas' routes check too). */
	static boolean codeMatches(StandInServer s, String phone, String code) {
		String last = null;
		for (JsonElement e : s.table("sms_codes")) {
			if (e.getAsJsonObject().get("phoneNum").getAsString().equals(phone)) {
				last = e.getAsJsonObject().get("code").getAsString();
			}
		}
		return last != null && last.equals(code);
	}

	/** The login digest (hex MD5) of a user: "pass" once set through the app, else that of the seed's "password". */
	static String pass(JsonObject u) {
		return u.has("pass") ? u.get("pass").getAsString() : StandInServer.md5(u.get("password").getAsString());
	}

	static void setPass(JsonObject u, String digest) {
		u.remove("password");
		u.addProperty("pass", digest);
	}

	private static JsonObject address(StandInServer s, StandInServer.Req req) {
		for (JsonElement e : mine(s, req.get("userId"))) {
			if (e.getAsJsonObject().get("addressId").getAsString().equals(req.get("addressId"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonArray mine(StandInServer s, String userId) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : s.table("addresses")) {
			if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) {
				rows.add(e);
			}
		}
		return rows;
	}

	private static void fillAddress(StandInServer s, JsonObject a, StandInServer.Req req) {
		String province = region(s, req.get("province")), city = region(s, req.get("city")), area = region(s, req.get("area"));
		a.addProperty("consignee", req.get("consignee"));
		a.addProperty("phoneNum", req.get("phoneNum"));
		a.addProperty("province", province);
		a.addProperty("city", city);
		a.addProperty("area", area);
		a.addProperty("detailAddress", req.get("detailAddress"));
		a.addProperty("detailAllAddress", province + city + area + req.get("detailAddress"));
	}

	/** The name of a region code (table "regions", the app's own region list). */
	private static String region(StandInServer s, String code) {
		JsonObject r = code.isEmpty() ? null : s.find("regions", "code", code);
		return r == null ? "" : r.get("name").getAsString();
	}

	private static int toInt(String v, int otherwise) {
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
