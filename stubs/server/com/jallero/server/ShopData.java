// The backend's in-memory state, seeded from stubs/server/shop-data.json, with the helpers the scope classes share.
package com.jallero.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopData {
	public static class User {
		public int id, points, mall;
		public double balance;
		public JSONObject info;
		public boolean verified;
		public int[] nowBuy;
		public Checkout co;
		public final List<JSONObject> addrs = new ArrayList<>(), log = new ArrayList<>();
		public final Set<Integer> favs = new LinkedHashSet<>(), malls = new LinkedHashSet<>(), coupons = new LinkedHashSet<>(), usedCoupons = new HashSet<>();

		public String name() {
			return info.optString("userName");
		}

		/** The name given in the profile, else the login name. */
		public String realName() {
			return info.optString("name").isEmpty() ? name() : info.optString("name");
		}

		/** Puts a store last among the stores this user has used. */
		public void use(int mall) {
			malls.remove(mall);
			malls.add(mall);
		}
	}

	public static class Cart {
		public final Map<Integer, int[]> general = new LinkedHashMap<>(), groups = new LinkedHashMap<>();
		public int exPromo, exGoods;

		/** Adds a line {amount, ticked}; a line already there gets the amount added and is ticked. */
		public void add(boolean group, int id, int[] line) {
			(group ? groups : general).merge(id, line, (a, b) -> new int[] { a[0] + b[0], 1 });
		}
	}

	public static class Checkout {
		public String act;
		public int deliverID, ztMall, payType, coupon;
	}

	public static class Line {
		public int id, two, amount;
		public boolean group, ex;
		public double price, market;
		public String name, spec, img;
	}

	public static class Order {
		public String no, state, remark = "", times = "";
		public int user, mall, payType, payStatus, coupon;
		public boolean ziti;
		public long time;
		public List<Line> lines = new ArrayList<>();
		public double goods, subtract, couponMoney, freight, payable;
		public JSONObject deliver;
	}

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	final ShopServer srv;
	public final JSONObject settings;
	public final JSONArray categories, hotKeys;
	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<Integer, JSONObject> goods = new LinkedHashMap<>(), malls = new LinkedHashMap<>(), packages = new LinkedHashMap<>(),
			promos = new LinkedHashMap<>(), coupons = new LinkedHashMap<>(), tags = new HashMap<>(), regions = new LinkedHashMap<>(),
			merchants = new HashMap<>();
	public final Map<String, JSONObject> cards = new LinkedHashMap<>();
	public final Map<String, Integer> sessions = new HashMap<>(), searches = new HashMap<>(), recoveries = new HashMap<>();
	public final Map<String, String> sms = new HashMap<>();
	public final Map<String, Cart> carts = new HashMap<>();
	public final Map<String, Order> orders = new LinkedHashMap<>();
	public final List<JSONObject> comments = new ArrayList<>(), shares = new ArrayList<>();
	int nextAddr = 1, nextOrder = 1;

	ShopData(ShopServer srv) {
		this.srv = srv;
		try {
			JSONObject j = new JSONObject(read());
			settings = j.getJSONObject("settings");
			categories = j.getJSONArray("categories");
			hotKeys = j.getJSONArray("hotKeys");
			index(j.getJSONArray("goods"), goods, "id");
			index(j.getJSONArray("malls"), malls, "id");
			index(j.getJSONArray("packages"), packages, "id");
			index(j.getJSONArray("promotions"), promos, "id");
			index(j.getJSONArray("coupons"), coupons, "id");
			index(j.getJSONArray("tags"), tags, "id");
			index(j.getJSONArray("merchants"), merchants, "external_no");
			regions(j.getJSONArray("regions"), 0, 1);
			for (JSONObject c : list(j.getJSONArray("cards")))
				cards.put(c.getString("no"), c);
			for (JSONObject c : list(j.getJSONArray("comments")))
				comments.add(o("two", c.getInt("two"), "user", c.getInt("user"), "level", c.getInt("level"), "text", c.getString("text"),
						"time", c.getString("time"), "bill", "", "line", ""));
			for (JSONObject u : list(j.getJSONArray("users"))) {
				User x = addUser(u.getInt("id"), u);
				x.balance = u.optDouble("balance", 0);
				x.points = u.optInt("points");
				x.mall = u.optInt("mall", 1);
				x.malls.add(x.mall);
				if (x.balance > 0)
					log(x, 1, x.balance, "账户充值");
				if (x.points > 0)
					log(x, 2, x.points, "开户赠送积分");
				for (Object c : ints(u.optJSONArray("coupons")))
					x.coupons.add((Integer) c);
				for (JSONObject a : list(u.optJSONArray("addresses"))) {
					JSONArray r = a.getJSONArray("region");
					addAddress(x, a.getString("custName"), a.getString("mobile"), r.getInt(0), r.getInt(1), r.getInt(2), a.getString("address"));
				}
			}
		} catch (JSONException | IOException e) {
			throw new IllegalStateException("shop data: " + e, e);
		}
	}

	static String read() throws IOException {
		String prop = System.getProperty("shop.data");
		Path p = Paths.get(prop != null ? prop : "stubs/server/shop-data.json");
		if (Files.exists(p))
			return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
		try (InputStream in = ShopData.class.getResourceAsStream("/shop-data.json")) {
			if (in == null)
				throw new IOException("no " + p.toAbsolutePath() + " (set -Dshop.data)");
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	void index(JSONArray a, Map<Integer, JSONObject> m, String key) throws JSONException {
		for (JSONObject x : list(a))
			m.put(x.getInt(key), x);
	}

	void regions(JSONArray a, int parent, int level) throws JSONException {
		for (JSONObject r : list(a)) {
			regions.put(r.getInt("id"), o("id", r.getInt("id"), "name", r.getString("name"), "parent", parent, "level", level));
			regions(r.optJSONArray("sub"), r.getInt("id"), level + 1);
		}
	}

	public User addUser(int id, JSONObject info) {
		User u = new User();
		u.id = id;
		u.info = info;
		users.put(id, u);
		return u;
	}

	public JSONObject addAddress(User u, String name, String mobile, int prov, int city, int county, String address) {
		JSONObject a = o("deliverID", 0, "isDefault", u.addrs.isEmpty() ? 1 : 0);
		setAddress(a, name, mobile, prov, city, county, address);
		u.addrs.add(put(a, "deliverID", nextAddr++));
		return a;
	}

	public void setAddress(JSONObject a, String name, String mobile, int prov, int city, int county, String address) {
		JSONObject p = regions.get(prov), c = regions.get(city), q = regions.get(county);
		if (p == null || c == null || q == null || p.optInt("level") != 1 || c.optInt("parent") != prov || q.optInt("parent") != city)
			throw new ShopServer.Refuse(400, "请选择正确的省市区");
		put(a, "custName", name, "mobile", mobile, "address", address, "provinceID", prov, "cityID", city, "countyID", county,
				"provinceName", p.optString("name"), "cityName", c.optString("name"), "countyName", q.optString("name"));
	}

	public JSONObject address(User u, int id) {
		for (JSONObject a : u.addrs)
			if (a.optInt("deliverID") == id)
				return a;
		throw new ShopServer.Refuse(404, "地址不存在");
	}

	public JSONObject defaultAddress(User u) {
		for (JSONObject a : u.addrs)
			if (a.optInt("isDefault") == 1)
				return a;
		return u.addrs.isEmpty() ? null : u.addrs.get(0);
	}

	public JSONObject good(int id) {
		JSONObject g = goods.get(id);
		if (g == null)
			throw new ShopServer.Refuse(404, "商品不存在");
		return g;
	}

	public String spec(JSONObject g) {
		return g.optString("size");
	}

	public String goodsImg(int id) {
		return srv.img("g" + id);
	}

	public Line line(int id, boolean group, int amount) {
		Line l = new Line();
		l.id = id;
		l.group = group;
		l.amount = amount;
		if (group) {
			JSONObject p = packages.get(id);
			if (p == null)
				throw new ShopServer.Refuse(404, "套装不存在");
			StringBuilder names = new StringBuilder();
			for (int[] m : members(p)) {
				JSONObject g = good(m[0]);
				l.market += g.optDouble("price") * m[1];
				names.append(names.length() > 0 ? "+" : "").append(g.optString("name"));
			}
			l.price = p.optDouble("price");
			l.name = p.optString("name");
			l.spec = names.toString();
			l.img = goodsImg(members(p).get(0)[0]);
		} else {
			JSONObject g = good(id);
			l.two = g.optInt("two");
			l.price = g.optDouble("price");
			l.market = g.optDouble("market");
			l.name = g.optString("name");
			l.spec = spec(g);
			l.img = goodsImg(id);
		}
		return l;
	}

	public List<int[]> members(JSONObject pack) {
		List<int[]> m = new ArrayList<>();
		JSONArray a = pack.optJSONArray("goods");
		for (int i = 0; a != null && i < a.length(); i++)
			m.add(new int[] { a.optJSONArray(i).optInt(0), a.optJSONArray(i).optInt(1) });
		return m;
	}

	public int stock(int id, boolean group) {
		if (!group)
			return good(id).optInt("stock");
		int s = Integer.MAX_VALUE;
		for (int[] m : members(packages.get(id)))
			s = Math.min(s, good(m[0]).optInt("stock") / m[1]);
		return s;
	}

	public void takeStock(Line l, int sign) {
		if (l.group) {
			for (int[] m : members(packages.get(l.id)))
				takeStock(line(m[0], false, m[1] * l.amount), sign);
			return;
		}
		JSONObject g = good(l.id);
		put(g, "stock", g.optInt("stock") - sign * l.amount, "sales", g.optInt("sales") + sign * l.amount);
	}

	public Cart cart(String key) {
		return carts.computeIfAbsent(key, k -> new Cart());
	}

	public void log(User u, int type, double change, String source) {
		u.balance = Math.round(u.balance * 100) / 100.0;
		u.log.add(0, o("type", type, "createTime", now(), "changeAccount", Math.round(change * 100) / 100.0, "source", source));
	}

	public void addPoints(User u, double money, String source) {
		int p = (int) Math.floor(money * settings.optDouble("points_per_yuan", 1));
		if (p > 0) {
			u.points += p;
			log(u, 2, p, source);
		}
	}

	public String newBillNo() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format(Locale.ROOT, "%04d", nextOrder++);
	}

	public String page(String name) {
		String body;
		if (name.startsWith("goods-")) {
			JSONObject g = good(Integer.parseInt(name.replaceAll("\\D", "")));
			body = "<h3>" + g.optString("name") + " " + spec(g) + "</h3><img src='" + goodsImg(g.optInt("id")) + "'/><p>¥" + money(g.optDouble("price"))
					+ "</p><p>库存 " + g.optInt("stock") + "</p>";
		} else if (name.startsWith("logistics-")) {
			Order o = orders.get(name.substring(10).replace(".html", ""));
			body = o == null ? "<p>订单不存在</p>" : "<h3>订单 " + o.no + "</h3><p>" + OrderScopes.stateText(o) + "</p>";
		} else
			body = "<p>页面不存在</p>";
		return "<html><head><meta charset='utf-8'/></head><body>" + body + "</body></html>";
	}

	public static String now() {
		return LocalDateTime.now().format(TIME);
	}

	public static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v + 1e-9);
	}

	public static String optMoney(double v) {
		return v > 0.004 ? money(v) : "";
	}

	public static void requireMobile(String m) {
		if (!m.matches("1\\d{10}"))
			throw new ShopServer.Refuse(400, "请输入正确的手机号");
	}

	public static String mask(String m) {
		return m.length() == 11 ? m.substring(0, 3) + "****" + m.substring(7) : m;
	}

	public static JSONObject o(Object... kv) {
		return put(new JSONObject(), kv);
	}

	public static JSONObject put(JSONObject j, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				j.put((String) kv[i], kv[i + 1]);
			return j;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONArray arr(List<?> items) {
		JSONArray a = new JSONArray();
		for (Object x : items)
			a.put(x);
		return a;
	}

	public static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optJSONObject(i));
		return l;
	}

	public static List<Object> ints(JSONArray a) {
		List<Object> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optInt(i));
		return l;
	}

	public static <T> List<T> page(List<T> all, int page, int rp) {
		int size = rp > 0 ? rp : 10, from = (Math.max(page, 1) - 1) * size;
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}
}
