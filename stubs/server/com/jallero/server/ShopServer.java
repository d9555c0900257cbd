// Stand-in for the shop backend: the gateway's HTTP side, request parsing, scope dispatch and the image/page server.
package com.jallero.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	public static class Refuse extends RuntimeException {
		final int code;

		public Refuse(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static class Raw {
		final int status;
		final JSONObject body;

		public Raw(int status, JSONObject body) {
			this.status = status;
			this.body = body;
		}
	}

	public static class Req {
		public final ShopData d;
		public final String scope;
		public final JSONObject p;
		public String msg = "操作成功";

		Req(ShopData d, String scope, Map<String, String> f) throws JSONException {
			this.d = d;
			this.scope = scope;
			String param = f.get("param");
			p = param == null || param.trim().isEmpty() ? new JSONObject() : new JSONObject(param);
			for (Map.Entry<String, String> e : f.entrySet())
				if (!e.getKey().equals("param") && !p.has(e.getKey()))
					p.put(e.getKey(), e.getValue());
		}

		public String s(String k) {
			Object o = p.opt(k);
			return o == null || o == JSONObject.NULL || "null".equals(o) ? "" : String.valueOf(o).trim();
		}

		public int i(String k) {
			return (int) num(k);
		}

		public double num(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public String need(String k, String message) {
			if (s(k).isEmpty())
				throw new Refuse(400, message);
			return s(k);
		}

		public ShopData.User user() {
			for (String k : new String[] { "userId", "pcustID" }) {
				ShopData.User u = d.users.get(i(k));
				if (u != null)
					return u;
			}
			for (String k : new String[] { "session_id", "token" }) {
				Integer id = d.sessions.get(s(k));
				if (id != null)
					return d.users.get(id);
			}
			return null;
		}

		public ShopData.User login() {
			ShopData.User u = user();
			if (u == null)
				throw new Refuse(401, "请先登录");
			return u;
		}

		public void bind(ShopData.User u) {
			for (String k : new String[] { "session_id", "token" })
				if (!s(k).isEmpty())
					d.sessions.put(s(k), u.id);
		}

		public String cartKey() {
			ShopData.User u = user();
			return u != null ? "u" + u.id : "t" + s("token");
		}

		public JSONObject mall() {
			JSONObject m = d.malls.get(i("mallID"));
			ShopData.User u = user();
			if (m == null && u != null)
				m = d.malls.get(u.mall);
			return m != null ? m : d.malls.values().iterator().next();
		}
	}

	final HttpServer http;
	final java.util.concurrent.atomic.AtomicInteger open = new java.util.concurrent.atomic.AtomicInteger();
	final Map<String, Handler> scopes = new HashMap<>();
	/** The params of the latest request of each scope. */
	public final Map<String, JSONObject> last = new HashMap<>();
	/** The HTTP method and raw query of the latest request of each scope, e.g. "POST null" for a form post. */
	public final Map<String, String> sent = new java.util.concurrent.ConcurrentHashMap<>();
	public final ShopData data;

	public ShopServer(int port) {
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		data = new ShopData(this);
		AccountScopes.register(this);
		GoodsScopes.register(this);
		CartScopes.register(this);
		AddressScopes.register(this);
		StoreScopes.register(this);
		OrderScopes.register(this);
		PayScopes.register(this);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Requests received and not yet answered. */
	public int openRequests() {
		return open.get();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public String gatewayUrl() {
		return base() + "/api/wdh/gateway.php";
	}

	/** The page an order's logistics link and payment notice point at. */
	public String logistics(String billNo) {
		return base() + "/page/logistics-" + billNo + ".html";
	}

	public String img(String name) {
		return base() + "/img/" + name + ".png";
	}

	public synchronized String smsCode(String phone) {
		return data.sms.get(phone);
	}

	public void stop() {
		http.stop(0);
	}

	public void on(String scope, Handler h) {
		scopes.put(scope, h);
	}

	public static void main(String[] args) {
		ShopServer s = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("shop gateway " + s.gatewayUrl());
	}

	void serve(HttpExchange ex) throws IOException {
		open.incrementAndGet();
		try {
			answer(ex);
		} finally {
			open.decrementAndGet();
		}
	}

	void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith("/img/")) {
				body = png(path.substring(5));
				type = "image/png";
			} else if (path.equals("/apk/" + data.settings.getJSONObject("apk").getString("file"))) {
				body = apk(data.settings.getJSONObject("apk"));
				type = "application/vnd.android.package-archive";
			} else if (path.startsWith("/page/")) {
				body = data.page(path.substring(6)).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				Map<String, String> f = new HashMap<>();
				fields(ex.getRequestURI().getRawQuery(), f);
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				if (ct == null || ct.startsWith("application/x-www-form-urlencoded"))
					fields(form, f);
				sent.put(String.valueOf(f.get("scope")), ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery());
				Object[] r = dispatch(f, path);
				status = (Integer) r[0];
				body = ((String) r[1]).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, status == 304 || body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (status != 304)
				out.write(body);
		}
	}

	synchronized Object[] dispatch(Map<String, String> f, String path) {
		String scope = f.containsKey("scope") ? f.get("scope") : path.substring(path.lastIndexOf('/') + 1);
		JSONObject out = new JSONObject();
		try {
			Handler h = scopes.get(scope);
			if (h == null)
				throw new Refuse(404, "未知接口: " + scope);
			Req r = new Req(data, scope, f);
			last.put(scope, r.p);
			Object d = h.handle(r);
			if (d instanceof Raw)
				return new Object[] { ((Raw) d).status, ((Raw) d).body.toString() };
			out.put("code", 200).put("message", r.msg).put("data", d == null ? new JSONObject() : d);
		} catch (Refuse e) {
			ShopData.put(out, "code", e.code, "message", e.getMessage());
		} catch (JSONException e) {
			ShopData.put(out, "code", 400, "message", "参数错误: " + e.getMessage());
		} catch (Exception e) {
			ShopData.put(out, "code", 500, "message", "服务器错误: " + e);
		}
		return new Object[] { 200, out.toString() };
	}

	static void fields(String s, Map<String, String> f) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
			if (!k.isEmpty())
				f.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	static byte[] png(String name) throws IOException {
		int w = 64, h = 64, c = name.replace(".png", "").hashCode();
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int o = y * (1 + w * 3) + 1 + x * 3;
				raw[o] = (byte) (0x50 + (c >> 16 & 0x7f));
				raw[o + 1] = (byte) (0x50 + (c >> 8 & 0x7f));
				raw[o + 2] = (byte) (0x50 + (c & 0x7f));
			}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) {
			dz.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/** The APK file apkcheck names: a zip holding the version it stands for. */
	static byte[] apk(JSONObject apk) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(out)) {
			z.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
			z.write((apk.optInt("versionCode") + " " + apk.optString("versionName")).getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(d);
		out.write(ByteBuffer.allocate(4).putInt(d.length).array());
		out.write(t);
		out.write(d);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
