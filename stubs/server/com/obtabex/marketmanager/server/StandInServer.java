// Stand-in for the app's own backend (index.php?r=... routes), which is not in this repository:
// plain JDK HTTP server, state in memory seeded from seed.json beside this file.
package com.obtabex.marketmanager.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class StandInServer {

	/** The stored state: users, home data, goods ... (seed.json, then whatever the app sends). */
	public final JsonObject db;
	/** Pictures served under /companys/web/: uploaded ones by their stored path. */
	public final Map<String, byte[]> files = new HashMap<>();
	final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
	private final HttpServer http;

	/** One request: the route's parameters (query, form, JSON or multipart fields merged). */
	public static class Req {
		public final Map<String, String> p = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public JsonElement json;
		public String base;

		public String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}
	}

	public StandInServer() throws IOException {
		try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
			// seed dates written "today+180" (days from the server's start) are resolved here, so a run is the same on any day
			String seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			seed = java.util.regex.Pattern.compile("today([+-]\\d+)").matcher(seed)
					.replaceAll(m -> java.time.LocalDate.now().plusDays(Long.parseLong(m.group(1))).toString());
			db = new JsonParser().parse(seed).getAsJsonObject();
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		Routes.register(this);
		AccountRoutes.register(this);
		SupportRoutes.register(this);
		WarrantyRoutes.register(this);
		RepairRoutes.register(this);
		SpareFilmRoutes.register(this);
		GoldRoutes.register(this);
		ShopRoutes.register(this);
		LotteryRoutes.register(this);
	}

	/** Starts on 127.0.0.1 with a free port; returns the base URL for the host setting. */
	public String start() {
		http.start();
		return base();
	}

	/** The base URL the server answers on (after start). */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public void route(String name, Function<Req, JsonObject> handler) {
		routes.put(name, handler);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = path(ex);
		byte[] body;
		String type = "application/json; charset=UTF-8";
		int status = 200;
		if (path.endsWith(".html")) { // the backend's fixed web pages (pages/), under /companys/web/ or at the root
			String page = page(path.replaceAll(".*/", ""));
			body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=UTF-8";
			status = page == null ? 404 : 200;
		} else if (path.startsWith("/companys/web/") && !path.endsWith("index.php")) {
			String name = path.substring("/companys/web/".length());
			body = files.get(name);
			if (body == null) {
				try (InputStream in = StandInServer.class.getResourceAsStream("img/" + name.replaceAll(".*/", ""))) {
					body = in == null ? null : in.readAllBytes();
				}
			}
			type = "image/png";
			if (body == null) {
				status = 404;
				body = new byte[0];
			}
		} else {
			Req req = parse(ex);
			Function<Req, JsonObject> h = routes.get(req.get("r"));
			if (h == null) {
				status = 404;
				body = "{\"code\":404,\"message\":\"no such route\"}".getBytes(StandardCharsets.UTF_8);
			} else {
				JsonObject answer;
				synchronized (db) {
					answer = h.apply(req);
				}
				// a route that answers a picture (snipe/repair/code) gives it base64 under "image/png"
				if (answer.has("image/png")) {
					body = java.util.Base64.getDecoder().decode(answer.get("image/png").getAsString());
					type = "image/png";
				} else if (answer.has("text/html")) { // a page the app shows in its WebView
					body = answer.get("text/html").getAsString().getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=UTF-8";
				} else {
					body = answer.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		req.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, req.p);
		}
		String path = path(ex);
		if (!path.endsWith("index.php")) {
			req.p.put("r", path.replaceFirst("^/+", ""));
		}
		byte[] raw = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		ct = ct == null ? "" : ct;
		if (ct.startsWith("multipart/form-data")) {
			multipart(raw, ct.substring(ct.indexOf("boundary=") + 9), req);
		} else if (ct.startsWith("application/json") || (raw.length > 0 && (raw[0] == '{' || raw[0] == '['))) {
			req.json = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8));
			if (req.json.isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : req.json.getAsJsonObject().entrySet()) {
					req.p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
				}
			}
		} else if (raw.length > 0) {
			form(new String(raw, StandardCharsets.UTF_8), req.p);
		}
		return req;
	}

	/** The request's path; a doubled slash (host + "/app/...") stays part of it, not an authority. */
	private static String path(HttpExchange ex) {
		java.net.URI uri = ex.getRequestURI();
		return uri.getRawAuthority() == null ? uri.getPath() : "/" + uri.getRawAuthority() + uri.getPath();
	}

	private static void form(String s, Map<String, String> into) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] raw, String boundary, Req req) {
		String all = new String(raw, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary.replace("\"", ""))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			String name = attr(headers, "name");
			String file = attr(headers, "filename");
			if (name == null) {
				continue;
			}
			if (file != null) {
				req.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
				req.p.put(name, file);
			} else {
				req.p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	// ---- helpers for the routes ----

	public JsonArray table(String name) {
		if (!db.has(name)) {
			db.add(name, new JsonArray());
		}
		return db.getAsJsonArray(name);
	}

	/** The row of a table whose key equals value, or null. */
	public JsonObject find(String table, String key, String value) {
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The rows of a table whose key equals value. */
	public List<JsonObject> rows(String table, String key, String value) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsString().equals(value)) {
				rows.add(o);
			}
		}
		return rows;
	}

	public JsonObject user(String userId) {
		return userId.isEmpty() ? null : find("users", "userId", userId);
	}

	/** One of the backend's web pages (pages/ beside this file), or null. */
	public static String page(String name) {
		try (InputStream in = StandInServer.class.getResourceAsStream("pages/" + name)) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Stores an uploaded picture and returns its path under /companys/web/. */
	public String store(byte[] data, String name) {
		String path = "uploads/" + (files.size() + 1) + "_" + name.replaceAll("[^\\w.]", "");
		files.put(path, data);
		return path;
	}

	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
		}
		return o;
	}

	/** A shallow copy of a stored row, to answer with less or more keys than it holds. */
	public static JsonObject copy(JsonObject row) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : row.entrySet()) {
			o.add(e.getKey(), e.getValue());
		}
		return o;
	}

	/** The current time as the app shows it. */
	public static String now() {
		return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** A stored row's value as text ("" when it has none). */
	public static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** A number the app sent (0 when it is empty or no number). */
	public static int toInt(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The README's start: runs the server until killed, printing its base URL. */
	public static void main(String[] args) throws Exception {
		System.out.println(new StandInServer().start());
	}
}
