// Stand-in backend: the routes of the points lottery, points mall and the v1 ordering screens, each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

import static com.obtabex.marketmanager.server.StandInServer.now;
import static com.obtabex.marketmanager.server.StandInServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class LotteryRoutes {

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static int next(StandInServer s, String table, String key) {
		int max = 0;
		for (JsonElement e : s.table(table)) {
			max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
		}
		return max + 1;
	}

	static String nick(JsonObject u) {
		return u == null ? "" : u.get("userNickName").getAsString();
	}

	/** The lottery goods row as the lists read it. */
	static JsonObject good(JsonObject g) {
		return obj("id", g.get("id").getAsString(), "title", g.get("title").getAsString(), "image", g.get("image").getAsString(),
				"total", g.get("total").getAsInt(), "residue", g.get("residue").getAsInt());
	}

	/** The user's points change, kept for the points records. */
	static void points(StandInServer s, JsonObject u, int delta, String name) {
		u.addProperty("integral", u.get("integral").getAsInt() + delta);
		s.table("points_log").add(obj("uid", u.get("userId").getAsString(), "paytime", now(), "name", name,
				"integral", (delta > 0 ? "+" : "") + delta));
	}

	/** Gives the user n draw numbers of the goods' current period; a full period is drawn at once. */
	static void join(StandInServer s, JsonObject g, JsonObject u, int n) {
		int taken = g.get("total").getAsInt() - g.get("residue").getAsInt();
		JsonArray codes = new JsonArray();
		for (int i = 1; i <= n; i++) {
			codes.add(String.valueOf(10000000 + taken + i));
		}
		s.table("lottery_joins").add(obj("gid", g.get("id").getAsString(), "periods", g.get("periods").getAsString(),
				"uid", u.get("userId").getAsString(), "codes", codes, "time", now()));
		g.addProperty("residue", g.get("residue").getAsInt() - n);
		g.addProperty("hot", g.get("hot").getAsInt() + n);
		if (g.get("residue").getAsInt() == 0) {
			String code = String.valueOf(10000001 + new Random().nextInt(g.get("total").getAsInt()));
			String winner = "";
			for (JsonObject j : s.rows("lottery_joins", "gid", g.get("id").getAsString())) {
				if (j.get("periods").getAsString().equals(g.get("periods").getAsString()) && j.get("codes").toString().contains("\"" + code + "\"")) {
					winner = j.get("uid").getAsString();
				}
			}
			s.table("lottery_wins").add(obj("id", String.valueOf(next(s, "lottery_wins", "id")), "gid", g.get("id").getAsString(),
					"periods", g.get("periods").getAsString(), "uid", winner, "q_code", code, "q_endtime", now(),
					"status", "0", "address_id", 0, "lognum", "", "wllog", ""));
		}
	}

	/** The user's draw numbers for one period of one goods. */
	static JsonArray codes(StandInServer s, String uid, String gid, String periods) {
		JsonArray out = new JsonArray();
		for (JsonObject j : s.rows("lottery_joins", "gid", gid)) {
			if (j.get("uid").getAsString().equals(uid) && j.get("periods").getAsString().equals(periods)) {
				out.addAll(j.getAsJsonArray("codes"));
			}
		}
		return out;
	}

	static JsonObject win(StandInServer s, String gid, String periods) {
		for (JsonObject w : s.rows("lottery_wins", "gid", gid)) {
			if (w.get("periods").getAsString().equals(periods)) {
				return w;
			}
		}
		return null;
	}

	static JsonArray page(List<JsonObject> all, int page, int size) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) {
			out.add(all.get(i));
		}
		return out;
	}

	static void register(StandInServer s) {

		// ---- 103 lottery home and categories ----
		s.route("pshop/list", req -> {
			JsonArray lottery = new JsonArray();
			JsonArray wins = s.table("lottery_wins");
			for (int i = wins.size() - 1; i >= 0 && lottery.size() < 5; i--) {
				JsonObject w = wins.get(i).getAsJsonObject();
				JsonObject wu = s.user(w.get("uid").getAsString());
				JsonObject g = s.find("lottery_goods", "id", w.get("gid").getAsString());
				if (wu != null && g != null) {
					lottery.add(obj("phone", wu.get("phoneNum").getAsString(), "title", g.get("title").getAsString()));
				}
			}
			if (lottery.size() == 0) {
				lottery.add(obj("phone", "0", "title", "拼人品开始啦，快来参与吧"));
			}
			JsonObject u = s.user(req.get("uid").isEmpty() ? req.get("id") : req.get("uid"));
			if (u == null) {
				return obj("code", 201, "message", "未登录", "data", obj("lottery", lottery));
			}
			int integral = u.get("integral").getAsInt();
			String grade = integral >= 1000 ? "黄金会员" : integral >= 100 ? "白银会员" : "青铜会员";
			return obj("code", 200, "message", "", "data", obj("lottery", lottery,
					"user", obj("Nickname", nick(u), "grade", grade, "integral", integral), "data", s.table("lottery_goods")));
		});

		s.route("pshoptype/index", req -> obj("code", 200, "message", "", "data", s.table("lottery_types")));

		s.route("pshoptype/ps", req -> {
			String tid = req.get("tid"), type = req.get("type");
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : s.table("lottery_goods")) {
				JsonObject g = e.getAsJsonObject();
				int req1 = g.get("req").getAsInt();
				if (g.has("mall") || (num(tid, 0) != 0 && !g.get("tid").getAsString().equals(tid)) || ("ten".equals(type) && req1 != 10)
						|| ("centum".equals(type) && req1 != 100) || ("thousand".equals(type) && req1 != 1000)) {
					continue;
				}
				list.add(g);
			}
			Comparator<JsonObject> by = null;
			if ("hot".equals(type)) {
				by = Comparator.comparingInt(g -> -g.get("hot").getAsInt());
			} else if ("plan".equals(type)) {
				by = Comparator.comparingDouble(g -> g.get("residue").getAsDouble() / g.get("total").getAsDouble());
			} else if ("asc".equals(type) || "desc".equals(type)) {
				by = Comparator.comparingInt(g -> g.get("total").getAsInt() * ("asc".equals(type) ? 1 : -1));
			}
			if (by != null) {
				list.sort(by);
			}
			JsonArray data = new JsonArray();
			for (JsonElement e : page(list, Math.max(1, num(req.get("page"), 1)), 20)) {
				data.add(good(e.getAsJsonObject()));
			}
			return obj("code", 200, "message", "", "data", obj("recordCount", list.size(), "data", data));
		});

		// ---- 104 one lottery item ----
		s.route("pshop/main", req -> {
			JsonObject g = s.find("lottery_goods", "id", req.get("id"));
			if (g == null) {
				return obj("code", 201, "message", "商品不存在");
			}
			JsonObject d = StandInServer.copy(g);
			if (!g.has("integral")) {
				d.addProperty("integral", g.get("total").getAsInt()); // a draw's pool counted in entries, as residue
			}
			JsonObject w = win(s, g.get("id").getAsString(), g.get("periods").getAsString());
			if (w != null) {
				JsonObject wu = s.user(w.get("uid").getAsString());
				d.add("lottery", obj("Nickname", nick(wu), "MemberLogo", wu == null ? "" : wu.get("userAvatar").getAsString(),
						"phone", wu == null ? "" : wu.get("phoneNum").getAsString(), "gain", w.get("q_code").getAsString(),
						"sum", codes(s, w.get("uid").getAsString(), w.get("gid").getAsString(), w.get("periods").getAsString()).size(),
						"endtime", w.get("q_endtime").getAsString()));
			}
			return obj("code", 200, "message", "", "data", d);
		});

		s.route("pshop/join", req -> {
			List<JsonObject> list = new ArrayList<>();
			JsonObject g = s.find("lottery_goods", "id", req.get("id"));
			List<JsonObject> joins = s.rows("lottery_joins", "gid", req.get("id"));
			for (int i = joins.size() - 1; i >= 0; i--) {
				JsonObject j = joins.get(i);
				if (g != null && j.get("periods").getAsString().equals(g.get("periods").getAsString())) {
					JsonObject ju = s.user(j.get("uid").getAsString());
					list.add(obj("Nickname", nick(ju), "MemberLogo", ju.get("userAvatar").getAsString(), "phone", ju.get("phoneNum").getAsString(),
							"gounumber", String.valueOf(j.getAsJsonArray("codes").size()), "time", j.get("time").getAsString()));
				}
			}
			return obj("code", 200, "message", "", "data", obj("recordCount", list.size(), "data", page(list, Math.max(1, num(req.get("page"), 1)), 10)));
		});

		s.route("pshop/past", req -> {
			JsonArray data = new JsonArray();
			for (JsonObject w : s.rows("lottery_wins", "gid", req.get("id"))) {
				JsonObject wu = s.user(w.get("uid").getAsString());
				data.add(obj("Nickname", nick(wu), "q_code", w.get("q_code").getAsString(), "phone", wu == null ? "" : wu.get("phoneNum").getAsString(),
						"sum", String.valueOf(codes(s, w.get("uid").getAsString(), w.get("gid").getAsString(), w.get("periods").getAsString()).size()),
						"endtime", w.get("q_endtime").getAsString(), "MemberLogo", wu == null ? "" : wu.get("userAvatar").getAsString(),
						"periods", w.get("periods").getAsString()));
			}
			return data.size() == 0 ? obj("code", 201, "message", "暂无往期揭晓") : obj("code", 200, "message", "", "data", data);
		});

		// ---- 105 gift cart and draw ----
		s.route("pshopcart/create", req -> {
			JsonObject g = s.find("lottery_goods", "id", req.get("sid"));
			if (s.user(req.get("uid")) == null || g == null) {
				return obj("code", 201, "message", "添加失败");
			}
			if (g.get("residue").getAsInt() == 0) {
				return obj("code", 203, "message", "本期已满，等待揭晓");
			}
			for (JsonObject c : s.rows("lottery_cart", "uid", req.get("uid"))) {
				if (c.get("sid").getAsString().equals(req.get("sid"))) {
					return obj("code", 202, "message", "已在购物车中");
				}
			}
			s.table("lottery_cart").add(obj("id", String.valueOf(next(s, "lottery_cart", "id")), "uid", req.get("uid"), "sid", req.get("sid"), "num", 1));
			return obj("code", 200, "message", "已加入购物车");
		});

		s.route("pshopcart", req -> {
			JsonObject u = s.user(req.get("uid"));
			JsonArray ps = new JsonArray();
			for (JsonObject c : s.rows("lottery_cart", "uid", req.get("uid"))) {
				JsonObject g = s.find("lottery_goods", "id", c.get("sid").getAsString());
				ps.add(obj("id", c.get("id").getAsString(), "title", g.get("title").getAsString(), "image", g.get("image").getAsString(),
						"num", c.get("num").getAsString(), "req", g.get("req").getAsString(), "residue", g.get("residue").getAsString(),
						"total", g.get("total").getAsString()));
			}
			if (u == null || ps.size() == 0) {
				return obj("code", 201, "message", "购物车为空");
			}
			return obj("code", 200, "message", "", "data", obj("integral", u.get("integral").getAsString(), "ps", ps));
		});

		s.route("pshopcart/update", req -> {
			JsonObject c = s.find("lottery_cart", "id", req.get("id"));
			JsonObject g = c == null ? null : s.find("lottery_goods", "id", c.get("sid").getAsString());
			int n = num(req.get("num"), 0);
			if (g == null || n < 1 || n > g.get("residue").getAsInt()) {
				return obj("code", 201, "message", "数量不正确");
			}
			c.addProperty("num", n);
			return obj("code", 200, "message", "修改成功");
		});

		s.route("pshopcart/delete", req -> {
			JsonObject c = s.find("lottery_cart", "id", req.get("id"));
			if (c == null) {
				return obj("code", 201, "message", "删除失败");
			}
			s.table("lottery_cart").remove(c);
			return obj("code", 200, "message", "删除成功");
		});

		s.route("plottery/goshop", req -> {
			JsonObject u = s.user(req.get("uid"));
			List<JsonObject> cart = s.rows("lottery_cart", "uid", req.get("uid"));
			if (u == null || cart.isEmpty()) {
				return obj("code", 203, "message", "购物车为空");
			}
			int cost = 0;
			for (JsonObject c : cart) {
				JsonObject g = s.find("lottery_goods", "id", c.get("sid").getAsString());
				cost += g.get("req").getAsInt() * Math.min(c.get("num").getAsInt(), g.get("residue").getAsInt());
			}
			if (cost > u.get("integral").getAsInt()) {
				return obj("code", 202, "message", "阻击蛋不足");
			}
			for (JsonObject c : cart) {
				JsonObject g = s.find("lottery_goods", "id", c.get("sid").getAsString());
				int n = Math.min(c.get("num").getAsInt(), g.get("residue").getAsInt());
				if (n > 0) {
					points(s, u, -n * g.get("req").getAsInt(), "参与 " + g.get("title").getAsString());
					join(s, g, u, n);
				}
				s.table("lottery_cart").remove(c);
			}
			return obj("code", 200, "message", "提交抽奖成功");
		});

		// ---- 106 recharge (Ping++) ----
		s.route("chargemoney/getrule", req -> obj("state", 1, "message", "", "regular", db(s).get("regular").getAsInt()));

		s.route("chargemoney", req -> {
			JsonObject u = s.user(req.get("userId"));
			int money = num(req.get("money"), 0);
			if (u == null || money < 1 || money > 10000) {
				return obj("state", 0, "error_code", "305", "message", "每次充值金额为1到10000元");
			}
			String orderNo = "CZ" + System.currentTimeMillis() + s.table("recharges").size();
			s.table("recharges").add(obj("order_no", orderNo, "uid", u.get("userId").getAsString(), "Amount", money,
					"integral", money * db(s).get("regular").getAsInt(), "paytime", "", "paid", false));
			// Unlike a charge that Ping++ itself returns, this one has no credential object and no
			// app, livemode or created fields, and its channel is always wx.
			JsonObject charge = obj("id", "ch_" + orderNo, "object", "charge", "order_no", orderNo, "amount", money * 100,
					"channel", "wx", "currency", "cny", "subject", "阻击蛋充值", "paid", false);
			return obj("state", 2, "message", "", "error_code", charge.toString());
		});

		s.route("chargemoney/rechargelist", req -> {
			JsonArray data = new JsonArray();
			for (JsonObject r : s.rows("recharges", "uid", req.get("uid"))) {
				if (r.get("paid").getAsBoolean()) {
					data.add(obj("paytime", r.get("paytime").getAsString(), "Amount", r.get("Amount").getAsInt(), "integral", r.get("integral").getAsString()));
				}
			}
			return data.size() == 0 ? obj("code", 201, "message", "暂无充值记录") : obj("code", 200, "message", "", "data", data);
		});

		// ---- 107 my records ----
		s.route("plottery/clist", req -> {
			List<JsonObject> list = new ArrayList<>();
			List<String> seen = new ArrayList<>();
			List<JsonObject> joins = s.rows("lottery_joins", "uid", req.get("uid"));
			for (int i = joins.size() - 1; i >= 0; i--) {
				JsonObject j = joins.get(i);
				String key = j.get("gid").getAsString() + "/" + j.get("periods").getAsString();
				if (seen.contains(key)) {
					continue;
				}
				seen.add(key);
				JsonObject g = s.find("lottery_goods", "id", j.get("gid").getAsString());
				JsonObject w = win(s, j.get("gid").getAsString(), j.get("periods").getAsString());
				JsonObject wu = w == null ? null : s.user(w.get("uid").getAsString());
				list.add(obj("id", g.get("id").getAsString(), "title", g.get("title").getAsString(), "image", g.get("image").getAsString(),
						"periods", j.get("periods").getAsString(), "num", String.valueOf(codes(s, req.get("uid"), key.split("/")[0], key.split("/")[1]).size()),
						"total", g.get("total").getAsString(), "residue", w != null ? "0" : g.get("residue").getAsString(),
						"q_code", w == null ? "" : w.get("q_code").getAsString(), "nickname", nick(wu),
						"phone", wu == null ? "" : wu.get("phoneNum").getAsString()));
			}
			JsonArray data = page(list, Math.max(1, num(req.get("page"), 1)), 20);
			return data.size() == 0 ? obj("code", 201, "message", "暂无记录") : obj("code", 200, "message", "", "data", obj("data", data));
		});

		s.route("plottery/plist", req -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject w : s.rows("lottery_wins", "uid", req.get("uid"))) {
				JsonObject g = s.find("lottery_goods", "id", w.get("gid").getAsString());
				list.add(obj("id", w.get("id").getAsString(), "periods", w.get("periods").getAsString(), "title", g.get("title").getAsString(),
						"image", g.get("image").getAsString(), "q_code", w.get("q_code").getAsString(), "q_endtime", w.get("q_endtime").getAsString(),
						"status", w.get("status").getAsString(), "address_id", w.get("address_id").getAsInt()));
			}
			JsonArray data = page(list, Math.max(1, num(req.get("page"), 1)), 20);
			return data.size() == 0 ? obj("code", 201, "message", "暂无中奖记录") : obj("code", 200, "message", "", "data", obj("data", data));
		});

		s.route("plottery/codes", req -> obj("code", 200, "message", "", "data", codes(s, req.get("uid"), req.get("id"), req.get("periods"))));

		// ---- 108 prize delivery ----
		s.route("plottery/address", req -> {
			JsonObject w = s.find("lottery_wins", "id", req.get("id"));
			JsonObject a = s.find("addresses", "addressId", req.get("aid"));
			if (w == null || a == null || !a.get("userId").getAsString().equals(w.get("uid").getAsString())) {
				return obj("code", 201, "message", "请选择收货地址");
			}
			if (!"0".equals(w.get("status").getAsString())) {
				return obj("code", 202, "message", "奖品已领取");
			}
			w.addProperty("status", "1");
			w.addProperty("address_id", a.get("addressId").getAsInt());
			return obj("code", 200, "message", "领取成功");
		});

		s.route("plottery/logmsg", req -> {
			JsonObject w = s.find("lottery_wins", "id", req.get("id"));
			if (w == null || w.get("lognum").getAsString().isEmpty()) {
				return obj("code", 201, "message", "暂无物流信息");
			}
			return obj("code", 200, "message", "", "data", obj("lognum", w.get("lognum").getAsString(), "wllog", w.get("wllog").getAsString()));
		});

		s.route("plottery/confirm", req -> {
			JsonObject w = s.find("lottery_wins", "id", req.get("id"));
			if (w == null || !"2".equals(w.get("status").getAsString())) {
				return obj("code", 201, "message", "奖品尚未发货");
			}
			w.addProperty("status", "3");
			return obj("code", 200, "message", "确认收货成功");
		});

		// ---- 109 / 110 prize shares ----
		s.route("pshaidan/add", req -> {
			JsonObject w = s.find("lottery_wins", "id", req.get("lid"));
			JsonObject u = s.user(req.get("uid"));
			if (w == null || u == null || !w.get("uid").getAsString().equals(req.get("uid"))) {
				return obj("code", 201, "message", "没有该中奖记录");
			}
			if (s.find("prize_shares", "lid", req.get("lid")) != null) {
				return obj("code", 202, "message", "该奖品已晒过单");
			}
			JsonArray imgs = new JsonArray();
			for (int i = 0; i < 6; i++) {
				if (req.files.containsKey("image" + i)) {
					imgs.add(s.store(req.files.get("image" + i), req.get("image" + i)));
				}
			}
			if (imgs.size() == 0 || req.get("content").trim().isEmpty()) {
				return obj("code", 203, "message", "至少需要上传图片并且晒单内容不能为空");
			}
			s.table("prize_shares").add(obj("sd_id", String.valueOf(next(s, "prize_shares", "sd_id")), "lid", req.get("lid"), "sd_shopid", w.get("gid").getAsString(),
					"sd_userid", u.get("userId").getAsInt(), "sd_content", req.get("content"), "sd_time", now(), "sd_zhan", 0,
					"reply", new JsonArray(), "imglist", imgs));
			return obj("code", 200, "message", "晒单成功");
		});

		s.route("pshaidan", req -> shares(s, null, req.get("page")));
		s.route("pshaidan/my", req -> shares(s, req.get("uid"), req.get("page")));

		s.route("pshaidan/more", req -> {
			JsonObject sd = s.find("prize_shares", "sd_id", req.get("sdid"));
			return sd == null ? obj("code", 201, "message", "晒单不存在") : obj("code", 200, "message", "", "data", share(s, sd, false));
		});

		s.route("pshaidan/assist", req -> {
			JsonObject sd = s.find("prize_shares", "sd_id", req.get("id"));
			if (sd == null) {
				return obj("code", 201, "message", "晒单不存在");
			}
			sd.addProperty("sd_zhan", sd.get("sd_zhan").getAsInt() + 1);
			return obj("code", 200, "message", "沾人品成功");
		});

		s.route("pshaidan/comment", req -> {
			JsonObject sd = s.find("prize_shares", "sd_id", req.get("sdid"));
			JsonObject u = s.user(req.get("uid"));
			if (sd == null || u == null || req.get("content").trim().isEmpty()) {
				return obj("code", 201, "message", "评论失败");
			}
			sd.getAsJsonArray("reply").add(obj("uid", req.get("uid"), "con", req.get("content")));
			return obj("code", 200, "message", "评论成功");
		});

		// ---- 111 lottery group chat ----
		s.route("lotterychat/getgroupid", req -> {
			JsonObject g = s.find("lottery_goods", "id", req.get("lid"));
			if (g == null || g.get("groupid").getAsLong() == 0) {
				return obj("state", 0, "message", "该商品没有创建群聊");
			}
			return obj("state", 1, "message", "", "data", obj("groupid", g.get("groupid").getAsLong()));
		});

		s.route("lotterychat", req -> {
			JsonObject g = s.find("lottery_goods", "groupid", req.get("groupid"));
			if (g == null || s.find("users", "phoneNum", req.get("phone")) == null) {
				return obj("state", 0, "message", "加入群聊失败");
			}
			JsonObject group = s.find("chat_groups", "groupid", req.get("groupid"));
			if (group == null) {
				s.table("chat_groups").add(group = obj("groupid", g.get("groupid").getAsLong(), "lid", g.get("id").getAsString(), "members", new JsonArray()));
			}
			if (!group.get("members").toString().contains("\"" + req.get("phone") + "\"")) {
				group.getAsJsonArray("members").add(req.get("phone"));
			}
			return obj("state", 1, "message", "已加入群聊");
		});

		// ---- 112 points mall ----
		s.route("pgshop/integral", req -> {
			JsonObject u = s.user(req.get("uid"));
			return u == null ? obj("code", 201, "message", "用户不存在") : obj("code", 200, "message", "", "data", obj("integral", u.get("integral").getAsInt()));
		});

		s.route("pshop/psmain", req -> {
			JsonObject g = s.find("lottery_goods", "id", req.get("id"));
			return g == null ? obj("code", 201, "message", "商品不存在") : obj("code", 200, "message", "", "data",
					obj("name", g.get("name").getAsString(), "residue", g.get("residue").getAsInt(), "image", g.get("image").getAsString(), "req", g.get("req").getAsInt()));
		});

		s.route("pgshop/use", req -> {
			JsonObject g = s.find("lottery_goods", "id", req.get("pid"));
			JsonObject u = s.user(req.get("uid"));
			int n = num(req.get("num"), 0);
			if (g == null || u == null || n < 1) {
				return obj("code", 201, "message", "参数错误");
			}
			if ("2".equals(req.get("type"))) {
				return exchange(s, g, u);
			}
			if (n > g.get("residue").getAsInt()) {
				return obj("code", 202, "message", "最高只能抽" + g.get("residue").getAsInt() + "次");
			}
			if (n * g.get("req").getAsInt() > u.get("integral").getAsInt()) {
				return obj("code", 203, "message", "积分不足");
			}
			points(s, u, -n * g.get("req").getAsInt(), "抽奖 " + g.get("name").getAsString());
			join(s, g, u, n);
			return obj("code", 200, "message", "参与成功");
		});

		s.route("pgshop", req -> {
			JsonObject g = s.find("lottery_goods", "id", req.get("pid"));
			JsonArray data = new JsonArray();
			for (JsonObject j : s.rows("lottery_joins", "gid", req.get("pid"))) {
				if (g != null && j.get("periods").getAsString().equals(g.get("periods").getAsString())) {
					for (JsonElement c : j.getAsJsonArray("codes")) {
						data.add(obj("uid", j.get("uid").getAsString(), "id", c.getAsString(), "create_time", j.get("time").getAsString()));
					}
				}
			}
			return data.size() == 0 ? obj("code", 201, "message", "暂无参与记录") : obj("code", 200, "message", "", "data", data);
		});

		s.route("pgshop/user", req -> {
			JsonObject g = s.find("lottery_goods", "id", req.get("pid"));
			JsonArray data = new JsonArray();
			for (JsonObject j : s.rows("lottery_joins", "gid", req.get("pid"))) {
				if (g != null && j.get("uid").getAsString().equals(req.get("uid")) && j.get("periods").getAsString().equals(g.get("periods").getAsString())) {
					for (JsonElement c : j.getAsJsonArray("codes")) {
						data.add(obj("id", c.getAsString(), "create_time", j.get("time").getAsString()));
					}
				}
			}
			return data.size() == 0 ? obj("code", 201, "message", "暂无抽奖编码") : obj("code", 200, "message", "", "data", data);
		});

		s.route("pgshop/record", req -> {
			JsonObject g = s.find("lottery_goods", "id", req.get("pid"));
			JsonObject w = g == null ? null : win(s, g.get("id").getAsString(), g.get("periods").getAsString());
			return w == null ? obj("code", 201, "message", "尚未开奖")
					: obj("code", 200, "message", "", "data", obj("uid", w.get("uid").getAsString(), "id", w.get("q_code").getAsString()));
		});

		s.route("pshop/ready", req -> {
			JsonArray data = new JsonArray();
			for (JsonElement e : s.table("lottery_goods")) {
				JsonObject g = e.getAsJsonObject();
				if (g.get("residue").getAsInt() > 0 && g.get("residue").getAsInt() * 5 <= g.get("total").getAsInt()) {
					data.add(good(g));
				}
			}
			return data.size() == 0 ? obj("code", 201, "message", "暂无即将揭晓的礼品") : obj("code", 200, "message", "", "data", data);
		});

		s.route("chargemoney/list", req -> {
			JsonArray data = new JsonArray();
			List<JsonObject> log = s.rows("points_log", "uid", req.get("uid"));
			for (int i = log.size() - 1; i >= 0; i--) {
				data.add(log.get(i));
			}
			return data.size() == 0 ? obj("code", 201, "message", "暂无积分记录") : obj("code", 200, "message", "", "data", data);
		});

		// ---- 114 a lottery user's profile ----
		s.route("nfriend/msg", req -> {
			JsonObject u = s.find("users", "phoneNum", req.get("phone"));
			if (u == null) {
				return obj("code", 201, "massage", "该用户不存在");
			}
			int integral = u.get("integral").getAsInt();
			return obj("code", 200, "data", obj("MemberLogo", u.get("userAvatar").getAsString(), "MemberID_LJ_", u.get("userId").getAsString(),
					"Nickname", nick(u), "grade", integral >= 1000 ? "黄金会员" : integral >= 100 ? "白银会员" : "青铜会员"));
		});

		// ---- 115 / 116 the v1 ordering screens (R.string routes, JSON bodies, phone as the user) ----
		s.route("tyhc/good_class", req -> obj("code", 201, "message", "", "data", s.table("v1_classes")));

		s.route("tyhc/goods_info", req -> {
			JsonArray data = new JsonArray();
			for (JsonElement e : s.table("v1_goods")) {
				JsonObject g = e.getAsJsonObject();
				if (num(req.get("gid"), 0) == 0 || g.get("gid").getAsString().equals(req.get("gid"))) {
					data.add(g);
				}
			}
			return obj("code", 201, "message", "", "data", data);
		});

		s.route("tyhc/good_detail", req -> {
			JsonObject g = s.find("v1_goods", "id", req.get("id"));
			return g == null ? obj("code", 202, "message", "商品不存在") : obj("code", 201, "message", "", "data", g);
		});

		s.route("tyhc/find_address", req -> {
			JsonObject u = s.find("users", "phoneNum", req.get("phone"));
			if (u == null) {
				return obj("code", 202, "message", "用户不存在");
			}
			JsonArray data = new JsonArray();
			for (JsonObject a : s.rows("addresses", "userId", u.get("userId").getAsString())) {
				data.add(v1Address(a));
			}
			return obj("code", 200, "message", "", "data", data);
		});

		s.route("tyhc/add_address", req -> {
			JsonObject u = s.find("users", "phoneNum", req.get("phone"));
			if (u == null || req.get("name").trim().isEmpty() || req.get("contact").trim().isEmpty() || req.get("address").trim().isEmpty()) {
				return obj("code", 202, "message", "请填写完整的收货信息");
			}
			JsonObject a = obj("addressId", next(s, "addresses", "addressId"), "userId", u.get("userId").getAsString(), "postalcode", "");
			s.table("addresses").add(a);
			v1Write(s, a, req);
			return obj("code", 210, "message", "添加成功");
		});

		s.route("tyhc/update_address", req -> {
			JsonObject a = v1Own(s, req);
			if (a == null) {
				return obj("code", 202, "message", "地址不存在");
			}
			v1Write(s, a, req);
			return obj("code", 210, "message", "修改成功");
		});

		s.route("tyhc/del_address", req -> {
			JsonObject a = v1Own(s, req);
			if (a == null) {
				return obj("code", 202, "message", "地址不存在");
			}
			s.table("addresses").remove(a);
			return obj("code", 211, "message", "删除成功");
		});

		s.route("tyhc/confirm_pay", req -> {
			JsonObject u = s.find("users", "phoneNum", req.get("phone"));
			if (u == null) {
				return obj("code", 202, "message", "用户不存在");
			}
			for (JsonObject a : s.rows("addresses", "userId", u.get("userId").getAsString())) {
				if ("是".equals(a.get("isShippingDefault").getAsString())) {
					return obj("code", 201, "message", "", "data", v1Address(a));
				}
			}
			return obj("code", 201, "message", "您还没有收货地址", "data", null);
		});

		s.route("tyhc/submit_order", req -> {
			JsonObject u = s.user(req.get("uid"));
			JsonObject g = s.find("v1_goods", "id", req.get("gid"));
			JsonObject a = s.find("addresses", "addressId", req.get("aid"));
			int n = num(req.get("num"), 0);
			if (u == null || g == null || n < 1 || a == null || !a.get("userId").getAsString().equals(u.get("userId").getAsString())) {
				return obj("code", 202, "message", "下单失败，请检查商品数量和收货地址");
			}
			String id = "V" + (10000 + s.table("v1_orders").size() + 1);
			s.table("v1_orders").add(obj("id", id, "userId", u.get("userId").getAsString(), "gid", g.get("id").getAsString(), "aid", a.get("addressId").getAsInt(),
					"num", n, "totalprice", Math.round(g.get("price").getAsDouble() * n * 100) / 100.0, "state_tag", 1, "create_time", now(),
					"ship_company", "", "shipid", "", "pay_no", ""));
			return obj("code", 215, "message", "订单号：" + id);
		});

		s.route("tyhc/order_list", req -> {
			JsonObject u = s.find("users", "phoneNum", req.get("phone"));
			if (u == null) {
				return obj("code", 202, "message", "用户不存在");
			}
			JsonArray data = new JsonArray();
			for (JsonObject o : s.rows("v1_orders", "userId", u.get("userId").getAsString())) {
				JsonObject d = StandInServer.copy(o);
				d.add("goodinfo", s.find("v1_goods", "id", o.get("gid").getAsString()));
				d.addProperty("order_state", V1_STATES[o.get("state_tag").getAsInt()]);
				data.add(d);
			}
			return obj("code", 200, "message", "", "data", data);
		});

		s.route("tyhc/get_order_id", req -> {
			JsonObject u = s.find("users", "phoneNum", req.get("phone"));
			double total = 0;
			String[] ids = req.get("orders").split(",");
			for (String id : ids) {
				JsonObject o = s.find("v1_orders", "id", id.trim());
				if (u == null || o == null || !o.get("userId").getAsString().equals(u.get("userId").getAsString()) || o.get("state_tag").getAsInt() != 1) {
					return obj("code", 202, "message", "订单不可付款");
				}
				total += o.get("totalprice").getAsDouble();
			}
			String payNo = "P" + System.currentTimeMillis();
			for (String id : ids) {
				s.find("v1_orders", "id", id.trim()).addProperty("pay_no", payNo);
			}
			return obj("code", 218, "message", "", "data", obj("ordersid", payNo, "total", Math.round(total * 100) / 100.0));
		});

		s.route("tyhc/del_order", req -> {
			JsonObject o = v1Order(s, req);
			if (o == null || (o.get("state_tag").getAsInt() != 1 && o.get("state_tag").getAsInt() != 4)) {
				return obj("code", 202, "message", "该订单不能删除");
			}
			s.table("v1_orders").remove(o);
			return obj("code", 216, "message", "删除成功");
		});

		s.route("tyhc/confirm_receive", req -> {
			JsonObject o = v1Order(s, req);
			if (o == null || o.get("state_tag").getAsInt() != 3) {
				return obj("code", 202, "message", "该订单尚未发货");
			}
			o.addProperty("state_tag", 4);
			return obj("code", 218, "message", "确认收货成功");
		});
	}

	static final String[] V1_STATES = {"", "待付款", "待发货", "待收货", "已完成"};

	/** A row of the shared address book as the v1 screens read it. */
	static JsonObject v1Address(JsonObject a) {
		return obj("id", a.get("addressId").getAsString(), "contact", a.get("phoneNum").getAsString(), "name", a.get("consignee").getAsString(),
				"area", a.get("province").getAsString() + a.get("city").getAsString() + a.get("area").getAsString(),
				"address", a.get("detailAddress").getAsString(), "def", "是".equals(a.get("isShippingDefault").getAsString()) ? 1 : 0);
	}

	/** Stores what a v1 address form sent (its area is one text) into the shared address book. */
	static void v1Write(StandInServer s, JsonObject a, StandInServer.Req req) {
		if ("1".equals(req.get("def"))) {
			for (JsonObject o : s.rows("addresses", "userId", a.get("userId").getAsString())) {
				o.addProperty("isShippingDefault", "否");
			}
		}
		a.addProperty("consignee", req.get("name"));
		a.addProperty("phoneNum", req.get("contact"));
		a.addProperty("province", "");
		a.addProperty("city", "");
		a.addProperty("area", req.get("area"));
		a.addProperty("detailAddress", req.get("address"));
		a.addProperty("detailAllAddress", req.get("area") + req.get("address"));
		a.addProperty("isShippingDefault", "1".equals(req.get("def")) || s.rows("addresses", "userId", a.get("userId").getAsString()).size() == 1 ? "是" : "否");
	}

	static JsonObject v1Own(StandInServer s, StandInServer.Req req) {
		JsonObject u = s.find("users", "phoneNum", req.get("phone"));
		JsonObject a = s.find("addresses", "addressId", req.get("id"));
		return u == null || a == null || !a.get("userId").getAsString().equals(u.get("userId").getAsString()) ? null : a;
	}

	static JsonObject v1Order(StandInServer s, StandInServer.Req req) {
		JsonObject u = s.find("users", "phoneNum", req.get("phone"));
		JsonObject o = s.find("v1_orders", "id", req.get("id"));
		return u == null || o == null || !o.get("userId").getAsString().equals(u.get("userId").getAsString()) ? null : o;
	}

	/** Alipay's notice to the backend that a v1 payment was made (its trade number: an order id, or a merged one from get_order_id): the orders wait for delivery. */
	public static boolean v1Paid(StandInServer s, String tradeNo) {
		boolean any = false;
		List<JsonObject> paid = s.rows("v1_orders", "pay_no", tradeNo);
		paid.addAll(s.rows("v1_orders", "id", tradeNo));
		for (JsonObject o : paid) {
			if (o.get("state_tag").getAsInt() == 1) {
				o.addProperty("state_tag", 2);
				any = true;
			}
		}
		return any;
	}

	/** 113: exchanging points for goods (pgshop/use type 2): its price in points, one of its stock. */
	static JsonObject exchange(StandInServer s, JsonObject g, JsonObject u) {
		int cost = g.has("integral") ? g.get("integral").getAsInt() : g.get("req").getAsInt();
		if (num(g.get("num").getAsString(), 0) < 1) {
			return obj("code", 204, "message", "已兑完");
		}
		if (cost > u.get("integral").getAsInt()) {
			return obj("code", 203, "message", "积分不足");
		}
		points(s, u, -cost, "兑换 " + g.get("name").getAsString());
		g.addProperty("num", String.valueOf(num(g.get("num").getAsString(), 0) - 1));
		s.table("points_exchanges").add(obj("uid", u.get("userId").getAsString(), "pid", g.get("id").getAsString(), "integral", cost, "time", now()));
		return obj("code", 200, "message", "兑换成功");
	}

	/** A share as the lists read it: with the poster's name and picture, and its replies (the first three, or all). */
	static JsonObject share(StandInServer s, JsonObject sd, boolean firstThree) {
		JsonObject o = StandInServer.copy(sd);
		JsonObject u = s.user(sd.get("sd_userid").getAsString());
		o.addProperty("sd_name", nick(u));
		o.addProperty("sd_thumbs", u == null ? "" : u.get("userAvatar").getAsString());
		JsonArray reply = new JsonArray();
		for (JsonElement r : sd.getAsJsonArray("reply")) {
			if (!firstThree || reply.size() < 3) {
				JsonObject ru = s.user(r.getAsJsonObject().get("uid").getAsString());
				reply.add(obj("username", nick(ru), "con", r.getAsJsonObject().get("con").getAsString()));
			}
		}
		o.add("reply", reply);
		return o;
	}

	static JsonObject shares(StandInServer s, String uid, String page) {
		List<JsonObject> list = new ArrayList<>();
		JsonArray all = s.table("prize_shares");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject sd = all.get(i).getAsJsonObject();
			if (uid == null || sd.get("sd_userid").getAsString().equals(uid)) {
				list.add(share(s, sd, true));
			}
		}
		JsonArray data = page(list, Math.max(1, num(page, 1)), 10);
		return data.size() == 0 ? obj("code", 201, "message", "暂无晒单") : obj("code", 200, "message", "", "data", obj("data", data));
	}

	/** The lottery settings (points per yuan). */
	static JsonObject db(StandInServer s) {
		return s.db.getAsJsonObject("lottery");
	}

	/** Ping++'s notice to the backend that a charge was paid (what its webhook tells): the points are credited. */
	public static boolean chargePaid(StandInServer s, String orderNo) {
		JsonObject r = s.find("recharges", "order_no", orderNo);
		if (r == null || r.get("paid").getAsBoolean()) {
			return false;
		}
		r.addProperty("paid", true);
		r.addProperty("paytime", now());
		points(s, s.user(r.get("uid").getAsString()), r.get("integral").getAsInt(), "充值 " + r.get("Amount").getAsInt() + "元");
		return true;
	}
}
