// Store scopes: choosing a store, nearby/all/used store lists with distances, the notice and the store cities.
package com.jallero.server;

import static com.jallero.server.ShopData.arr;
import static com.jallero.server.ShopData.o;
import static com.jallero.server.ShopData.page;

import com.jallero.server.ShopData.User;
import com.jallero.server.ShopServer.Refuse;
import com.jallero.server.ShopServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers the store handlers on the server's shared ShopData. Choosing a store sets a logged-in
 * user's current mall. The list scopes keep only stores whose mention is 1 when pickup is asked,
 * sort by haversine distance when both longitude and latitude are given, then page and render each
 * row through json. The city scope keeps one entry per distinct city id, and coordinates that
 * don't parse give a 400 Refuse.
 */
public class StoreScopes {
	static void register(ShopServer s) {
		ShopData d = s.data;
		s.on("mall.lbs.choose", r -> {
			JSONObject m = d.malls.get(r.i("mallID"));
			if (m == null)
				throw new Refuse(404, "门店不存在");
			User u = r.user();
			if (u != null) {
				u.mall = m.optInt("id");
				u.use(u.mall);
			}
			return o("mallID", m.optInt("id"), "mallName", m.optString("name"), "mallareaID", m.optInt("area"), "is_send", m.optString("send"));
		});
		s.on("mall.lbs.nearby", r -> stores(d, r, false));
		s.on("mall.mall.getList", r -> stores(d, r, false));
		s.on("bill.checkout.getNearMallZt", r -> stores(d, r, true));
		s.on("mall.lbs.used", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (int id : r.login().malls)
				rows.add(0, json(d, d.malls.get(id), r.s("longitude"), r.s("latitude")));
			return arr(rows);
		});
		s.on("mall.lbs.setting", r -> o("mall_notice", d.settings.optString("mall_notice")));
		s.on("mall.lbs.city", r -> {
			Map<Integer, JSONObject> cities = new LinkedHashMap<>();
			for (JSONObject m : d.malls.values()) {
				int city = m.optJSONArray("region").optInt(1);
				cities.put(city, o("cityid", city, "cityName", d.regions.get(city).optString("name")));
			}
			return arr(new ArrayList<>(cities.values()));
		});
	}

	static JSONObject stores(ShopData d, Req r, boolean pickup) {
		String lng = r.s("longitude"), lat = r.s("latitude");
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject m : d.malls.values())
			if (!pickup || m.optInt("mention") == 1)
				all.add(m);
		if (!lng.isEmpty() && !lat.isEmpty())
			all.sort(Comparator.comparingDouble(m -> km(m, lng, lat)));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject m : page(all, r.i("page"), r.i("rp")))
			rows.add(json(d, m, lng, lat));
		return o("count", all.size(), "mall_count", all.size(), "list", arr(rows));
	}

	static JSONObject json(ShopData d, JSONObject m, String lng, String lat) {
		String open = m.optString("open"), close = m.optString("close");
		boolean send = m.optInt("send") == 1, mention = m.optInt("mention") == 1;
		return o("mallID", m.optInt("id"), "mallName", m.optString("name"), "mallCode", m.optString("code"), "mallareaID", m.optInt("area"),
				"provinceName", region(d, m, 0), "cityName", region(d, m, 1), "countyName", region(d, m, 2), "address", m.optString("address"),
				"mention", mention ? "1" : "0", "is_send", send ? "1" : "0", "business_start_time", open, "business_end_time", close,
				"business_time", open + "-" + close, "phone", m.optString("phone"), "send_distance", m.optString("send_distance"), "line", m.optString("line"),
				"line_distance", lng.isEmpty() || lat.isEmpty() ? "" : String.format(Locale.ROOT, "%.1fkm", km(m, lng, lat)),
				"mall_tags", arr(List.of(tag(send ? "可配送" : "不配送", send), tag(mention ? "可自提" : "不自提", mention))));
	}

	static JSONObject tag(String name, boolean on) {
		String c = on ? "#ff5416" : "#999999";
		return o("tag_name", name, "bg_color", "#ffffff", "word_color", c, "border_color", c);
	}

	static String region(ShopData d, JSONObject m, int i) {
		return d.regions.get(m.optJSONArray("region").optInt(i)).optString("name");
	}

	static String fullAddress(ShopData d, JSONObject m) {
		return region(d, m, 0) + region(d, m, 1) + region(d, m, 2) + m.optString("address");
	}

	static double km(JSONObject m, String lng, String lat) {
		try {
			double la1 = Math.toRadians(m.optDouble("lat")), la2 = Math.toRadians(Double.parseDouble(lat));
			double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(lng) - m.optDouble("lng"));
			double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
			return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
		} catch (NumberFormatException e) {
			throw new Refuse(400, "坐标不正确");
		}
	}
}
