// Cart scopes: each user's (or anonymous device's) cart with ticks, quantities, combos, exchange offers and totals.
package com.jallero.server;

import static com.jallero.server.ShopData.money;
import static com.jallero.server.ShopData.o;

import com.jallero.server.ShopData.Cart;
import com.jallero.server.ShopData.Line;
import com.jallero.server.ShopData.User;
import com.jallero.server.ShopServer.Refuse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartScopes {
	static void register(ShopServer s) {
		ShopData d = s.data;
		s.on("cart.cart.get", r -> view(d, d.cart(r.cartKey())));
		s.on("cart.cart.add", r -> {
			Cart c = d.cart(r.cartKey());
			boolean group = r.i("goodsType") == 2;
			List<Integer> ids = ids(r.s("productId"));
			if (ids.isEmpty() || r.i("amount") < 1)
				throw new Refuse(400, "请选择商品和数量");
			for (int id : ids)
				checkStock(d, id, group, r.i("amount") + lines(c, group).getOrDefault(id, new int[1])[0]);
			for (int id : ids)
				c.add(group, id, new int[] { r.i("amount"), 1 });
			r.msg = "添加成功";
			return view(d, c);
		});
		s.on("cart.cart.nowBuy", r -> {
			User u = r.login();
			int id = r.i("productId") != 0 ? r.i("productId") : r.i("postID");
			if (r.i("amount") < 1)
				throw new Refuse(400, "购买数量不正确");
			checkStock(d, id, false, r.i("amount"));
			u.nowBuy = new int[] { id, r.i("amount") };
			return o("act", "now_buy", "postID", id, "amount", r.i("amount"));
		});
		s.on("cart.cart.isBuy", r -> {
			Cart c = d.cart(r.cartKey());
			int buy = r.i("is_buy") == 1 ? 1 : 0;
			if (r.i("goodsType") == 0) {
				c.general.values().forEach(v -> v[1] = buy);
				c.groups.values().forEach(v -> v[1] = buy);
			} else
				line(c, r.i("goodsType") == 2, r.i("productId"))[1] = buy;
			return view(d, c);
		});
		s.on("cart.cart.update", r -> {
			Cart c = d.cart(r.cartKey());
			boolean group = r.i("goodsType") == 2;
			int[] l = line(c, group, r.i("productId"));
			if (r.i("amount") < 1)
				throw new Refuse(400, "数量不能少于1");
			checkStock(d, r.i("productId"), group, r.i("amount"));
			l[0] = r.i("amount");
			return view(d, c);
		});
		s.on("cart.cart.delete", r -> {
			Cart c = d.cart(r.cartKey());
			boolean group = r.i("goodsType") == 2;
			line(c, group, r.i("productId"));
			lines(c, group).remove(r.i("productId"));
			r.msg = "删除成功";
			return view(d, c);
		});
		s.on("cart.cart.exchange", r -> {
			Cart c = d.cart(r.cartKey());
			JSONObject p = d.promos.get(r.i("promotionID"));
			if (p == null || p.optInt("type") != 2)
				throw new Refuse(404, "换购活动不存在");
			int id = r.i("productId");
			if (id == 0) {
				c.exPromo = c.exGoods = 0;
				return view(d, c);
			}
			if (exPrice(p, id) < 0)
				throw new Refuse(404, "该商品不参加换购");
			if (base(ticked(d, c)) < p.optDouble("min"))
				throw new Refuse(400, "未满足换购条件：" + p.optString("remark"));
			checkStock(d, id, false, 1);
			c.exPromo = p.optInt("id");
			c.exGoods = id;
			r.msg = "换购成功";
			return view(d, c);
		});
		s.on("cart.cart.reBuy", r -> {
			Cart c = d.cart(r.cartKey());
			List<int[]> items = new ArrayList<>();
			for (String pair : r.s("productId").split(",")) {
				String[] kv = pair.trim().split("-");
				if (kv.length != 2 || !kv[0].matches("\\d+") || !kv[1].matches("\\d+") || Integer.parseInt(kv[1]) < 1)
					throw new Refuse(400, "商品参数不正确");
				int id = Integer.parseInt(kv[0]), n = Integer.parseInt(kv[1]);
				boolean group = !d.goods.containsKey(id) && d.packages.containsKey(id);
				checkStock(d, id, group, n + lines(c, group).getOrDefault(id, new int[1])[0]);
				items.add(new int[] { id, n, group ? 1 : 0 });
			}
			for (int[] it : items)
				c.add(it[2] == 1, it[0], new int[] { it[1], 1 });
			r.msg = "商品已加入购物车";
			return view(d, c);
		});
	}

	static Map<Integer, int[]> lines(Cart c, boolean group) {
		return group ? c.groups : c.general;
	}

	static int[] line(Cart c, boolean group, int id) {
		int[] l = lines(c, group).get(id);
		if (l == null)
			throw new Refuse(404, "购物车中没有该商品");
		return l;
	}

	static List<Integer> ids(String csv) {
		List<Integer> ids = new ArrayList<>();
		for (String x : csv.split(","))
			if (x.trim().matches("\\d+"))
				ids.add(Integer.parseInt(x.trim()));
		return ids;
	}

	static void checkStock(ShopData d, int id, boolean group, int need) {
		int stock = d.stock(id, group);
		if (stock <= 0)
			throw new Refuse(400, "商品已售完");
		if (need > stock)
			throw new Refuse(400, "库存不足，仅剩" + stock + "件");
	}

	static double exPrice(JSONObject promo, int id) {
		JSONArray g = promo.optJSONArray("goods");
		for (int i = 0; g != null && i < g.length(); i++)
			if (g.optJSONArray(i).optInt(0) == id)
				return g.optJSONArray(i).optDouble(1);
		return -1;
	}

	static List<Line> ticked(ShopData d, Cart c) {
		List<Line> out = new ArrayList<>();
		for (Map.Entry<Integer, int[]> e : c.general.entrySet())
			if (e.getValue()[1] == 1)
				out.add(d.line(e.getKey(), false, e.getValue()[0]));
		for (Map.Entry<Integer, int[]> e : c.groups.entrySet())
			if (e.getValue()[1] == 1)
				out.add(d.line(e.getKey(), true, e.getValue()[0]));
		JSONObject p = d.promos.get(c.exPromo);
		if (p != null && base(out) >= p.optDouble("min") && d.stock(c.exGoods, false) > 0) {
			Line x = d.line(c.exGoods, false, 1);
			x.price = exPrice(p, c.exGoods);
			x.ex = true;
			out.add(x);
		}
		return out;
	}

	static double base(List<Line> lines) {
		double t = 0;
		for (Line l : lines)
			if (!l.ex)
				t += l.price * l.amount;
		return t;
	}

	static int pieces(List<Line> lines) {
		int n = 0;
		for (Line l : lines)
			n += l.amount;
		return n;
	}

	static double[] sums(ShopData d, List<Line> lines) {
		double goods = 0, minus = 0;
		for (Line l : lines)
			goods += l.price * l.amount;
		for (JSONObject p : d.promos.values())
			if (p.optInt("type") == 1 && base(lines) >= p.optDouble("min"))
				minus = Math.max(minus, p.optDouble("minus"));
		return new double[] { goods, minus };
	}

	static List<JSONObject> metPromos(ShopData d, List<Line> lines) {
		List<JSONObject> met = new ArrayList<>();
		for (JSONObject p : d.promos.values())
			if (base(lines) >= p.optDouble("min") && (p.optInt("type") == 1 || lines.stream().anyMatch(l -> l.ex)))
				met.add(p);
		return met;
	}

	static JSONObject view(ShopData d, Cart c) {
		JSONArray general = new JSONArray(), group = new JSONArray(), promo = new JSONArray();
		for (Map.Entry<Integer, int[]> e : c.general.entrySet()) {
			Line l = d.line(e.getKey(), false, e.getValue()[0]);
			general.put(o("postID", l.id, "image", l.img, "goodsName", l.name, "salePrice", money(l.market), "price", money(l.price), "spec", l.spec,
					"goods_amount", l.amount, "hasStock", d.stock(l.id, false) >= l.amount ? 1 : 0, "is_buy", e.getValue()[1], "promotion", new JSONArray()));
		}
		for (Map.Entry<Integer, int[]> e : c.groups.entrySet()) {
			Line l = d.line(e.getKey(), true, e.getValue()[0]);
			JSONArray goods = new JSONArray();
			for (int[] m : d.members(d.packages.get(l.id))) {
				Line g = d.line(m[0], false, m[1] * l.amount);
				goods.put(o("postID", String.valueOf(g.id), "image", g.img, "goodsName", g.name, "salePrice", money(g.market), "price", money(g.price),
						"spec", g.spec, "goods_amount", g.amount, "hasStock", d.stock(g.id, false) >= g.amount ? 1 : 0));
			}
			group.put(o("groupName", l.name, "groupID", String.valueOf(l.id), "groupPrice", money(l.price), "is_buy", e.getValue()[1],
					"hasStock", d.stock(l.id, true) >= l.amount ? 1 : 0, "group_amount", l.amount, "goods", goods));
		}
		for (JSONObject p : d.promos.values()) {
			JSONObject x = o("promotionID", p.optInt("id"), "type_name", p.optString("name"), "remark", p.optString("remark"), "color", p.optString("color"));
			JSONArray g = p.optJSONArray("goods");
			if (p.optInt("type") == 2 && g != null) {
				JSONArray gs = new JSONArray();
				for (int i = 0; i < g.length(); i++) {
					Line l = d.line(g.optJSONArray(i).optInt(0), false, 1);
					gs.put(o("postID", l.id, "goodsName", l.name, "goods_amount", 1, "promotionID", p.optInt("id"), "price", money(g.optJSONArray(i).optDouble(1)),
							"image", l.img, "selected", c.exPromo == p.optInt("id") && c.exGoods == l.id ? 1 : 0));
				}
				ShopData.put(x, "goods", gs);
			}
			promo.put(x);
		}
		List<Line> lines = ticked(d, c);
		double[] t = sums(d, lines);
		return o("is_buy_total_sale_money", money(t[0]), "promotion_money", money(t[1]), "is_buy_total_money", money(t[0] - t[1]),
				"is_buy_total_amount", pieces(lines), "general", general, "group", group, "promotion", promo);
	}
}
