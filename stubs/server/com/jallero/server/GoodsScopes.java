// Goods scopes: categories, search, hot keys, suggestions, product detail, comments, favourites, share reports.
package com.jallero.server;

import static com.jallero.server.ShopData.arr;
import static com.jallero.server.ShopData.list;
import static com.jallero.server.ShopData.money;
import static com.jallero.server.ShopData.o;
import static com.jallero.server.ShopData.page;

import com.jallero.server.ShopData.Line;
import com.jallero.server.ShopData.Order;
import com.jallero.server.ShopData.User;
import com.jallero.server.ShopServer.Refuse;
import com.jallero.server.ShopServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsScopes {
	static void register(ShopServer s) {
		ShopData d = s.data;
		s.on("goods.category.getAll", r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject c : list(d.categories)) {
				if (r.i("bigCategoryID") != 0 && c.optInt("id") != r.i("bigCategoryID"))
					continue;
				List<JSONObject> mid = new ArrayList<>();
				for (JSONObject m : list(c.optJSONArray("mid")))
					mid.add(o("midCategoryID", m.optString("id"), "description", m.optString("name")));
				out.add(o("bigCategoryID", c.optString("id"), "description", c.optString("name"), "mid", arr(mid)));
			}
			if (out.isEmpty())
				throw new Refuse(404, "分类不存在");
			return arr(out);
		});
		s.on("goods.list.search", r -> {
			String kw = r.s("keyword").isEmpty() ? r.s("searchKey") : r.s("keyword");
			if (r.s("type").equals("search") && kw.isEmpty())
				throw new Refuse(400, "请输入搜索内容");
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject g : d.goods.values())
				if (inCategory(d, g, r) && (kw.isEmpty() || matches(d, g, kw)))
					hits.add(g);
			if (!kw.isEmpty() && !hits.isEmpty())
				d.searches.merge(kw, 1, Integer::sum);
			String key = r.s("sortName").equals("price") ? "price" : r.s("sortName").equals("sales") ? "sales" : "id";
			Comparator<JSONObject> by = Comparator.comparingDouble(g -> g.optDouble(key));
			hits.sort(r.s("sortBy").equals("asc") ? by : by.reversed());
			List<JSONObject> rows = page(hits, r.i("page"), r.i("rp"));
			if (rows.isEmpty())
				throw new Refuse(404, hits.isEmpty() ? "没有找到相关商品" : "没有更多商品了");
			JSONArray l = new JSONArray(), pa = new JSONArray();
			for (JSONObject g : rows) {
				String sale = money(g.optDouble("price")), market = money(g.optDouble("market")), size = g.optString("size");
				l.put(o("postID", g.optInt("id"), "goodsName", g.optString("name"), "salePrice", sale, "price", r.s("type").equals("search") ? sale : market,
						"marketPrice", market, "img_link", d.goodsImg(g.optInt("id")), "enableSaleAmount", g.optInt("stock"), "tag", tags(d, g)));
				String unit = size.replaceAll("[0-9.]", "");
				double w = Double.parseDouble(size.replace(unit, "")) * (unit.equals("g") ? 1 : unit.equals("个") ? g.optDouble("pieceWeight") : 1000);
				pa.put(o("productId", g.optInt("id"), "productName", g.optString("name"), "salePrice", sale, "price", market,
						"goodsWeight", String.valueOf((int) w), "productImage", d.goodsImg(g.optInt("id")), "label", tags(d, g)));
			}
			return o("count", hits.size(), "list", l, "productArray", pa);
		});
		s.on("goods.list.hotKey", r -> {
			List<String> keys = new ArrayList<>();
			for (int i = 0; i < d.hotKeys.length(); i++)
				keys.add(d.hotKeys.optString(i));
			keys.sort(Comparator.comparingInt(k -> -d.searches.getOrDefault(k, 0)));
			List<JSONObject> out = new ArrayList<>();
			for (String k : keys)
				out.add(o("name", k));
			return arr(out);
		});
		s.on("goods.goods.like", r -> {
			List<JSONObject> pick = new ArrayList<>();
			for (JSONObject g : d.goods.values())
				if (inCategory(d, g, r))
					pick.add(g);
			pick.sort(Comparator.comparingInt(g -> -g.optInt("sales")));
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject g : pick.subList(0, Math.min(pick.size(), r.i("limit") > 0 ? r.i("limit") : 6)))
				out.add(o("postID", g.optInt("id"), "goodsName", g.optString("name"), "img_link", d.goodsImg(g.optInt("id")), "price", money(g.optDouble("price")),
						"marketPrice", money(g.optDouble("market"))));
			if (out.isEmpty())
				throw new Refuse(404, "暂无推荐商品");
			return arr(out);
		});
		s.on("goods.goods.detail", r -> detail(s, d, r.i("postID"), r.user()));
		s.on("goods.goodsComment.get", r -> {
			int two = r.i("twoPostID") != 0 ? r.i("twoPostID") : d.good(r.i("productId")).optInt("two");
			int[] n = new int[4];
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : comments(d, two)) {
				int g = grade(c.optInt("level"));
				n[0]++;
				n[g]++;
				if (r.i("grade") == 0 || r.i("grade") == g)
					rows.add(commentJson(d, c));
			}
			return o("totalCount", n[0], "goodCount", n[1], "midCount", n[2], "badCount", n[3], "comments", arr(page(rows, r.i("page"), r.i("rp"))));
		});
		s.on("goods.goodsComment.getListComment", r -> {
			User u = r.login();
			List<JSONObject> rows = new ArrayList<>();
			for (Order o : d.orders.values()) {
				if (o.user != u.id || !o.state.equals("done"))
					continue;
				for (int i = 0; i < o.lines.size(); i++) {
					Line l = o.lines.get(i);
					if (l.group || (myComment(d, u, o.no, l.two) != null) != (r.i("type") == 1))
						continue;
					rows.add(o("goodsName", l.name, "bill_no", o.no, "spec", l.spec, "amount", l.amount, "price", money(l.price), "createTime", OrderScopes.time(o),
							"img_link", l.img, "bill_goods_no", o.no + "-" + (i + 1), "twoPostID", l.two));
				}
			}
			Collections.reverse(rows);
			return o("list", arr(rows));
		});
		s.on("goods.goodsComment.getMyComment", r -> {
			User u = r.login();
			JSONObject c = myComment(d, u, r.s("billNo"), r.i("twoPostID"));
			Line l = c == null ? null : lineOf(d.orders.get(r.s("billNo")), c.optString("line"));
			if (l == null)
				throw new Refuse(404, "没有找到评价");
			return o("img_link", l.img, "commentLevel", c.optInt("level"), "goodsName", l.name, "price", money(l.price), "comment", c.optString("text"));
		});
		s.on("goods.goodsComment.add", r -> {
			User u = r.login();
			Order o = d.orders.get(r.s("billNo"));
			if (o == null || o.user != u.id)
				throw new Refuse(404, "订单不存在");
			if (!o.state.equals("done"))
				throw new Refuse(400, "订单完成后才能评价");
			Line l = lineOf(o, r.s("bill_goods_no"));
			if (l == null || l.group || l.two != r.i("productId"))
				throw new Refuse(404, "该商品不在此订单中");
			if (r.i("commentLevel") < 1 || r.i("commentLevel") > 5)
				throw new Refuse(400, "请选择满意度");
			r.need("comment", "评论内容不能为空");
			if (myComment(d, u, o.no, l.two) != null)
				throw new Refuse(400, "已评价过该商品");
			d.comments.add(o("two", l.two, "user", u.id, "level", r.i("commentLevel"), "text", r.s("comment"), "time", ShopData.now(), "bill", o.no,
					"line", r.s("bill_goods_no")));
			int pts = d.settings.optInt("comment_points");
			u.points += pts;
			d.log(u, 2, pts, "评价奖励");
			r.msg = "评价成功";
			return o("points", u.points);
		});
		s.on("customer.collection.add", r -> {
			User u = r.login();
			int id = d.good(r.i("postID")).optInt("id");
			if (!u.favs.add(id))
				throw new Refuse(400, "已收藏过该商品");
			r.msg = "收藏成功";
			return o("count", u.favs.size());
		});
		s.on("customer.collection.delete", r -> {
			User u = r.login();
			int removed = 0;
			for (String id : (r.s("post_id_str") + "," + r.s("postID")).replaceAll("[^0-9,]", "").split(","))
				if (!id.isEmpty() && u.favs.remove(Integer.parseInt(id)))
					removed++;
			if (removed == 0)
				throw new Refuse(404, "收藏不存在");
			r.msg = "删除成功";
			return o("count", u.favs.size());
		});
		s.on("customer.collection.getList", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject g : favs(d, r.login(), r.i("page"), r.i("rp")))
				rows.add(o("postID", g.optInt("id"), "goodsName", g.optString("name"), "salePrice", money(g.optDouble("price")),
						"marketPrice", money(g.optDouble("market")), "goodsMainPic", d.goodsImg(g.optInt("id"))));
			return o("count", r.login().favs.size(), "list", arr(rows));
		});
		s.on("customer.collection.get", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject g : favs(d, r.login(), r.i("page"), r.i("rp")))
				rows.add(o("productId", g.optString("id"), "productName", g.optString("name"), "salePrice", money(g.optDouble("price")),
						"marketPrice", money(g.optDouble("market")), "goodsMainPic", d.goodsImg(g.optInt("id"))));
			return o("count", r.login().favs.size(), "productList", arr(rows));
		});
		s.on("wdz.shareresult.handleshare", r -> {
			if (r.i("result") != 1 && r.i("result") != 2)
				throw new Refuse(400, "分享结果不正确");
			d.shares.add(o("share_id", r.i("share_id"), "result", r.i("result"), "time", ShopData.now()));
			return o("share_id", r.i("share_id"), "result", r.i("result"), "count", d.shares.size());
		});
	}

	static JSONObject detail(ShopServer s, ShopData d, int id, User u) {
		JSONObject g = d.good(id);
		List<JSONObject> packs = new ArrayList<>();
		for (JSONObject p : d.packages.values()) {
			Line l = d.line(p.optInt("id"), true, 1);
			List<JSONObject> gs = new ArrayList<>();
			boolean has = false;
			for (int[] m : d.members(p)) {
				JSONObject x = d.good(m[0]);
				has |= m[0] == id;
				gs.add(o("postID", m[0], "img_link", d.goodsImg(m[0]), "goodsName", x.optString("name"), "salePrice", money(x.optDouble("price")),
						"goods_amount", String.valueOf(m[1])));
			}
			if (has)
				packs.add(o("promotion", o("group_privilege_price", money(l.price), "group_minus_price", money(l.market - l.price), "group_name", l.name,
						"goods_name", l.spec, "promotion_id", l.id), "goods", arr(gs)));
		}
		Map<String, List<JSONObject>> specs = new LinkedHashMap<>();
		for (JSONObject x : d.goods.values())
			if (x.optInt("two") == g.optInt("two"))
				specs.computeIfAbsent(x.optString("spec", "默认"), k -> new ArrayList<>()).add(x);
		List<JSONObject> spec = new ArrayList<>();
		for (Map.Entry<String, List<JSONObject>> e : specs.entrySet()) {
			List<JSONObject> sizes = new ArrayList<>();
			boolean def = false;
			for (JSONObject x : e.getValue()) {
				def |= x.optInt("id") == id;
				sizes.add(o("sizeName", x.optString("size"), "postID", x.optInt("id"), "salePrice", money(x.optDouble("price")), "default", x.optInt("id") == id,
						"price", money(x.optDouble("market"))));
			}
			int first = e.getValue().get(0).optInt("id");
			spec.add(o("postID", def ? id : first, "specName", e.getKey(), "img_link", d.goodsImg(def ? id : first), "default", def, "size", arr(sizes)));
		}
		List<JSONObject> promos = new ArrayList<>();
		for (JSONObject p : d.promos.values())
			promos.add(o("promotion_name", p.optString("name"), "color", p.optString("color"), "remark", p.optString("remark")));
		List<JSONObject> cs = comments(d, g.optInt("two")), info = new ArrayList<>();
		int good = 0;
		for (JSONObject c : cs) {
			good += grade(c.optInt("level")) == 1 ? 1 : 0;
			if (info.size() < 3)
				info.add(commentJson(d, c));
		}
		JSONObject data = o("is_collect", u != null && u.favs.contains(id) ? 1 : 0, "is_multiple_spec", specs.size() > 1 || specs.values().iterator().next().size() > 1 ? 1 : 0,
				"img_list", arr(List.of(d.goodsImg(id), s.img("g" + id + "_2"), s.img("g" + id + "_3"))),
				"detail", o("enableSaleAmount", g.optInt("stock"), "goodsName", g.optString("name"), "description", s.base() + "/page/goods-" + id + ".html",
						"salePrice", money(g.optDouble("price")), "marketPrice", money(g.optDouble("market")), "bigCategoryID", big(d, g),
						"midCategoryID", g.optInt("mid"), "twoPostID", g.optInt("two")),
				"spec", arr(spec), "promotion", arr(promos),
				"comments", o("totalCount", String.valueOf(cs.size()), "goodPercent", String.valueOf(cs.isEmpty() ? 100 : Math.round(good * 100.0 / cs.size())),
						"commentsInfo", arr(info)));
		return packs.isEmpty() ? data : ShopData.put(data, "goods_package", arr(packs));
	}

	/** The top category and the sub-category a goods item is filed under, or null. */
	static JSONObject[] category(ShopData d, JSONObject g) {
		for (JSONObject c : list(d.categories))
			for (JSONObject m : list(c.optJSONArray("mid")))
				if (m.optInt("id") == g.optInt("mid"))
					return new JSONObject[] { c, m };
		return null;
	}

	static int big(ShopData d, JSONObject g) {
		JSONObject[] c = category(d, g);
		return c == null ? 0 : c[0].optInt("id");
	}

	/** Whether a goods item is in the request's bigCategoryID and midCategoryID (0: any). */
	static boolean inCategory(ShopData d, JSONObject g, Req r) {
		return (r.i("bigCategoryID") == 0 || big(d, g) == r.i("bigCategoryID")) && (r.i("midCategoryID") == 0 || g.optInt("mid") == r.i("midCategoryID"));
	}

	static boolean matches(ShopData d, JSONObject g, String kw) {
		JSONObject[] c = category(d, g);
		String text = g.optString("name") + (c == null ? "" : " " + c[0].optString("name") + " " + c[1].optString("name"));
		return text.toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT));
	}

	static JSONArray tags(ShopData d, JSONObject g) {
		JSONArray a = new JSONArray();
		for (Object id : ShopData.ints(g.optJSONArray("tags"))) {
			JSONObject t = d.tags.get(id);
			a.put(o("tag_id", t.optInt("id"), "show_type", 1, "tag_name", t.optString("name"), "bg_color", t.optString("bg"), "word_color", t.optString("word"),
					"border_color", t.optString("border"), "pic_show", ""));
		}
		return a;
	}

	static List<JSONObject> comments(ShopData d, int two) {
		List<JSONObject> cs = new ArrayList<>();
		for (JSONObject c : d.comments)
			if (c.optInt("two") == two)
				cs.add(c);
		cs.sort(Comparator.comparing((JSONObject c) -> c.optString("time")).reversed());
		return cs;
	}

	static int grade(int level) {
		return level >= 4 ? 1 : level == 3 ? 2 : 3;
	}

	static JSONObject commentJson(ShopData d, JSONObject c) {
		User u = d.users.get(c.optInt("user"));
		return o("userName", u == null ? "匿名" : ShopData.mask(u.name()), "commentLevel", c.optInt("level"), "time", c.optString("time"), "info", c.optString("text"),
				"answerInfo", "");
	}

	static JSONObject myComment(ShopData d, User u, String bill, int two) {
		for (JSONObject c : d.comments)
			if (c.optInt("user") == u.id && c.optString("bill").equals(bill) && c.optInt("two") == two)
				return c;
		return null;
	}

	static Line lineOf(Order o, String billGoodsNo) {
		int i = billGoodsNo.lastIndexOf('-');
		if (o == null || !billGoodsNo.startsWith(o.no + "-"))
			return null;
		try {
			return o.lines.get(Integer.parseInt(billGoodsNo.substring(i + 1)) - 1);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static List<JSONObject> favs(ShopData d, User u, int page, int rp) {
		List<JSONObject> all = new ArrayList<>();
		for (int id : u.favs)
			all.add(0, d.goods.get(id));
		return page(all, page, rp);
	}
}
