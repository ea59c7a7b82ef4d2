// Stand-in backend: the routes of the spare-film and product shop, each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

import static com.obtabex.marketmanager.server.StandInServer.now;
import static com.obtabex.marketmanager.server.StandInServer.toInt;
import static com.obtabex.marketmanager.server.StandInServer.str;
import static com.obtabex.marketmanager.server.StandInServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class SpareFilmRoutes {

	static void register(StandInServer s) {
		// ---- spare films (table "spare_models": the models sold, each to the users with a film (贴膜) warranty on that model
		// in "warranties"; table "spare_orders": state_id 0 unpaid, 1 paid, 2 shipped, 3 received, 4 cancelled, 5 deleted) ----
		s.route("standbymo/getbrand", req -> {
			if (s.user(req.get("userId")) == null) {
				return obj("error_code", "101", "message", "用户不存在");
			}
			JsonArray models = new JsonArray();
			for (JsonObject m : rows(s, "spare_models")) {
				if (sold(s, m, req.get("userId"))) {
					models.add(obj("model", str(m, "model"), "modelid", str(m, "modelid"), "price", str(m, "price")));
				}
			}
			return obj("error_code", "200", "message", "", "data", models);
		});

		s.route("standbymo/moorder", req -> {
			String uid = req.get("userId");
			JsonObject m = s.find("spare_models", "modelid", req.get("orders"));
			JsonObject a = s.find("addresses", "addressId", req.get("addressId"));
			int num = toInt(req.get("num"));
			if (s.user(uid) == null) {
				return obj("state", 0, "error_code", "101", "message", "用户不存在");
			}
			if (m == null || !sold(s, m, uid)) {
				return obj("state", 0, "error_code", "303", "message", "商品不存在");
			}
			if (num < 1 || num > 2) {
				return obj("state", 0, "error_code", "100", "message", "同型号限购2张");
			}
			if (a == null || !uid.equals(str(a, "userId"))) {
				return obj("state", 0, "error_code", "302", "message", "地址不存在");
			}
			double per = Double.parseDouble(str(m, "price"));
			String id = "BY" + (5000 + s.table("spare_orders").size() + 1);
			s.table("spare_orders").add(obj("modelorderid", id, "uid", uid, "modelid", str(m, "modelid"), "model", str(m, "model"),
					"num", "" + num, "perprice", money(per), "sumprice", money(per * num), "create_time", now(), "pay_time", "",
					"send_time", "", "express_num", "", "state_id", 0, "addressId", toInt(str(a, "addressId")),
					"name", str(a, "consignee"), "phone", str(a, "phoneNum"), "address", str(a, "detailAllAddress"),
					"remark", req.get("remark")));
			return obj("state", 2, "error_code", alipayOrder(req, id, per * num), "message", "");
		});

		// Alipay's notice of a paid order string (sent by the Alipay stand-in only when a test has set a paid result)
		s.route("standbymo/notify", req -> {
			JsonObject o = s.find("spare_orders", "modelorderid", req.get("out_trade_no"));
			if (o == null || o.get("state_id").getAsInt() != 0 || !str(o, "sumprice").equals(req.get("total_fee"))) {
				return obj("status", 10001, "message", "fail");
			}
			o.addProperty("state_id", 1);
			o.addProperty("pay_time", now());
			return obj("status", 10000, "message", "success");
		});

		s.route("standbymo/list", req -> {
			if (s.user(req.get("uid")) == null) {
				return obj("status", 10001, "message", "用户不存在");
			}
			String state = req.get("state");
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject o : rows(s, "spare_orders")) {
				int st = o.get("state_id").getAsInt();
				if (str(o, "uid").equals(req.get("uid")) && (state.isEmpty() || "0".equals(state) && st == 0
						|| "1".equals(state) && st == 4 || "2".equals(state) && (st == 1 || st == 2))) {
					mine.add(o);
				}
			}
			java.util.Collections.reverse(mine);
			mine.sort(Comparator.comparing((JsonObject o) -> str(o, "create_time")).reversed());
			int size = 10, page = Math.max(1, toInt(req.get("page")));
			JsonArray data = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
				data.add(row(mine.get(i), false));
			}
			return obj("status", 10000, "message", "", "pages", (mine.size() + size - 1) / size, "data", data);
		});

		s.route("standbymo/info", req -> {
			JsonObject o = s.find("spare_orders", "modelorderid", req.get("oid"));
			if (o == null || !str(o, "uid").equals(req.get("uid")) || o.get("state_id").getAsInt() == 5) {
				return obj("status", "10001", "message", "订单不存在");
			}
			return obj("status", "10000", "message", "", "data", row(o, true));
		});

		s.route("standbymo/payorder", req -> {
			JsonObject o = s.find("spare_orders", "modelorderid", req.get("mid"));
			if (o == null || !str(o, "model").equals(req.get("model"))) {
				return obj("state", 0, "error_code", "306", "message", "订单不存在");
			}
			int st = o.get("state_id").getAsInt();
			if (st == 0) {
				return obj("state", 2, "error_code", alipayOrder(req, str(o, "modelorderid"), Double.parseDouble(str(o, "sumprice"))), "message", "");
			}
			return st <= 3 ? obj("state", 1, "error_code", "308", "message", "订单已支付")
					: obj("state", 0, "error_code", "307", "message", "订单状态已改变");
		});

		// order actions (OrderUtils: uid, oid, state = flag); BymoOrderAdapter / BymoOrderInfoActivity send 3 receive, 4 cancel,
		// 5 delete. The shop orders' handler (ShopRoutes, registered later) passes on the orders it does not hold.
		s.route("standbymo/cancel", req -> {
			JsonObject o = s.find("spare_orders", "modelorderid", req.get("oid"));
			if (o == null || !str(o, "uid").equals(req.get("uid")) || o.get("state_id").getAsInt() == 5) {
				return obj("status", 10001, "message", "订单不存在");
			}
			int st = o.get("state_id").getAsInt(), flag = toInt(req.get("state"));
			// flag -> {state it acts on..., state it leads to}
			int[][] moves = {{}, {}, {}, {2, 3}, {0, 4}, {3, 4, 5}};
			if (flag < 3 || flag > 5 || java.util.Arrays.stream(moves[flag]).limit(moves[flag].length - 1).noneMatch(x -> x == st)) {
				return obj("status", 10001, "message", "订单状态已改变");
			}
			o.addProperty("state_id", moves[flag][moves[flag].length - 1]);
			return obj("status", 10000, "message", flag == 5 ? "删除成功" : "操作成功");
		});

		// ---- products of the spare-film category ("shop_products" rows with a categoryId; brands in "product_brands";
		// favourites in "favourites": userId, productId; the in-cart quantity from "cart") ----
		s.route("searchkeyword/filter", req -> {
			JsonArray brands = new JsonArray();
			rows(s, "product_brands").forEach(brands::add);
			return obj("state", 1, "message", "", "categoryId", req.get("categoryId"), "Brand_recordCount", brands.size(), "Brand", brands);
		});

		s.route("searchkeyword/index", req -> {
			String brand = req.get("filter").startsWith("brandid:") ? req.get("filter").substring(8) : "";
			String keyword = req.get("keyword");
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject p : rows(s, "shop_products")) {
				if (req.get("categoryId").equals(str(p, "categoryId")) && (brand.isEmpty() || brand.equals(str(p, "brandid")))
						&& (!"1".equals(req.get("isShowHadGoods")) || toInt(str(p, "stock")) > 0) && str(p, "title").contains(keyword)) {
					found.add(p);
				}
			}
			// priceASC: 1 as stored, 2 price rising, 3 price falling
			Comparator<JsonObject> byPrice = Comparator.comparingDouble(p -> Double.parseDouble(str(p, "price")));
			if ("2".equals(req.get("priceASC"))) {
				found.sort(byPrice);
			} else if ("3".equals(req.get("priceASC"))) {
				found.sort(byPrice.reversed());
			}
			int size = Math.max(1, toInt(req.get("pageSize"))), page = Math.max(1, toInt(req.get("pageIndex")));
			JsonArray products = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
				products.add(brandInfo(s, found.get(i), req.get("userId")));
			}
			return obj("recordCount", found.size(), "products", products);
		});

		s.route("productdetail/index", req -> {
			JsonObject p = s.find("shop_products", "productId", req.get("productId"));
			if (p == null || !p.has("imgurls")) {
				return obj("error_code", "303", "message", "商品不存在");
			}
			return obj("productId", toInt(str(p, "productId")), "title", str(p, "title"), "price", str(p, "price"),
					"IMA_Memo", str(p, "IMA_Memo"), "IMA_BOM", str(p, "IMA_BOM"), "imgurls", p.get("imgurls"),
					"quantity", inCart(s, req.get("userId"), str(p, "productId")));
		});

		s.route("app/Collect/CollectList", req -> {
			if (s.user(req.get("userId")) == null) {
				return obj("error_code", "101", "message", "用户不存在");
			}
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject f : rows(s, "favourites")) {
				JsonObject p = s.find("shop_products", "productId", str(f, "productId"));
				if (str(f, "userId").equals(req.get("userId")) && p != null) {
					mine.add(p);
				}
			}
			int size = Math.max(1, toInt(req.get("pageSize"))), page = Math.max(1, toInt(req.get("pageIndex")));
			JsonArray products = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
				products.add(brandInfo(s, mine.get(i), req.get("userId")));
			}
			return obj("recordCount", mine.size(), "products", products);
		});

		s.route("app/Collect/DeleteCollect", req -> {
			if (s.user(req.get("userId")) == null || !"1".equals(req.get("isDeleteAll"))) {
				return obj("state", 0, "message", "参数错误");
			}
			rows(s, "favourites").stream().filter(f -> str(f, "userId").equals(req.get("userId"))).forEach(s.table("favourites")::remove);
			return obj("state", 1, "message", "清空成功");
		});
	}

	/** Whether the user may buy a spare film for this model: a film warranty of theirs is on it. */
	private static boolean sold(StandInServer s, JsonObject model, String userId) {
		for (JsonObject w : rows(s, "warranties")) {
			if (str(w, "userId").equals(userId) && "贴膜".equals(str(w, "kind")) && str(w, "model").equals(str(model, "model"))) {
				return true;
			}
		}
		return false;
	}

	/** A list row (OrderBymoBean), or with the shipping keys the detail adds (OrderBymoInfoBean). */
	private static JsonObject row(JsonObject o, boolean detail) {
		JsonObject r = obj("modelorderid", str(o, "modelorderid"), "model", str(o, "model"), "num", str(o, "num"),
				"perprice", str(o, "perprice"), "sumprice", str(o, "sumprice"), "create_time", str(o, "create_time"),
				"state_id", o.get("state_id").getAsInt());
		if (detail) {
			for (String k : new String[] {"express_num", "name", "phone", "address", "pay_time", "send_time"}) {
				r.addProperty(k, str(o, k));
			}
		}
		return r;
	}

	/** The Alipay order string; its notify_url is where Alipay reports the payment. */
	private static String alipayOrder(StandInServer.Req req, String id, double sum) {
		return "out_trade_no=" + id + "&total_fee=" + money(sum) + "&subject=" + java.net.URLEncoder.encode("护盾纳米防爆备用膜", java.nio.charset.StandardCharsets.UTF_8)
				+ "&notify_url=" + java.net.URLEncoder.encode(req.base + "index.php?r=standbymo/notify", java.nio.charset.StandardCharsets.UTF_8);
	}

	private static JsonObject brandInfo(StandInServer s, JsonObject p, String userId) {
		boolean collected = false;
		for (JsonObject f : rows(s, "favourites")) {
			collected |= str(f, "userId").equals(userId) && str(f, "productId").equals(str(p, "productId"));
		}
		return obj("productId", toInt(str(p, "productId")), "quantity", inCart(s, userId, str(p, "productId")), "isCollected", collected ? 1 : 0,
				"imgurl", str(p, "imgurl"), "title", str(p, "title"), "price", str(p, "price"), "marketprice", str(p, "marketprice"),
				"afterprice", str(p, "price"));
	}

	private static int inCart(StandInServer s, String userId, String productId) {
		int q = 0;
		for (JsonObject c : rows(s, "cart")) {
			q += str(c, "userId").equals(userId) && str(c, "productId").equals(productId) ? c.get("quantity").getAsInt() : 0;
		}
		return q;
	}

	private static List<JsonObject> rows(StandInServer s, String table) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : s.table(table)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	private static String money(double v) {
		return String.format("%.2f", v);
	}
}
