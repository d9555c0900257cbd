/*
 * Robolectric tests of the home screen's category tab and of the separate goods list it opens.
 * open starts the home screen and switches to the second tab. In the category tree it then taps
 * either a row's header (cell < 0) or a sub-category cell of that row's grid, and returns the
 * goods list that loads in category_list2. goodsList builds on open to reach the list-or-grid
 * page. The tests check paging sizes, row labels after a view is reused, adding to the cart logged
 * in and out, and that the count of image queues returns to its baseline when a list is replaced
 * or closed.
 */
package com.jallero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.ProductListOrGridActivity;
import com.jallero.shop.activitys.Product_detailsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The category tab: the tree, a category's goods page by page, adding to the cart from the list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
	/**
	 * The field is set by open and read after it returns, so every test calls open or goodsList
	 * before using it.
	 */
	HomeActivity home;

	@Before
	public void setUp() {
		AppDriver.freshServer();
	}

	/** Opens the category tab and taps the header (whole big category) or a sub-category cell of row {@code row}. */
	ListView open(int row, int cell) {
		home = AppDriver.start(HomeActivity.class);
		AppDriver.click(home, R.id.tab_2);
		View r = ((ListView) home.findViewById(R.id.category_list3)).getChildAt(row);
		// A negative cell means the whole big category of the row. Otherwise cell serves as both
		// the grid position and the item id of the click.
		if (cell < 0) {
			r.findViewById(R.id.sort_rotate).performClick();
		} else {
			GridView grid = r.findViewById(R.id.new_grid);
			grid.performItemClick(grid.getChildAt(cell), cell, cell);
		}
		AppDriver.settle();
		return home.findViewById(R.id.category_list2);
	}

	@Test
	public void browseCategoryToItsGoods() {
		List<String> tree = AppDriver.texts(open(1, 0).getRootView());
		assertTrue(tree.containsAll(List.of("新鲜水果", "粮油调味", "米面")));
		ListView goods = home.findViewById(R.id.category_list2);
		List<String> shown = AppDriver.texts(goods);
		assertEquals("米面", ((TextView) home.findViewById(R.id.grid_item_name)).getText().toString());
		assertTrue(shown.containsAll(List.of("东北大米", "¥32.50", "高筋面粉")));
		assertFalse(shown.contains("花生油"));
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		assertEquals("201", AppDriver.followTo(Product_detailsActivity.class).getIntent().getStringExtra("productID"));
	}

	@Test
	public void loadNextPage() throws Exception {
		for (int i = 1; i <= 9; i++)
			AppDriver.server().data.goods.put(300 + i, new JSONObject("{id:" + (300 + i) + ",two:" + (3000 + i) + ",mid:22,name:'调和油" + i + "',size:'5L',price:50,market:60,stock:5,sales:" + i + ",tags:[]}"));
		ListView list = open(1, -1);
		// Footer views are subtracted so that only goods rows are counted.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		AppDriver.scrollToEnd(list);
		assertEquals(13, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(AppDriver.texts(list).contains("调和油1"));
		AppDriver.scrollToEnd(list);
		assertEquals("亲~,这是最后一页了,下面没有了。", AppDriver.toast());
	}

	@Test
	public void addToCart() {
		AppDriver.login();
		ListView list = open(0, -1);
		// The counter is read before the tap. The expected text before + 1 + "" is worked out left
		// to right as a number first, so a before of 4 gives "5", not "41".
		int before = HomeActivity.CartGoodsNumber;
		list.getChildAt(0).findViewById(R.id.addShopBus).performClick();
		// The fixed wait gives the add request time to return and update both the badge and the
		// stored CartGoodsNumber.
		AppDriver.wait(1000);
		assertEquals(before + 1 + "", HomeActivity.cart_goods_num.getText().toString());
		assertEquals(before + 1 + "", new StoreHelper(home).getString("CartGoodsNumber"));
		assertEquals(1, AppDriver.server().data.cart("u1001").general.get(111)[0]);
	}

	@Test
	public void addToCartLoggedOut() {
		ListView list = open(0, -1);
		int before = HomeActivity.CartGoodsNumber;
		list.getChildAt(0).findViewById(R.id.addShopBus).performClick();
		AppDriver.wait(1000);
		assertEquals(before + 1 + "", HomeActivity.cart_goods_num.getText().toString());
		// When logged out, the server keeps the cart under "t" followed by the stored sessionId.
		assertEquals(1, AppDriver.server().data.cart("t" + new StoreHelper(home).getString("sessionId")).general.get(111)[0]);
	}

	@Test
	public void goodsRowsShowOnlyTheirOwnLabels() throws Exception {
		// Tag 2's word is set to "orange", and after that its 热销 label must appear on no row,
		// while the other label still shows.
		AppDriver.server().data.tags.get(2).put("word", "orange");
		ListView list = open(0, -1);
		assertFalse(AppDriver.texts(list).contains("热销"));
		View row = AppDriver.row(list, 1);
		assertTrue(AppDriver.texts(row).contains("新品"));
		// Row 1 is passed in as the convert view for position 3. This checks that the adapter
		// clears a label the reused view carried from its previous product.
		assertFalse(AppDriver.texts(list.getAdapter().getView(3, row, list)).contains("新品"));
	}

	@Test
	public void aCategoryWithoutSubCategoriesShowsNoCells() throws Exception {
		AppDriver.server().data.categories.put(new JSONObject("{id:3,name:'新品上市',mid:[]}"));
		open(0, -1);
		ListView tree = home.findViewById(R.id.category_list3);
		View row = tree.getChildAt(0);
		// Position 2 is the added category, whose mid array is empty. Binding it into a reused row
		// must leave its grid with no cells: either no adapter or an empty one.
		GridView cells = tree.getAdapter().getView(2, row, tree).findViewById(R.id.new_grid);
		assertEquals(0, cells.getAdapter() == null ? 0 : cells.getAdapter().getCount());
	}

	@Test
	public void eachGoodsListKeepsOneImageQueue() {
		open(0, -1);
		// The queue count taken while the first goods list is open is the baseline. Opening
		// another category must bring the count back to it, not add a queue per list.
		int queues = AppDriver.volleyQueues();
		((ListView) home.findViewById(R.id.category_list3)).getChildAt(1).findViewById(R.id.sort_rotate).performClick();
		AppDriver.settle();
		AppDriver.until(() -> AppDriver.volleyQueues() == queues);
	}

	/** Opens the goods list from the list header of the category tab. */
	ProductListOrGridActivity goodsList() {
		open(0, -1);
		// The header of the goods list opens the separate list-or-grid page, and the settle lets
		// its first page load.
		AppDriver.click(home, R.id.sort_rotate1);
		ProductListOrGridActivity page = AppDriver.followTo(ProductListOrGridActivity.class);
		AppDriver.settle();
		return page;
	}

	/** Adds goods 301.. named 小米1.., selling fewer than any seeded goods (小米{count} first). */
	static void addMillet(int count) throws Exception {
		// Sales equal i, so when goods are sorted by sales 小米{count} comes first among these. The
		// ids from 301 and two values from 3001 keep them apart from the seeded goods.
		for (int i = 1; i <= count; i++)
			AppDriver.server().data.goods.put(300 + i, new JSONObject("{id:" + (300 + i) + ",two:" + (3000 + i) + ",mid:21,name:'小米" + i + "',size:'1kg',price:8,market:9,stock:5,sales:" + i + ",tags:[]}"));
	}

	static Object name(ListView list, int position) {
		return ((Map<?, ?>) list.getItemAtPosition(position)).get("productName");
	}

	@Test
	public void goodsListFromTheListHeader() {
		ProductListOrGridActivity page = goodsList();
		ListView list = page.findViewById(R.id.classified_list);
		assertEquals(9, list.getAdapter().getCount());
		// The first two entries in the list are 赣南脐橙 and 东北大米.
		assertEquals(List.of("赣南脐橙", "东北大米"), List.of(((Map<?, ?>) list.getItemAtPosition(0)).get("productName"), ((Map<?, ?>) list.getItemAtPosition(1)).get("productName")));
		assertTrue(AppDriver.texts(AppDriver.row(list, 3)).containsAll(List.of("花生油", "¥89.00")));
		((CheckBox) page.findViewById(R.id.check_way_checkbox)).setChecked(false);
		assertEquals(View.VISIBLE, page.findViewById(R.id.classified_grid).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void goodsListHidesALabelWithAColourItCannotRead() throws Exception {
		AppDriver.server().data.tags.get(2).put("word", "orange");
		List<String> row = AppDriver.texts(AppDriver.row(goodsList().findViewById(R.id.classified_list), 3));
		assertTrue(row.toString(), row.contains("花生油") && row.contains("新品") && !row.contains("热销"));
	}

	@Test
	public void goodsListPagesContinueTheListingInListAndGrid() throws Exception {
		addMillet(3);
		ProductListOrGridActivity page = goodsList();
		ListView list = page.findViewById(R.id.classified_list);
		AppDriver.scrollToEnd(list);
		// 9 seeded goods plus 3 millet give 12 rows, sorted by sales, so positions 10 and 11 hold
		// 小米2 and 小米1. The grid then counts the same 12.
		assertEquals(12, list.getCount() - list.getFooterViewsCount());
		assertEquals(List.of("小米2", "小米1"), List.of(name(list, 10), name(list, 11)));
		((CheckBox) page.findViewById(R.id.check_way_checkbox)).setChecked(false);
		assertEquals(12, ((GridView) page.findViewById(R.id.classified_grid)).getCount());
	}

	@Test
	public void goodsListAsksOnePageAtATimeAndAFailedPageAgain() throws Exception {
		// With 16 millet goods there are 25 in all. Offline, the second page fails with a toast
		// and the list keeps 10 rows.
		addMillet(16);
		ListView list = goodsList().findViewById(R.id.classified_list);
		AppDriver.offline(true);
		AppDriver.scrollToEnd(list);
		assertEquals("获取信息失败", AppDriver.toast());
		assertEquals(10, list.getCount() - list.getFooterViewsCount());
		AppDriver.offline(false);
		// letGo releases the list before the next scroll, so the failed page is requested again
		// instead of being skipped. It brings rows 10 to 19: 小米15 at 10 and 小米6 at 19.
		AppDriver.letGo(list);
		AppDriver.scrollToEnd(list);
		assertEquals(20, list.getCount() - list.getFooterViewsCount());
		assertEquals(List.of("小米15", "小米6"), List.of(name(list, 10), name(list, 19)));
	}

	@Test
	public void goodsListRowShowsOnlyItsOwnTags() {
		ListView list = goodsList().findViewById(R.id.classified_list);
		View row = AppDriver.row(list, 3);
		assertTrue(AppDriver.texts(row).containsAll(List.of("花生油", "新品", "热销")));
		// Row 3 carries both tags. Once reused for position 5, it must show that good's name and
		// neither tag.
		List<String> reused = AppDriver.texts(list.getAdapter().getView(5, row, list));
		assertTrue(reused.toString(), reused.contains("高筋面粉") && !reused.contains("新品") && !reused.contains("热销"));
	}

	@Test
	public void goodsListStopsItsQueueWhenClosed() {
		ProductListOrGridActivity page = goodsList();
		int open = AppDriver.volleyQueues();
		AppDriver.close(page);
		// Closing the page must remove at least one queue from the count taken while it was open.
		AppDriver.until(() -> AppDriver.volleyQueues() <= open - 1);
	}
}
