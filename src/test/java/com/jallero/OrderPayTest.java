/*
 * Robolectric tests for paying a submitted order on OrderSubmitSuccessActivity. order builds an
 * order through the same server calls checkout makes, and paying starts the pay screen with the
 * extras CheckOrderActivity passes. Tests cover cash on delivery, payment by stored-value card
 * with right and wrong passwords, and Alipay results set through PayTask's test hook, checking the
 * order state and the user's balance afterwards.
 */
package com.jallero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jallero.jinnong.R;
import com.jallero.server.ShopData;
import com.jallero.shop.activitys.OrderSubmitSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Step 11: pay an order on OrderSubmitSuccessActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {
	@Before
	public void setUp() {
		AppDriver.freshServer();
		AppDriver.login();
	}

	/** Submits the cart with good 101 x2 as checkout does (payTypeID 1 cash on delivery, 2 online; delivered or picked up at store 1) and returns the order. */
	static ShopData.Order order(int payTypeID, boolean pickup) throws Exception {
		// The server calls must run in checkout's order: add to cart, load checkout, switch to
		// pickup if asked, choose the pay type, submit. The returned Order is the server's own
		// object, so tests see later state changes on it.
		AppDriver.call("cart.cart.add", "{productId:101,amount:2,goodsType:1}");
		AppDriver.call("bill.checkout.load", "{act:'shop_cart'}");
		if (pickup)
			AppDriver.call("bill.checkout.toAddressAndChoose", "{act:'shop_cart'}");
		AppDriver.call("bill.checkout.loadPay", "{act:'shop_cart',payTypeID:" + payTypeID + "}");
		String no = AppDriver.call("bill.billSubmit.add", "{act:'shop_cart'}").getJSONObject("data").getString("bill_no");
		return AppDriver.server().data.orders.get(no);
	}

	/** The pay screen as CheckOrderActivity starts it. */
	static OrderSubmitSuccessActivity paying(ShopData.Order o, String style) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderSubmitSuccessActivity.class);
		// The payable is shown as ¥ plus ShopData.money, e.g. ¥30.60 for two units of 101
		// delivered.
		i.putExtra("bill_no", o.no).putExtra("bill_payable", "¥" + ShopData.money(o.payable)).putExtra("order_pay_style", style);
		return AppDriver.start(OrderSubmitSuccessActivity.class, i);
	}

	static String text(OrderSubmitSuccessActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void cashOnDeliveryShowsTheOrder() throws Exception {
		ShopData.Order o = order(1, false);
		OrderSubmitSuccessActivity a = paying(o, "货到付款");
		assertEquals(o.no, text(a, R.id.pay_crash_orderid));
		assertEquals("¥30.60", text(a, R.id.pay_crash_total));
		assertEquals("货到付款", text(a, R.id.pay_crash_payment));
		assertEquals(View.GONE, a.findViewById(R.id.order_pay_online_2).getVisibility());
	}

	@Test
	public void orderNotOpenForOnlinePayShowsTheOrder() throws Exception {
		ShopData.Order o = order(1, false);
		// With no pay style the screen still falls back to showing the order.
		OrderSubmitSuccessActivity a = paying(o, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_pay_crash_layout).getVisibility());
		assertEquals(o.no, text(a, R.id.pay_crash_orderid));
	}

	static void payByCard(OrderSubmitSuccessActivity a, String password) {
		ListView list = a.findViewById(R.id.pay_listview);
		// Row 2 must be the stored-value card entry; its title is checked before it is tapped.
		assertEquals("储值卡支付", ((TextView) list.getChildAt(2).findViewById(R.id.pay_title)).getText().toString());
		list.performItemClick(list.getChildAt(2), 2, 2);
		AppDriver.click(a, R.id.pay_online_btn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.put_cartnumber)).setText("8800000001");
		((TextView) dialog.findViewById(R.id.put_pasword)).setText(password);
		dialog.findViewById(R.id.sure_tv).performClick();
		AppDriver.settle();
	}

	@Test
	public void payByShopCard() throws Exception {
		ShopData.Order o = order(2, false);
		OrderSubmitSuccessActivity a = paying(o, "在线支付");
		payByCard(a, "666666");
		// The server records the HTTP method of each call.
		assertEquals("the card password travels in a form post, not in the address", "POST", AppDriver.server().method.get("common.paytype.zdpay"));
		assertEquals(2, o.payStatus);
		// The card starts at 200 and pays the 30.60 payable; the delta absorbs double rounding.
		assertEquals(200 - 30.6, AppDriver.server().data.users.get(1001).balance, 0.001);
		assertEquals("恭喜您，订单支付成功!", text(a, R.id.gongxi_callback));
		assertEquals(o.no, text(a, R.id.pay_crash_orderid));
	}

	@Test
	public void wrongCardPasswordRefused() throws Exception {
		ShopData.Order o = order(2, false);
		OrderSubmitSuccessActivity a = paying(o, "在线支付");
		payByCard(a, "111111");
		assertEquals("支付密码错误", AppDriver.toast());
		assertEquals("unpaid", o.state);
		// A refused password must leave the balance untouched at 200.
		assertEquals(200, AppDriver.server().data.users.get(1001).balance, 0.001);
	}

	@Test
	public void alipayUnpaidKeepsOrderUnpaid() throws Exception {
		ShopData.Order o = order(2, false);
		OrderSubmitSuccessActivity a = paying(o, "在线支付");
		// No PayTask result is set here, and the screen reports failure, keeps the order unpaid
		// and leaves order_pay_online_3 visible.
		AppDriver.click(a, R.id.pay_online_btn);
		assertEquals("支付失败", AppDriver.toast());
		assertEquals("unpaid", o.state);
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_pay_online_3).getVisibility());
	}

	@Test
	public void alipayPaidShowsPaidView() throws Exception {
		ShopData.Order o = order(2, false);
		OrderSubmitSuccessActivity a = paying(o, "在线支付");
		// resultStatus 9000 is Alipay's success status. The hook is reset in finally so the paid
		// result cannot reach later tests.
		PayTask.setResultForTest("resultStatus={9000};result={};memo={}");
		try {
			AppDriver.click(a, R.id.pay_online_btn);
		} finally {
			PayTask.setResultForTest(null);
		}
		assertTrue(AppDriver.texts(a.getWindow().getDecorView()).contains("恭喜您，订单支付成功!"));
		assertEquals(View.GONE, a.findViewById(R.id.order_pay_online_3).getVisibility());
	}
}
