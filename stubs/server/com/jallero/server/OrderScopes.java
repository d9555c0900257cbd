// Checkout and order scopes: checkout state (address/pickup, pay type, coupon), order submission, order lists/details/cancel, old order paths.
package com.jallero.server;

import static com.jallero.server.ShopData.arr;
import static com.jallero.server.ShopData.money;
import static com.jallero.server.ShopData.o;
import static com.jallero.server.ShopData.optMoney;
import static com.jallero.server.ShopData.page;

import com.jallero.server.ShopData.Cart;
import com.jallero.server.ShopData.Checkout;
import com.jallero.server.ShopData.Line;
import com.jallero.server.ShopData.Order;
import com.jallero.server.ShopData.User;
import com.jallero.server.ShopServer.Raw;
import com.jallero.server.ShopServer.Refuse;
import com.jallero.server.ShopServer.Req;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderScopes {
	static void register(ShopServer s) {
		ShopData d = s.data;
		s.on("bill.checkout.load", r -> {
			User u = r.login();
			JSONObject mall = r.mall();
			Checkout co = new Checkout();
			co.act = r.s("act");
			co.payType = d.settings.getJSONArray("pay").getJSONArray(1).getInt(0);
			JSONObject addr = d.defaultAddress(u);
			if (mall.optInt("send") == 1 && addr != null)
				co.deliverID = addr.optInt("deliverID");
			else if (mall.optInt("mention") == 1)
				co.ztMall = mall.optInt("id");
			List<Line> lines = items(d, u, co.act);
			u.co = co;
			List<JSONObject> promos = new ArrayList<>(), coupons = new ArrayList<>(), general = new ArrayList<>(), groups = new ArrayList<>();
			for (JSONObject p : CartScopes.metPromos(d, lines))
				promos.add(o("type_name", p.optString("name"), "remark", p.optString("remark"), "color", p.optString("color"), "coupon", new JSONArray()));
			double base = CartScopes.base(lines);
			for (int id : u.coupons) {
				JSONObject c = d.coupons.get(id);
				if (!u.usedCoupons.contains(id))
					coupons.add(o("code", c.optString("code"), "type", 1, "title", c.optString("title"), "couponId", id, "border_name", c.optString("kind"),
							"remark", "满" + c.optInt("min") + "元可用", "date_time", "有效期至" + c.optString("until"), "can_use", base >= c.optDouble("min") ? 1 : 0,
							"border_style", o("border_color", c.optString("color"), "font_color", c.optString("color"))));
			}
			for (Line l : lines) {
				if (!l.group) {
					general.add(o("img_link", l.img, "goods_amount", l.amount, "postID", l.id, "goodsName", l.name, "price", money(l.price)));
					continue;
				}
				List<JSONObject> gs = new ArrayList<>();
				for (int[] m : d.members(d.packages.get(l.id))) {
					Line g = d.line(m[0], false, m[1] * l.amount);
					gs.add(o("img_link", g.img, "goods_amount", g.amount, "postID", g.id, "goodsName", g.name, "price", money(g.price)));
				}
				groups.add(o("group_name", l.name, "group_price", money(l.price), "group_amount", l.amount, "goods", arr(gs)));
			}
			List<JSONObject> send = new ArrayList<>();
			if (mall.optInt("send") == 1)
				send.add(o("sendTypeID", 1, "send_name", "送货上门"));
			if (mall.optInt("mention") == 1)
				send.add(o("sendTypeID", 2, "send_name", "门店自提"));
			JSONObject data = o("is_send", mall.optInt("send"), "cust_deliver_id", addr == null ? 0 : addr.optInt("deliverID"), "is_show_invoice", 1,
					"is_show_coupon", 1, "bill_promotion", arr(promos), "zt_cust_name", 1, "zt_mobile", 1, "send", arr(send),
					"ziti_time", times(mall, mall.optInt("mention") == 1, false), "send_time", times(mall, mall.optInt("send") == 1, true), "coupon", arr(coupons),
					"is_show_remark", 1, "checkoutData", checkoutData(d, u, lines), "pay", pays(d, co), "goods", o("group", arr(groups), "general", arr(general)));
			JSONObject dl = deliver(d, u, mall);
			return dl == null ? data : ShopData.put(data, "deliver", dl);
		});
		s.on("bill.checkout.loadPay", r -> {
			User u = r.login();
			Checkout co = checkout(u, r);
			String name = payName(d, r.i("payTypeID"), false);
			co.payType = r.i("payTypeID");
			return o("pay", o("pay_type_name", name, "payTypeID", co.payType), "checkoutData", checkoutData(d, u, items(d, u, co.act)));
		});
		s.on("bill.checkout.couponUse", r -> coupon(d, r, true));
		s.on("bill.checkout.couponAct", r -> coupon(d, r, false));
		s.on("bill.checkout.loadAddress", r -> {
			User u = r.login();
			Checkout co = checkout(u, r);
			JSONObject mall = r.mall();
			if (mall.optInt("send") != 1)
				throw new Refuse(400, "该店铺不支持配送");
			co.deliverID = d.address(u, r.i("deliverID")).optInt("deliverID");
			co.ztMall = 0;
			return o("deliver", deliver(d, u, mall), "pay", pays(d, co), "checkoutData", checkoutData(d, u, items(d, u, co.act)));
		});
		s.on("bill.checkout.toAddressAndChoose", r -> {
			User u = r.login();
			Checkout co = checkout(u, r);
			JSONObject mall = d.malls.containsKey(r.i("zt_id")) ? d.malls.get(r.i("zt_id")) : r.mall();
			if (mall.optInt("mention") != 1)
				throw new Refuse(400, "该门店不支持自提");
			co.ztMall = mall.optInt("id");
			co.deliverID = 0;
			JSONObject dl = deliver(d, u, mall);
			ShopData.put(dl, "address", StoreScopes.fullAddress(d, mall));
			return o("deliver", dl, "pay", pays(d, co), "checkoutData", checkoutData(d, u, items(d, u, co.act)));
		});
		s.on("bill.billSubmit.add", r -> {
			User u = r.login();
			Checkout co = checkout(u, r);
			String times = r.s("pickup_start_time").isEmpty() ? "" : r.s("pickup_start_time") + "-" + r.s("pickup__end_time");
			Order o = submit(d, r, u, co, r.s("name"), r.s("mobile"), times, r.s("remark"));
			r.msg = "订单提交成功";
			return o("bill_no", o.no, "success_pay_jump_url", s.logistics(o.no));
		});
		s.on("bill.customerBill.getList", r -> {
			User u = r.login();
			String type = r.s("type").isEmpty() ? "all" : r.s("type");
			String want = type.equals("unpaid") ? "unpaid" : type.equals("unreceived") ? "toSend" : type.equals("return") ? "cancelled" : type.equals("doneDeal") ? "done" : null;
			if (want == null && !type.equals("all"))
				throw new Refuse(400, "订单类型不正确");
			List<Order> mine = new ArrayList<>();
			for (Order o : d.orders.values())
				if (o.user == u.id && (want == null || o.state.equals(want)))
					mine.add(0, o);
			List<JSONObject> rows = new ArrayList<>();
			for (Order o : page(mine, r.i("page"), r.i("rp"))) {
				List<JSONObject> goods = new ArrayList<>();
				int n = 0;
				for (int i = 0; i < o.lines.size(); i++) {
					Line l = o.lines.get(i);
					n += l.amount;
					goods.add(o("goodsName", l.name, "postID", l.id, "twoPostID", l.two, "bill_goods_no", o.no + "-" + (i + 1), "amount", l.amount,
							"salePrice", money(l.market), "price", money(l.price), "spec", l.spec, "img_link", l.img));
				}
				rows.add(o("payStatus", o.payStatus, "billNo", o.no, "creatTime", time(o), "totalMoney", money(o.goods), "billPayable", money(o.payable),
						"state", stateText(o), "productNum", n, "productList", arr(goods)));
			}
			if (rows.isEmpty() && !mine.isEmpty())
				throw new Refuse(400, "没有更多订单了");
			return o("count", mine.size(), "billArray", arr(rows));
		});
		s.on("bill.customerBill.billDetails", r -> {
			Order o = order(d, r.login(), r.s("billNo"));
			List<JSONObject> goods = new ArrayList<>();
			for (Line l : o.lines)
				goods.add(o("productName", l.name, "productId", l.id, "price", money(l.market), "amount", l.amount, "salePrice", money(l.price), "productImage", l.img));
			String pay = payName(d, o.payType, true) + (o.payStatus == 2 ? "(已支付)" : o.state.equals("unpaid") ? "(待支付)" : "");
			return o("send", o.ziti ? "门店自提" : "送货上门", "payState", pay, "deliver", o.deliver, "goods", arr(goods),
					"master", o("payStatus", o.payStatus, "totalPaid", money(o.payable), "deliver_feePaid", money(o.freight), "bill_subtract_money", money(o.subtract),
							"bill_coupon_money", money(o.couponMoney), "bill_points_money", money(0), "bill_balance_money", money(0), "status", stateText(o),
							"logisticsUrl", s.logistics(o.no), "billNo", o.no, "createTime", time(o), "barcode", o.no, "ziti", o.ziti ? 1 : 0));
		});
		s.on("bill.customerBill.cancelBill", r -> {
			User u = r.login();
			Order o = order(d, u, r.s("billNo"));
			if (!o.state.equals("unpaid"))
				throw new Refuse(400, "订单" + stateText(o) + "，不能取消");
			cancel(d, u, o);
			r.msg = "订单已取消";
			return o("billNo", o.no, "state", stateText(o));
		});
		s.on("getLastOrderInfo", r -> {
			User u = r.user();
			if (u == null)
				return new Raw(401, o("code", 401, "data", o("errorCode", 2000020005, "message", "请先登录")));
			Order last = null;
			for (Order o : d.orders.values())
				if (o.user == u.id)
					last = o;
			if (last == null)
				return new Raw(404, o("code", 404, "message", "没有订单"));
			int t = (int) (last.time / 1000);
			if (r.i("orderTime") == t)
				return new Raw(304, o());
			return new Raw(200, o("code", 200, "data", o("orderTime", t, "delivery", ShopData.put(new JSONObject(last.deliver.toString()), "type", last.ziti ? 2 : 1),
					"shipping", o("mallID", last.mall, "mallName", d.malls.get(last.mall).optString("name"), "times", last.times,
							"lng", d.malls.get(last.mall).optDouble("lng"), "lat", d.malls.get(last.mall).optDouble("lat")),
					"payment", o("payTypeID", last.payType, "payTypeName", payName(d, last.payType, true)), "invoice", o("type", 0, "title", ""))));
		});
	}

	static List<Line> items(ShopData d, User u, String act) {
		List<Line> lines;
		if (act.equals("shop_cart"))
			lines = CartScopes.ticked(d, d.cart("u" + u.id));
		else if (act.equals("now_buy"))
			lines = u.nowBuy == null ? new ArrayList<>() : List.of(d.line(u.nowBuy[0], false, u.nowBuy[1]));
		else
			throw new Refuse(400, "结算方式不正确");
		if (lines.isEmpty())
			throw new Refuse(400, "请选择要结算的商品");
		return lines;
	}

	static Checkout checkout(User u, Req r) {
		if (u.co == null || !u.co.act.equals(r.s("act")))
			throw new Refuse(400, "请重新进入结算中心");
		return u.co;
	}

	static double[] calc(ShopData d, User u, List<Line> lines) {
		double[] t = CartScopes.sums(d, lines);
		JSONObject c = d.coupons.get(u.co.coupon);
		double coupon = c != null && CartScopes.base(lines) >= c.optDouble("min") ? c.optDouble("money") : 0;
		double freight = u.co.ztMall == 0 && t[0] < d.settings.optDouble("free_over") ? d.settings.optDouble("freight") : 0;
		return new double[] { t[0], t[1], coupon, freight, Math.max(0, t[0] - t[1] - coupon + freight) };
	}

	static JSONObject checkoutData(ShopData d, User u, List<Line> lines) {
		double[] c = calc(d, u, lines);
		return o("bill_totalPaid", money(c[0]), "bill_payable", money(c[4]), "deliver_feePaid", money(c[3]), "bill_coupon_money", optMoney(c[2]),
				"bill_points_money", "", "bill_balance_money", "", "bill_subtract_money", optMoney(c[1]), "bill_total_amount", CartScopes.pieces(lines));
	}

	static JSONArray pays(ShopData d, Checkout co) {
		JSONArray out = new JSONArray(), p = d.settings.optJSONArray("pay");
		for (int i = 0; i < p.length(); i++)
			out.put(o("pay_type_name", p.optJSONArray(i).optString(1), "payTypeID", p.optJSONArray(i).optInt(0), "selected", p.optJSONArray(i).optInt(0) == co.payType ? 1 : 0));
		return out;
	}

	static String payName(ShopData d, int id, boolean online) {
		for (String k : online ? new String[] { "pay", "online" } : new String[] { "pay" }) {
			JSONArray p = d.settings.optJSONArray(k);
			for (int i = 0; i < p.length(); i++)
				if (p.optJSONArray(i).optInt(0) == id)
					return p.optJSONArray(i).optString(1);
		}
		throw new Refuse(400, "支付方式不存在");
	}

	static JSONObject deliver(ShopData d, User u, JSONObject mall) {
		JSONObject dl = o("mallName", mall.optString("name"), "mallID", 0, "zt_id", 0, "zt_name", "");
		if (u.co.deliverID > 0) {
			JSONObject a = d.address(u, u.co.deliverID);
			for (String k : new String[] { "custName", "mobile", "provinceName", "cityName", "countyName", "address" })
				ShopData.put(dl, k, a.optString(k));
			return dl;
		}
		if (u.co.ztMall == 0)
			return null;
		JSONObject m = d.malls.get(u.co.ztMall);
		return ShopData.put(dl, "mallID", m.optInt("id"), "zt_id", m.optInt("id"), "zt_name", m.optString("name"), "mallName", m.optString("name"),
				"custName", u.realName(), "mobile", AccountScopes.mobileOf(u),
				"provinceName", StoreScopes.region(d, m, 0), "cityName", StoreScopes.region(d, m, 1), "countyName", StoreScopes.region(d, m, 2),
				"address", m.optString("address"));
	}

	static JSONArray times(JSONObject mall, boolean on, boolean send) {
		JSONArray days = new JSONArray();
		int open = Integer.parseInt(mall.optString("open").substring(0, 2)), close = Integer.parseInt(mall.optString("close").substring(0, 2));
		for (int day = 1; on && day <= 2; day++) {
			JSONArray slots = new JSONArray();
			for (int h = open; h < close; h += 3) {
				String a = String.format("%02d:00", h), b = String.format("%02d:00", Math.min(h + 3, close));
				JSONObject slot = o("send_start_time", a, "send_end_time", b);
				slots.put(send ? ShopData.put(slot, "time_str", a + "," + b) : slot);
			}
			days.put(o("date", LocalDate.now().plusDays(day).toString(), "time", slots));
		}
		return days;
	}

	static Object coupon(ShopData d, Req r, boolean own) {
		User u = r.login();
		Checkout co = checkout(u, r);
		JSONObject c = null;
		for (JSONObject x : d.coupons.values())
			if (x.optString("code").equalsIgnoreCase(r.s("code")))
				c = x;
		if (c == null || own && !u.coupons.contains(c.optInt("id")))
			throw new Refuse(404, own ? "优惠券不可用" : "优惠码无效");
		if (u.usedCoupons.contains(c.optInt("id")))
			throw new Refuse(400, "该优惠券已使用");
		List<Line> lines = items(d, u, co.act);
		if (CartScopes.base(lines) < c.optDouble("min"))
			throw new Refuse(400, "订单金额未满" + c.optInt("min") + "元，不能使用");
		co.coupon = c.optInt("id");
		r.msg = "使用成功";
		return o("checkoutData", checkoutData(d, u, lines));
	}

	static Order submit(ShopData d, Req r, User u, Checkout co, String name, String mobile, String times, String remark) {
		List<Line> lines = items(d, u, co.act);
		Map<Integer, Integer> need = new HashMap<>();
		for (Line l : lines)
			if (l.group)
				for (int[] m : d.members(d.packages.get(l.id)))
					need.merge(m[0], m[1] * l.amount, Integer::sum);
			else
				need.merge(l.id, l.amount, Integer::sum);
		for (Map.Entry<Integer, Integer> e : need.entrySet())
			if (d.good(e.getKey()).optInt("stock") < e.getValue())
				throw new Refuse(400, d.good(e.getKey()).optString("name") + "库存不足");
		if (co.deliverID == 0 && co.ztMall == 0)
			throw new Refuse(400, "请选择收货地址或自提门店");
		double[] c = calc(d, u, lines);
		Order o = new Order();
		o.no = d.newBillNo();
		o.user = u.id;
		o.time = System.currentTimeMillis();
		o.lines = new ArrayList<>(lines);
		o.ziti = co.ztMall > 0;
		o.mall = o.ziti ? co.ztMall : r.mall().optInt("id");
		o.payType = co.payType;
		o.payStatus = co.payType == 1 ? 0 : 1;
		o.state = co.payType == 1 ? "toSend" : "unpaid";
		o.goods = c[0];
		o.subtract = c[1];
		o.couponMoney = c[2];
		o.freight = c[3];
		o.payable = c[4];
		o.coupon = c[2] > 0 ? co.coupon : 0;
		o.times = times;
		o.remark = remark;
		if (o.ziti) {
			JSONObject m = d.malls.get(co.ztMall);
			o.deliver = o("name", !name.isEmpty() ? name : u.realName(), "mobile", mobile.isEmpty() ? AccountScopes.mobileOf(u) : mobile,
					"address", m.optString("name") + " " + StoreScopes.fullAddress(d, m));
		} else {
			JSONObject a = d.address(u, co.deliverID);
			o.deliver = o("name", a.optString("custName"), "mobile", a.optString("mobile"),
					"address", a.optString("provinceName") + a.optString("cityName") + a.optString("countyName") + a.optString("address"));
		}
		for (Line l : lines)
			d.takeStock(l, 1);
		if (co.act.equals("now_buy"))
			u.nowBuy = null;
		else {
			Cart cart = d.cart("u" + u.id);
			cart.general.values().removeIf(v -> v[1] == 1);
			cart.groups.values().removeIf(v -> v[1] == 1);
			cart.exPromo = cart.exGoods = 0;
		}
		if (o.coupon > 0) {
			u.coupons.remove(o.coupon);
			u.usedCoupons.add(o.coupon);
		}
		u.use(o.mall);
		u.co = null;
		d.orders.put(o.no, o);
		return o;
	}

	static void cancel(ShopData d, User u, Order o) {
		for (Line l : o.lines)
			d.takeStock(l, -1);
		if (o.coupon > 0) {
			u.usedCoupons.remove(o.coupon);
			u.coupons.add(o.coupon);
		}
		o.state = "cancelled";
	}

	static Order order(ShopData d, User u, String no) {
		Order o = d.orders.get(no);
		if (o == null || o.user != u.id)
			throw new Refuse(404, "订单不存在");
		return o;
	}

	static String stateText(Order o) {
		switch (o.state) {
		case "unpaid":
			return "待支付";
		case "toSend":
			return o.ziti ? "待自提" : "待收货";
		case "done":
			return "已完成";
		default:
			return "已取消";
		}
	}

	static String time(Order o) {
		return ShopData.TIME.format(Instant.ofEpochMilli(o.time).atZone(ZoneId.systemDefault()));
	}
}
