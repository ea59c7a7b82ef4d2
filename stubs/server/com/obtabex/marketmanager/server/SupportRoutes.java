// Stand-in backend: the routes of support, messages, chat, friends, invites, nearby stores, each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

import static com.obtabex.marketmanager.server.StandInServer.toInt;
import static com.obtabex.marketmanager.server.StandInServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class SupportRoutes {

	/** The message categories of the message centre, in its row order: 认证消息, 礼品消息, 意见回复. */
	private static final int[] TYPES = {3, 5, 6};

	static void register(StandInServer s) {

		// ---- message centre: "new" drives the home badge (cleared on opening the centre), "read" the per-category flag ----
		s.route("nmsg/is", req -> {
			for (JsonObject m : messages(s, req.get("id"))) {
				if (m.get("new").getAsBoolean()) {
					return obj("code", 200, "message", "有新消息");
				}
			}
			return obj("code", 202, "message", "暂无新消息");
		});

		s.route("nmsg/clicknew", req -> {
			if (s.user(req.get("id")) == null) {
				return obj("code", 201, "message", "用户不存在");
			}
			for (JsonObject m : messages(s, req.get("id"))) {
				m.addProperty("new", false);
			}
			return obj("code", 200, "message", "");
		});

		s.route("nmsg/indexone", req -> {
			List<JsonObject> mine = messages(s, req.get("id"));
			if (mine.isEmpty()) {
				return obj("code", 202, "message", "没有最新消息");
			}
			JsonArray content = new JsonArray(), isempty = new JsonArray();
			for (int type : TYPES) {
				JsonObject latest = null;
				boolean unread = false;
				for (JsonObject m : mine) {
					if (m.get("type").getAsInt() == type) {
						if (latest == null || m.get("time").getAsString().compareTo(latest.get("time").getAsString()) > 0) {
							latest = m;
						}
						unread |= !m.get("read").getAsBoolean();
					}
				}
				content.add(latest == null ? JsonNull.INSTANCE : obj("con", latest.get("con"), "time", latest.get("time")));
				isempty.add(unread ? "1" : "0");
			}
			return obj("code", 200, "data", obj("content", content, "isempty", isempty));
		});

		s.route("nmsg", req -> {
			JsonArray data = new JsonArray();
			for (JsonObject m : messages(s, req.get("id"))) {
				if (m.get("type").getAsString().equals(req.get("type"))) {
					m.addProperty("read", true);
					data.add(obj("title", m.get("title"), "con", m.get("con"), "time", m.get("time")));
				}
			}
			return data.size() == 0 ? obj("code", 202, "message", "暂无消息") : obj("code", 200, "data", data);
		});

		// ---- headline article ----
		s.route("snipe/index/detail", req -> {
			for (JsonElement e : s.db.getAsJsonObject("home").getAsJsonArray("articles")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("id").getAsString().equals(req.get("id"))) {
					return obj("data", obj("title", a.get("title"), "con", a.get("con")));
				}
			}
			return obj("data", "", "message", "文章不存在");
		});

		// ---- friends, by phone number; rows {phone: who asked, friend: who was asked, state 0 asked / 1 friends} ----
		s.route("nfriend", req -> {
			String me = req.get("phone");
			if (s.find("users", "phoneNum", me) == null) {
				return obj("code", 201, "message", "用户不存在");
			}
			JsonArray data = new JsonArray();
			for (JsonElement e : s.table("friends")) {
				JsonObject f = e.getAsJsonObject();
				int state = f.get("state").getAsInt();
				String other = me.equals(f.get("friend").getAsString()) ? f.get("phone").getAsString()
						: state == 1 && me.equals(f.get("phone").getAsString()) ? f.get("friend").getAsString() : null;
				JsonObject u = other == null ? null : s.find("users", "phoneNum", other);
				if (u != null) {
					data.add(obj("state", state, "Nickname", u.get("userNickName"), "logo", u.get("userAvatar"), "my", other));
				}
			}
			return obj("code", 200, "data", data);
		});

		s.route("nfriend/searchfri", req -> {
			String key = req.get("key");
			JsonObject u = s.find("users", "phoneNum", key);
			if (u == null) {
				u = s.user(key);
			}
			if (u == null) {
				return key.matches("1\\d{10}") // a phone number nobody registered: offer an invite
						? obj("code", 203, "data", obj("Nickname", "", "MemberID_LJ_", "", "MemberID", key, "MemberLogo", ""))
						: obj("code", 204, "message", "用户不存在");
			}
			String phone = u.get("phoneNum").getAsString();
			if (phone.equals(req.get("phone"))) {
				return obj("code", 205, "message", "不能添加自己为好友");
			}
			JsonObject f = relation(s, req.get("phone"), phone);
			int code = f == null ? 200 : f.get("state").getAsInt() == 1 ? 202 : 201;
			return obj("code", code, "data", obj("Nickname", u.get("userNickName"), "MemberID_LJ_", u.get("userId").getAsString(),
					"MemberID", phone, "MemberLogo", u.get("userAvatar")));
		});

		s.route("nfriend/isfri", req -> {
			if (s.find("users", "phoneNum", req.get("friend")) == null) {
				return obj("code", 202, "message", "对方还没有注册");
			}
			JsonObject f = relation(s, req.get("phone"), req.get("friend"));
			return f == null ? obj("code", 200, "message", "")
					: f.get("state").getAsInt() == 1 ? obj("code", 203, "message", "已经是好友") : obj("code", 201, "message", "等待验证");
		});

		s.route("nfriend/pal", req -> {
			String me = req.get("phone"), friend = req.get("friend");
			if (s.find("users", "phoneNum", me) == null || s.find("users", "phoneNum", friend) == null || me.equals(friend)) {
				return obj("code", 201, "message", "用户不存在");
			}
			JsonObject f = relation(s, me, friend);
			if (f != null) {
				return obj("code", 202, "message", f.get("state").getAsInt() == 1 ? "你们已经是好友了" : "您已经发送过好友邀请");
			}
			s.table("friends").add(obj("phone", me, "friend", friend, "state", 0));
			return obj("code", 200, "message", "");
		});

		s.route("nfriend/accept", req -> {
			for (JsonElement e : s.table("friends")) {
				JsonObject f = e.getAsJsonObject();
				if (f.get("phone").getAsString().equals(req.get("friend")) && f.get("friend").getAsString().equals(req.get("phone"))
						&& f.get("state").getAsInt() == 0) {
					f.addProperty("state", 1);
					return obj("code", 200, "message", "");
				}
			}
			return obj("code", 201, "message", "没有该好友请求");
		});

		// ---- store reviews, keyed by the store's member id ----
		s.route("sdiscuss/is", req -> s.user(req.get("uid")) == null
				? obj("code", 201, "message", "请先登录") : obj("code", 200, "message", ""));

		s.route("sdiscuss/list", req -> {
			JsonArray data = new JsonArray();
			double total = 0;
			for (JsonElement e : s.table("shop_reviews")) {
				JsonObject r = e.getAsJsonObject();
				if (r.get("mid").getAsString().equals(req.get("mid"))) {
					JsonObject u = s.user(r.get("uid").getAsString());
					data.add(obj("id", r.get("id"), "mid", r.get("mid"), "nname", u == null ? "" : u.get("userNickName").getAsString(),
							"mlogo", u == null ? "" : u.get("userAvatar").getAsString(), "manner", r.get("manner"),
							"quality", r.get("quality"), "discuss", r.get("discuss")));
					total += (r.get("manner").getAsInt() + r.get("quality").getAsInt()) / 2.0;
				}
			}
			double sum = data.size() == 0 ? 0 : Math.round(total / data.size() * 10) / 10.0;
			return obj("code", 200, "data", data, "sum", sum, "count", "" + data.size());
		});

		s.route("sdiscuss/index", req -> {
			int manner = toInt(req.get("manner")), quality = toInt(req.get("quality"));
			if (s.user(req.get("uid")) == null) {
				return obj("code", 201, "message", "请先登录");
			}
			if (req.get("mid").isEmpty() || manner < 1 || manner > 5 || quality < 1 || quality > 5 || req.get("discuss").trim().isEmpty()) {
				return obj("code", 202, "message", "评论信息填写不完整");
			}
			JsonArray reviews = s.table("shop_reviews");
			reviews.add(obj("id", reviews.size() + 1, "mid", req.get("mid"), "uid", req.get("uid"), "manner", manner,
					"quality", quality, "discuss", req.get("discuss")));
			return obj("code", 200, "message", "评论成功");
		});
	}

	private static List<JsonObject> messages(StandInServer s, String userId) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : s.table("messages")) {
			if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) {
				mine.add(e.getAsJsonObject());
			}
		}
		return mine;
	}

	/** The friends row between two phones, whichever asked, or null. */
	private static JsonObject relation(StandInServer s, String a, String b) {
		for (JsonElement e : s.table("friends")) {
			JsonObject f = e.getAsJsonObject();
			String p = f.get("phone").getAsString(), q = f.get("friend").getAsString();
			if (p.equals(a) && q.equals(b) || p.equals(b) && q.equals(a)) {
				return f;
			}
		}
		return null;
	}
}
