/*
 * Robolectric tests of checkout with home delivery. setUp resets the server, sets the
 * shop.location system property and logs in, and tearDown clears that property again so it does
 * not leak into other test classes in the same JVM. checkout and pickTime are shared helpers:
 * BackgroundJobsTest and CartTest call them to reach a checkout screen and pick a delivery slot.
 * The tests check the values the screen shows, what the server stores for a submitted order or a
 * chosen address, and refusals for a missing time or a bad coupon.
 */
package com.jallero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jallero.jinnong.R;
import com.jallero.server.ShopData;
import com.jallero.shop.activitys.CartActivity;
import com.jallero.shop.activitys.CheckAddressActivity;
import com.jallero.shop.activitys.CheckOrderActivity;
import com.jallero.shop.activitys.CouponActivity;
import com.jallero.shop.activitys.OrderSubmitSuccessActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Step 09: checkout with home delivery. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
	@Before
	public void setUp() {
		AppDriver.freshServer();
		System.setProperty("shop.location", "39.9087,116.4609,北京市,建国路");
		AppDriver.login();
	}

	@After
	public void tearDown() {
		System.clearProperty("shop.location");
	}

	/** The checkout the cart opens with good 101 in the cart. */
	static CheckOrderActivity checkout() {
		AppDriver.addToCart(101);
		// Good 101 is added before the screen starts, so the checkout has a line to show. Callers
		// that need other goods add them themselves.
		return AppDriver.start(CheckOrderActivity.class, new Intent().putExtra("CartActivity", "1"));
	}

	/** Picks the given row of the time popup the given time row opens. */
	static void pickTime(CheckOrderActivity co, int timeRow, int pos) {
		AppDriver.click(co, timeRow);
		View pop = AppDriver.popup();
		((AdapterView<?>) pop.findViewById(R.id.choose_time_listview)).performItemClick(null, pos, pos);
		pop.findViewById(R.id.choose_time_confirm).performClick();
	}

	static String text(CheckOrderActivity co, int id) {
		return AppDriver.texts(co.findViewById(id)).toString();
	}

	@Test
	public void cartToSubmittedOrder() {
		AppDriver.addToCart(101);
		AppDriver.addToCart(201);
		CartActivity cart = AppDriver.start(CartActivity.class);
		// Unticking the second row (rice) leaves only the apple selected. The checkout then shows
		// one item at 17.80, and the rice stays in the server cart after the order.
		CartTest.row(cart, 1).findViewById(R.id.cart_product_check_layout).performClick();
		AppDriver.settle();
		AppDriver.click(cart, R.id.cart_gocheck);
		CheckOrderActivity co = AppDriver.followTo(CheckOrderActivity.class);
		assertEquals("[收货人：, 张三, 13800000001, 北京市-北京市-朝阳区-建国路99号, 更换]", text(co, R.id.delivery_linearLayout));
		assertEquals("[1, 共计1件]", text(co, R.id.check_product_layout));
		assertEquals("[¥17.80]", text(co, R.id.check_price_total));
		assertEquals("[在线支付]", text(co, R.id.check_payment));
		pickTime(co, R.id.check_normal_choose_time_layout, 1);
		// The chosen slot is shown after a prefix, so only its ending is checked.
		assertTrue(text(co, R.id.check_normal_choose_time).endsWith("  11:00-14:00]"));
		AppDriver.click(co, R.id.check_submit);
		OrderSubmitSuccessActivity ok = AppDriver.followTo(OrderSubmitSuccessActivity.class);
		// The server was reset in setUp, so the only stored order is the one submitted here.
		ShopData.Order o = AppDriver.server().data.orders.values().iterator().next();
		assertEquals(o.no, ok.getIntent().getStringExtra("bill_no"));
		assertEquals("¥17.80", ok.getIntent().getStringExtra("bill_payable"));
		assertEquals("在线支付", ok.getIntent().getStringExtra("order_pay_style"));
		assertEquals(101, o.lines.get(0).id);
		assertEquals("11:00-14:00", o.times);
		assertEquals("[201]", AppDriver.server().data.cart("u1001").general.keySet().toString());
		// The cart screen opened earlier must have refreshed to show only the goods left.
		String left = AppDriver.texts(cart.getWindow().getDecorView()).toString();
		assertTrue(left, left.contains("东北大米") && !left.contains("红富士苹果"));
	}

	@Test
	public void storeWithoutDeliveryTimesSubmits() {
		// With mallID 2 stored before checkout, the delivery-time section is hidden. The submit
		// goes through without a time, and the order records mall 2.
		new com.jallero.core.StoreHelper(RuntimeEnvironment.getApplication()).setInteger("mallID", 2);
		CheckOrderActivity co = checkout();
		assertEquals(View.GONE, co.findViewById(R.id.peision_linearLayout).getVisibility());
		AppDriver.click(co, R.id.check_submit);
		OrderSubmitSuccessActivity ok = AppDriver.followTo(OrderSubmitSuccessActivity.class);
		assertEquals(2, AppDriver.server().data.orders.get(ok.getIntent().getStringExtra("bill_no")).mall);
	}

	@Test
	public void cartAndCheckoutStopTheirImageQueuesWhenClosed() {
		AppDriver.addToCart(101);
		// The baseline is taken before either screen opens, so closing both must bring the count
		// back to it.
		int before = AppDriver.volleyQueues();
		CartActivity cart = AppDriver.start(CartActivity.class);
		AppDriver.click(cart, R.id.cart_gocheck);
		CheckOrderActivity co = AppDriver.followTo(CheckOrderActivity.class);
		MyOrderTest.closeAndCheckQueues(before, co, cart);
	}

	@Test
	public void changeTheAddress() {
		ShopData.User u = AppDriver.server().data.users.get(1001);
		// addAddress returns the new address's deliverID. Choosing row 1 must finish the address
		// list, store that id on the user's co, and refresh the checkout's address block, while
		// the total stays 17.80.
		int id = AppDriver.server().data.addAddress(u, "李四", "13900000009", 1, 101, 10102, "中关村1号").optInt("deliverID");
		CheckOrderActivity co = checkout();
		AppDriver.click(co, R.id.check_normal_change);
		CheckAddressActivity ca = AppDriver.followTo(CheckAddressActivity.class);
		AdapterView<?> list = ca.findViewById(R.id.address_list);
		assertEquals(2, list.getAdapter().getCount());
		AppDriver.row(list, 1).findViewById(R.id.shang_address).performClick();
		AppDriver.settle();
		assertTrue(ca.isFinishing());
		assertEquals(id, u.co.deliverID);
		assertEquals("[收货人：, 李四, 13900000009, 北京市-北京市-海淀区-中关村1号, 更换]", text(co, R.id.delivery_linearLayout));
		assertEquals("[¥17.80]", text(co, R.id.check_price_total));
	}

	@Test
	public void unknownCouponCodeIsRefused() {
		CheckOrderActivity co = checkout();
		AppDriver.click(co, R.id.check_card_coupon_layout);
		CouponActivity cp = AppDriver.followTo(CouponActivity.class);
		AppDriver.type(cp, R.id.coupon_number, "NOPE");
		AppDriver.click(cp, R.id.use_coupon);
		// An unknown code shows a toast, keeps the coupon page open and leaves the user's coupon
		// at 0.
		assertEquals("优惠码无效", AppDriver.toast());
		assertFalse(cp.isFinishing());
		assertEquals(0, AppDriver.server().data.users.get(1001).co.coupon);
	}

	@Test
	public void submitWithoutTimeIsRefused() {
		CheckOrderActivity co = checkout();
		AppDriver.click(co, R.id.check_submit);
		// Submitting without a delivery time shows a dialog, and no order reaches the server.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[请选择送货时间!, 确定]", AppDriver.texts(d.getWindow().getDecorView()).toString());
		assertTrue(AppDriver.server().data.orders.isEmpty());
	}

	@Test
	public void deleteAboveTheDefaultAndComeBack() {
		ShopData.User u = AppDriver.server().data.users.get(1001);
		AppDriver.server().data.addAddress(u, "李四", "13900000009", 1, 101, 10102, "中关村1号");
		AppDriver.click(checkout(), R.id.check_normal_change);
		CheckAddressActivity ca = AppDriver.followTo(CheckAddressActivity.class);
		AdapterView<?> list = ca.findViewById(R.id.address_list);
		// Row 1 is made the default first, and then row 0 above it is deleted and confirmed.
		AppDriver.row(list, 1).findViewById(R.id.isDefault_Layout).performClick();
		AppDriver.settle();
		AppDriver.row(list, 0).findViewById(R.id.delete_tv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertEquals("删除成功", AppDriver.toast());
		// The activity is resumed by hand so that its list reloads from the server, leaving one
		// address, the added one.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(ca);
		AppDriver.settle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("李四", AppDriver.texts(AppDriver.row(list, 0)).get(0));
	}
}
