// Account scopes: settings, login/session, registration with SMS codes, profile, passwords, balance/points, shop card.
package com.jallero.server;

import static com.jallero.server.ShopData.arr;
import static com.jallero.server.ShopData.money;
import static com.jallero.server.ShopData.o;
import static com.jallero.server.ShopData.page;
import static com.jallero.server.ShopData.put;

import com.jallero.server.ShopData.Cart;
import com.jallero.server.ShopData.User;
import com.jallero.server.ShopServer.Raw;
import com.jallero.server.ShopServer.Refuse;
import com.jallero.server.ShopServer.Req;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AccountScopes {
	static final SecureRandom RND = new SecureRandom();

	static void register(ShopServer s) {
		ShopData d = s.data;
		s.on("common.system.setting", r -> {
			JSONObject c = d.settings.getJSONObject("cart");
			return o("is_choose_goods_by_mall", d.settings.getString("is_choose_goods_by_mall"), "cart",
					o("category_cart_img", s.img(c.getString("category_cart_img")), "search_cart_img", s.img(c.getString("search_cart_img")),
							"list_cart_img", s.img(c.getString("list_cart_img"))));
		});
		s.on("customer.login.syncapp", r -> {
			User u = r.user();
			if (u == null && r.i("pcustID") != 0)
				throw new Refuse(404, "用户不存在");
			if (u != null)
				r.bind(u);
			return o("userId", u == null ? 0 : u.id, "session_id", r.s("session_id"));
		});
		s.on("customer.login.userLogin", r -> {
			String name = r.need("userName", "手机号不能为空"), pwd = r.need("userPassword", "密码不能为空");
			User u = byName(d, name);
			if (u == null || !u.info.optString("password").equals(pwd))
				throw new Refuse(400, "用户名或密码错误");
			signIn(d, r, u);
			r.msg = "登录成功";
			return o("userName", u.name(), "userId", u.id, "mallID", u.mall, "mallareaID", d.malls.get(u.mall).optInt("area"));
		});
		s.on("customer.login.logout", r -> {
			User u = r.login();
			d.sessions.values().removeIf(id -> id == u.id);
			r.msg = "退出成功";
			return o("userId", u.id);
		});
		s.on("customer.dxyz.getCode", r -> {
			String m = r.s("mobile"), type = r.s("type");
			ShopData.requireMobile(m);
			if (type.equals("register") && byName(d, m) != null)
				throw new Refuse(400, "该手机号已注册");
			if (!type.equals("register") && byName(d, m) == null)
				throw new Refuse(404, "该手机号未注册");
			d.sms.put(m, String.format("%06d", RND.nextInt(1000000)));
			r.msg = "验证码已发送";
			return o("message", "验证码已发送至" + ShopData.mask(m));
		});
		s.on("customer.login.userRegister", r -> {
			String m = r.s("mobile");
			ShopData.requireMobile(m);
			if (byName(d, m) != null)
				throw new Refuse(400, "该手机号已注册");
			checkCode(d, m, r.s("dxyz"));
			String pwd = newPassword(r, "userPassword", "reUserPassword");
			int id = 1;
			for (int k : d.users.keySet())
				id = Math.max(id, k + 1);
			User u = d.addUser(id, o("userName", m, "password", pwd, "payPwd", "", "name", "", "nickName", "", "email", "", "sex", 3,
					"marital", 0, "birthday", "", "idCard", "", "rank", "普通会员"));
			u.mall = r.mall().optInt("id");
			u.malls.add(u.mall);
			d.sms.remove(m);
			signIn(d, r, u);
			r.msg = "注册成功";
			return o("userId", u.id, "userName", u.name(), "message", "注册成功");
		});
		s.on("customer.customer.custAuthentication", r -> {
			String m = r.s("mobile");
			User u = userOr(d, r, m);
			if (!mobileOf(u).equals(m) && !u.name().equals(m))
				throw new Refuse(400, "手机号与当前账号不符");
			checkCode(d, m, r.s("dxyz"));
			d.sms.remove(m);
			u.verified = true;
			if (r.user() == null)
				d.recoveries.put(r.s("token"), u.id);
			r.msg = "验证成功";
			return o("userId", u.id);
		});
		s.on("customer.customer.appCustChangePwd", r -> changePwd(r, "password", "newPassword", "reNewPassword", "密码修改成功"));
		s.on("customer.customer.appChangePayPwd", r -> changePwd(r, "payPwd", "newPayPwd", "reNewPayPwd", "支付密码设置成功"));
		s.on("customer.center.get", r -> {
			User u = r.login();
			int n = 0;
			for (int c : u.coupons)
				if (!u.usedCoupons.contains(c))
					n++;
			String card = cardOf(d, u);
			JSONObject data = o("custID", u.name(), "card_coupon_num", n, "cardNo", card == null ? "" : card);
			return card == null ? data : put(data, "rankName", u.info.optString("rank"));
		});
		s.on("customer.account.get", r -> {
			User u = r.login();
			if (r.i("type") == 1)
				return o("balance", money(u.balance));
			if (r.i("type") == 2)
				return o("points", u.points);
			throw new Refuse(400, "账户类型不正确");
		});
		s.on("customer.account.log", r -> {
			User u = r.login();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject l : u.log)
				if (l.optInt("type") == r.i("type"))
					rows.add(o("createTime", l.opt("createTime"), "changeAccount", l.opt("changeAccount"), "source", l.opt("source")));
			return o("count", rows.size(), "points", arr(page(rows, r.i("page"), r.i("rp"))));
		});
		s.on("customer.center.getUserInfo", r -> {
			User u = r.login();
			JSONObject i = u.info;
			return o("birthday", i.optString("birthday"), "name", i.optString("name"), "mobile", mobileOf(u), "email", i.optString("email"),
					"maritalStatus", i.optInt("marital"), "identityCard", i.optString("idCard"), "nickName", i.optString("nickName"), "sexy", i.optInt("sex", 3));
		});
		s.on("customer.center.userInformation", r -> {
			User u = r.login();
			String m = r.s("mobile").isEmpty() ? r.s("phoneNum") : r.s("mobile");
			r.need("name", "姓名不能为空");
			ShopData.requireMobile(m);
			if (r.i("sex") < 1 || r.i("sex") > 3 || r.i("maritalStatus") < 0 || r.i("maritalStatus") > 2)
				throw new Refuse(400, "性别或婚姻状况不正确");
			if (!r.s("email").isEmpty() && !r.s("email").contains("@"))
				throw new Refuse(400, "邮箱格式不正确");
			put(u.info, "name", r.s("name"), "mobile", m, "sex", r.i("sex"), "marital", r.i("maritalStatus"), "nickName", r.s("nickName"),
					"birthday", r.s("birthday"), "email", r.s("email"), "idCard", r.s("identityCard"));
			r.msg = "保存成功";
			return o("userId", u.id);
		});
		s.on("customer.appcard.open", r -> {
			String m = r.need("mobile", "手机号不能为空"), name = r.need("name", "姓名不能为空"), pwd = r.need("pwd", "密码不能为空");
			User u = userOr(d, r, m);
			if (cardOf(d, u) != null)
				throw new Refuse(400, "您已开通会员卡");
			String no = String.format("88%08d", d.cards.size() + 1);
			d.cards.put(no, o("no", no, "user", u.id));
			String sex = r.s("sexy");
			put(u.info, "name", name, "payPwd", pwd, "nickName", r.s("nickName"), "birthday", r.s("birthday"), "email", r.s("email"),
					"idCard", r.s("IDcard"), "sex", sex.equals("男") ? 1 : sex.equals("女") ? 2 : u.info.optInt("sex", 3), "recommender", r.s("recommender"));
			r.msg = "开卡成功";
			return o("cardNo", no);
		});
		s.on("checklogin", r -> {
			User u = d.users.get(r.i("userId"));
			if (u == null || !u.name().equals(r.s("userName")))
				return new Raw(401, o("code", 401, "data", o("errorCode", 2000020005, "message", "登录已失效，请重新登录")));
			String token = UUID.randomUUID().toString().replace("-", "");
			d.sessions.put(token, u.id);
			return new Raw(200, o("code", 200, "data", o("userName", u.name(), "userId", u.id, "token", token)));
		});
		s.on("apkcheck", r -> {
			JSONObject apk = d.settings.getJSONObject("apk");
			if (r.i("versionCode") >= apk.getInt("versionCode"))
				return new Raw(304, o());
			return new Raw(200, o("code", 200, "data", o("apkPath", s.base() + "/apk/" + apk.getString("file"), "versionCode", apk.getInt("versionCode"),
					"versionName", apk.getString("versionName"))));
		});
	}

	static User byName(ShopData d, String name) {
		for (User u : d.users.values())
			if (u.name().equals(name))
				return u;
		return null;
	}

	/** The logged-in user, else the one registered with this mobile. */
	static User userOr(ShopData d, Req r, String mobile) {
		User u = r.user();
		if (u == null)
			u = byName(d, mobile);
		if (u == null)
			throw new Refuse(404, "该手机号未注册");
		return u;
	}

	static String mobileOf(User u) {
		return u.info.optString("mobile", u.name());
	}

	static String cardOf(ShopData d, User u) {
		for (JSONObject c : d.cards.values())
			if (c.optInt("user") == u.id)
				return c.optString("no");
		return null;
	}

	static void checkCode(ShopData d, String mobile, String code) {
		if (code.isEmpty() || !code.equals(d.sms.get(mobile)))
			throw new Refuse(400, "验证码错误");
	}

	static void signIn(ShopData d, Req r, User u) {
		Cart anon = d.carts.remove("t" + r.s("token"));
		r.bind(u);
		if (anon == null)
			return;
		Cart c = d.cart("u" + u.id);
		for (Map.Entry<Integer, int[]> e : anon.general.entrySet())
			c.add(false, e.getKey(), e.getValue());
		for (Map.Entry<Integer, int[]> e : anon.groups.entrySet())
			c.add(true, e.getKey(), e.getValue());
	}

	static String newPassword(Req r, String key, String againKey) {
		String pwd = r.s(key);
		if (pwd.length() < 6)
			throw new Refuse(400, "密码至少6位");
		if (!pwd.equals(r.s(againKey)))
			throw new Refuse(400, "两次输入的密码不一致");
		return pwd;
	}

	/** The logged-in user's password, or, with no login, that of the user this device verified by phone and code. */
	static Object changePwd(Req r, String field, String k1, String k2, String done) {
		Integer recovered = r.d.recoveries.get(r.s("token"));
		User u = r.user() == null && recovered != null ? r.d.users.get(recovered) : r.login();
		if (!u.verified)
			throw new Refuse(403, "请先验证身份");
		put(u.info, field, newPassword(r, k1, k2));
		u.verified = false;
		r.msg = done;
		return o("userId", u.id);
	}
}
