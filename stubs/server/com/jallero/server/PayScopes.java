// Payment scopes: online pay choices, Alipay/WeChat order strings, shop-card payment, paid check, merchant pickup verification.
package com.jallero.server;

import static com.jallero.server.ShopData.money;
import static com.jallero.server.ShopData.o;

import com.jallero.server.ShopData.Order;
import com.jallero.server.ShopData.User;
import com.jallero.server.ShopServer.Refuse;
import com.jallero.server.ShopServer.Req;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayScopes {
	static void register(ShopServer s) {
		ShopData d = s.data;
		s.on("bill.billpay.orderPayType", r -> {
			Order o = OrderScopes.order(d, r.login(), r.s("bill_no"));
			if (!o.state.equals("unpaid"))
				return o("onlinepay", 0, "describe", "订单" + OrderScopes.stateText(o), "payArray", new JSONArray());
			List<JSONObject> pays = new ArrayList<>();
			JSONArray p = d.settings.getJSONArray("online");
			for (int i = 0; i < p.length(); i++)
				pays.add(o("payTypeID", p.getJSONArray(i).getInt(0), "payTypeName", p.getJSONArray(i).getString(1)));
			return o("onlinepay", 1, "describe", "订单" + o.no + "应付¥" + money(o.payable) + "，请选择支付方式", "payArray", ShopData.arr(pays));
		});
		ShopServer.Handler alipay = r -> {
			Order o = unpaid(d, r);
			String order = "out_trade_no=\"" + o.no + "\"&subject=\"订单" + o.no + "\"&total_fee=\"" + money(o.payable) + "\"&notify_url=\"" + s.logistics(o.no) + "\"";
			// The sign is the hex of the Java hash code of the order string, and sign_type is
			// still "RSA". Alipay expects an RSA signature made with the merchant's private key
			// and Base64-encoded, so this string only checks the client's parsing, not a real
			// payment.
			return o("signStr", order + "&sign=\"" + Integer.toHexString(order.hashCode()) + "\"&sign_type=\"RSA\"");
		};
		s.on("common.paytype.alipayPay", alipay);
		s.on("common.paytype.alipay", alipay);
		s.on("common.paytype.weixin", r -> {
			Order o = unpaid(d, r);
			JSONObject w = d.settings.getJSONObject("weixin");
			// The prepayid is built here from "wx", the bill number and the current second. With
			// WeChat Pay, the prepay id is issued by WeChat's unified-order API, so this value
			// would not open a real payment.
			return o("appid", w.getString("appid"), "partnerid", w.getString("partnerid"), "prepayid", "wx" + o.no + System.currentTimeMillis() / 1000,
					"md5_key", w.getString("md5_key"));
		});
		s.on("common.paytype.zdpay", r -> {
			Order o = unpaid(d, r);
			JSONObject card = d.cards.get(r.s("cardNo"));
			if (card == null)
				throw new Refuse(404, "卡号不存在");
			User owner = d.users.get(card.optInt("user"));
			String pwd = owner.info.optString("payPwd");
			if (pwd.isEmpty() || !pwd.equals(r.s("payPwd")))
				throw new Refuse(400, "支付密码错误");
			if (owner.balance + 1e-9 < o.payable)
				throw new Refuse(400, "卡内余额不足");
			owner.balance -= o.payable;
			d.log(owner, 1, -o.payable, "订单支付 " + o.no);
			paid(d, o, 10000);
			r.msg = "支付成功";
			return o("bill_no", o.no, "balance", money(owner.balance));
		});
		s.on("bill.billpay.isPay", r -> {
			Order o = OrderScopes.order(d, r.login(), r.s("bill_no"));
			if (o.payStatus != 2)
				throw new Refuse(402, "订单尚未支付");
			return o("bill_no", o.no, "payStatus", o.payStatus, "payTypeName", OrderScopes.payName(d, o.payType, true));
		});
		s.on("bill.verify.login", r -> {
			JSONObject m = d.merchants.get(r.i("external_no"));
			if (m == null || !m.optString("pwd").equals(r.s("pwd")))
				throw new Refuse(400, "商家账号或密码错误");
			r.msg = "登录成功";
			return o("external_no", m.optString("external_no"), "mallID", m.optInt("mallID"), "employee_number", m.optString("employee_number"));
		});
		s.on("bill.verify.finish", r -> {
			JSONObject m = null;
			for (JSONObject x : d.merchants.values())
				if (x.optString("employee_number").equals(r.s("employee_number")))
					m = x;
			if (m == null)
				throw new Refuse(401, "请先登录商家账号");
			Order o = d.orders.get(r.need("bill_no", "请输入订单号"));
			if (o == null)
				throw new Refuse(404, "订单不存在");
			if (o.mall != m.optInt("mallID"))
				throw new Refuse(403, "该订单不属于本门店");
			if (!o.state.equals("toSend"))
				throw new Refuse(400, "订单" + OrderScopes.stateText(o) + "，不能妥投");
			if (o.payStatus != 2)
				paid(d, o, o.payType);
			o.state = "done";
			r.msg = "妥投成功";
			return o("bill_no", o.no, "state", OrderScopes.stateText(o));
		});
	}

	static Order unpaid(ShopData d, Req r) {
		Order o = OrderScopes.order(d, r.login(), r.s("bill_no"));
		if (!o.state.equals("unpaid"))
			throw new Refuse(400, "订单" + OrderScopes.stateText(o) + "，无需支付");
		return o;
	}

	static void paid(ShopData d, Order o, int payType) {
		o.payType = payType;
		o.payStatus = 2;
		if (o.state.equals("unpaid"))
			o.state = "toSend";
		d.addPoints(d.users.get(o.user), o.payable, "订单消费 " + o.no);
	}
}
