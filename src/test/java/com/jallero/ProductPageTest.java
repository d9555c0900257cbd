/*
 * Robolectric tests drive the product detail screen against a fresh fake server: its three pager
 * pages, the quantity stepper, add to cart, buy now, favourites, paged comments, combos and
 * shutdown on close. Each test opens the page through open(), acts through AppDriver clicks and
 * waits, then checks both the views and the server's recorded data, such as the u1001 cart, user
 * 1001's favs and nowBuy, and the last request per method. HomeActivity.CartGoodsNumber is static,
 * so setUp clears it before every test.
 */
package com.jallero;

import static com.jallero.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallero.jinnong.R;
import com.jallero.server.ShopData;
import com.jallero.server.ShopData.User;
import com.jallero.shop.activitys.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {
	@Before
	public void setUp() {
		freshServer();
		// The counter is a static field, so it keeps its value across tests in the same JVM;
		// resetting it keeps count assertions such as the combo test's 3 independent of test
		// order.
		HomeActivity.CartGoodsNumber = 0;
	}

	/** The product page as a list row opens it. */
	static Product_detailsActivity open(String id) {
		// The product id goes in the "productID" extra as a String, so every test passes ids like
		// "101" rather than ints.
		return start(Product_detailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), Product_detailsActivity.class).putExtra("productID", id));
	}

	static User user() {
		// This is the account whose cart is read as "u1001" after login(), so favourites and
		// buy-now state land on this record.
		return server().data.users.get(1001);
	}

	@Test
	public void showsTheProductAndSwitchesPages() {
		Product_detailsActivity p = open("101");
		// Page one of the pager carries the name, prices, the image index "1/3", the size options
		// and the promotion text; containsAll ignores order and any extra texts.
		assertTrue(texts(p.findViewById(R.id.shop_viewPager)).containsAll(java.util.List.of("红富士苹果", "12.80", "¥16.00", "1/3", "1kg", "2.5kg", "满99元减10元")));
		// The quantity field starts at 1, which is why two presses of the add control later give
		// 3.
		assertEquals("1", Product_detailsActivity.shopCount.getText().toString());
		click(p, R.id.detailtv);
		assertEquals(1, ((ViewPager) p.findViewById(R.id.shop_viewPager)).getCurrentItem());
		// Opening the detail page loads the product's own HTML page into the WebView; only the
		// path suffix is checked.
		assertTrue(shadowOf((WebView) p.findViewById(R.id.detail_webview)).getLastLoadedUrl().endsWith("/page/goods-101.html"));
		click(p, R.id.esimatetv);
		assertEquals(2, ((ViewPager) p.findViewById(R.id.shop_viewPager)).getCurrentItem());
		// The seeded data holds two comments for this product, so both the header count and the
		// list rows read 2.
		assertEquals("2", ((TextView) p.findViewById(R.id.all_comment_count)).getText().toString());
		assertEquals(2, ((ListView) p.findViewById(R.id.comment_listivew)).getAdapter().getCount());
	}

	@Test
	public void addsTheChosenQuantityToTheCart() {
		login();
		Product_detailsActivity p = open("101");
		// Starting from 1, each press of the add control raises the quantity by one: 1 → 2 → 3.
		click(p, R.id.shopAdd_reletive);
		click(p, R.id.shopAdd_reletive);
		click(p, R.id.addCart_btn);
		// The add-to-cart call is asynchronous, so the test advances 2000 ms before reading the
		// server's cart.
		AppDriver.wait(2000);
		assertEquals(3, server().data.cart("u1001").general.get(101)[0]);
		assertEquals("3", Product_detailsActivity.redshopCount.getText().toString());
	}

	@Test
	public void buyNowOpensTheCheckout() {
		login();
		Product_detailsActivity p = open("101");
		click(p, R.id.shopAdd_reletive);
		click(p, R.id.immediately_buy);
		Intent next = shadowOf(p).getNextStartedActivity();
		assertEquals(CheckOrderActivity.class.getName(), next.getComponent().getClassName());
		// The "CartActivity" extra is "2" on this path, the value the checkout screen receives
		// from buy now; one press of the add control made the quantity 2, which nowBuy records
		// with the product id.
		assertEquals("2", next.getStringExtra("CartActivity"));
		assertArrayEquals(new int[] { 101, 2 }, user().nowBuy);
		// Starting the checkout screen with the captured intent shows the buy-now extras are
		// enough for it to come up.
		assertNotNull(start(CheckOrderActivity.class, next));
	}

	@Test
	public void collectsAndUncollects() {
		login();
		Product_detailsActivity p = open("101");
		TextView collect = (TextView) p.findViewById(R.id.product_collection);
		click(p, R.id.product_collection);
		assertEquals("收藏成功", toast());
		// Index 1 of the compound drawables is the top drawable; its resource id switches between
		// the filled and empty favourite icons.
		assertEquals(R.drawable.zd_collection_true, shadowOf(collect.getCompoundDrawables()[1]).getCreatedFromResId());
		assertTrue(user().favs.contains(101));
		click(p, R.id.product_collection);
		assertEquals("取消成功", toast());
		assertEquals(R.drawable.zd_collection, shadowOf(collect.getCompoundDrawables()[1]).getCreatedFromResId());
		assertTrue(user().favs.isEmpty());
	}

	@Test
	public void aPageBackInFrontActsOnItsOwnProduct() throws Exception {
		login();
		// Product 102 gets a different "two" value (1099) from 101's 1001, so a comments request
		// carrying 1001 later proves the resumed page still used its own product.
		server().data.goods.get(102).put("two", 1099);
		Product_detailsActivity a = open("101");
		android.widget.GridView like = (android.widget.GridView) a.findViewById(R.id.heng_gridView);
		// Grid position 1 is product 102, the second item of the related-products grid.
		like.performItemClick(row(like, 1), 1, 1);
		Product_detailsActivity b = (Product_detailsActivity) follow();
		assertEquals("102", b.getIntent().getStringExtra("productID"));
		b.finish();
		// After the second page finishes, page a comes back to the front; every action below must
		// act on 101, not on the most recently opened 102.
		resume(a);
		click(a, R.id.product_collection);
		assertEquals(java.util.Set.of(101), user().favs);
		click(a, R.id.addCart_btn);
		assertEquals(java.util.Set.of(101), server().data.cart("u1001").general.keySet());
		click(a, R.id.immediately_buy);
		assertArrayEquals(new int[] { 101, 1 }, user().nowBuy);
		click(a, R.id.esimatetv);
		// The comment query sends the product's "two" value as twoPostID, 1001 for product 101.
		assertEquals(1001, server().last.get("goods.goodsComment.get").getInt("twoPostID"));
	}

	@Test
	public void commentsLoadTheSecondPage() throws Exception {
		// Eleven extra comments join the two seeded ones, 13 in all; i % 10 keeps the appended
		// seconds to one digit so each timestamp stays well formed.
		for (int i = 0; i < 11; i++)
			server().data.comments.add(ShopData.o("two", 1001, "user", 1001, "level", 4, "text", "第" + i + "条", "time", "2024-04-01 10:00:0" + i % 10));
		Product_detailsActivity p = open("101");
		click(p, R.id.esimatetv);
		ListView list = (ListView) p.findViewById(R.id.comment_listivew);
		// Pages hold 10 comments; footer views such as a loading row are subtracted so only
		// comment rows are counted.
		assertEquals(10, list.getCount() - list.getFooterViewsCount());
		scrollToEnd(list);
		// Scrolling to the end fetches page two, which holds the remaining 3 comments: 10 + 3 =
		// 13.
		assertEquals(13, list.getCount() - list.getFooterViewsCount());
	}

	@Test
	public void anotherLevelPagesOnAfterTheLastPageOfOne() throws Exception {
		for (int i = 0; i < 25; i++)
			server().data.comments.add(ShopData.o("two", 1001, "user", 1001, "level", 5, "text", "第" + i + "条", "time", "2024-04-01 10:00:0" + i % 10));
		Product_detailsActivity p = open("101");
		click(p, R.id.esimatetv);
		click(p, R.id.all_comment_layout);
		ListView list = (ListView) p.findViewById(R.id.comment_listivew);
		// Scrolling repeats until a toast appears (the end-of-list notice) or four tries pass: 10
		// → 20 → 27, then one more scroll finds no further page.
		for (int i = 0; i < 4 && toast() == null; i++)
			scrollToEnd(list);
		assertEquals(27, list.getCount() - list.getFooterViewsCount());
		assertNotNull(toast());
		click(p, R.id.good_comment_layout);
		// Switching to the good-comment tab restarts paging at page one with its own 10 rows, so
		// the exhausted state of the all tab doesn't stop it loading.
		assertEquals(10, list.getCount() - list.getFooterViewsCount());
		scrollToEnd(list);
		assertEquals(20, list.getCount() - list.getFooterViewsCount());
	}

	@Test
	public void theChosenComboIsAddedAndShownAgain() throws Exception {
		// Package 502 bundles three goods, one each of 101, 111 and 112, so adding it raises the
		// cart count by 3.
		server().data.packages.put(502, new org.json.JSONObject("{id:502,name:'水果三件套',price:50,goods:[[101,1],[111,1],[112,1]]}"));
		login();
		Product_detailsActivity p = open("101");
		click(p, R.id.combo_linear);
		android.widget.GridView combos = popup().findViewById(R.id.combo_gridview);
		// Grid position 1 selects package 502 in the combo popup; combo_sure then submits it.
		combos.performItemClick(row(combos, 1), 1, 1);
		popup().findViewById(R.id.combo_sure).performClick();
		settle();
		assertEquals(java.util.Set.of(502), server().data.cart("u1001").groups.keySet());
		assertEquals(3, HomeActivity.CartGoodsNumber);
		click(p, R.id.combo_linear);
		// Reopening the popup lists the three goods of the package now in the cart, under its
		// name.
		assertEquals(3, ((ListView) popup().findViewById(R.id.comboListview)).getAdapter().getCount());
		assertTrue(texts(popup()).contains("水果三件套:"));
	}

	@Test
	public void aClosedProductPageStopsItsBannerAndCommentReceiver() {
		server();
		// The activity is built through a controller rather than open() so the test can drive
		// pause, stop and destroy itself.
		org.robolectric.android.controller.ActivityController<Product_detailsActivity> page = org.robolectric.Robolectric.buildActivity(Product_detailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), Product_detailsActivity.class).putExtra("productID", "101")).setup();
		settle();
		ViewPager banner = page.get().findViewById(R.id.fm_viewPager);
		page.pause().stop().destroy();
		// After destroy, four seconds of time pass; the banner still on item 0 shows its automatic
		// paging no longer runs.
		AppDriver.wait(4000);
		assertEquals(0, banner.getCurrentItem());
		for (org.robolectric.shadows.ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			assertFalse(r.getIntentFilter().hasAction("com.jallero.allcomment"));
	}

	@Test
	public void loggedOutBuyerLogsInAndComesBack() {
		Product_detailsActivity p = open("101");
		click(p, R.id.addCart_btn);
		click(p, R.id.immediately_buy);
		// Logged out, buy now closes the product page and sends the user to the login screen.
		assertTrue(p.isFinishing());
		LoginActivity login = followTo(LoginActivity.class);
		// The login screen carries the product id so that after login it can reopen the same
		// product.
		assertEquals("101", login.getIntent().getStringExtra("productID"));
		enter(login, "13800000001", "123456");
		Product_detailsActivity back = followTo(Product_detailsActivity.class);
		assertTrue(texts(back.findViewById(R.id.shop_viewPager)).contains("红富士苹果"));
		// After login and return, the cart holds one unit of product 101.
		assertEquals(1, server().data.cart("u1001").general.get(101)[0]);
	}

	@Test
	public void productPageStopsItsQueueWhenClosed() {
		Product_detailsActivity p = open("101");
		// volleyQueues() counts running request queues; closing the page must end at least its
		// own, and until() waits for that.
		int running = volleyQueues();
		close(p);
		until(() -> volleyQueues() <= running - 1);
	}
}
