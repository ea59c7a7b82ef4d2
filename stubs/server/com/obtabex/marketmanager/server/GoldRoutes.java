// Stand-in backend: the routes of the gold-coin mall and the member zone, each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

import static com.obtabex.marketmanager.server.StandInServer.toInt;
import static com.obtabex.marketmanager.server.StandInServer.now;
import static com.obtabex.marketmanager.server.StandInServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's gold is users[].gold; every change is a row of "gold_ledger" {userId, change, title, time}.
 * Gifts ("gifts") keep their stock (num) and how many were exchanged; redemptions go to "gold_redemptions";
 * the lucky wheel's eight slots are "gold_prizes", its draws "gold_draws"; daily sign-ins "signins";
 * the member zone's after-sales badge reads the unread rows of "aftersale_notices" {userId, read, content}.
 * The procurement cart is "procurement_cart" {ID_LJ_, uid, itemid, name, price, property, property1, qty} (ShopRoutes adds to it);
 * its orders go to "shop_orders" as ShopRoutes keeps them.
 */
class GoldRoutes {

	static final int SIGNIN_GOLD = 10, DRAW_COST = 10;
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StandInServer s) {
		s.route("goldindex", req -> {
			JsonObject u = s.user(req.get("uid"));
			Map<String, JsonArray> byCategory = new LinkedHashMap<>();
			for (JsonElement e : s.table("gifts")) {
				byCategory.computeIfAbsent(e.getAsJsonObject().get("category").getAsString(), k -> new JsonArray()).add(item(e.getAsJsonObject()));
			}
			JsonArray shop = new JsonArray();
			byCategory.forEach((name, items) -> shop.add(obj("name", name, "data", items)));
			return obj("data", obj("type", u != null && u.get("isMember").getAsInt() == 1 ? "是" : "否", "goldshop", shop));
		});

		s.route("goldindex/my", req -> {
			JsonObject u = s.user(req.get("uid"));
			return obj("sum", u == null ? "0" : u.get("gold").getAsString());
		});

		// sort: exchange (most exchanged first), tdesc/tasc (by date), gdesc/gasc (by gold)
		s.route("goldindex/list", req -> {
			List<JsonObject> gifts = new ArrayList<>();
			s.table("gifts").forEach(e -> gifts.add(e.getAsJsonObject()));
			String sort = req.get("sort");
			Comparator<JsonObject> by = sort.startsWith("t") ? Comparator.comparing(g -> g.get("c_time").getAsString())
					: sort.startsWith("g") ? Comparator.comparingInt(g -> g.get("gold").getAsInt())
					: Comparator.comparingInt(g -> -g.get("exchange").getAsInt());
			gifts.sort(sort.endsWith("desc") ? by.reversed() : by);
			JsonArray data = new JsonArray();
			gifts.forEach(g -> data.add(item(g)));
			return obj("data", data);
		});

		s.route("goldindex/main", req -> {
			JsonObject g = s.find("gifts", "id", req.get("gid")), u = s.user(req.get("uid"));
			if (g == null) {
				return obj("status", 10001, "message", "礼品不存在", "data", "");
			}
			JsonObject data = item(g);
			for (String k : new String[] {"details", "dispatch", "exchange", "images"}) {
				data.add(k, g.get(k));
			}
			data.addProperty("m_gold", u == null ? "0" : u.get("gold").getAsString());
			return obj("status", 10000, "message", "", "data", data);
		});

		s.route("goldindex/submit", req -> {
			JsonObject u = s.user(req.get("uid")), g = s.find("gifts", "id", req.get("gid")), a = s.find("addresses", "addressId", req.get("aid"));
			int num = toInt(req.get("num"));
			if (u == null || g == null || num < 1) {
				return obj("status", 10001, "message", "兑换信息有误");
			}
			if (g.get("num").getAsInt() == 0) {
				return obj("status", 10001, "message", "已兑完");
			}
			if (g.get("num").getAsInt() < num) {
				return obj("status", 10001, "message", "库存不足");
			}
			if (a == null || !a.get("userId").getAsString().equals(req.get("uid"))) {
				return obj("status", 10001, "message", "请添加收货地址");
			}
			int cost = g.get("gold").getAsInt() * num;
			if (u.get("gold").getAsInt() < cost) {
				return obj("status", 10001, "message", "金币不足");
			}
			String title = g.get("title").getAsString();
			change(s, u, -cost, "兑换" + title + "x" + num);
			g.addProperty("num", g.get("num").getAsInt() - num);
			g.addProperty("exchange", g.get("exchange").getAsInt() + num);
			s.table("gold_redemptions").add(obj("id", "" + (s.table("gold_redemptions").size() + 1), "userId", req.get("uid"),
					"giftId", req.get("gid"), "title", title, "image", g.get("image").getAsString(), "gold", g.get("gold").getAsInt(),
					"num", num, "total", cost, "c_time", now(), "addressId", a.get("addressId").getAsInt(), "express", "待发货", "express_num", ""));
			return obj("status", 10000, "message", "兑换成功");
		});

		// the ledger, newest first: gold = the change with its sign
		s.route("goldindex/record", req -> {
			JsonArray data = new JsonArray();
			for (JsonElement e : s.table("gold_ledger")) {
				JsonObject r = e.getAsJsonObject();
				if (r.get("userId").getAsString().equals(req.get("uid"))) {
					int c = r.get("change").getAsInt();
					data.add(obj("title", r.get("title").getAsString(), "gold", (c > 0 ? "+" : "") + c, "c_time", r.get("time").getAsString()));
				}
			}
			return obj("data", reversed(data));
		});

		s.route("goldindex/exchange", req -> {
			JsonArray data = new JsonArray();
			for (JsonElement e : s.table("gold_redemptions")) {
				JsonObject r = e.getAsJsonObject();
				if (r.get("userId").getAsString().equals(req.get("uid"))) {
					data.add(obj("id", r.get("id").getAsString(), "title", r.get("title").getAsString(), "image", r.get("image").getAsString(),
							"gold", r.get("gold").getAsString(), "num", r.get("num").getAsString(), "total", r.get("total").getAsString(),
							"c_time", r.get("c_time").getAsString()));
				}
			}
			return obj("data", reversed(data));
		});

		s.route("goldindex/getlog", req -> {
			JsonObject r = s.find("gold_redemptions", "id", req.get("id"));
			if (r == null || !r.get("userId").getAsString().equals(req.get("uid"))) {
				return obj("status", 10001, "message", "没有该兑换记录", "data", obj("image", "", "express", "", "express_num", ""));
			}
			return obj("status", 10000, "message", "", "data", obj("image", r.get("image").getAsString(),
					"express", r.get("express").getAsString(), "express_num", r.get("express_num").getAsString()));
		});

		s.route("goldindex/lotterylist", req -> {
			JsonArray gl = new JsonArray(), gr = new JsonArray();
			s.table("gold_prizes").forEach(e -> gl.add(obj("details", e.getAsJsonObject().get("details").getAsString())));
			for (JsonElement e : reversed(s.table("gold_draws"))) { // the ticker shows the winners, phone masked
				JsonObject d = e.getAsJsonObject();
				String phone = d.get("phone").getAsString();
				if (d.get("gold").getAsInt() > 0) {
					gr.add(obj("phone", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4), "details", d.get("details").getAsString()));
				}
			}
			return obj("status", 10000, "message", "", "data", obj("gl", gl, "gr", gr));
		});

		// costs DRAW_COST gold; the slot is drawn by the prizes' weights; a prize of gold is added at once
		s.route("goldindex/lottery", req -> {
			JsonObject u = s.user(req.get("uid"));
			if (u == null || u.get("gold").getAsInt() < DRAW_COST) {
				return obj("status", 10001, "message", "金币不足，无法抽奖", "data", obj());
			}
			JsonArray prizes = s.table("gold_prizes");
			int total = 0;
			for (JsonElement e : prizes) {
				total += e.getAsJsonObject().get("weight").getAsInt();
			}
			int pick = RANDOM.nextInt(total);
			JsonObject prize = null;
			for (JsonElement e : prizes) {
				prize = e.getAsJsonObject();
				if ((pick -= prize.get("weight").getAsInt()) < 0) {
					break;
				}
			}
			change(s, u, -DRAW_COST, "金币抽奖");
			int gold = prize.get("gold").getAsInt();
			String details = prize.get("details").getAsString();
			if (gold > 0) {
				change(s, u, gold, "抽奖获得" + details);
			}
			s.table("gold_draws").add(obj("userId", req.get("uid"), "phone", u.get("phoneNum").getAsString(),
					"slot", prize.get("slot").getAsInt(), "details", details, "gold", gold, "time", now()));
			return obj("status", 10000, "message", gold > 0 ? "恭喜您获得" + details : "感谢您的参与！",
					"data", obj("lottery", "" + prize.get("slot").getAsInt()));
		});

		// once a day; the streak (users[].num, which login/topinfo shows) goes on from yesterday's sign-in
		s.route("signin", req -> {
			JsonObject u = s.user(req.get("uid"));
			if (u == null) {
				return obj("status", 10001, "message", "请先登录");
			}
			String last = lastSignin(s, req.get("uid"));
			if (LocalDate.now().toString().equals(last)) {
				return obj("status", 10001, "message", "今天已经签到过了");
			}
			boolean onward = LocalDate.now().minusDays(1).toString().equals(last);
			u.addProperty("num", "" + (onward ? toInt(u.get("num").getAsString()) + 1 : 1));
			s.table("signins").add(obj("userId", req.get("uid"), "date", LocalDate.now().toString()));
			change(s, u, SIGNIN_GOLD, "签到");
			return obj("status", 10000, "message", "签到成功，获得" + SIGNIN_GOLD + "金币");
		});

		s.route("signin/integral", req -> {
			JsonObject u = s.user(req.get("uid"));
			if (u == null) {
				return obj("status", 10001, "message", "请先登录");
			}
			String last = lastSignin(s, req.get("uid"));
			boolean signed = LocalDate.now().toString().equals(last);
			boolean streak = signed || LocalDate.now().minusDays(1).toString().equals(last);
			return obj("status", 10000, "data", obj("integral", u.get("gold").getAsString(), "num", streak ? u.get("num").getAsString() : "0",
					"gold", signed ? "" + SIGNIN_GOLD : "0", "is_signed", signed));
		});

		// ---- the procurement cart that addshopcart/index3 (ShopRoutes) fills; its goods are "procurement_goods" ----
		s.route("addshopcart/shopcartlist3", req -> {
			Map<String, JsonObject> items = new LinkedHashMap<>();
			for (JsonObject l : cartLines(s, req.get("uid"), null)) {
				JsonObject g = s.find("procurement_goods", "IMA_ItemID", l.get("itemid").getAsString());
				JsonObject item = items.computeIfAbsent(l.get("itemid").getAsString(), id -> obj("Itemid", id,
						"IMA_ItemName", l.get("name").getAsString(), "ItemPicBig", g == null ? "" : g.get("ItemPicBig").getAsString(),
						"Price", l.get("price").getAsString(), "qty", 0, "total", 0.0, "prices", new JsonArray(), "ncs", new JsonArray()));
				double xj = Double.parseDouble(l.get("price").getAsString()) * toInt(l.get("qty").getAsString());
				item.getAsJsonArray("ncs").add(obj("ID_LJ_", l.get("ID_LJ_").getAsString(), "itemid", l.get("itemid").getAsString(),
						"name", l.get("name").getAsString(), "price", l.get("price").getAsString(), "property", l.get("property").getAsString(),
						"property1", l.get("property1").getAsString(), "qty", l.get("qty").getAsString(), "xj", "" + xj, "selected", "1"));
				item.addProperty("qty", item.get("qty").getAsInt() + toInt(l.get("qty").getAsString()));
				item.addProperty("total", item.get("total").getAsDouble() + xj);
			}
			JsonArray data = new JsonArray();
			items.values().forEach(i -> {
				i.addProperty("qty", i.get("qty").getAsString());
				i.addProperty("total", i.get("total").getAsString());
				i.addProperty("allPrice", i.get("total").getAsString());
				data.add(i);
			});
			return obj("data", data.size() == 0 ? "" : data);
		});

		s.route("addshopcart/updateshopcart3", req -> {
			List<JsonObject> line = cartLines(s, req.get("uid"), req.get("cid"));
			if (line.isEmpty() || toInt(req.get("quantity")) < 1) {
				return obj("status", 10001, "message", "修改失败", "data", "");
			}
			line.get(0).addProperty("qty", "" + toInt(req.get("quantity")));
			return obj("status", 10000, "message", "修改成功", "data", "");
		});

		s.route("addshopcart/deleteshopcart2", req -> {
			List<JsonObject> lines = cartLines(s, req.get("uid"), req.get("batchDeleteProducts"));
			if (lines.isEmpty()) {
				return obj("status", 10001, "message", "商品不存在");
			}
			lines.forEach(l -> s.table("procurement_cart").remove(l));
			return obj("status", 10000, "message", "删除成功");
		});

		// the ordered lines become an unpaid shop order (as ShopRoutes keeps them) to be paid by Alipay
		s.route("submitorder/cgorder", req -> {
			String uid = req.get("userId");
			JsonObject a = s.find("addresses", "addressId", req.get("addressId"));
			if (a == null || !a.get("userId").getAsString().equals(uid)) {
				return obj("state", 0, "error_code", "305", "message", "地址不存在");
			}
			List<JsonObject> lines = cartLines(s, uid, req.get("orders"));
			if (lines.isEmpty()) {
				return obj("state", 0, "error_code", "306", "message", "商品不存在");
			}
			JsonArray commodities = new JsonArray();
			double sum = 0;
			for (JsonObject l : lines) {
				JsonObject g = s.find("procurement_goods", "IMA_ItemID", l.get("itemid").getAsString());
				sum += Double.parseDouble(l.get("price").getAsString()) * toInt(l.get("qty").getAsString());
				commodities.add(obj("title", l.get("name").getAsString(), "imgurl", g == null ? "" : g.get("ItemPicBig").getAsString(),
						"price", l.get("price").getAsString(), "quantity", toInt(l.get("qty").getAsString()), "sizeScale", "",
						"SOI_property", l.get("property").getAsString() + " " + l.get("property1").getAsString(), "shopId", 0, "shopName", ""));
				s.table("procurement_cart").remove(l);
			}
			int id = 20001;
			for (JsonElement e : s.table("shop_orders")) {
				id = Math.max(id, toInt(e.getAsJsonObject().get("orderId").getAsString()) + 1);
			}
			JsonObject addr = StandInServer.copy(a);
			String total = String.format("%.2f", sum);
			JsonObject o = obj("orderId", "" + id, "userId", uid, "state", 10, "execState", 0, "execTime", "", "hasDelay", 0,
					"is_Invoice", toInt(req.get("isNeedInvoice")), "isNeedInvoice", toInt(req.get("isNeedInvoice")),
					"invoiceTitle", req.get("invoiceTitle"), "invoiceType", req.get("invoiceTitle"), "createTime", now(), "payTime", "",
					"deliveryTime", "", "finishTime", "", "refundTime", "", "returnTime", "", "freight", "0.00", "sumPrice", total,
					"remark", req.get("remark"), "contactTel", "0755-88886666", "companyCode", "", "ickdCompany", "", "trackingNum", "",
					"payType", req.get("payType"), "addressBean", addr, "commodities", commodities, "a_name", req.get("a_name"),
					"a_account", req.get("a_account"), "a_phone", req.get("a_phone"), "a_address", req.get("a_address"),
					"open_account", req.get("open_account"), "a_number", req.get("a_number"));
			s.table("shop_orders").add(o);
			return obj("state", 2, "error_code", ShopRoutes.alipayOrder(req, "" + id, sum), "message", "");
		});

		s.route("nmsg/iscs", req -> {
			for (JsonElement e : s.table("aftersale_notices")) {
				JsonObject n = e.getAsJsonObject();
				if (n.get("userId").getAsString().equals(req.get("id")) && !n.get("read").getAsBoolean()) {
					return obj("code", 200, "message", "有新的售后通知");
				}
			}
			return obj("code", 202, "message", "暂无售后通知");
		});

		s.route("nmsg/clicknewcs", req -> {
			for (JsonElement e : s.table("aftersale_notices")) {
				if (e.getAsJsonObject().get("userId").getAsString().equals(req.get("id"))) {
					e.getAsJsonObject().addProperty("read", true);
				}
			}
			return obj("code", 200, "message", "已读");
		});
	}

	/** A gift as the lists show it (ApiGoldHome). */
	static JsonObject item(JsonObject g) {
		return obj("id", g.get("id").getAsString(), "title", g.get("title").getAsString(), "image", g.get("image").getAsString(),
				"gold", g.get("gold").getAsString(), "num", g.get("num").getAsString(),
				"total", "" + (g.get("num").getAsInt() + g.get("exchange").getAsInt()), "c_time", g.get("c_time").getAsString());
	}

	/** Changes a user's gold and writes the ledger row. */
	static void change(StandInServer s, JsonObject u, int change, String title) {
		u.addProperty("gold", u.get("gold").getAsInt() + change);
		s.table("gold_ledger").add(obj("userId", u.get("userId").getAsString(), "change", change, "title", title, "time", now()));
	}

	/** The user's procurement cart lines, all or those whose ID_LJ_ is in the comma-separated ids. */
	static List<JsonObject> cartLines(StandInServer s, String uid, String ids) {
		List<JsonObject> out = new ArrayList<>();
		List<String> wanted = ids == null ? null : java.util.Arrays.asList(ids.split(","));
		for (JsonElement e : s.table("procurement_cart")) {
			JsonObject l = e.getAsJsonObject();
			if (l.get("uid").getAsString().equals(uid) && (wanted == null || wanted.contains(l.get("ID_LJ_").getAsString()))) {
				out.add(l);
			}
		}
		return out;
	}

	static String lastSignin(StandInServer s, String uid) {
		String last = "";
		for (JsonElement e : s.table("signins")) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("userId").getAsString().equals(uid) && r.get("date").getAsString().compareTo(last) > 0) {
				last = r.get("date").getAsString();
			}
		}
		return last;
	}

	static JsonArray reversed(JsonArray a) {
		JsonArray r = new JsonArray();
		for (int i = a.size() - 1; i >= 0; i--) {
			r.add(a.get(i));
		}
		return r;
	}
}
