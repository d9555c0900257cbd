/*
 * Robolectric tests for checkout with store pickup: from the cart to CheckOrderActivity, then its
 * pickup tab, CheckAddressActivity, which lists stores by distance from a location faked through
 * the shop.location property (latitude, longitude, city, place). Tests pick a store and submit,
 * relocate through a city search, page through more stores than fit on one page, and clear stores
 * on the server. tearDown clears the property so no location leaks between tests.
 */
package com.jallero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.server.ShopData;
import com.jallero.shop.activitys.CartActivity;
import com.jallero.shop.activitys.CheckAddressActivity;
import com.jallero.shop.activitys.CheckOrderActivity;
import com.jallero.shop.activitys.LocationError_SelectionActivity;
import com.jallero.shop.activitys.OrderSubmitSuccessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

/** Step 10: checkout with store pickup. */
@RunWith(RobolectricTestRunner.class)
public class PickupCheckoutTest {
	@Before
	public void setUp() {
		AppDriver.freshServer();
		AppDriver.login();
	}

	@After
	public void tearDown() {
		System.clearProperty("shop.location");
	}

	/** Checkout from the cart with good 101, then its pickup tab. */
	static CheckAddressActivity pickup(CheckOrderActivity[] co) {
		// The one-element array returns the checkout screen to the caller alongside the pickup
		// screen.
		AppDriver.addToCart(101);
		CartActivity cart = AppDriver.start(CartActivity.class);
		AppDriver.click(cart, R.id.cart_gocheck);
		co[0] = AppDriver.followTo(CheckOrderActivity.class);
		AppDriver.click(co[0], R.id.check_self_change);
		return AppDriver.followTo(CheckAddressActivity.class);
	}

	static List<String> stores(CheckAddressActivity ca) {
		ListView list = ca.findViewById(R.id.store_mention_store_listview);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItemViewType(i) >= 0)
				out.add(AppDriver.texts(AppDriver.row(list, i)).get(0));
		return out;
	}

	@Test
	public void pickupOrderFromCart() {
		// From this Shanghai location 浦东店 is nearest, so it is row 0.
		System.setProperty("shop.location", "31.2304,121.4737,上海市,人民广场");
		CheckOrderActivity[] co = new CheckOrderActivity[1];
		CheckAddressActivity ca = pickup(co);
		((AdapterView<?>) ca.findViewById(R.id.store_mention_store_listview)).performItemClick(null, 0, 0);
		AppDriver.settle();
		assertTrue(ca.isFinishing());
		assertEquals("[浦东店, 上海市上海市浦东新区世纪大道100号, 更换门店]", AppDriver.texts(co[0].findViewById(R.id.zi_ti_linear)).subList(0, 3).toString());
		// The total is just the ¥12.80 price line; no ¥5.00 delivery fee is added for pickup.
		assertEquals("[¥12.80]", AppDriver.texts(co[0].findViewById(R.id.check_price_total)).toString());
		CheckoutTest.pickTime(co[0], R.id.check_self_choose_time_layout, 0);
		// Slot 0 is 08:00-11:00, shown after the date and two spaces, and it is what the order
		// stores in times.
		assertTrue(AppDriver.texts(co[0].findViewById(R.id.check_self_choose_time)).get(0).endsWith("  08:00-11:00"));
		AppDriver.click(co[0], R.id.check_submit);
		OrderSubmitSuccessActivity ok = AppDriver.followTo(OrderSubmitSuccessActivity.class);
		ShopData.Order o = AppDriver.server().data.orders.get(ok.getIntent().getStringExtra("bill_no"));
		assertTrue(o.ziti);
		// The order must name store 2, the one picked at row 0.
		assertEquals(2, o.mall);
		assertEquals("08:00-11:00", o.times);
		assertEquals("¥12.80", ok.getIntent().getStringExtra("bill_payable"));
	}

	@Test
	public void storesInDistanceOrderAndRelocated() {
		// From this Beijing location 朝阳店 is nearest; after relocating to 人民广场 through the city
		// popup and the search, the order flips.
		System.setProperty("shop.location", "39.9087,116.4609,北京市,建国路");
		CheckAddressActivity ca = pickup(new CheckOrderActivity[1]);
		assertEquals("[建国路]", AppDriver.texts(ca.findViewById(R.id.store_mention_location_txt)).toString());
		assertEquals(List.of("朝阳店", "浦东店"), stores(ca));
		AppDriver.click(ca, R.id.again_Location);
		LocationError_SelectionActivity pick = AppDriver.followTo(LocationError_SelectionActivity.class);
		AppDriver.click(pick, R.id.comm_title);
		View pop = AppDriver.popup();
		((AdapterView<?>) pop.findViewById(R.id.pop_listview)).performItemClick(null, 1, 1);
		pop.findViewById(R.id.please_select).performClick();
		AppDriver.type(pick, R.id.hint_et, "人民广场");
		AppDriver.settle();
		((AdapterView<?>) pick.findViewById(R.id.city_store_listview)).performItemClick(null, 0, 0);
		AppDriver.settle();
		assertEquals("[人民广场]", AppDriver.texts(ca.findViewById(R.id.store_mention_location_txt)).toString());
		assertEquals(List.of("浦东店", "朝阳店"), stores(ca));
	}

	@Test
	public void moreThanOnePageOfStoresAfterComingBack() throws Exception {
		StoreChoiceTest.moreStores();
		System.setProperty("shop.location", "31.2304,121.4737,上海市,人民广场");
		CheckAddressActivity ca = pickup(new CheckOrderActivity[1]);
		ListView list = ca.findViewById(R.id.store_mention_store_listview);
		// Ten stores fill the first page; tapping position 10, the loading row, must not pick a
		// store or close the screen.
		assertEquals(10, stores(ca).size());
		StoreChoiceTest.tap(list, 10);
		assertFalse(ca.isFinishing());
		AppDriver.resume(ca);
		AppDriver.scrollToEnd(list);
		// After resuming, the next page brings the eleventh store, 朝阳店, the farthest one from
		// Shanghai.
		assertEquals(11, stores(ca).size());
		assertEquals("朝阳店", stores(ca).get(10));
	}

	@Test
	public void pageTwoOfStoresAfterItFailedOnce() throws Exception {
		StoreChoiceTest.moreStores();
		System.setProperty("shop.location", "31.2304,121.4737,上海市,人民广场");
		CheckAddressActivity ca = pickup(new CheckOrderActivity[1]);
		ListView list = StoreChoiceTest.tall(ca.findViewById(R.id.store_mention_store_listview));
		// Page two fails once while offline; the next scroll must ask for it again and reach
		// eleven stores.
		AppDriver.offline(true);
		AppDriver.scrollToEnd(list);
		AppDriver.offline(false);
		AppDriver.scrollToEnd(StoreChoiceTest.tall(list));
		assertEquals(11, stores(ca).size());
	}

	@Test
	public void noStoreLeftAfterStoresWereShown() {
		System.setProperty("shop.location", "31.2304,121.4737,上海市,人民广场");
		CheckAddressActivity ca = pickup(new CheckOrderActivity[1]);
		assertEquals(List.of("浦东店", "朝阳店"), stores(ca));
		// With no stores left on the server, a refresh must empty the list, not keep the rows
		// shown before.
		AppDriver.server().data.malls.clear();
		AppDriver.click(ca, R.id.store_mention_fresh_location);
		assertEquals(List.of(), stores(ca));
	}

	@Test
	public void leaveWhileLocatingAndNoFixIsTaken() {
		CheckAddressActivity ca = pickup(new CheckOrderActivity[1]);
		// The location is set only after the screen is open, and the screen is destroyed before
		// the fix arrives, so no location may be saved under WBDlocation.
		System.setProperty("shop.location", "31.2304,121.4737,上海市,人民广场");
		ca.findViewById(R.id.store_mention_often).performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(ca);
		AppDriver.settle();
		assertEquals("", new StoreHelper(ca).getString("WBDlocation"));
	}
}
