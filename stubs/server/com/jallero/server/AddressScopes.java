// Address scopes: each user's delivery addresses (list, add/edit, default, delete) and the province/city/district lists.
package com.jallero.server;

import static com.jallero.server.ShopData.arr;
import static com.jallero.server.ShopData.o;
import static com.jallero.server.ShopData.page;

import com.jallero.server.ShopData.User;
import com.jallero.server.ShopServer.Refuse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressScopes {
	static void register(ShopServer s) {
		ShopData d = s.data;
		s.on("customer.deliver.deliverList", r -> {
			User u = r.login();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : page(u.addrs, r.i("page"), r.i("rp")))
				rows.add(new JSONObject(a.toString()));
			return o("count", u.addrs.size(), "deliverArray", arr(rows));
		});
		s.on("customer.deliver.edit", r -> {
			User u = r.login();
			String name = r.need("custName", "收货人不能为空"), m = r.s("mobile");
			ShopData.requireMobile(m);
			String addr = r.need("address", "详细地址不能为空");
			JSONObject a;
			if (r.i("deliverID") > 0) {
				a = d.address(u, r.i("deliverID"));
				d.setAddress(a, name, m, r.i("provinceid"), r.i("cityid"), r.i("countyid"), addr);
			} else
				a = d.addAddress(u, name, m, r.i("provinceid"), r.i("cityid"), r.i("countyid"), addr);
			r.msg = "保存成功";
			return o("deliverID", a.optInt("deliverID"));
		});
		s.on("customer.deliver.setDeliverStatus", r -> {
			User u = r.login();
			JSONObject a = d.address(u, r.i("deliverID"));
			for (JSONObject x : u.addrs)
				ShopData.put(x, "isDefault", x == a ? 1 : 0);
			r.msg = "设置成功";
			return o("deliverID", a.optInt("deliverID"));
		});
		s.on("customer.deliver.deleDeliver", r -> {
			User u = r.login();
			JSONObject a = d.address(u, r.i("deliverID"));
			u.addrs.remove(a);
			if (a.optInt("isDefault") == 1 && !u.addrs.isEmpty())
				ShopData.put(u.addrs.get(0), "isDefault", 1);
			r.msg = "删除成功";
			return o("message", "删除成功", "count", u.addrs.size());
		});
		s.on("sys.regionlist.search", r -> {
			int level = r.i("regionLevel"), parent = level == 1 ? 0 : r.i("parentID");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject x : d.regions.values())
				if (x.optInt("level") == level && x.optInt("parent") == parent)
					rows.add(o("id", x.optInt("id"), "name", x.optString("name")));
			if (rows.isEmpty())
				throw new Refuse(404, "地区不存在");
			return o("List", arr(rows));
		});
	}
}
