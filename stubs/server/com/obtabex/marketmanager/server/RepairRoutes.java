// Stand-in backend: the routes of phone repair, customer's and engineer's sides, each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

import static com.obtabex.marketmanager.server.StandInServer.toInt;
import static com.obtabex.marketmanager.server.StandInServer.now;
import static com.obtabex.marketmanager.server.StandInServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Repair orders go 100 booked → 200 given to an engineer (when one whose skills cover the faults opens his list)
 * → 201 to post (courier) / 210 accepted → 220 quoted → 230 signed → 240 paid → 250 repaired → 300 confirmed
 * → 600 rated; 400 cancelled by the customer, 500 by the engineer. Engineers: auth → status 1, sign → 2,
 * deposit paid → 3 (member_type 维修工程师).
 */
public class RepairRoutes {

	/**
	 * Binds each repair, payment, earnings and ranking path to a handler that reads request
	 * parameters and reads or changes tables in the shared db JsonObject. Orders move through
	 * their states by step, which finds the order by id, checks that the caller's uid or ruid
	 * matches the order's field of that name and that the current status is in the allowed set,
	 * then stores the status the Move returns. Waiting orders with status 100 get an engineer only
	 * when one with status 3 opens repair_lists, and only if his repair_ids include all of the
	 * order's. pay records a charge for an engineer's deposit or a signed order, and
	 * chargeSucceeded marks that charge paid once, moving the engineer from 2 to 3 or the order
	 * from 230 to 240 with its engineer_fee set from engineer_share. The engineer account routes
	 * rely on call order: code stores the picture code that send_code consumes, and bind needs the
	 * SMS entry that send_code leaves.
	 */
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register(StandInServer s) {
		JsonObject db = s.db;

		// ---- booking (customer) ----
		s.route("snipe/city/index", req -> obj("data", s.table("repair_cities")));
		s.route("snipe/phone/index", req -> obj("data", s.table("repair_phones")));
		s.route("snipe/phone_repairs_type/index", req -> obj("data", s.table("repair_types")));
		s.route("snipe/phone_trouble/index", req -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : s.table("repair_troubles")) {
				String tid = str(e, "tid");
				if (req.get("second_cid").isEmpty() || fee(s, req.get("second_cid"), tid) != null) {
					out.add(obj("tid", tid, "title", str(e, "title")));
				}
			}
			return obj("data", out);
		});
		s.route("snipe/repair/fee", req -> {
			JsonArray out = new JsonArray();
			List<String> ids = ids(req.get("repair_id"));
			for (JsonElement e : s.table("repair_troubles")) {
				String f = fee(s, req.get("second_cid"), str(e, "tid"));
				if (f != null && (ids.isEmpty() || ids.contains(str(e, "tid")))) {
					out.add(obj("title", str(e, "title"), "fee", f));
				}
			}
			return obj("data", out);
		});
		s.route("snipe/repair/add", req -> {
			JsonObject u = s.user(req.get("uid"));
			int type = toInt(req.get("repair_type"));
			if (u == null) {
				return obj("status", 10001, "message", "请先登录", "data", "");
			}
			if ("维修工程师".equals(str(u, "member_type"))) {
				return obj("status", 10001, "message", "工程师不能做此操作", "data", "");
			}
			if (ids(req.get("repair_ids")).isEmpty() || type < 1 || type > 3) {
				return obj("status", 10001, "message", "请选故障信息！", "data", "");
			}
			for (String tid : ids(req.get("repair_ids"))) {
				if (fee(s, req.get("second_cid"), tid) == null) {
					return obj("status", 10001, "message", "该机型不支持此维修项目", "data", "");
				}
			}
			JsonObject a = s.find("addresses", "addressId", req.get("address_id"));
			if (type != 3 && (a == null || !str(a, "userId").equals(req.get("uid")))) {
				return obj("status", 10001, "message", "请填写地址！", "data", "");
			}
			if (type == 1 && req.get("service_date").isEmpty()) {
				return obj("status", 10001, "message", "请选择上门时间！", "data", "");
			}
			int id = s.table("repair_orders").size() + 1;
			String now = now();
			JsonObject o = obj("id", "" + id, "order_sn", "R" + now.substring(0, 10).replace("-", "") + String.format("%04d", id),
					"uid", req.get("uid"), "ruid", "", "status", 100, "order_type", req.get("order_type"),
					"repair_type", "" + type, "first_cid", req.get("first_cid"), "second_cid", req.get("second_cid"),
					"third_cid", req.get("third_cid"), "repair_ids", req.get("repair_ids"), "repair_ids_confirm", "",
					"order_amount", money(quote(s, req.get("second_cid"), req.get("repair_ids"), type)), "order_amount_confirm", "",
					"address_id", type == 3 ? "" : req.get("address_id"), "service_date", req.get("service_date"),
					"service_last_date", req.get("service_last_date"), "message", req.get("message"), "shipping_code", "",
					"shipping_id", "", "sign_image", "", "log_image", "", "paid", false, "engineer_fee", "0.00",
					"create_at", now, "finished_at", "");
			s.table("repair_orders").add(o);
			return obj("status", 10000, "message", "预约成功", "data", obj("id", "" + id, "order_sn", str(o, "order_sn")));
		});

		// ---- engineers seen by customers ----
		s.route("snipe/repair/nearby", req -> {
			double lng = toDouble(req.get("longitude")), lat = toDouble(req.get("latitude"));
			List<JsonObject> near = new ArrayList<>();
			for (JsonElement e : s.table("engineers")) {
				JsonObject g = e.getAsJsonObject();
				if (g.has("status") && g.get("status").getAsInt() == 3 && g.has("latitude")) {
					long d = Math.round(distance(lat, lng, toDouble(str(g, "latitude")), toDouble(str(g, "longitude"))));
					if (d <= 20000) {
						near.add(obj("uid", str(g, "uid"), "avatar", str(g, "avatar"), "distance", "" + d,
								"longitude", str(g, "longitude"), "latitude", str(g, "latitude")));
					}
				}
			}
			near.sort((x, y) -> Long.compare(Long.parseLong(str(x, "distance")), Long.parseLong(str(y, "distance"))));
			JsonArray out = new JsonArray();
			near.forEach(out::add);
			return obj("data", out);
		});
		s.route("snipe/repair/detail", req -> {
			JsonObject e = s.find("engineers", "uid", req.get("uid"));
			return e == null ? obj("data", "[]") : obj("data", e);
		});
		s.route("snipe/repair/comment", req -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement e : s.table("repair_comments")) {
				if (str(e, "ruid").equals(req.get("uid"))) {
					JsonArray images = new JsonArray();
					for (String img : ids(str(e, "images"))) {
						images.add(obj("image", img));
					}
					JsonObject u = s.user(str(e, "uid"));
					rows.add(0, obj("name", u == null ? "" : str(u, "userNickName"), "comment", str(e, "comment"),
							"is_anonymity", str(e, "is_anonymity"), "create_at", str(e, "create_at"), "comment_images", images));
				}
			}
			return obj("data", page(rows, req));
		});

		// ---- the customer's orders ----
		s.route("snipe/order/index", req -> list(s, "uid", req));
		s.route("snipe/order/detail", req -> {
			JsonObject o = s.find("repair_orders", "id", req.get("id"));
			if (o == null || !(str(o, "uid").equals(req.get("uid")) || str(o, "ruid").equals(req.get("uid")))) {
				return obj("status", 10001, "message", "订单不存在", "data", "");
			}
			return obj("status", 10000, "message", "", "data", detail(s, o));
		});
		s.route("snipe/order/cancel_order", req -> step(s, req, "uid", new int[] {100, 200, 201, 220}, o -> 400, "订单已取消"));
		s.route("snipe/order/fill_express", req -> {
			if (req.get("express").isEmpty() || req.get("express_id").isEmpty()) {
				return obj("status", 10001, "message", "请填写快递公司和快递单号");
			}
			return step(s, req, "uid", new int[] {201}, o -> {
				o.addProperty("shipping_code", req.get("express"));
				o.addProperty("shipping_id", req.get("express_id"));
				return 210;
			}, "已提交快递信息");
		});
		s.route("snipe/order/sign", req -> {
			if (req.get("sign_image").isEmpty() || req.get("sign_image").endsWith("/null")) {
				return obj("status", 10001, "message", "请先签名");
			}
			if ("2".equals(req.get("type"))) { // the engineer's copy: the order waits for the customer's
				req.p.put("ruid", req.get("uid"));
				return step(s, req, "ruid", new int[] {220}, o -> {
					o.addProperty("engineer_sign_image", req.get("sign_image"));
					return 220;
				}, "签约成功");
			}
			return step(s, req, "uid", new int[] {220}, o -> {
				o.addProperty("sign_image", req.get("sign_image"));
				return 230;
			}, "签约成功");
		});
		s.route("snipe/order/confirm_order", req -> step(s, req, "uid", new int[] {250}, o -> {
			o.addProperty("finished_at", now());
			return 300;
		}, "确认成功"));
		s.route("snipe/order_comment/add", req -> {
			JsonObject o = s.find("repair_orders", "id", req.get("order_id"));
			if (o == null || !str(o, "uid").equals(req.get("uid")) || status(o) != 300 || !str(o, "ruid").equals(req.get("ruid"))) {
				return obj("status", 10001, "message", "该订单不能评价", "data", "");
			}
			if (req.get("comment").trim().isEmpty()) {
				return obj("status", 10001, "message", "请填写评价内容", "data", "");
			}
			JsonArray comments = s.table("repair_comments");
			comments.add(obj("id", "" + (comments.size() + 1), "order_id", req.get("order_id"), "uid", req.get("uid"),
					"ruid", req.get("ruid"), "total_mark", req.get("total_mark"), "comment", req.get("comment"),
					"is_anonymity", req.get("is_anonymity"), "images", req.get("images"), "create_at", now()));
			o.addProperty("status", 600);
			double sum = 0;
			int n = 0;
			for (JsonElement e : comments) {
				if (str(e, "ruid").equals(req.get("ruid"))) {
					sum += toDouble(str(e, "total_mark"));
					n++;
				}
			}
			JsonObject g = s.find("engineers", "uid", req.get("ruid"));
			if (g != null) {
				g.addProperty("total_mark", String.format("%.1f", sum / n));
			}
			return obj("status", 10000, "message", "评价成功", "data", obj("id", "" + comments.size()));
		});

		// ---- the engineer's orders ----
		s.route("snipe/order/repair_lists", req -> {
			JsonObject g = s.find("engineers", "uid", req.get("ruid"));
			if (g != null && g.get("status").getAsInt() == 3) {
				for (JsonElement e : s.table("repair_orders")) { // waiting orders go to an engineer whose skills cover them
					JsonObject o = e.getAsJsonObject();
					if (status(o) == 100 && ids(str(g, "repair_ids")).containsAll(ids(str(o, "repair_ids")))) {
						o.addProperty("ruid", req.get("ruid"));
						o.addProperty("status", 200);
					}
				}
			}
			return list(s, "ruid", req);
		});
		s.route("snipe/order/confirm", req -> step(s, req, "ruid", new int[] {200},
				o -> "2".equals(str(o, "repair_type")) ? 201 : 210, "接单成功"));
		s.route("snipe/order/repair_cancel_order", req -> {
			req.p.put("ruid", req.get("uid"));
			return step(s, req, "ruid", new int[] {200, 201, 210}, o -> 500, "订单已取消");
		});
		s.route("snipe/order/get_fee_by_repairs", req -> {
			double repair = quote(s, req.get("second_cid"), req.get("repair_ids"), 0);
			return obj("data", obj("order_amount", money(quote(s, req.get("second_cid"), req.get("repair_ids"), toInt(req.get("repair_type")))),
					"repair_fee", money(repair)));
		});
		s.route("snipe/order/reset_order", req -> {
			if (ids(req.get("repair_ids")).isEmpty() || toDouble(req.get("order_amount")) <= 0) {
				return obj("status", 10001, "message", "请选择维修项目");
			}
			return step(s, req, "ruid", new int[] {210}, o -> {
				o.addProperty("repair_ids_confirm", req.get("repair_ids"));
				o.addProperty("order_amount_confirm", money(toDouble(req.get("order_amount"))));
				o.addProperty("log_image", req.get("log_image"));
				return 220;
			}, "报价已提交，等待客户确认");
		});
		s.route("snipe/order/finish", req -> step(s, req, "ruid", new int[] {240}, o -> {
			o.addProperty("shipping_code", req.get("express"));
			o.addProperty("shipping_id", req.get("express_id"));
			return 250;
		}, "已确认维修完成"));

		// ---- payments (Ping++ charges) ----
		s.route("snipe/pay/pay", req -> {
			String sn = req.get("order_sn");
			String amount = null;
			if ("3".equals(req.get("order_type"))) {
				JsonObject g = s.find("engineers", "uid", req.get("uid"));
				if (g != null && g.get("status").getAsInt() == 2 && str(g, "order_sn").equals(sn)) {
					amount = str(g, "deposit_money");
				}
			} else {
				JsonObject o = s.find("repair_orders", "order_sn", sn);
				if (o != null && str(o, "uid").equals(req.get("uid")) && status(o) == 230) {
					amount = str(o, "order_amount_confirm");
				}
			}
			if (amount == null) {
				return obj("status", 10001, "message", "该订单不能支付", "data", "");
			}
			JsonArray charges = s.table("repair_charges");
			JsonObject charge = obj("id", "ch_" + (charges.size() + 1), "object", "charge", "order_no", sn,
					"amount", Math.round(toDouble(amount) * 100), "currency", "cny", "channel", "alipay",
					"subject", req.get("subject"), "body", req.get("body"), "paid", false);
			charges.add(charge);
			return obj("status", 10000, "message", "", "data", charge);
		});

		// ---- engineer account ----
		s.route("snipe/repair/auth", req -> {
			JsonObject u = s.user(req.get("uid"));
			JsonObject g = s.find("engineers", "uid", req.get("uid"));
			if (u == null || !("会员".equals(str(u, "user_type")) || str(u, "user_type").isEmpty())) {
				return obj("status", 10001, "message", "只有会员才能申请工程师！", "data", "");
			}
			if (g != null && g.get("status").getAsInt() != 4) {
				return obj("status", 10001, "message", "您已经提交过申请", "data", "");
			}
			for (String key : new String[] {"name", "telephone", "IDCard_face_image", "IDCard_back_image", "repair_ids", "address"}) {
				if (req.get(key).isEmpty()) {
					return obj("status", 10001, "message", "资料不完整", "data", "");
				}
			}
			List<String> titles = new ArrayList<>();
			for (String tid : ids(req.get("repair_ids"))) {
				JsonObject t = s.find("repair_troubles", "tid", tid);
				titles.add(t == null ? tid : str(t, "title"));
			}
			if (g != null) {
				s.table("engineers").remove(g);
			}
			g = obj("uid", req.get("uid"), "name", req.get("name"), "gender", req.get("gender"), "avatar", req.get("avatar"), "total_mark", "0",
					"repair_info", String.join("、", titles), "level", "", "label", "", "education", req.get("education"),
					"is_deposit", "0", "age", req.get("work_time"), "is_address", req.get("is_address"),
					"address", req.get("address"), "address_all", req.get("address"), "com_address", req.get("com_address"),
					"com_address_all", req.get("company") + req.get("com_address"), "status", 1, "order_sn", "",
					"deposit_money", "", "longitude", req.get("longitude"), "latitude", req.get("latitude"),
					"repair_ids", req.get("repair_ids"), "telephone", req.get("telephone"),
					"IDCard_face_image", req.get("IDCard_face_image"), "IDCard_back_image", req.get("IDCard_back_image"),
					"is_full_time", req.get("is_full_time"), "parent_info", req.get("parent_info"));
			s.table("engineers").add(g);
			return obj("status", 10000, "message", "提交成功", "data", obj("status", 1));
		});
		s.route("snipe/repair/sign", req -> {
			JsonObject g = s.find("engineers", "uid", req.get("uid"));
			if (g == null || g.get("status").getAsInt() != 1 || req.get("sign_image").endsWith("/null")) {
				return obj("status", 10001, "message", "不能签约", "data", obj("order_sn", "", "deposit_money", ""));
			}
			g.addProperty("sign_image", req.get("sign_image"));
			g.addProperty("status", 2);
			g.addProperty("order_sn", "E" + LocalDate.now().toString().replace("-", "") + req.get("uid"));
			g.addProperty("deposit_money", db.getAsJsonObject("repair_settings").get("deposit_money").getAsString());
			return obj("status", 10000, "message", "签约成功", "data", obj("order_sn", str(g, "order_sn"), "deposit_money", str(g, "deposit_money")));
		});
		s.route("snipe/repair/code", req -> { // a new picture code each time, kept for send_code
			String code = String.format("%04d", new Random().nextInt(10000));
			db.addProperty("repair_captcha", code);
			BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 80, 30);
			g.setColor(Color.DARK_GRAY);
			g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
			g.drawString(code, 14, 22);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", png);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			return obj("image/png", Base64.getEncoder().encodeToString(png.toByteArray()));
		});
		s.route("snipe/repair/send_code", req -> {
			if (!db.has("repair_captcha") || !db.get("repair_captcha").getAsString().equals(req.get("code"))) {
				return obj("status", 10001, "message", "随机验证码错误");
			}
			db.remove("repair_captcha");
			JsonObject u = s.user(req.get("uid"));
			db.addProperty("repair_sms_" + req.get("uid"), String.format("%06d", new Random().nextInt(1000000)));
			return obj("status", 10000, "message", "验证码已发送至" + (u == null ? "" : str(u, "phoneNum")));
		});
		s.route("snipe/repair/bind", req -> {
			JsonObject g = s.find("engineers", "uid", req.get("uid"));
			if (g == null || g.get("status").getAsInt() != 3) {
				return obj("status", 10001, "message", "只有工程师才能绑定帐号");
			}
			if (!db.has("repair_sms_" + req.get("uid"))) {
				return obj("status", 10001, "message", "请先获取短信验证码");
			}
			g.addProperty("account_type", req.get("account_type"));
			g.addProperty("account_name", req.get("account_name"));
			g.addProperty("account", req.get("account"));
			return obj("status", 10000, "message", "绑定成功");
		});

		// ---- earnings ----
		s.route("snipe/clearing/index", req -> {
			String month = LocalDate.now().toString().substring(0, 7), last = LocalDate.now().minusMonths(1).toString().substring(0, 7);
			double sum = 0;
			for (JsonObject o : earned(s, req.get("ruid"))) {
				String at = str(o, "finished_at");
				int type = toInt(req.get("type"));
				if (type == 2 || at.startsWith(type == 0 ? month : last)) {
					sum += toDouble(str(o, "engineer_fee"));
				}
			}
			return obj("status", 10000, "message", "", "data", obj("amount", money(sum)));
		});
		s.route("snipe/income/index", req -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject o : earned(s, req.get("uid"))) {
				rows.add(obj("order_id", str(o, "id"), "type", "+", "amount", str(o, "engineer_fee"), "create_at", str(o, "finished_at")));
			}
			for (JsonElement e : s.table("repair_withdrawals")) {
				if (str(e, "ruid").equals(req.get("uid"))) {
					rows.add(obj("order_id", str(e, "id"), "type", "-", "amount", str(e, "amount"), "create_at", str(e, "create_at")));
				}
			}
			rows.sort((x, y) -> str(x, "create_at").compareTo(str(y, "create_at")));
			double balance = 0;
			for (JsonObject r : rows) {
				balance += ("+".equals(str(r, "type")) ? 1 : -1) * toDouble(str(r, "amount"));
				r.addProperty("balance", money(balance));
			}
			java.util.Collections.reverse(rows);
			return obj("data", page(rows, req));
		});
		s.route("snipe/clearing/detail", req -> {
			if ("1".equals(req.get("type"))) {
				JsonObject o = s.find("repair_orders", "id", req.get("id"));
				if (o == null || !str(o, "ruid").equals(req.get("uid"))) {
					return obj("message", "没有这条记录", "data", "");
				}
				return obj("message", "", "data", obj("order_sn", str(o, "order_sn"), "order_type", str(o, "order_type"),
						"repair_type", typeName(str(o, "repair_type")), "phone_info", phoneInfo(s, o), "engineer_fee", str(o, "engineer_fee"),
						"create_at", str(o, "finished_at"), "repair_info", titles(s, str(o, "repair_ids_confirm"))));
			}
			JsonObject w = s.find("repair_withdrawals", "id", req.get("id"));
			if (w == null || !str(w, "ruid").equals(req.get("uid"))) {
				return obj("message", "没有这条记录", "data", "");
			}
			return obj("message", "", "data", obj("order_sn", "W" + str(w, "id"), "order_type", "", "repair_type", "",
					"phone_info", "", "engineer_fee", str(w, "amount"), "create_at", str(w, "create_at"), "repair_info", "",
					"amount", str(w, "amount"), "remark", str(w, "remark"), "clearing_info", str(w, "clearing_info"),
					"status", str(w, "status")));
		});
		s.route("snipe/order/repair_index", req -> {
			String today = LocalDate.now().toString(), month = today.substring(0, 7);
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject o : earned(s, req.get("ruid"))) {
				String at = str(o, "finished_at");
				if (req.get("type").isEmpty() || at.startsWith("1".equals(req.get("type")) ? today : month)) {
					rows.add(0, row(s, o));
				}
			}
			return obj("data", page(rows, req));
		});

		// ---- sales ranking: the films activated at each merchant's retail shops (retail_shops.mid, its owner) ----
		s.route("nmsg/saletop", req -> {
			String today = LocalDate.now().toString();
			String from = "d".equals(req.get("type")) ? today : "y".equals(req.get("type")) ? today.substring(0, 7) : "";
			java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
			for (JsonElement e : s.table("warranties")) {
				String mid = ShopRoutes.owner(s, e.getAsJsonObject());
				if (!mid.isEmpty() && str(e, "activate_date").startsWith(from)) {
					counts.merge(mid, 1, Integer::sum);
				}
			}
			List<String> ranked = new ArrayList<>(counts.keySet());
			ranked.sort((x, y) -> counts.get(y) - counts.get(x));
			JsonArray out = new JsonArray();
			for (String uid : ranked) {
				JsonObject u = s.user(uid);
				out.add(obj("nickname", u == null ? "" : str(u, "userNickName"), "phone", u == null ? "" : str(u, "phoneNum"),
						"coun", counts.get(uid), "memberLogo", u == null ? "" : str(u, "userAvatar"), "race", out.size() + 1));
			}
			return obj("code", 200, "message", "", "data", out);
		});
		s.route("ad/salemes", req -> s.table("sale_notices").size() == 0 ? obj("code", 201, "message", "暂无公告")
				: obj("code", 200, "message", "", "data", s.table("sale_notices")));
	}

	/**
	 * Ping++ tells the merchant's server that a charge was paid (its charge.succeeded notice). Ping++ is outside
	 * this project: a test that has let its payment stand-in answer paid sends this notice for the charge the app
	 * was given.
	 */
	public static void chargeSucceeded(StandInServer s, String chargeJson) {
		String id = new JsonParser().parse(chargeJson).getAsJsonObject().get("id").getAsString();
		synchronized (s.db) {
			JsonObject charge = s.find("repair_charges", "id", id);
			if (charge == null || charge.get("paid").getAsBoolean()) {
				return;
			}
			charge.addProperty("paid", true);
			JsonObject g = s.find("engineers", "order_sn", str(charge, "order_no"));
			if (g != null && g.get("status").getAsInt() == 2) { // the deposit: the application is through
				g.addProperty("status", 3);
				g.addProperty("is_deposit", "1");
				s.user(str(g, "uid")).addProperty("member_type", "维修工程师");
			}
			JsonObject o = s.find("repair_orders", "order_sn", str(charge, "order_no"));
			if (o != null && status(o) == 230) {
				o.addProperty("status", 240);
				o.addProperty("paid", true);
				double share = toDouble(s.db.getAsJsonObject("repair_settings").get("engineer_share").getAsString());
				o.addProperty("engineer_fee", money(toDouble(str(o, "order_amount_confirm")) * share));
			}
		}
	}

	interface Move {
		int next(JsonObject order);
	}

	/** One step of an order by its customer ("uid") or its engineer ("ruid"), allowed only from the given states. */
	static JsonObject step(StandInServer s, StandInServer.Req req, String who, int[] from, Move move, String done) {
		JsonObject o = s.find("repair_orders", "id", req.get("id"));
		if (o == null || !str(o, who).equals(req.get(who))) {
			return obj("status", 10001, "message", "订单不存在");
		}
		if (Arrays.stream(from).noneMatch(st -> st == status(o))) {
			return obj("status", 10001, "message", "订单状态已改变：" + label(o));
		}
		o.addProperty("status", move.next(o));
		return obj("status", 10000, "message", done);
	}

	static JsonObject list(StandInServer s, String who, StandInServer.Req req) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : s.table("repair_orders")) {
			JsonObject o = e.getAsJsonObject();
			int st = status(o);
			String type = req.get("type");
			boolean match = type.isEmpty() || ("1".equals(type) && st < 240) || ("2".equals(type) && (st == 240 || st == 250))
					|| ("3".equals(type) && st >= 300);
			if (str(o, who).equals(req.get(who)) && match) {
				rows.add(0, row(s, o));
			}
		}
		return obj("data", page(rows, req));
	}

	static JsonObject row(StandInServer s, JsonObject o) {
		String ids = str(o, "repair_ids_confirm").isEmpty() ? str(o, "repair_ids") : str(o, "repair_ids_confirm");
		return obj("id", str(o, "id"), "order_sn", str(o, "order_sn"), "order_status", label(o), "order_type", str(o, "order_type"),
				"repair_type", str(o, "repair_type"), "repair_info", titles(s, ids), "create_at", str(o, "create_at"),
				"engineer_fee", str(o, "engineer_fee"));
	}

	static JsonObject detail(StandInServer s, JsonObject o) {
		JsonObject a = s.find("addresses", "addressId", str(o, "address_id"));
		JsonObject g = str(o, "ruid").isEmpty() ? null : s.find("engineers", "uid", str(o, "ruid"));
		String address = "3".equals(str(o, "repair_type")) ? (g == null ? "" : str(g, "address_all")) : a == null ? "" : str(a, "detailAllAddress");
		JsonObject d = obj("id", str(o, "id"), "order_sn", str(o, "order_sn"), "status", "" + status(o), "ruid", str(o, "ruid"),
				"repair_type", str(o, "repair_type"), "phone_info", phoneInfo(s, o), "repair_info", titles(s, str(o, "repair_ids")),
				"repair_info_confirm", titles(s, str(o, "repair_ids_confirm")), "order_amount", str(o, "order_amount"),
				"order_amount_confirm", str(o, "order_amount_confirm"), "message", str(o, "message"),
				"consignee", a == null ? "" : str(a, "consignee"), "telephone", a == null ? "" : str(a, "phoneNum"), "address", address,
				"create_at", str(o, "create_at"), "service_date", str(o, "service_date"), "service_last_date", str(o, "service_last_date"),
				"shipping_code", str(o, "shipping_code"), "shipping_id", str(o, "shipping_id"),
				"repair_fee", money(quote(s, str(o, "second_cid"), str(o, "repair_ids"), 0)), "repair_ids", str(o, "repair_ids"),
				"first_cid", str(o, "first_cid"), "second_cid", str(o, "second_cid"), "repair_engineer", "", "order_info", "");
		if (g != null) {
			d.add("repair_engineer", obj("uid", str(g, "uid"), "name", str(g, "name"), "avatar", str(g, "avatar"),
					"total_mark", str(g, "total_mark"), "level", str(g, "level"), "label", str(g, "label"),
					"address", str(g, "address_all"), "repair_info", titles(s, str(o, "repair_ids_confirm")), "telephone", str(g, "telephone")));
		}
		if (!str(o, "sign_image").isEmpty()) {
			d.add("order_info", obj("sign_image", str(o, "sign_image")));
		}
		return d;
	}

	/** The engineer's finished, paid orders. */
	static List<JsonObject> earned(StandInServer s, String ruid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : s.table("repair_orders")) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "ruid").equals(ruid) && o.get("paid").getAsBoolean() && (status(o) == 300 || status(o) == 600)) {
				out.add(o);
			}
		}
		return out;
	}

	static String label(JsonObject o) {
		switch (status(o)) {
			case 100: return "预约成功";
			case 200: return "待工程师确认";
			case 201: return "待邮寄";
			case 210: return "待检测";
			case 220: return "检测完成，待签协议";
			case 230: return "已签协议，待支付";
			case 240: return "已支付";
			case 250: return "待确认";
			case 300: return "待评论";
			case 400: return "已取消";
			case 500: return "工程师已取消";
			default: return "已评论";
		}
	}

	static String typeName(String repairType) {
		return "1".equals(repairType) ? "上门维修" : "2".equals(repairType) ? "快递送修" : "到店维修";
	}

	static String phoneInfo(StandInServer s, JsonObject o) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement b : s.table("repair_phones")) {
			if (str(b, "id").equals(str(o, "first_cid"))) {
				sb.append(str(b, "title"));
				for (JsonElement m : b.getAsJsonObject().getAsJsonArray("child")) {
					if (str(m, "id").equals(str(o, "second_cid"))) {
						sb.append(" ").append(str(m, "title"));
						for (JsonElement c : m.getAsJsonObject().getAsJsonArray("child")) {
							if (str(c, "id").equals(str(o, "third_cid"))) {
								sb.append(" ").append(str(c, "title"));
							}
						}
					}
				}
			}
		}
		return sb.toString();
	}

	static String titles(StandInServer s, String ids) {
		List<String> out = new ArrayList<>();
		for (String tid : ids(ids)) {
			JsonObject t = s.find("repair_troubles", "tid", tid);
			out.add(t == null ? tid : str(t, "title"));
		}
		return String.join("、", out);
	}

	/** The price of these repairs on that model, plus the fee of the service way (1 上门, 2 快递, 3 到店; 0 none). */
	static double quote(StandInServer s, String model, String repairIds, int type) {
		double sum = 0;
		for (String tid : ids(repairIds)) {
			String f = fee(s, model, tid);
			sum += f == null ? 0 : toDouble(f);
		}
		JsonArray types = s.table("repair_types");
		return sum + (type >= 1 && type <= types.size() ? toDouble(str(types.get(type - 1), "fee")) : 0);
	}

	static String fee(StandInServer s, String model, String tid) {
		for (JsonElement e : s.table("repair_fees")) {
			if (str(e, "second_cid").equals(model) && str(e, "tid").equals(tid)) {
				return str(e, "fee");
			}
		}
		return null;
	}

	static JsonArray page(List<JsonObject> rows, StandInServer.Req req) {
		int page = Math.max(1, toInt(req.get("page"))), size = toInt(req.get("page_size"));
		size = size <= 0 ? 10 : size;
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	static List<String> ids(String list) {
		List<String> out = new ArrayList<>();
		for (String id : list.split(",")) {
			if (!id.trim().isEmpty()) {
				out.add(id.trim());
			}
		}
		return out;
	}

	static int status(JsonObject o) {
		return o.get("status").getAsInt();
	}

	static String str(JsonElement o, String key) {
		JsonElement v = o.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	static double toDouble(String v) {
		try {
			return Double.parseDouble(v.replaceAll("[^0-9.\\-]", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
