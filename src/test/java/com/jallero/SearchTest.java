/*
 * Robolectric tests cover product search: hot keywords, the local search history, paged results,
 * the guess-you-like view when nothing matches and adding a result to the cart. open() walks from
 * the home screen's category tab to the search screen and keeps the HomeActivity in a field;
 * search() types a word and follows to the results screen. Results load ten rows per page, and the
 * paging tests add goods to the fake server first so that more pages exist.
 */
package com.jallero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.Product_detailsActivity;
import com.jallero.shop.activitys.SearchGoodsActivity;
import com.jallero.shop.activitys.SearchGoodsShowActivity;
import com.jallero.shop.db.SearchDbUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Search: hot keywords, the local history, results with load more, guess-you-like, adding to the cart. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Set by open() and used later as a Context for StoreHelper, so tests that need it must call
	 * open() or search() first.
	 */
	HomeActivity home;

	@Before
	public void setUp() {
		AppDriver.freshServer();
	}

	/** Opens the search screen from the category tab's search icon. */
	SearchGoodsActivity open() {
		home = AppDriver.start(HomeActivity.class);
		AppDriver.click(home, R.id.tab_2);
		AppDriver.click(home, R.id.category_search);
		return AppDriver.followTo(SearchGoodsActivity.class);
	}

	SearchGoodsShowActivity search(String word) {
		SearchGoodsActivity s = open();
		AppDriver.type(s, R.id.search_edit, word);
		AppDriver.click(s, R.id.search_btn);
		return AppDriver.followTo(SearchGoodsShowActivity.class);
	}

	@Test
	public void searchTypedWord() {
		assertTrue(AppDriver.texts(open().findViewById(R.id.hotSearch_grid)).containsAll(List.of("苹果", "大米", "脐橙", "花生油")));
		SearchGoodsShowActivity show = search("大米");
		// The typed word travels to the results screen in the "Keyword" extra.
		assertEquals("大米", show.getIntent().getStringExtra("Keyword"));
		assertEquals(List.of("东北大米", "热销", "¥32.50", "¥39.90"), AppDriver.texts(show.findViewById(R.id.search_product_show_list)));
		// A search is saved to the local history database, shown by a newly started search screen,
		// and counted once on the server.
		assertEquals(List.of("大米"), new SearchDbUtils(show).getDataBase2List());
		SearchGoodsActivity again = AppDriver.start(SearchGoodsActivity.class);
		assertEquals(List.of("大米"), AppDriver.texts(again.findViewById(R.id.historySearch_grid)));
		assertEquals(1, (int) AppDriver.server().data.searches.get("大米"));
		ListView list = show.findViewById(R.id.search_product_show_list);
		// Tapping the first result row opens that product's page, here product 201.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("201", AppDriver.followTo(Product_detailsActivity.class).getIntent().getStringExtra("productID"));
	}

	@Test
	public void wordWithNoMatchShowsGuessYouLike() {
		SearchGoodsShowActivity show = search("榴莲");
		assertEquals(View.GONE, show.findViewById(R.id.search_product_show_list).getVisibility());
		List<String> like = AppDriver.texts(show.findViewById(R.id.search_is_null_layout));
		assertTrue(like.containsAll(List.of("抱歉，没有找到相关商品", "猜你喜欢", "红富士苹果", "东北大米")));
		AppDriver.click(show, R.id.search_layout);
		// Tapping the search bar on an empty result closes the results and returns to the search
		// screen.
		assertTrue(show.isFinishing());
		AppDriver.followTo(SearchGoodsActivity.class);
	}

	@Test
	public void loadMore() throws Exception {
		// Nine extra oils (ids 301 to 309) join the existing matches for the word, 13 in all.
		for (int i = 1; i <= 9; i++)
			AppDriver.server().data.goods.put(300 + i, new JSONObject("{id:" + (300 + i) + ",two:" + (3000 + i) + ",mid:22,name:'调和油" + i + "',size:'5L',price:50,market:60,stock:5,sales:" + i + ",tags:[]}"));
		ListView list = search("油").findViewById(R.id.search_product_show_list);
		// The first page holds 10 rows; footer views are subtracted so only result rows count.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		AppDriver.scrollToEnd(list);
		// Scrolling to the end loads the remaining 3 rows: 10 + 3 = 13.
		assertEquals(13, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(AppDriver.texts(list).contains("调和油1"));
	}

	@Test
	public void clearHistory() {
		// History is seeded straight into the local database before the search screen opens.
		new SearchDbUtils(RuntimeEnvironment.getApplication()).SaveString2DataBase("苹果");
		SearchGoodsActivity s = open();
		assertEquals(List.of("苹果"), AppDriver.texts(s.findViewById(R.id.historySearch_grid)));
		AppDriver.click(s, R.id.clear_history_btn);
		assertEquals(List.of(), AppDriver.texts(s.findViewById(R.id.historySearch_grid)));
		// Clearing empties both the shown grid and the database.
		assertEquals(List.of(), new SearchDbUtils(s).getDataBase2List());
	}

	@Test
	public void addToCartFromResults() {
		AppDriver.login();
		ListView list = search("花生油").findViewById(R.id.search_product_show_list);
		// The count before adding may be nonzero, so only the increase is checked.
		int before = HomeActivity.CartGoodsNumber;
		list.getChildAt(0).findViewById(R.id.add_shopping_cart).performClick();
		AppDriver.settle();
		assertEquals("添加成功", AppDriver.toast());
		// before + 1 + "" adds first and then turns the sum to text, e.g. 0 + 1 gives "1"; the
		// badge and the stored CartGoodsNumber must both match.
		assertEquals(before + 1 + "", HomeActivity.cart_goods_num.getText().toString());
		assertEquals(before + 1 + "", new StoreHelper(home).getString("CartGoodsNumber"));
		// The first result for this word is product 211, now in the user's cart with quantity 1.
		assertEquals(1, AppDriver.server().data.cart("u1001").general.get(211)[0]);
	}

	@Test
	public void emptySearchRefused() {
		SearchGoodsActivity s = open();
		AppDriver.click(s, R.id.search_btn);
		assertEquals("请输入要搜索内容", AppDriver.toast());
		// An empty search starts no new screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void resultsAskOnePageAtATimeAndAFailedPageAgain() throws Exception {
		// Seventeen extra oils make more than 20 matches, so a second full page of 10 exists.
		for (int i = 1; i <= 17; i++)
			AppDriver.server().data.goods.put(300 + i, new JSONObject("{id:" + (300 + i) + ",two:" + (3000 + i) + ",mid:22,name:'调和油" + i + "',size:'5L',price:50,market:60,stock:5,sales:" + i + ",tags:[]}"));
		ListView list = search("油").findViewById(R.id.search_product_show_list);
		// Offline, the scroll's page request fails and shows the failure toast.
		AppDriver.offline(true);
		AppDriver.scrollToEnd(list);
		assertEquals("获取信息失败", AppDriver.toast());
		AppDriver.offline(false);
		AppDriver.letGo(list);
		AppDriver.scrollToEnd(list);
		// Back online, the same page is requested again and the list reaches 20, so the failed
		// page was neither skipped nor added twice.
		assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
		// Position 10 is the first row of page two, carrying the goodsName field of its result
		// map.
		assertEquals("调和油11", ((java.util.Map<?, ?>) list.getItemAtPosition(10)).get("goodsName"));
	}

	@Test
	public void resultRowShowsOnlyItsOwnTags() {
		ListView list = search("油").findViewById(R.id.search_product_show_list);
		View row = AppDriver.row(list, 1);
		assertTrue(AppDriver.texts(row).containsAll(List.of("花生油", "新品", "热销")));
		// Row 1's view is passed back as the recycled view for position 2; row 2 must show its own
		// name without keeping row 1's tags.
		List<String> reused = AppDriver.texts(list.getAdapter().getView(2, row, list));
		assertTrue(reused.toString(), reused.contains("高筋面粉") && !reused.contains("新品") && !reused.contains("热销"));
	}

	@Test
	public void aTagWithAColourItCannotReadIsNotShown() throws Exception {
		// Tag 2's "word" field is set to a value the tag display can't use, so that tag is left
		// out of the row while the other still shows.
		AppDriver.server().data.tags.get(2).put("word", "orange");
		List<String> row = AppDriver.texts(AppDriver.row(search("油").findViewById(R.id.search_product_show_list), 1));
		assertTrue(row.toString(), row.contains("新品") && !row.contains("热销"));
	}

	@Test
	public void resultsStopTheirQueueWhenClosed() {
		SearchGoodsShowActivity show = search("大米");
		// volleyQueues() counts running request queues; closing the results screen must end at
		// least one, and until() waits for that.
		int open = AppDriver.volleyQueues();
		AppDriver.close(show);
		AppDriver.until(() -> AppDriver.volleyQueues() <= open - 1);
	}
}
