// Stand-in backend: the routes the app calls, each answer computed from the request and the stored state.
package com.obtabex.marketmanager.server;

import static com.obtabex.marketmanager.server.StandInServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Routes {

	static void register(StandInServer s) {
		JsonObject db = s.db;

		s.route("version/check", req -> {
			JsonObject v = db.getAsJsonObject("version");
			boolean newer = compareVersions(v.get("version_id").getAsString(), req.get("version_id")) > 0;
			JsonObject data = StandInServer.copy(v);
			data.remove("force");
			data.addProperty("apk_url", req.base + v.get("apk_url").getAsString());
			data.addProperty("is_upload", !newer ? 0 : v.get("force").getAsBoolean() ? 2 : 1);
			return obj("code", 200, "message", "", "data", data);
		});

		s.route("login/topinfo", req -> {
			JsonObject u = s.user(req.get("userId"));
			if (u == null) {
				return obj("state", 0, "message", "请先登录");
			}
			int ready = 0, handle = 0, all = 0;
			for (JsonElement e : s.table("orders")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("userId").getAsString().equals(req.get("userId"))) {
					all++;
					String state = o.get("state").getAsString();
					if ("0".equals(state)) {
						ready++;
					} else if ("1".equals(state) || "2".equals(state)) {
						handle++;
					}
				}
			}
			return obj("state", 1, "message", "", "data", obj(
					"Apply_State", u.get("apply_state").getAsInt(), "user_type", u.get("user_type").getAsString(),
					"apply_shop", u.get("apply_shop").getAsInt(), "signin_num", u.get("num").getAsInt(),
					"countdown", WarrantyRoutes.countdown(s, req.get("userId")), "is_invite", u.get("is_invite").getAsString(),
					"Nick_name", u.get("userNickName").getAsString(), "order_num_ready", "" + ready,
					"order_num_handle", "" + handle, "order_num_all", "" + all));
		});

		s.route("snipe/index/index", req -> {
			JsonObject home = db.getAsJsonObject("home");
			JsonObject par = obj("img_url", req.base + "companys/web/", "image_url", req.base + "companys/web/",
					"tel", home.get("tel"), "ad", home.get("ad"));
			return obj("par", par, "data", home.get("articles"));
		});

		s.route("addshopcart/getshopcartnum", req -> {
			int quantity = 0;
			for (JsonElement e : s.table("cart")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("userId").getAsString().equals(req.get("userId"))) {
					quantity += c.get("quantity").getAsInt();
				}
			}
			return obj("quantity", quantity);
		});

		// picture uploads (multipart field "file"; "uid" the uploader, kept in "uploads"): the stored path, served under /companys/web/
		for (String upload : new String[] {"upfile/index", "upfile/aftersell"}) {
			s.route(upload, req -> {
				if (!req.files.containsKey("file")) {
					return obj("status", 10001, "message", "没有文件");
				}
				String path = s.store(req.files.get("file"), req.get("file"));
				s.table("uploads").add(obj("path", path, "uid", req.get("uid")));
				return obj("status", 10000, "path", path);
			});
		}

		// the agreement pages the WebView opens (pages/), with the addimg(url) hook that shows the signature
		for (String page : new String[] {"nsigned/pview", "nprotocol/detail"}) {
			s.route(page, req -> obj("text/html", StandInServer.page(page.replace('/', '_') + ".html")));
		}

	}

	/** The user bean the app keeps (login/index body): the stored user less the password (or its digest). */
	static JsonObject userBean(JsonObject u) {
		JsonObject b = StandInServer.copy(u);
		b.remove("password");
		b.remove("pass");
		return b;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? toInt(x[i]) : 0) - (i < y.length ? toInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
