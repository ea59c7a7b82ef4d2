// Stand-in backend: the routes of procurement, shop orders, merchant screens and wallet, each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

import static com.obtabex.marketmanager.server.StandInServer.str;
import static com.obtabex.marketmanager.server.StandInServer.now;
import static com.obtabex.marketmanager.server.StandInServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class ShopRoutes {

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double money(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String fmt(double d) {
		return String.format("%.2f", d);
	}

	/** The rows of a table that pass the test, in stored order. */
	static JsonArray rows(StandInServer s, String table, Predicate<JsonObject> keep) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.table(table)) {
			if (keep.test(e.getAsJsonObject())) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** One page (1-based) of the rows. */
	static JsonArray page(JsonArray all, String index, String size) {
		int i = Math.max(1, num(index)), n = num(size) <= 0 ? all.size() : num(size);
		JsonArray out = new JsonArray();
		for (int k = (i - 1) * n; k < Math.min(all.size(), i * n); k++) {
			out.add(all.get(k));
		}
		return out;
	}

	static int nextId(StandInServer s, String table, String key, int first) {
		int max = first - 1;
		for (JsonElement e : s.table(table)) {
			max = Math.max(max, num(str(e.getAsJsonObject(), key)));
		}
		return max + 1;
	}

	/** The wallet of a user (balance and payment password digest), made empty on first use. */
	static JsonObject wallet(StandInServer s, String userId) {
		JsonObject w = s.find("wallets", "userId", userId);
		if (w == null) {
			w = obj("userId", userId, "balance", "0.00", "TX_Amount", "0.00", "TXed_Amount", "0.00", "paypass", "",
					"Business_Bank_Cardid", "", "Business_Bank_CardName", "", "Business_Bank", "");
			s.table("wallets").add(w);
		}
		return w;
	}

	/** Whether code is the latest SMS code the server sent to the user's phone. */
	static boolean codeOk(StandInServer s, String userId, String code) {
		JsonObject u = s.user(userId);
		return u != null && AccountRoutes.codeMatches(s, str(u, "phoneNum"), code);
	}

	/** Pays from the balance: null when done, else the error code (103 SMS code, 305 payment password, 309 balance). */
	static String payFromBalance(StandInServer s, String userId, double amount, String passDigest, String code) {
		JsonObject w = wallet(s, userId);
		if (!codeOk(s, userId, code)) {
			return "103";
		}
		if (str(w, "paypass").isEmpty() || !str(w, "paypass").equals(passDigest)) {
			return "305";
		}
		double bal = money(str(w, "balance"));
		if (bal < amount) {
			return "309";
		}
		w.addProperty("balance", fmt(bal - amount));
		return null;
	}

	static void register(StandInServer s) {
		procurement(s);
		shopCart(s);
		shopOrders(s);
		merchant(s);
		walletRoutes(s);
	}

	// ---- procurement centre, product and the procurement cart ----

	static JsonObject goodsRow(StandInServer s, JsonObject g, String uid) {
		JsonObject o = obj("IMA_ItemID", str(g, "IMA_ItemID"), "IMA_ItemName", str(g, "IMA_ItemName"),
				"ItemPicBig", str(g, "ItemPicBig"), "ItemPrice", str(g, "ItemPrice"), "MarketPrice", str(g, "MarketPrice"),
				"IMA_QTY", str(g, "IMA_QTY"), "sales", str(g, "sales"));
		int inCart = 0;
		for (JsonElement e : rows(s, "procurement_cart", c -> str(c, "uid").equals(uid) && str(c, "itemid").equals(str(g, "IMA_ItemID")))) {
			inCart += num(str(e.getAsJsonObject(), "qty"));
		}
		o.addProperty("cart_goods_num", inCart);
		return o;
	}

	static void procurement(StandInServer s) {
		s.route("category/index", req -> {
			JsonArray data = new JsonArray();
			for (JsonElement e : s.table("procurement_brands")) {
				JsonObject b = StandInServer.copy(e.getAsJsonObject());
				b.remove("category");
				JsonArray goods = new JsonArray();
				for (JsonElement g : rows(s, "procurement_goods", g -> str(g, "brandid").equals(str(b, "brandid")))) {
					goods.add(goodsRow(s, g.getAsJsonObject(), ""));
				}
				b.add("goods", goods);
				data.add(b);
			}
			return obj("data", data);
		});

		s.route("category/detail", req -> {
			JsonObject b = s.find("procurement_brands", "brandid", req.get("brand_id"));
			return obj("data", b == null ? "" : b);
		});

		// all goods of a brand (category_id carries the brand id), or of one of its categories
		for (String r : new String[] {"category/lists", "category/category_list"}) {
			s.route(r, req -> {
				String id = r.endsWith("lists") ? req.get("category_id") : req.get("brand_id");
				String key = r.endsWith("lists") ? "brandid" : "categoryid";
				JsonArray all = new JsonArray();
				for (JsonElement g : rows(s, "procurement_goods", g -> str(g, key).equals(id))) {
					all.add(goodsRow(s, g.getAsJsonObject(), req.get("user_id")));
				}
				JsonArray data = page(all, req.get("page"), req.get("pageSize"));
				return obj("data", data.size() == 0 ? "" : data);
			});
		}

		s.route("productdetail/index2", req -> {
			JsonObject g = s.find("procurement_goods", "IMA_ItemID", req.get("productId"));
			return obj("data", g == null ? "" : g);
		});

		// lines of the procurement cart (JSON array body): one per colour and model, quantities add up
		s.route("addshopcart/index3", req -> {
			JsonArray lines = req.json != null && req.json.isJsonArray() ? req.json.getAsJsonArray() : new JsonArray();
			if (lines.size() == 0) {
				return obj("status", 10001, "message", "请选择颜色数量！");
			}
			for (JsonElement e : lines) {
				if (s.find("procurement_goods", "IMA_ItemID", str(e.getAsJsonObject(), "productId")) == null || num(str(e.getAsJsonObject(), "quantity")) <= 0) {
					return obj("status", 10001, "message", "商品不存在");
				}
			}
			for (JsonElement e : lines) {
				JsonObject l = e.getAsJsonObject();
				JsonObject g = s.find("procurement_goods", "IMA_ItemID", str(l, "productId"));
				JsonObject line = null;
				for (JsonElement c : rows(s, "procurement_cart", c -> str(c, "uid").equals(str(l, "uid"))
						&& str(c, "itemid").equals(str(l, "productId")) && str(c, "property").equals(str(l, "property"))
						&& str(c, "property1").equals(str(l, "property1")))) {
					line = c.getAsJsonObject();
				}
				if (line == null) {
					line = obj("ID_LJ_", "" + nextId(s, "procurement_cart", "ID_LJ_", 1), "uid", str(l, "uid"),
							"itemid", str(l, "productId"), "name", str(g, "IMA_ItemName"), "price", str(l, "price"),
							"property", str(l, "property"), "property1", str(l, "property1"), "qty", "0");
					s.table("procurement_cart").add(line);
				}
				line.addProperty("qty", "" + (num(str(line, "qty")) + num(str(l, "quantity"))));
			}
			return obj("status", 10000, "message", "加入购物车成功");
		});
	}

	// ---- the shop cart (table "cart": userId, productId, quantity; goods in "shop_products") ----

	static JsonObject payGoods(StandInServer s, JsonObject c) {
		JsonObject p = s.find("shop_products", "productId", str(c, "productId"));
		p = p == null ? new JsonObject() : p;
		return obj("productId", num(str(c, "productId")), "quantity", num(str(c, "quantity")), "isChecked", 1,
				"title", str(p, "title"), "price", str(p, "price"), "imgurl", str(p, "imgurl"), "freight", str(p, "freight"),
				"sizeScale", str(p, "sizeScale"), "isSpecial", num(str(p, "isSpecial")), "limitQuantity", num(str(p, "limitQuantity")),
				"afterprice", str(p, "price"));
	}

	static void shopCart(StandInServer s) {
		s.route("addshopcart/shopcartlist", req -> {
			JsonArray all = new JsonArray();
			for (JsonElement c : rows(s, "cart", c -> str(c, "userId").equals(req.get("userid")))) {
				all.add(payGoods(s, c.getAsJsonObject()));
			}
			return obj("recordCount", all.size(), "products", page(all, req.get("pageIndex"), req.get("pageSize")));
		});

		s.route("addshopcart/updateshopcart", req -> {
			JsonArray hit = rows(s, "cart", c -> str(c, "userId").equals(req.get("userId")) && str(c, "productId").equals(req.get("productId")));
			int q = num(req.get("quantity"));
			if (hit.size() == 0) {
				return obj("state", 0, "message", "商品不存在");
			}
			if (q <= 0) {
				return obj("state", 0, "message", "商品数量不能为空");
			}
			hit.get(0).getAsJsonObject().addProperty("quantity", q);
			return obj("state", 1, "message", "修改成功");
		});

		s.route("addshopcart/deleteshopcart", req -> {
			List<String> ids = Arrays.asList(req.get("batchDeleteProducts").split(","));
			JsonArray gone = rows(s, "cart", c -> str(c, "userId").equals(req.get("userId")) && ids.contains(str(c, "productId")));
			if (gone.size() == 0) {
				return obj("state", 0, "message", "商品不存在");
			}
			for (JsonElement e : gone) {
				s.table("cart").remove(e);
			}
			return obj("state", 1, "message", "删除成功");
		});
	}

	// ---- shop orders (table "shop_orders"), paid by Alipay, Ping++, balance or bank transfer ----

	static JsonObject order(StandInServer s, String userId, String orderId) {
		JsonObject o = s.find("shop_orders", "orderId", orderId);
		return o != null && str(o, "userId").equals(userId) ? o : null;
	}

	static double orderSum(JsonObject o) {
		return money(str(o, "sumPrice")) + money(str(o, "freight"));
	}

	/** The Alipay order string of a shop order; its notify_url is where Alipay reports the payment. */
	static String alipayOrder(StandInServer.Req req, String orderId, double sum) {
		// The string holds only the trade number, total fee and notify URL, with no partner,
		// subject or sign fields; Alipay's SDK takes order strings that are signed by the
		// merchant.
		return "out_trade_no=" + orderId + "&total_fee=" + fmt(sum) + "&notify_url="
				+ java.net.URLEncoder.encode(req.base + "index.php?r=submitorder/notify", java.nio.charset.StandardCharsets.UTF_8);
	}

	static void shopOrders(StandInServer s) {
		s.route("submitorder/neworder", req -> {
			String uid = req.get("userId");
			JsonObject address = s.find("addresses", "addressId", req.get("addressId"));
			if (address == null || !str(address, "userId").equals(uid)) {
				return obj("state", 0, "error_code", "302", "message", "地址不存在");
			}
			List<String> ids = Arrays.asList(req.get("orders").split(";"));
			JsonArray lines = rows(s, "cart", c -> str(c, "userId").equals(uid) && ids.contains(str(c, "productId")));
			if (lines.size() == 0) {
				return obj("state", 0, "error_code", "303", "message", "商品不存在");
			}
			JsonArray commodities = new JsonArray();
			double sum = 0, freight = 0;
			for (JsonElement e : lines) {
				JsonObject g = payGoods(s, e.getAsJsonObject());
				sum += money(str(g, "price")) * num(str(g, "quantity"));
				freight += Math.max(0, money(str(g, "freight")));
				commodities.add(obj("title", str(g, "title"), "imgurl", str(g, "imgurl"), "price", str(g, "price"),
						"quantity", num(str(g, "quantity")), "sizeScale", str(g, "sizeScale"), "SOI_property", "", "shopId", 0, "shopName", ""));
			}
			String payType = req.get("payType");
			String orderId = "" + nextId(s, "shop_orders", "orderId", 20001);
			JsonObject addr = StandInServer.copy(address);
			addr.addProperty("addressId", num(str(address, "addressId")));
			JsonObject o = obj("orderId", orderId, "userId", uid, "state", "4".equals(payType) ? 12 : 10, "execState", 0,
					"execTime", "", "hasDelay", 0, "is_Invoice", num(req.get("isNeedInvoice")), "isNeedInvoice", num(req.get("isNeedInvoice")),
					"invoiceTitle", req.get("invoiceTitle"), "invoiceType", req.get("invoiceTitle"), "createTime", now(), "payTime", "",
					"deliveryTime", "", "finishTime", "", "refundTime", "", "returnTime", "", "freight", fmt(freight),
					"sumPrice", fmt(sum), "remark", req.get("remark"), "contactTel", "0755-88886666", "companyCode", "",
					"ickdCompany", "", "trackingNum", "", "payType", payType, "addressBean", addr, "commodities", commodities,
					"a_name", req.get("a_name"), "a_account", req.get("a_account"), "a_phone", req.get("a_phone"),
					"a_address", req.get("a_address"), "open_account", req.get("open_account"), "a_number", req.get("a_number"));
			if ("1".equals(payType)) {
				String err = payFromBalance(s, uid, sum + freight, req.get("paymentpassword"), req.get("verifycode"));
				if (err != null) {
					return obj("state", 0, "error_code", err, "message", "");
				}
				o.addProperty("state", 20);
				o.addProperty("payTime", now());
				record(s, uid, orderId, "商城订单", sum + freight, "余额");
			}
			s.table("shop_orders").add(o);
			for (JsonElement e : lines) {
				s.table("cart").remove(e);
			}
			if ("2".equals(payType)) {
				return obj("state", 2, "error_code", alipayOrder(req, orderId, sum + freight), "message", "");
			}
			return obj("state", 1, "error_code", "", "message", "订单已生成", "orderId", orderId);
		});

		// the invoice and bank details of the user's last shop order
		s.route("submitorder/backdata", req -> {
			JsonArray mine = rows(s, "shop_orders", o -> str(o, "userId").equals(req.get("uid")));
			JsonObject last = mine.size() == 0 ? new JsonObject() : mine.get(mine.size() - 1).getAsJsonObject();
			return obj("code", mine.size() == 0 ? 202 : 200, "message", mine.size() == 0 ? "暂无开票信息" : "",
					"a_name", str(last, "a_name"), "a_account", str(last, "a_account"), "a_phone", str(last, "a_phone"),
					"a_address", str(last, "a_address"), "open_account", str(last, "open_account"),
					"a_number", str(last, "a_number"), "InvoiceTitle", str(last, "invoiceTitle"));
		});

		// state 0 = all; 10 = every unpaid order (online or offline)
		s.route("orderlist", req -> {
			int state = num(req.get("state"));
			JsonArray all = rows(s, "shop_orders", o -> str(o, "userId").equals(req.get("userId"))
					&& (state == 0 || num(str(o, "state")) == state || state == 10 && Arrays.asList(12, 14).contains(num(str(o, "state")))));
			return obj("recordCount", all.size(), "orders", page(all, req.get("pageIndex"), req.get("pageSize")));
		});

		s.route("orderlist/ordernum", req -> {
			int dfk = 0, dfh = 0, qb = 0;
			for (JsonElement e : rows(s, "shop_orders", o -> str(o, "userId").equals(req.get("mid")))) {
				int st = num(str(e.getAsJsonObject(), "state"));
				qb++;
				dfk += Arrays.asList(10, 12, 14).contains(st) ? 1 : 0;
				dfh += st == 20 ? 1 : 0;
			}
			return obj("code", 200, "message", "", "data", obj("dfk", "" + dfk, "dfh", "" + dfh, "qb", "" + qb));
		});

		s.route("orderlist/logistics", req -> {
			JsonObject o = s.find("shop_orders", "orderId", req.get("lid"));
			if (o == null || str(o, "trackingNum").isEmpty()) {
				return obj("code", 202, "message", "暂无物流信息");
			}
			return obj("code", 200, "message", "", "data", obj("logisName", str(o, "ickdCompany"), "SG_ExpressNo", str(o, "trackingNum")));
		});

		// pay an unpaid order: 1 balance (SMS code and payment password), else Alipay (order string; the screens send 2)
		s.route("submitorder/payorder2", req -> {
			JsonObject o = order(s, req.get("userId"), req.get("orderid"));
			if (o == null) {
				return obj("state", 0, "error_code", "306", "message", "");
			}
			if (num(str(o, "state")) != 10 && num(str(o, "state")) != 12) {
				return obj("state", 0, "error_code", "307", "message", "");
			}
			if ("1".equals(req.get("payType"))) {
				String err = payFromBalance(s, req.get("userId"), orderSum(o), req.get("password"), req.get("verifycode"));
				if (err != null) {
					return obj("state", 0, "error_code", err, "message", "");
				}
				o.addProperty("state", 20);
				o.addProperty("payTime", now());
				record(s, req.get("userId"), str(o, "orderId"), "商城订单", orderSum(o), "余额");
				return obj("state", 1, "error_code", "", "message", "支付成功");
			}
			return obj("state", 2, "error_code", alipayOrder(req, str(o, "orderId"), orderSum(o)), "message", "");
		});

		// Alipay's notice of a paid shop order (sent by the Alipay stand-in only when a test has set a paid result)
		s.route("submitorder/notify", req -> {
			JsonObject o = s.find("shop_orders", "orderId", req.get("out_trade_no"));
			if (o == null || num(str(o, "state")) != 10 && num(str(o, "state")) != 12 || !fmt(orderSum(o)).equals(req.get("total_fee"))) {
				return obj("status", 10001, "message", "fail");
			}
			o.addProperty("state", 20);
			o.addProperty("payTime", now());
			return obj("status", 10000, "message", "success");
		});

		// order actions (OrderUtils, state = flag 1-8); orders that are not shop orders go on to the route before this one
		java.util.function.Function<StandInServer.Req, JsonObject> before = s.routes.get("standbymo/cancel");
		s.route("standbymo/cancel", req -> {
			JsonObject o = order(s, req.get("uid"), req.get("oid"));
			if (o == null) {
				return before != null ? before.apply(req) : obj("status", 10001, "message", "订单不存在");
			}
			int flag = num(req.get("state")), st = num(str(o, "state"));
			// flag: {state it acts on..., state it leads to}; 8 (delete) removes the order
			int[][] moves = {{}, {10, 12, 14, 11}, {20, 32}, {30, 40}, {30, 30}, {30, 35}, {35, 30}, {32, 20}, {11, 40, 90, 0}};
			if (flag < 1 || flag > 8 || Arrays.stream(moves[flag]).limit(moves[flag].length - 1).noneMatch(x -> x == st)
					|| flag == 4 && num(str(o, "hasDelay")) == 1) {
				return obj("status", 10001, "message", "订单状态已改变");
			}
			if (flag == 8) {
				s.table("shop_orders").remove(o);
				return obj("status", 10000, "message", "删除成功");
			}
			o.addProperty("state", moves[flag][moves[flag].length - 1]);
			if (flag == 4) {
				o.addProperty("hasDelay", 1);
			}
			if (flag == 3) {
				o.addProperty("finishTime", now());
			}
			if (flag == 2) {
				o.addProperty("refundTime", now());
			}
			if (flag == 5) {
				o.addProperty("returnTime", now());
			}
			return obj("status", 10000, "message", "操作成功");
		});

		s.route("withdraw/mywallet", req -> {
			JsonObject w = wallet(s, req.get("userId"));
			JsonObject a = StandInServer.copy(w);
			a.remove("paypass");
			a.addProperty("state", 1);
			a.addProperty("message", "");
			return a;
		});
	}

	/** A date as the screens write it ("2026-12-5" or "2026-12-05 10:00:00"), or null. */
	static LocalDate day(String s) {
		String[] p = s.trim().split("[- :]");
		try {
			return LocalDate.of(num(p[0]), num(p[1]), num(p[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	static final String[] BRANDS = {"apple", "huawei", "vivo", "oppo", "samsung"};

	/** The merchant (retail_shops.mid, its owner's userId) at whose retail shop the warranty's film was activated, or "". */
	static String owner(StandInServer s, JsonObject w) {
		JsonObject shop = w == null ? null : s.find("retail_shops", "uid", str(w, "uid"));
		return shop == null ? "" : str(shop, "mid");
	}

	/** Whether the warranty's film was activated at a retail shop of the merchant. */
	static boolean soldBy(StandInServer s, JsonObject w, String mid) {
		return !mid.isEmpty() && owner(s, w).equals(mid);
	}

	/** The after-sales requests of the films activated at the merchant's shops. */
	static JsonArray repairs(StandInServer s, String mid) {
		return rows(s, "after_sales", r -> soldBy(s, s.find("warranties", "tcode", str(r, "tcode")), mid));
	}

	/** The brand (a key of BRANDS, or qita) of the warranty's phone: the phone_models brand one of whose types its model ends with. */
	static String brand(StandInServer s, JsonObject w) {
		for (JsonElement b : s.table("phone_models")) {
			for (JsonElement t : b.getAsJsonObject().getAsJsonArray("type")) {
				if (str(w, "model").endsWith(t.getAsString())) {
					int i = Arrays.asList("苹果", "华为", "vivo", "OPPO", "三星").indexOf(str(b.getAsJsonObject(), "brand"));
					return i < 0 ? "qita" : BRANDS[i];
				}
			}
		}
		return "qita";
	}

	// ---- merchant application, child shops, stock exchange, statistics ----

	static void merchant(StandInServer s) {
		// accessory destruction (DistoryMoActivity): a film code the server knows is destroyed once ("destroyed_films")
		s.route("ntc/index", req -> {
			if (s.user(req.get("uid")) == null || s.find("film_codes", "code", req.get("tcode")) == null) {
				return obj("code", 201, "message", "该配件不存在");
			}
			if (s.find("destroyed_films", "tcode", req.get("tcode")) != null) {
				return obj("code", 202, "message", "该配件已销毁");
			}
			s.table("destroyed_films").add(obj("uid", req.get("uid"), "tcode", req.get("tcode"), "time", now()));
			return obj("code", 200, "message", "销毁成功");
		});
		s.route("ntc/dnum", req -> {
			JsonArray mine = rows(s, "destroyed_films", o -> str(o, "uid").equals(req.get("uid")));
			return mine.size() == 0 ? obj("code", 202, "message", "暂无销毁记录") : obj("code", 200, "message", "", "data", mine);
		});

		// real-name application of a would-be merchant: stored under review (apply_state 1)
		s.route("validateseller/index", req -> {
			JsonObject u = s.user(req.get("id"));
			if (u == null) {
				return obj("state", 0, "messge", "用户不存在");
			}
			for (String k : new String[] {"name", "Shopname", "idcard", "address", "idcardimgo", "idcardimgw", "idcardimgt", "licenseimg"}) {
				if (req.get(k).isEmpty()) {
					return obj("state", 0, "messge", "信息输入不全");
				}
			}
			if ("1".equals(str(u, "apply_state"))) {
				return obj("state", 0, "messge", "您的实名认证正在审核中");
			}
			JsonObject a = obj("userId", req.get("id"), "state", "1", "time", now());
			for (String k : new String[] {"name", "Shopname", "idcard", "address", "idcardimgo", "idcardimgw", "idcardimgt", "licenseimg", "type"}) {
				a.addProperty(k, req.get(k));
			}
			s.table("merchant_applications").add(a);
			u.addProperty("apply_state", "1");
			return obj("state", 1, "messge", "提交成功");
		});

		// child shops: state 0 under review, 1 passed, 3 unbound; the main shop gets an audit message (state 0) for each
		// application and one (state 3) for each unbinding
		s.route("slocation/shopstate", req -> {
			JsonObject c = s.find("child_shops", "mid", req.get("mid"));
			return c != null && !"3".equals(str(c, "state")) ? obj("code", 203, "message", "您已提交过申请") : obj("code", 200, "message", "可以申请");
		});

		s.route("slocation/index", req -> {
			JsonObject u = s.user(req.get("mid"));
			if (u == null || !req.files.containsKey("mimg")) {
				return obj("code", 202, "message", "请提交参数");
			}
			String path = s.store(req.files.get("mimg"), req.get("mimg"));
			if (!req.get("id").isEmpty()) {
				JsonObject c = s.find("child_shops", "id", req.get("id"));
				if (c == null || !str(c, "mid").equals(req.get("mid"))) {
					return obj("code", 203, "message", "参数错误");
				}
				for (String k : new String[] {"title", "address", "phone", "bh"}) {
					c.addProperty(k, req.get(k));
				}
				c.addProperty("mimg", path);
				c.addProperty("latitude", money(req.get("latitude")));
				c.addProperty("longitude", money(req.get("longitude")));
				return obj("code", 209, "message", "修改成功");
			}
			String zid = req.get("zid");
			boolean shop = "门店".equals(str(u, "user_type"));
			if (!shop) {
				JsonObject main = s.user(zid);
				if (main == null || !"门店".equals(str(main, "user_type"))) {
					return obj("code", 205, "message", "总店ID的身份不是授权商");
				}
			} else {
				zid = req.get("mid");
			}
			String id = "" + nextId(s, "child_shops", "id", 1);
			JsonObject c = obj("id", id, "mid", req.get("mid"), "zid", zid, "title", req.get("title"), "address", req.get("address"),
					"phone", req.get("phone"), "bh", req.get("bh"), "mimg", path, "latitude", money(req.get("latitude")),
					"longitude", money(req.get("longitude")), "state", shop ? "1" : "0");
			s.table("child_shops").add(c);
			if (!shop) {
				s.table("child_shop_audits").add(obj("zid", zid, "shopId", id, "title", req.get("title"), "address", req.get("address"),
						"mimg", path, "state", 0, "time", now()));
			}
			return shop ? obj("code", 201, "message", "提交成功") : obj("code", 200, "message", "提交成功，等待审核");
		});

		s.route("slocation/shopmsg", req -> {
			JsonObject c = s.find("child_shops", "mid", req.get("mid"));
			return c == null || "3".equals(str(c, "state")) ? obj("code", 202, "message", "暂无门店信息") : obj("code", 200, "message", "", "data", c);
		});

		s.route("slocation/list", req -> obj("code", 200, "message", "", "data",
				obj("slz", rows(s, "child_shops", c -> str(c, "zid").equals(req.get("zid")) && "1".equals(str(c, "state"))))));

		s.route("slocation/audits", req -> {
			JsonArray mine = rows(s, "child_shop_audits", a -> str(a, "zid").equals(req.get("zid")));
			return mine.size() == 0 ? obj("code", 202, "message", "没有任何审核消息") : obj("code", 200, "message", "", "data", mine);
		});

		// the main shop unbinds a child shop (state 3)
		s.route("slocation/pass", req -> {
			JsonObject c = s.find("child_shops", "id", req.get("id"));
			if (c == null) {
				return obj("code", 202, "message", "门店不存在");
			}
			c.addProperty("state", req.get("state"));
			s.table("child_shop_audits").add(obj("zid", str(c, "zid"), "shopId", str(c, "id"), "title", str(c, "title"),
					"address", str(c, "address"), "mimg", str(c, "mimg"), "state", num(req.get("state")), "time", now()));
			return obj("code", 200, "message", "解绑成功");
		});

		s.route("slocation/update", req -> {
			JsonObject c = s.find("child_shops", "id", req.get("id"));
			if (c == null) {
				return obj("code", 202, "message", "门店不存在");
			}
			for (String k : new String[] {"title", "address", "phone", "bh"}) {
				if (!req.get(k).isEmpty()) {
					c.addProperty(k, req.get(k));
				}
			}
			if (req.files.containsKey("mimg")) {
				c.addProperty("mimg", s.store(req.files.get("mimg"), req.get("mimg")));
			}
			return obj("code", 200, "message", "修改成功");
		});

		// stock exchange: stateID 0 review, 1 refused, 2 passed (shop ships), 3 shop shipped, 4 returned to the shop, 5 received
		s.route("nbarter/gettype", req -> obj("code", 200, "message", "", "data", s.table("barter_types")));

		s.route("nbarter", req -> {
			JsonObject addr = s.find("addresses", "addressId", req.get("addressId"));
			if (addr == null || !str(addr, "userId").equals(req.get("userid"))) {
				return obj("code", 202, "message", "请选择收货地址！");
			}
			JsonArray open = rows(s, "barters", b -> str(b, "userid").equals(req.get("userid")) && num(str(b, "stateID")) < 5 && num(str(b, "stateID")) != 1);
			if (open.size() > 0) {
				return obj("code", 203, "message", "您有换货申请正在处理");
			}
			JsonObject u = s.user(req.get("userid"));
			s.table("barters").add(obj("id", nextId(s, "barters", "id", 1), "userid", req.get("userid"), "goods", req.get("goods"),
					"applyReson", req.get("applyReson"), "addressId", req.get("addressId"), "stateID", 0, "time", now(),
					"fromShopName", str(u, "userNickName"), "fromName", str(addr, "consignee"), "fromPhone", str(addr, "phoneNum"),
					"fromAddress", str(addr, "detailAllAddress"), "toName", "售后中心", "toPhone", "0755-88886666",
					"toAddress", "广东省深圳市南山区科技园售后中心", "feedback_ship_company", "", "feedback_ship_id", "",
					"customer_ship_company", "", "customer_ship_id", "", "unPassReson", ""));
			return obj("code", 200, "message", "提交成功");
		});

		s.route("nbarter/view", req -> {
			JsonArray mine = rows(s, "barters", b -> str(b, "userid").equals(req.get("uid")));
			return mine.size() == 0 ? obj("code", 202, "message", "暂无换货申请") : obj("code", 200, "message", "", "data", mine.get(mine.size() - 1));
		});

		// type 0: the shop sends its courier and number (2 -> 3); type 1: the shop has the exchanged goods (4 -> 5)
		s.route("nbarter/update", req -> {
			JsonObject b = s.find("barters", "id", req.get("id"));
			int st = b == null ? -1 : num(str(b, "stateID"));
			if ("0".equals(req.get("type")) && st == 2 && !req.get("customer_ship").isEmpty() && !req.get("customer_ship_id").isEmpty()) {
				b.addProperty("customer_ship_company", req.get("customer_ship"));
				b.addProperty("customer_ship_id", req.get("customer_ship_id"));
				b.addProperty("stateID", 3);
				return obj("code", 200, "message", "提交成功");
			}
			if ("1".equals(req.get("type")) && st == 4) {
				b.addProperty("stateID", 5);
				return obj("code", 200, "message", "已确认收货");
			}
			return obj("code", 202, "message", "申请状态已改变");
		});

		// the films activated at the merchant's shops between two dates, by brand and model
		s.route("customerservice/clist", req -> {
			LocalDate from = day(req.get("start")), to = day(req.get("end"));
			if (from == null || to == null || from.isAfter(to)) {
				return obj("code", 202, "message", "请选择正确的日期");
			}
			JsonArray data = new JsonArray();
			for (String brand : new String[] {"apple", "huawei", "vivo", "oppo", "samsung", "qita"}) {
				java.util.Map<String, Integer> models = new java.util.LinkedHashMap<>();
				int n = 0;
				for (JsonElement e : rows(s, "warranties", w -> soldBy(s, w, req.get("mid")) && brand(s, w).equals(brand)
						&& day(str(w, "activate_date")) != null && !day(str(w, "activate_date")).isBefore(from) && !day(str(w, "activate_date")).isAfter(to))) {
					models.merge(str(e.getAsJsonObject(), "model"), 1, Integer::sum);
					n++;
				}
				if (n > 0) {
					JsonArray childs = new JsonArray();
					models.forEach((m, c) -> childs.add(obj("childname", m, "childnum", c)));
					data.add(obj("name", "oppo".equals(brand) ? "OPPO" : brand, "num", n, "childs", childs));
				}
			}
			return data.size() == 0 ? obj("code", 202, "message", "该时间段暂无激活数据") : obj("code", 200, "message", "", "data", data);
		});

		s.route("orderlist/repertory", req -> {
			JsonArray data = new JsonArray();
			for (String brand : BRANDS) {
				JsonArray child = new JsonArray();
				for (JsonElement e : rows(s, "shop_stock", k -> str(k, "mid").equals(req.get("id")) && str(k, "brand").equals(brand))) {
					child.add(obj("IMA_Model", str(e.getAsJsonObject(), "IMA_Model"), "num", num(str(e.getAsJsonObject(), "num"))));
				}
				data.add(obj("name", brand, "child", child));
			}
			return obj("code", 200, "message", "", "data", data);
		});

		// the v1 screens (JSON body): the shop's stock ("stock") or its sales, the films activated at its shops ("volume")
		s.route("tyhc/xiaoliang_kucun", req -> {
			JsonObject u = s.find("users", "phoneNum", req.get("phone"));
			if (u == null) {
				return obj("code", 201, "message", "用户不存在");
			}
			String mid = str(u, "userId");
			int n = 0;
			if ("stock".equals(req.get("type"))) {
				for (JsonElement e : rows(s, "shop_stock", k -> str(k, "mid").equals(mid))) {
					n += num(str(e.getAsJsonObject(), "num"));
				}
			} else {
				n = rows(s, "warranties", w -> soldBy(s, w, mid)).size();
			}
			return obj("code", 210, "message", "", "data", obj("$num", "" + n));
		});

		// after-sales requests of the films activated at the merchant's shops per model, and the shop's totals
		s.route("customerservice/slist", req -> {
			java.util.Map<String, Integer> models = new java.util.LinkedHashMap<>();
			for (JsonElement e : repairs(s, req.get("mid"))) {
				models.merge(str(e.getAsJsonObject(), "phone_model"), 1, Integer::sum);
			}
			JsonArray data = new JsonArray();
			models.forEach((m, c) -> data.add(obj("IMA_Model", m, "num", c)));
			return obj("code", 200, "message", "", "data", data);
		});

		s.route("percent", req -> {
			JsonArray all = rows(s, "warranties", w -> soldBy(s, w, req.get("userId")));
			int fixed = repairs(s, req.get("userId")).size();
			String pct = all.size() == 0 ? "0%" : String.format("%.1f%%", fixed * 100.0 / all.size());
			return obj("state", 1, "message", "", "data", obj("active_count", all.size(), "fix_count", fixed, "fixed_percent", pct));
		});
	}

	// ---- earnings, withdrawal, wallet, membership, invitation ranking ----

	/** Sum of the earnings ("shop_gains": uid earner, from_uid, from_name, amount, count, date) of a user that pass the test. */
	static double gains(StandInServer s, String uid, Predicate<LocalDate> when) {
		double sum = 0;
		for (JsonElement e : rows(s, "shop_gains", g -> str(g, "uid").equals(uid) && day(str(g, "date")) != null && when.test(day(str(g, "date"))))) {
			sum += money(str(e.getAsJsonObject(), "amount"));
		}
		return sum;
	}

	static JsonArray bySubAgent(StandInServer s, String uid, Predicate<LocalDate> when) {
		java.util.Map<String, JsonObject> by = new java.util.LinkedHashMap<>();
		for (JsonElement e : rows(s, "shop_gains", g -> str(g, "uid").equals(uid) && day(str(g, "date")) != null && when.test(day(str(g, "date"))))) {
			JsonObject g = e.getAsJsonObject();
			JsonObject r = by.computeIfAbsent(str(g, "from_uid"), k -> obj("uid", k, "username", str(g, "from_name"), "every", 0, "count", 0));
			r.addProperty("every", r.get("every").getAsInt() + (int) Math.round(money(str(g, "amount"))));
			r.addProperty("count", r.get("count").getAsInt() + num(str(g, "count")));
		}
		JsonArray out = new JsonArray();
		by.values().forEach(out::add);
		return out;
	}

	static void walletRoutes(StandInServer s) {
		LocalDate today = LocalDate.now();
		Predicate<LocalDate> isToday = today::equals, thisMonth = d -> d.getYear() == today.getYear() && d.getMonth() == today.getMonth();
		for (String r : new String[] {"shopgain", "shopgain/index"}) {
			s.route(r, req -> {
				if (s.user(req.get("id")) == null) {
					return obj("state", 0, "message", "用户不存在");
				}
				JsonObject w = wallet(s, req.get("id"));
				return obj("state", 1, "message", "", "every", fmt(gains(s, req.get("id"), isToday)), "month", fmt(gains(s, req.get("id"), thisMonth)),
						"balance", str(w, "balance"), "TX_Amount", str(w, "TX_Amount"));
			});
		}
		s.route("shopgain/lowerleveltoday", req -> {
			JsonArray rows = bySubAgent(s, req.get("id"), isToday);
			return obj("state", 1, "messge", "", "recordCount", rows.size(), "ShopGain_all", rows);
		});
		s.route("shopgain/lowerlevelmonth", req -> {
			JsonArray rows = bySubAgent(s, req.get("id"), thisMonth);
			return obj("state", 1, "messge", "", "recordCount", rows.size(), "ShopGain_all", rows);
		});
		// withdraw to Alipay: the balance falls by the amount; more than the withdrawable amount is refused
		s.route("withdraw/index", req -> {
			JsonObject w = wallet(s, req.get("userId"));
			double amount = money(req.get("Amount")), can = money(str(w, "TX_Amount"));
			if (amount <= 0) {
				return obj("state", 0, "message", "提现金额有误");
			}
			if (amount > can || amount > money(str(w, "balance"))) {
				return obj("state", 0, "message", "可提现金额不足");
			}
			w.addProperty("balance", fmt(money(str(w, "balance")) - amount));
			w.addProperty("TX_Amount", fmt(can - amount));
			w.addProperty("TXed_Amount", fmt(money(str(w, "TXed_Amount")) + amount));
			for (String k : new String[] {"Business_Bank_Cardid", "Business_Bank", "Business_Bank_CardName"}) {
				w.addProperty(k, req.get(k));
			}
			s.table("withdrawals").add(obj("userId", req.get("userId"), "Amount", fmt(amount), "Business_Bank_Cardid", req.get("Business_Bank_Cardid"),
					"Business_Bank", req.get("Business_Bank"), "Business_Bank_CardName", req.get("Business_Bank_CardName"), "time", now()));
			return obj("state", 1, "message", "提现申请已提交");
		});

		s.route("payinterface/consumingrecords", req -> {
			JsonArray mine = rows(s, "consume_records", c -> str(c, "userId").equals(req.get("userId")));
			JsonArray list = new JsonArray();
			for (int i = mine.size() - 1; i >= 0; i--) {
				list.add(mine.get(i));
			}
			return obj("state", 1, "recordCount", list.size(), "expendlist", page(list, req.get("pageIndex"), req.get("pageSize")));
		});

		// membership for 100 a year: from the balance (SMS code and payment password) or by Ping++ (charge; paid is the SDK's word)
		s.route("App/JoinMember", req -> {
			JsonObject u = s.user(req.get("userId"));
			if (u == null) {
				return obj("error_code", "101");
			}
			String until = (str(u, "memberUntil").isEmpty() ? LocalDate.now() : day(str(u, "memberUntil"))).plusYears(1).toString();
			return obj("createCharge", "100", "amount", "100", "maturityDate", until);
		});
		s.route("App/SubmitOrder/JoinMember", req -> {
			JsonObject u = s.user(req.get("userId"));
			if (u == null) {
				return obj("state", 0, "error_code", "101");
			}
			if (!"1".equals(req.get("payType"))) {
				return charge(s, req.get("userId"), "member", 100, req.get("payType"));
			}
			String err = payFromBalance(s, req.get("userId"), 100, req.get("password"), req.get("verifycode"));
			if (err != null) {
				return obj("state", 0, "error_code", err);
			}
			member(s, u, "M" + System.currentTimeMillis(), "余额");
			return obj("state", 1, "message", "");
		});
		s.route("submitorder/chargemember", req -> {
			int money = num(req.get("money"));
			if (s.user(req.get("userId")) == null || money < 10) {
				return obj("state", 0, "error_code", "100");
			}
			return charge(s, req.get("userId"), "recharge", money, req.get("payType"));
		});

		// the payment password, set with an SMS code (UpdatePayPassActivity posts to the empty route)
		s.route("", req -> {
			JsonObject u = s.find("users", "phoneNum", req.get("phoneNum"));
			if (u == null) {
				return obj("state", 0, "error_code", "101");
			}
			if (!AccountRoutes.codeMatches(s, req.get("phoneNum"), req.get("verifycode"))) {
				return obj("state", 0, "error_code", "103");
			}
			wallet(s, str(u, "userId")).addProperty("paypass", req.get("pass"));
			return obj("state", 1, "userId", str(u, "userId"), "message", "支付密码设置成功");
		});

		// shop invitation ranking: today (d), this month (y) or all (z), from the users registered with an invite code (inviter, registerTime)
		s.route("nmsg/invites", req -> {
			LocalDate t = LocalDate.now();
			String type = req.get("type");
			java.util.Map<String, Integer> by = new java.util.HashMap<>();
			for (JsonElement e : rows(s, "users", u -> !str(u, "inviter").isEmpty())) {
				LocalDate d = day(str(e.getAsJsonObject(), "registerTime"));
				if (d != null && ("z".equals(type) || "y".equals(type) && d.getYear() == t.getYear() && d.getMonth() == t.getMonth() || "d".equals(type) && d.equals(t))) {
					by.merge(str(e.getAsJsonObject(), "inviter"), 1, Integer::sum);
				}
			}
			JsonArray data = new JsonArray();
			by.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(en -> {
				JsonObject u = s.user(en.getKey());
				data.add(obj("memberName", u == null ? en.getKey() : str(u, "userNickName"), "num", "" + en.getValue()));
			});
			return data.size() == 0 ? obj("code", 202, "message", "暂无排行数据") : obj("code", 200, "message", "", "data", data);
		});
	}

	/** A Ping++ charge for a payment the server keeps as pending ("charges"); chargePaid is Ping++'s notice that it was paid. */
	static JsonObject charge(StandInServer s, String userId, String what, int money, String channel) {
		String no = "C" + (s.table("charges").size() + 1);
		s.table("charges").add(obj("no", no, "userId", userId, "what", what, "amount", money, "channel", channel, "paid", false));
		// This charge has no "credential" field. A charge that Ping++ returns carries the
		// channel's payment data under "credential", and the Ping++ client SDK reads that field to
		// start the payment.
		JsonObject charge = obj("id", "ch_" + no, "order_no", no, "amount", money * 100, "channel", channel, "subject", what);
		return obj("state", 3, "order_no", no, "error_code", charge.toString());
	}

	/** Ping++'s notice to the backend that a charge was paid (what its webhook tells): a top-up is credited, a membership runs a year on. */
	public static boolean chargePaid(StandInServer s, String orderNo) {
		JsonObject c = s.find("charges", "no", orderNo);
		if (c == null || c.get("paid").getAsBoolean()) {
			return false;
		}
		c.addProperty("paid", true);
		if ("recharge".equals(str(c, "what"))) {
			JsonObject w = wallet(s, str(c, "userId"));
			w.addProperty("balance", fmt(money(str(w, "balance")) + c.get("amount").getAsInt()));
			record(s, str(c, "userId"), orderNo, "余额充值", c.get("amount").getAsInt(), "在线支付");
		} else {
			member(s, s.user(str(c, "userId")), orderNo, "在线支付");
		}
		return true;
	}

	/** A year of membership paid for 100 (from the end of the current one), recorded as paid that way. */
	static void member(StandInServer s, JsonObject u, String orderNum, String type) {
		record(s, str(u, "userId"), orderNum, u.get("isMember").getAsInt() == 0 ? "开通会员" : "会员续费", 100, type);
		u.addProperty("memberUntil", (str(u, "memberUntil").isEmpty() ? LocalDate.now() : day(str(u, "memberUntil"))).plusYears(1).toString());
		u.addProperty("isMember", 1);
	}

	static void record(StandInServer s, String userId, String orderNum, String title, double price, String type) {
		s.table("consume_records").add(obj("userId", userId, "orderNum", orderNum, "title", title, "price", fmt(price), "paytime", now(), "type", type));
	}
}
