// Stand-in backend: the routes of warranty activation, my warranties and after-sales, each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

import static com.obtabex.marketmanager.server.StandInServer.now;
import static com.obtabex.marketmanager.server.StandInServer.str;
import static com.obtabex.marketmanager.server.StandInServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Face: users[].is_face "1" and face (the three feature strings joined by "/").
 * "retail_shops" {uid (the shop's authorization code, also its id), invite_num, name, mid (its owner's userId)}; "phone_models" {brand, type[]};
 * "film_codes" {code, model, kind, type, days, gold, used}: the QR codes that can be activated.
 * "activations": what the activation form sent (invite/one) until a code is scanned; "warranties"
 * {tcode, userId, model, addresse, activate_date, expire_date, Fix_used, state, apply_date, capacity, identify,
 * type, kind, name, redbag, redbag_open, policyNo, sign}; "after_sales" (key id_LJ_) with their timeline "log" and SF
 * "route"; "sale_ids"; "repair_charges". Gold changes also write "gold_ledger".
 */
public class WarrantyRoutes {

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	static void register(StandInServer s) {
		// 10000: no face yet (the app then asks to enrol it); otherwise the face on file
		s.route("member/isface", req -> {
			JsonObject u = s.user(req.get("uid"));
			return u != null && hasFace(u) ? obj("status", 10001, "message", "已刷脸", "data", obj("face", str(u, "face")))
					: obj("status", 10000, "message", "未刷脸");
		});

		s.route("member/face", req -> {
			JsonObject u = s.user(req.get("uid"));
			if (u == null || req.get("face").isEmpty()) {
				return obj("status", 10001, "message", "请先登录");
			}
			if (hasFace(u)) {
				return obj("status", 10001, "message", "人脸已保存，不可更改");
			}
			u.addProperty("face", req.get("face"));
			u.addProperty("is_face", "1");
			return obj("status", 10000, "message", "保存成功");
		});

		s.route("member/comparison", req -> {
			JsonObject u = s.user(req.get("uid"));
			if (u == null || !hasFace(u)) {
				return obj("status", 10001, "message", "您还没有刷脸");
			}
			return str(u, "face").equals(req.get("face")) ? obj("status", 10000, "message", "比对成功")
					: obj("status", 10001, "message", "不是机主本人，人脸比对不通过");
		});

		s.route("invite/gettype", req -> obj("status", 10000, "message", "", "data", s.table("phone_models")));

		s.route("invite/one", req -> {
			JsonObject u = s.user(req.get("id"));
			JsonObject shop = s.find("retail_shops", "uid", req.get("uid"));
			if (u == null) {
				return obj("status", 10001, "message", "请先登录");
			}
			if (shop == null) {
				return obj("status", 10001, "message", "店铺授权码不存在");
			}
			if (!req.get("id_card_no").matches("\\d{17}[\\dXx]")) {
				return obj("status", 10001, "message", "身份证号格式错误");
			}
			int id = s.table("activations").size() + 1;
			String sum = "JH" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", id);
			s.table("activations").add(obj("id", id, "userId", req.get("id"), "uid", req.get("uid"), "name", req.get("name"),
					"id_card_no", req.get("id_card_no"), "type", req.get("type"), "brand", req.get("brand"),
					"new_model", req.get("new_model"), "sum", sum, "files_at", s.files.size(), "sign", "", "images", new JsonArray(), "done", false));
			return obj("status", 10000, "message", "提交成功", "sum", sum);
		});

		// the signed user agreement (multipart file + uid): kept with the user's activation
		s.route("nsigned/temporary", req -> {
			JsonObject a = activation(s, req.get("uid"));
			if (!req.files.containsKey("file") || a == null) {
				return obj("code", 201, "message", a == null ? "请先填写激活信息" : "没有文件");
			}
			String path = s.store(req.files.get("file"), req.get("file"));
			a.addProperty("sign", path);
			return obj("code", 200, "message", "上传成功", "data", req.base + "companys/web/" + path);
		});

		// the user's phone photos were uploaded (upfile/aftersell) since the activation form was sent; the IMEI one is required
		s.route("invite/isupload", req -> {
			JsonObject a = activation(s, req.get("id"));
			if (a == null) {
				return obj("status", 10001, "message", "请先填写激活信息");
			}
			JsonArray images = new JsonArray();
			boolean imei = false;
			for (JsonObject upload : s.rows("uploads", "uid", req.get("id"))) {
				String path = str(upload, "path");
				String[] p = path.replace("uploads/", "").split("_", 2);
				if (p.length == 2 && p[1].startsWith("pingan_phone") && Integer.parseInt(p[0]) > a.get("files_at").getAsInt()) {
					images.add(path);
					imei |= p[1].startsWith("pingan_phone0");
				}
			}
			a.add("images", images);
			return imei ? obj("status", 10000, "message", "照片已上传，请扫描贴膜上的二维码激活")
					: obj("status", 10001, "message", "请先上传手机IMEI号照片");
		});

		s.route("invite/index", req -> {
			JsonObject shop = s.find("retail_shops", "invite_num", req.get("invite_num"));
			return shop == null ? obj("state", 0, "message", "授权零售店身份码不存在")
					: obj("state", 1, "message", "", "uid", str(shop, "uid"), "name", str(shop, "name"));
		});

		// the scan screen's activation: a film code (invite2/newinv) or a 屏安卡 (type 5, invite2/cardinv)
		s.route("invite2/newinv", req -> activate(s, req, false));
		s.route("invite2/cardinv", req -> activate(s, req, true));

		// the signed agreement of a warranty (the WebView's page, pages/nsigned_view.html): its data and signature
		s.route("nsigned/view", req -> {
			JsonObject w = s.find("warranties", "tcode", req.get("tcode"));
			if (w == null) {
				return obj("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>没有找到该贴膜的保修协议</p></body></html>");
			}
			String html = StandInServer.page("nsigned_view.html").replace("{sign}", str(w, "sign").isEmpty() ? "" : req.base + "companys/web/" + str(w, "sign"));
			for (String key : new String[] {"tcode", "name", "model", "activate_date", "expire_date"}) {
				html = html.replace("{" + key + "}", str(w, key).replace("&", "&amp;").replace("<", "&lt;"));
			}
			return obj("text/html", html);
		});

		s.route("tiemolist/index", req -> {
			if (s.user(req.get("id")) == null) {
				return obj("state", 0, "message", "请先登录");
			}
			JsonArray mos = new JsonArray();
			for (JsonObject w : s.rows("warranties", "userId", req.get("id"))) {
				if (!"查看保修".equals(req.get("filter")) || "2".equals(str(w, "Fix_used"))) {
					int days = countdown(w);
					mos.add(obj("model", str(w, "model"), "activate_date", str(w, "activate_date"), "countdown", "" + days,
							"addresse", str(w, "addresse"), "tcode", str(w, "tcode"), "Fix_used", str(w, "Fix_used"),
							"state", days <= 0 && "保修中".equals(str(w, "state")) ? "已过保" : str(w, "state"),
							"apply_date", str(w, "apply_date"), "capacity", str(w, "capacity"), "identify", str(w, "identify"),
							"type", w.get("type").getAsInt(), "kind", str(w, "kind"), "name", str(w, "name")));
				}
			}
			return obj("state", 1, "message", "", "mos", mos);
		});

		s.route("invite2/dismantle", req -> {
			JsonObject w = warranty(s, req.get("uid"), req.get("tcode"));
			if (w == null || w.get("redbag").getAsInt() <= 0) {
				return obj("status", 10001, "message", "该保修没有红包");
			}
			if (w.get("redbag_open").getAsBoolean()) {
				return obj("status", 10001, "message", "红包已经拆过了");
			}
			w.addProperty("redbag_open", true);
			gold(s, s.user(req.get("uid")), w.get("redbag").getAsInt(), "拆红包 " + str(w, "tcode"));
			return obj("status", 10000, "message", "恭喜您获得" + w.get("redbag").getAsInt() + "金币");
		});

		s.route("nmsg/sale", req -> {
			if (!req.get("sid").matches("\\d+")) {
				return obj("code", 201, "message", "请填写正确的销售员ID");
			}
			s.table("sale_ids").add(obj("sid", req.get("sid"), "time", now()));
			return obj("code", 200, "message", "提交成功");
		});

		s.route("customerservice/zamsg", req -> {
			JsonObject w = s.find("warranties", "tcode", req.get("tcode"));
			if (w == null || str(w, "policyNo").isEmpty()) {
				return obj("status", 10001, "message", "没有保单信息", "data", new JsonObject());
			}
			return obj("status", 10000, "message", "", "data", obj("policyNo", str(w, "policyNo"), "name", str(w, "name"),
					"insuranceStartDate", str(w, "activate_date"), "insuranceEndDate", str(w, "expire_date")));
		});

		// apply for after-sales: class 1 by courier (RequestAfterSell), 2 home visit (GoRepairActivity)
		s.route("customerservice/index2", req -> {
			JsonObject w = warranty(s, req.get("id"), req.get("tcode"));
			if (w == null) {
				return obj("state", 0, "message", "没有找到该贴膜的保修");
			}
			if (countdown(w) <= 0) {
				return obj("state", 0, "message", "您购买的贴膜保修服务已过保修期，无法申请保修！");
			}
			if ("2".equals(str(w, "Fix_used"))) {
				return obj("state", 0, "message", "该贴膜正在售后中");
			}
			boolean visit = "2".equals(req.get("class"));
			String id = "" + (s.table("after_sales").size() + 1);
			JsonObject r = obj("id_LJ_", id, "userId", req.get("id"), "tcode", str(w, "tcode"), "class", visit ? "2" : "1",
					"faxtype", visit ? 2 : 1, "name", req.get("name"), "contact", req.get("contact"), "address", req.get("address"),
					"location", req.get("location"), "appointment", req.get("appointment"), "state", "初步审核中",
					"userlog", "", "userlognum", "", "adminlog", "", "adminlognum", "", "condition", 0, "notAgreeDES", "",
					"toname", "", "tophone", "", "toaddress", "", "headimg", "", "age", 0, "price", 0, "pstate", "",
					"phone_model", str(w, "model"), "log", new JsonArray(), "route", new JsonArray());
			log(r, visit ? "上门维修已预约：" + req.get("appointment") + " " + req.get("location") + req.get("address")
					: "售后申请已提交，等待初步审核", "2");
			s.table("after_sales").add(r);
			w.addProperty("Fix_used", "2");
			w.addProperty("state", "售后中");
			w.addProperty("apply_date", LocalDate.now().format(DAY));
			return obj("state", 1, "message", "提交成功");
		});

		s.route("customerservice/cmsg", req -> {
			JsonObject r = request(s, req.get("tcode"));
			if (r == null || !str(r, "userId").equals(req.get("uid"))) {
				return obj("status", 10001, "message", "没有售后申请", "sum", new JsonArray(), "data", obj("id_LJ_", "", "State", "没有申请",
						"class", "", "adminlog", "", "adminlognum", "", "phone_model", "", "toaddress", "", "headimg", "", "name", "",
						"tophone", "", "NotAgreeDES", ""));
			}
			return obj("status", 10000, "message", "", "sum", r.get("log"), "data", obj("id_LJ_", str(r, "id_LJ_"), "State", str(r, "state"),
					"class", str(r, "class"), "adminlog", str(r, "adminlog"), "adminlognum", str(r, "adminlognum"),
					"phone_model", str(r, "phone_model"), "toaddress", str(r, "toaddress"), "headimg", str(r, "headimg"),
					"name", str(r, "toname"), "tophone", str(r, "tophone"), "NotAgreeDES", str(r, "notAgreeDES")));
		});

		// the courier and number the user sent the phone with
		s.route("customerservice/userlog", req -> {
			JsonObject r = s.find("after_sales", "id_LJ_", req.get("id"));
			if (r == null) {
				return obj("code", 201, "message", "没有找到售后申请");
			}
			if (req.get("userlog").trim().isEmpty() || req.get("userlognum").trim().isEmpty()) {
				return obj("code", 201, "message", "请填写快递公司和快递单号");
			}
			r.addProperty("userlog", req.get("userlog").trim());
			r.addProperty("userlognum", req.get("userlognum").trim());
			r.get("log").getAsJsonArray().forEach(e -> e.getAsJsonObject().addProperty("is_express", "1"));
			log(r, "已寄出：" + str(r, "userlog") + " " + str(r, "userlognum"), "1");
			return obj("code", 200, "message", "物流信息已提交");
		});

		s.route("customerservice/cmessage", req -> {
			JsonObject r = request(s, req.get("tcode"));
			if (r == null) {
				return obj("code", 201, "message", "没有售后申请");
			}
			JsonObject data = StandInServer.copy(r);
			data.remove("log");
			data.remove("route");
			return obj("code", 200, "message", "", "data", data);
		});

		// the phone sent back: without condition its courier; condition 1 confirms receipt
		s.route("customerservice/logmessage", req -> {
			JsonObject r = s.find("after_sales", "id_LJ_", req.get("id"));
			if (r == null) {
				return obj("code", 201, "message", "没有找到售后申请");
			}
			if ("1".equals(req.get("condition")) && r.get("condition").getAsInt() != 1) {
				r.addProperty("condition", 1);
				log(r, "已确认收货", "2");
			}
			return obj("code", 200, "message", "", "data", obj("NotAgreeDES", str(r, "notAgreeDES"),
					"class", r.get("faxtype").getAsInt() == 1 ? 1 : 0, "adminlog", str(r, "adminlog"),
					"adminlognum", str(r, "adminlognum"), "condition", r.get("condition").getAsInt()));
		});

		// SF pickup of a courier request whose first review passed
		s.route("sf/index", req -> {
			JsonObject r = s.find("after_sales", "id_LJ_", req.get("id"));
			if (r == null) {
				return obj("code", 201, "message", "没有找到售后申请");
			}
			if (!"初步审核通过".equals(str(r, "state")) || r.get("faxtype").getAsInt() != 1) {
				return obj("code", 203, "message", "当前售后状态不能预约取件");
			}
			if (req.get("j_contact").isEmpty() || req.get("j_telphone").isEmpty() || req.get("j_address").isEmpty() || req.get("yytime").isEmpty()) {
				return obj("code", 203, "message", "寄件人信息不完整");
			}
			String mailno = String.format("SF%010d", 7000000000L + 100L * Long.parseLong(str(r, "id_LJ_")) + r.get("route").getAsJsonArray().size());
			r.addProperty("userlog", "顺丰速运");
			r.addProperty("userlognum", mailno);
			r.get("route").getAsJsonArray().add(obj("mailno", mailno, "acceptTime", now(), "acceptAddress", req.get("j_address"),
					"remark", "已预约上门取件（" + req.get("yytime") + "），寄件人" + req.get("j_contact") + " " + req.get("j_telphone")));
			log(r, "已预约顺丰上门取件，运单号 " + mailno, "1");
			return obj("code", 200, "message", "预约成功", "data", obj("mailno", mailno));
		});

		s.route("sf/search", req -> {
			List<JsonElement> found = new ArrayList<>();
			for (JsonElement e : s.table("after_sales")) {
				for (JsonElement p : e.getAsJsonObject().get("route").getAsJsonArray()) {
					if (str(p.getAsJsonObject(), "mailno").equals(req.get("mailno"))) {
						found.add(0, p); // newest first
					}
				}
			}
			JsonArray data = new JsonArray();
			found.forEach(data::add);
			return found.isEmpty() ? obj("code", 201, "message", "没有该运单的物流信息") : obj("code", 200, "message", "", "data", data);
		});

		// the home repair's fee: a Ping++ charge (state "2"); chargePaid is Ping++'s notice that it was paid
		s.route("submitorder/index2", req -> {
			JsonObject r = s.find("after_sales", "id_LJ_", req.get("cid"));
			if (r == null || !str(r, "userId").equals(req.get("uid"))) {
				return obj("state", "0", "error_code", "没有找到售后申请", "message", "");
			}
			if ("已付款".equals(str(r, "pstate"))) {
				return obj("state", "0", "error_code", "维修费已支付", "message", "");
			}
			if (Math.abs(r.get("price").getAsFloat() - toFloat(req.get("price"))) > 0.001) {
				return obj("state", "0", "error_code", "金额不符", "message", "");
			}
			String orderNo = "WX" + str(r, "id_LJ_") + "_" + (s.table("repair_charges").size() + 1);
			s.table("repair_charges").add(obj("order_no", orderNo, "cid", str(r, "id_LJ_"), "amount", Math.round(r.get("price").getAsFloat() * 100), "paid", false));
			// Ping++ creates a real charge itself: it assigns the id and adds the credential
			// object that its client SDK needs to pay. This charge is built here instead, with an
			// id made from the order number and no credential. It counts as paid only once
			// chargePaid is called for its order number.
			JsonObject charge = obj("id", "ch_" + orderNo, "object", "charge", "order_no", orderNo, "amount", Math.round(r.get("price").getAsFloat() * 100),
					"channel", "wx", "currency", "cny", "subject", "上门维修费", "paid", false);
			return obj("state", "2", "error_code", charge.toString(), "message", "");
		});
	}

	/** Ping++'s notice to the backend that a charge was paid (what its webhook tells): the repair fee is recorded paid. */
	public static boolean chargePaid(StandInServer s, String orderNo) {
		JsonObject c = s.find("repair_charges", "order_no", orderNo);
		if (c == null || c.get("paid").getAsBoolean()) {
			return false;
		}
		c.addProperty("paid", true);
		JsonObject r = s.find("after_sales", "id_LJ_", str(c, "cid"));
		r.addProperty("pstate", "已付款");
		log(r, "维修费已支付 " + r.get("price").getAsString() + " 元", "2");
		return true;
	}

	/** Days of warranty left (0 once expired): what the cards and the home tab's countdown show. */
	static int countdown(JsonObject w) {
		return (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(str(w, "expire_date"), DAY)));
	}

	/** login/topinfo's countdown: the longest warranty the user holds. */
	static int countdown(StandInServer s, String userId) {
		int max = 0;
		for (JsonObject w : s.rows("warranties", "userId", userId)) {
			max = Math.max(max, countdown(w));
		}
		return max;
	}

	private static JsonObject activate(StandInServer s, StandInServer.Req req, boolean card) {
		JsonObject u = s.user(req.get("id"));
		JsonObject code = s.find("film_codes", "code", req.get("tcode"));
		JsonObject shop = s.find("retail_shops", "uid", req.get("uid"));
		if (u == null) {
			return obj("status", 10001, "message", "请先登录");
		}
		if (code == null) {
			return obj("status", 10001, "message", "无效的激活码");
		}
		if (code.get("used").getAsBoolean()) {
			return obj("status", 10001, "message", "该码已激活，不能重复激活");
		}
		if (card != (code.get("type").getAsInt() == 5)) {
			return obj("status", 10001, "message", card ? "该码不是屏安卡" : "该码是屏安卡，请选择屏安激活");
		}
		if (shop == null) {
			return obj("status", 10001, "message", "授权零售店不存在");
		}
		JsonObject a = activation(s, req.get("id"));
		LocalDate today = LocalDate.now();
		String expire = today.plusDays(code.get("days").getAsInt()).format(DAY);
		int type = code.get("type").getAsInt();
		s.table("warranties").add(obj("tcode", str(code, "code"), "userId", req.get("id"), "uid", str(shop, "uid"),
				"model", a == null ? str(code, "model") : str(a, "new_model"), "addresse", str(shop, "name"),
				"activate_date", today.format(DAY), "expire_date", expire, "Fix_used", "0", "state", "保修中", "apply_date", "",
				"capacity", "", "identify", req.get("imei"), "type", type, "kind", str(code, "kind"),
				"name", a == null ? str(u, "userRealName") : str(a, "name"), "redbag", code.get("gold").getAsInt(), "redbag_open", false,
				"policyNo", type >= 4 ? "PA" + today.format(DateTimeFormatter.BASIC_ISO_DATE) + str(code, "code") : "",
				"sign", a == null ? "" : str(a, "sign"))); // the activation form's signature (nsigned/temporary), for nsigned/view
		code.addProperty("used", true);
		if (a != null) {
			a.addProperty("done", true);
		}
		return obj("status", 10000, "message", "激活成功，保修期至" + expire);
	}

	/** The user's activation form not yet used by a scan. */
	private static JsonObject activation(StandInServer s, String userId) {
		JsonObject last = null;
		for (JsonObject a : s.rows("activations", "userId", userId)) {
			last = a.get("done").getAsBoolean() ? last : a;
		}
		return last;
	}

	private static JsonObject warranty(StandInServer s, String userId, String tcode) {
		JsonObject w = s.find("warranties", "tcode", tcode);
		return w != null && str(w, "userId").equals(userId) ? w : null;
	}

	/** The latest after-sales request of a film. */
	private static JsonObject request(StandInServer s, String tcode) {
		JsonObject last = null;
		for (JsonObject r : s.rows("after_sales", "tcode", tcode)) {
			last = r;
		}
		return last;
	}

	/** A timeline row, newest first (is_express "0": the user still has to send the phone). */
	private static void log(JsonObject r, String title, String express) {
		JsonArray log = new JsonArray();
		log.add(obj("title", title, "n_time", now(), "is_express", express));
		log.addAll(r.get("log").getAsJsonArray());
		r.add("log", log);
	}

	private static void gold(StandInServer s, JsonObject u, int change, String title) {
		u.addProperty("gold", u.get("gold").getAsInt() + change);
		s.table("gold_ledger").add(obj("userId", str(u, "userId"), "change", change, "title", title, "time", now()));
	}

	private static boolean hasFace(JsonObject u) {
		return "1".equals(str(u, "is_face")) && !str(u, "face").isEmpty();
	}

	private static float toFloat(String v) {
		try {
			return Float.parseFloat(v);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
