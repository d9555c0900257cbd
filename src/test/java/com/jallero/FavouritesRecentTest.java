/*
 * Robolectric tests for the favourites screen and the recently viewed screen, both opened from the
 * "my" tab of the home screen. Tests seed or read user 1001's favourites set on the server
 * directly, then check the list, the toasts and the server state after deletes, failed pages and
 * adds to the cart. Recently viewed entries come from opening product pages through
 * ProductPageTest.open.
 */
package com.jallero;

import static com.jallero.AppDriver.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jallero.jinnong.R;
import com.jallero.shop.activitys.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavouritesRecentTest {
	@Before
	public void setUp() {
		freshServer();
	}

	/** Opens the row of the "my" tab of the home screen. */
	static <T extends android.app.Activity> T fromMy(int row, Class<T> cls) {
		// A new home screen is started on every call, so each test reaches the row from a fresh
		// tab.
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.tab_4);
		click(home, row);
		return followTo(cls);
	}

	/**
	 * Server-side favourites of user 1001, the logged-in user; adding ids here skips tapping
	 * through product pages.
	 */
	static Set<Integer> favs() {
		return server().data.users.get(1001).favs;
	}

	@Test
	public void collectedGoodsAreListedDeletedAndAddedToTheCart() {
		login();
		for (String id : new String[] { "101", "211" })
			click(ProductPageTest.open(id), R.id.product_collection);
		CollectionActivity c = fromMy(R.id.My_collect, CollectionActivity.class);
		ListView list = (ListView) c.findViewById(R.id.common_listview);
		assertTrue(texts(list).containsAll(List.of("花生油", "红富士苹果")));
		// The row is built anew through the adapter. Deleting row 1 leaves only 211, so row 1
		// holds good 101.
		list.getAdapter().getView(1, null, list).findViewById(R.id.common_del).performClick();
		settle();
		assertEquals("删除成功", toast());
		assertEquals(Set.of(211), favs());
		assertEquals(1, list.getAdapter().getCount());
		click(c, R.id.addcartbus);
		assertEquals("商品已加入购物车", toast());
		// After the add, the first element of good 211's cart entry must be 1.
		assertEquals(1, server().data.cart("u1001").general.get(211)[0]);
	}

	@Test
	public void checkedGoodsAreDeletedTogether() {
		login();
		favs().addAll(List.of(101, 202, 211));
		CollectionActivity c = fromMy(R.id.My_collect, CollectionActivity.class);
		ListView list = (ListView) c.findViewById(R.id.common_listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_check_state).performClick();
		click(c, R.id.delect_product_tv);
		// The dialog's confirm button has the id cancel_order; after it two of the three
		// favourites are gone and only 211 stays.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel_order).performClick();
		settle();
		assertEquals(Set.of(211), favs());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aDeleteOnTheSecondPageLoadsTheFirstAgain() throws Exception {
		login();
		// Goods 301 and 302 raise the favourites to eleven, one more than the ten rows a page
		// holds here.
		for (int id = 301; id < 303; id++)
			server().data.goods.put(id, com.jallero.server.ShopData.o("id", id, "name", "商品" + id, "price", 1, "market", 2));
		favs().addAll(List.of(101, 102, 103, 111, 112, 201, 202, 211, 212, 301, 302));
		CollectionActivity c = fromMy(R.id.My_collect, CollectionActivity.class);
		ListView list = (ListView) c.findViewById(R.id.common_listview);
		scrollToEnd(list);
		assertEquals(11, list.getCount() - list.getFooterViewsCount());
		// Row 10 is the only row of page two; after deleting it the list reloads from page one,
		// holding ten rows, and stays visible.
		row(list, 10).findViewById(R.id.common_del).performClick();
		settle();
		assertEquals(10, favs().size());
		assertEquals(View.VISIBLE, c.findViewById(R.id.have_product_layout).getVisibility());
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void favouritesAskOnePageAtATimeAndKeepTheirRowsWhenAPageFails() throws Exception {
		login();
		// Twenty-one favourites fill two pages of ten and start a third.
		for (int id = 301; id <= 321; id++) {
			server().data.goods.put(id, com.jallero.server.ShopData.o("id", id, "name", "商品" + id, "price", 1, "market", 2));
			favs().add(id);
		}
		CollectionActivity c = fromMy(R.id.My_collect, CollectionActivity.class);
		ListView list = (ListView) c.findViewById(R.id.common_listview);
		offline(true);
		// Page two fails while offline: the toast shows, but the first page's rows stay and the
		// empty layout stays hidden.
		scrollToEnd(list);
		assertEquals("加载失败", toast());
		assertEquals(View.VISIBLE, c.findViewById(R.id.have_product_layout).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.null_selected_layout).getVisibility());
		offline(false);
		letGo(list);
		scrollToEnd(list);
		assertEquals(20, list.getCount() - list.getFooterViewsCount());
		// Pages list ids from high to low, so rows 0 to 9 are 321 down to 312, row 10 is 311 and
		// row 19 is 302.
		assertEquals(List.of("商品311", "商品302"), List.of(texts(row(list, 10)).get(0), texts(row(list, 19)).get(0)));
	}

	@Test
	public void favouritesStopTheirQueueWhenClosed() {
		login();
		CollectionActivity c = fromMy(R.id.My_collect, CollectionActivity.class);
		int open = volleyQueues();
		close(c);
		// Closing the screen must drop the queue count by at least one; until polls for it.
		until(() -> volleyQueues() <= open - 1);
	}

	@Test
	public void viewedGoodsAreListedAndCleared() {
		login();
		// Opening product pages records them as viewed, in this order.
		ProductPageTest.open("101");
		ProductPageTest.open("211");
		RecentlyViewedActivity r = fromMy(R.id.browse_histroy, RecentlyViewedActivity.class);
		ListView list = (ListView) r.findViewById(R.id.recentlyViewListView);
		assertTrue(texts(list).containsAll(List.of("红富士苹果", "花生油")));
		// Row 1 is the second good opened, so its tap must start the product page with productID
		// 211.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = org.robolectric.Shadows.shadowOf(r).getNextStartedActivity();
		assertEquals("211", open.getStringExtra("productID"));
		click(r, R.id.empty_recentlyViewList_linearlayout);
		// In this dialog the negative button confirms the clearing. A new screen started
		// afterwards still hides its list, so the clear is kept on the server and not only on
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(View.VISIBLE, r.findViewById(R.id.null_recentlyView_linearlayout).getVisibility());
		RecentlyViewedActivity again = start(RecentlyViewedActivity.class);
		assertEquals(View.GONE, again.findViewById(R.id.recentlyViewListView).getVisibility());
	}
}
