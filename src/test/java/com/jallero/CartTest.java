/*
 * Robolectric tests of the cart screen against a fresh test server. They cover rows and totals,
 * quantity changes, deleting down to the empty view, the select-all tick, an exchange promotion, a
 * combo left after the last general good goes, and a logged-out checkout that passes through
 * login. The helpers read the screen as one flat list of texts, fetch a list row by position, and
 * read user 1001's server-side cart. In that cart, each general entry maps a product id to an
 * array whose index 0 is checked as the quantity and index 1 as the tick.
 */
package com.jallero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jallero.jinnong.R;
import com.jallero.server.ShopData;
import com.jallero.shop.activitys.CartActivity;
import com.jallero.shop.activitys.CheckOrderActivity;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.shop.activitys.Product_detailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Step 08: the cart. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
	/**
	 * Only the server is reset here. Each test logs in itself, because
	 * loggedOutCheckoutLogsInAndComesBack must start logged out.
	 */
	@Before
	public void setUp() {
		AppDriver.freshServer();
	}

	static String texts(CartActivity c) {
		// Every text under the window's decor view is joined into one string, so a test can match
		// a run of neighbouring texts with contains.
		return AppDriver.texts(c.getWindow().getDecorView()).toString();
	}

	static View row(CartActivity c, int pos) {
		return AppDriver.row((AdapterView<?>) c.findViewById(R.id.cart_list), pos);
	}

	static ShopData.Cart cart() {
		// This is the server cart kept under "u1001" for the logged-in test user. The logged-out
		// case in CategoryTest uses a "t"-prefixed session key instead.
		return AppDriver.server().data.cart("u1001");
	}

	@Test
	public void viewAndChangeQuantity() {
		AppDriver.login();
		AppDriver.addToCart(101);
		AppDriver.addToCart(201);
		CartActivity c = AppDriver.start(CartActivity.class);
		// With one of each good, the total is 12.80 + 32.50 = 45.30, and two items go to checkout.
		assertTrue(texts(c), texts(c).contains("红富士苹果, ¥12.80, ¥16.00, 1, 删除, 东北大米, ¥32.50, ¥39.90, 1"));
		assertTrue(texts(c).contains("合计：, ¥45.30") && texts(c).contains("去结算(2)"));
		// One more apple gives 2 × 12.80 + 32.50 = 58.10 and three items.
		row(c, 0).findViewById(R.id.cart_product_add).performClick();
		AppDriver.settle();
		assertEquals(2, cart().general.get(101)[0]);
		assertTrue(texts(c), texts(c).contains("合计：, ¥58.10") && texts(c).contains("去结算(3)"));
		// The rice row is already at quantity 1, so tapping minus must leave the server quantity
		// at 1, not 0.
		row(c, 1).findViewById(R.id.cart_product_sub).performClick();
		AppDriver.settle();
		assertEquals(1, cart().general.get(201)[0]);
	}

	@Test
	public void deleteToTheEmptyCart() {
		AppDriver.login();
		AppDriver.addToCart(101);
		CartActivity c = AppDriver.start(CartActivity.class);
		row(c, 0).findViewById(R.id.cart_product_delete).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's second text, at index 1, is its message.
		assertEquals("确定删除", AppDriver.texts(d.getWindow().getDecorView()).get(1));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertTrue(cart().general.isEmpty());
		// Once the only good is deleted, the empty-cart view shows and the content view is hidden.
		assertEquals(View.VISIBLE, c.findViewById(R.id.cart_null).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.cart_content).getVisibility());
	}

	@Test
	public void emptyCartShowsWhatWasAddedWhenAnOrderRefreshesIt() {
		AppDriver.login();
		// The cart is opened while empty and kept open. The order submitted later from another
		// activity must refresh it, so it then shows the rice that was added in between.
		CartActivity c = AppDriver.start(CartActivity.class);
		assertEquals(View.VISIBLE, c.findViewById(R.id.cart_null).getVisibility());
		AppDriver.addToCart(201);
		// Good 101 is bought directly from product details rather than through the cart, so rice
		// (201) stays in the cart to be shown.
		Product_detailsActivity p = AppDriver.start(Product_detailsActivity.class, new Intent().putExtra("productID", "101"));
		AppDriver.click(p, R.id.immediately_buy);
		CheckOrderActivity co = AppDriver.followTo(CheckOrderActivity.class);
		CheckoutTest.pickTime(co, R.id.check_normal_choose_time_layout, 0);
		AppDriver.click(co, R.id.check_submit);
		assertEquals(View.VISIBLE, c.findViewById(R.id.cart_content).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.cart_null).getVisibility());
		assertTrue(texts(c), texts(c).contains("东北大米"));
	}

	@Test
	public void tickNoneAndCheckOutIsRefused() {
		AppDriver.login();
		AppDriver.addToCart(101);
		CartActivity c = AppDriver.start(CartActivity.class);
		// Select-all with everything ticked unticks it. The server tick at index 1 drops to 0, the
		// total falls to 0.00, and checkout is then refused with a toast and no started activity.
		AppDriver.click(c, R.id.cart_all_select);
		assertEquals(0, cart().general.get(101)[1]);
		assertTrue(texts(c).contains("合计：, ¥0.00"));
		AppDriver.click(c, R.id.cart_gocheck);
		assertEquals("选中商品不能为空", AppDriver.toast());
		assertNull(AppDriver.follow());
		// Ticking the row again sets the server flag back to 1.
		row(c, 0).findViewById(R.id.cart_product_check_layout).performClick();
		AppDriver.settle();
		assertEquals(1, cart().general.get(101)[1]);
	}

	@Test
	public void exchangeGift() throws Exception {
		// A type-2 promotion with min 30 is added next to the seeded ones. The exchange popup is
		// then opened from the second row of the whole-order promotion list.
		AppDriver.server().data.promos.put(3, new org.json.JSONObject("{id:3,type:2,name:'加购',remark:'满30元可加1元换购苹果',color:'#33aa33',min:30,goods:[[101,1]]}"));
		AppDriver.login();
		AppDriver.addToCart(211);
		CartActivity c = AppDriver.start(CartActivity.class);
		AppDriver.row((AdapterView<?>) c.findViewById(R.id.whole_promotion_listview), 1).findViewById(R.id.guangou_ftv).performClick();
		AppDriver.settle();
		View pop = AppDriver.popup();
		assertEquals("[选择换购商品, 关闭, 菜籽油, ¥9.90, x1, 确定]", AppDriver.texts(pop).toString());
		((AdapterView<?>) pop.findViewById(R.id.cart_exchange_gridview)).performItemClick(null, 0, 0);
		pop.findViewById(R.id.cart_exchange_sure).performClick();
		AppDriver.settle();
		// Picking the first cell and confirming stores 212 as the cart's exchanged good. The other
		// offer must still show its prompt, because nothing was exchanged on it.
		assertEquals(212, cart().exGoods);
		assertTrue(texts(c), texts(c).contains("已换购，查看换购商品换购") && texts(c).contains("合计：, ¥98.90"));
		assertTrue("the other offer has nothing exchanged: " + texts(c), texts(c).contains("去加购"));
	}

	@Test
	public void deleteTheLastGoodWhileAComboStays() throws Exception {
		AppDriver.login();
		AppDriver.addToCart(201);
		// Product 501 is added straight through the API with goodsType 2, so it is kept outside
		// the general map. Deleting the only general good must empty that map and hide the goods
		// list, while the combo's name stays on screen.
		AppDriver.call("cart.cart.add", "{productId:501,amount:1,goodsType:2}");
		CartActivity c = AppDriver.start(CartActivity.class);
		row(c, 0).findViewById(R.id.cart_product_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertTrue(cart().general.isEmpty());
		assertEquals(View.GONE, c.findViewById(R.id.cart_list).getVisibility());
		assertTrue(texts(c), texts(c).contains("健康早餐套装"));
	}

	@Test
	public void loggedOutCheckoutLogsInAndComesBack() {
		AppDriver.addToCart(101);
		CartActivity c = AppDriver.start(CartActivity.class);
		AppDriver.click(c, R.id.cart_gocheck);
		// Checking out while logged out finishes the cart and leads to login. After the
		// credentials are entered, the app goes on to checkout, and the user's server cart still
		// holds the goods.
		assertTrue(c.isFinishing());
		LoginActivity login = AppDriver.followTo(LoginActivity.class);
		AppDriver.enter(login, "13800000001", "123456");
		CheckOrderActivity co = AppDriver.followTo(CheckOrderActivity.class);
		assertEquals("¥17.80", AppDriver.texts(co.findViewById(R.id.check_price_total)).get(0));
		assertFalse(cart().general.isEmpty());
	}
}
