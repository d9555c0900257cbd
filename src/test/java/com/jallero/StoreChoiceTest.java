/*
 * Robolectric tests of picking a store: nearby and frequent lists, picking a city and place by
 * hand when there is no fix, paging, and what a choice leaves behind. Each test starts after
 * AppDriver.freshServer() and changes the fake server through AppDriver.server().data. The
 * position comes from system property shop.location, which the LocationClient, GeoCoder and
 * PoiSearch stubs read when they answer. Tests therefore set it before a screen asks for a fix,
 * and tearDown clears it.
 */
package com.jallero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.LocationError_SelectionActivity;
import com.jallero.shop.activitys.ObtainNearAndOftenStoreActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreChoiceTest {
	/**
	 * Latitude, longitude, city and address, as the LocationClient stub splits them with a limit
	 * of 4; fewer than four parts gives a null fix.
	 */
	static final String SHANGHAI = "31.2304,121.4737,上海市,人民广场";

	@Before
	public void setUp() {
		AppDriver.freshServer();
	}

	@After
	public void tearDown() {
		// When the property is unset, LocationClient reports a null fix and GeoCoder reports
		// RESULT_NOT_FOUND, which the no-position tests rely on, so no value may carry over into
		// the next test.
		System.clearProperty("shop.location");
	}

	static ObtainNearAndOftenStoreActivity stores() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObtainNearAndOftenStoreActivity.class);
		intent.putExtra("homeCheckStore", "true");
		return AppDriver.start(ObtainNearAndOftenStoreActivity.class, intent);
	}

	/** The first text of each row, or of the row's given view. */
	static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<>();
		// Positions with a negative view type, such as the header and footer rows that a
		// HeaderViewListAdapter reports as ITEM_VIEW_TYPE_HEADER_OR_FOOTER, are skipped, so only
		// store or city rows are read.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItemViewType(i) >= 0)
				out.add(AppDriver.texts(AppDriver.row(list, i).findViewById(id)).get(0));
		return out;
	}

	static void choose(ObtainNearAndOftenStoreActivity a, int pos) {
		ListView list = (ListView) a.findViewById(R.id.nearOrofen_listview);
		// The listener receives a null view and pos as the id, so the click handling must work
		// from the position alone; pos counts header rows too.
		list.performItemClick(null, pos, pos);
		AppDriver.settle();
	}

	@Test
	public void nearbyInDistanceOrderFromHomeTitleAndChooseLoggedOut() {
		System.setProperty("shop.location", SHANGHAI);
		HomeActivity home = AppDriver.start(HomeActivity.class);
		AppDriver.click(home, R.id.title_bg);
		ObtainNearAndOftenStoreActivity a = AppDriver.followTo(ObtainNearAndOftenStoreActivity.class);
		ListView list = (ListView) a.findViewById(R.id.nearOrofen_listview);
		assertEquals(List.of("浦东店", "朝阳店"), rows(list, R.id.storeName));
		assertEquals(List.of("3.3km", "1065.7km"), rows(list, R.id.distance_tv));
		choose(a, 0);
		home = AppDriver.followTo(HomeActivity.class);
		assertEquals("浦东店", AppDriver.texts(home.findViewById(R.id.titletx)).get(0));
	}

	@Test
	public void chooseSendsMallIdAndShowsInFrequentTab() {
		System.setProperty("shop.location", SHANGHAI);
		AppDriver.login();
		choose(stores(), 0);
		AppDriver.followTo(HomeActivity.class);
		// Row 0, 浦东店, is mall 2: the choice reaches the server as mallID in customer.login.syncapp
		// and is saved on the logged-in user 1001.
		assertEquals(2, AppDriver.server().last.get("customer.login.syncapp").optInt("mallID"));
		assertEquals(2, AppDriver.server().data.users.get(1001).mall);
		ObtainNearAndOftenStoreActivity a = stores();
		AppDriver.click(a, R.id.ofenRadio);
		ListView list = (ListView) a.findViewById(R.id.nearOrofen_listview);
		assertEquals(List.of("浦东店", "朝阳店"), rows(list, R.id.storeName));
		// Frequent rows hide the distance block; choosing row 0 there leaves JALLERO_MALL_NAME=浦东店
		// among the cookies for the gateway URL.
		assertEquals(View.GONE, AppDriver.row(list, 0).findViewById(R.id.distance_linear).getVisibility());
		choose(a, 0);
		String cookies = CookieManager.getInstance().getCookie("http://shop.example/api/wdh/gateway.php");
		assertTrue(cookies, cookies.contains("JALLERO_MALL_NAME=浦东店"));
	}

	@Test
	public void noPositionPickCityByHand() {
		ObtainNearAndOftenStoreActivity a = stores();
		assertEquals(View.VISIBLE, a.findViewById(R.id.location_error_linear).getVisibility());
		AppDriver.click(a, R.id.my_address);
		LocationError_SelectionActivity pick = AppDriver.followTo(LocationError_SelectionActivity.class);
		AppDriver.click(pick, R.id.comm_title);
		View pop = AppDriver.popup();
		ListView cities = (ListView) pop.findViewById(R.id.pop_listview);
		assertEquals(List.of("北京市", "上海市"), rows(cities, R.id.cityName));
		cities.performItemClick(null, 1, 1);
		pop.findViewById(R.id.please_select).performClick();
		assertEquals("上海市", AppDriver.texts(pick.findViewById(R.id.comm_title)).get(0));
		// The PoiSearch stub answers the keyword inside 上海市 with one place at the city centre,
		// 31.2304,121.4737, with address 上海市人民广场. That is the same point as the SHANGHAI fix, so
		// both lists below show the same order.
		AppDriver.type(pick, R.id.hint_et, "人民广场");
		AppDriver.settle();
		ListView places = (ListView) pick.findViewById(R.id.city_store_listview);
		assertEquals(List.of("上海市人民广场"), rows(places, R.id.storeCountry));
		places.performItemClick(null, 0, 0);
		AppDriver.settle();
		ListView list = (ListView) AppDriver.followTo(ObtainNearAndOftenStoreActivity.class).findViewById(R.id.nearOrofen_listview);
		assertEquals(List.of("浦东店", "朝阳店"), rows(list, R.id.storeName));
		assertEquals(List.of("浦东店", "朝阳店"), rows((ListView) a.findViewById(R.id.nearOrofen_listview), R.id.storeName));
	}

	/** Nine more stores near Shanghai (ids 3 to 11), so the store list has a second page. */
	static void moreStores() throws Exception {
		// Parsing mall 2's text gives each store its own copy, so the put calls leave mall 2
		// unchanged. Longitudes run from 121.8 for id 3 to 122.6 for id 11, making 11 stores, one
		// more than a first page of 10.
		for (int id = 3; id <= 11; id++) {
			JSONObject m = new JSONObject(AppDriver.server().data.malls.get(2).toString());
			AppDriver.server().data.malls.put(id, m.put("id", id).put("name", "店" + id).put("lng", 121.5 + id * 0.1));
		}
	}

	/** Lays the list out on a 480x2000 screen, where a page of rows and the footer show at once. */
	static ListView tall(ListView list) {
		// EXACTLY specs fix the size at 480x2000 whatever the layout params, and layout then
		// creates the on-screen row views that getChildAt reads.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	/** Lays the list out on a 480x2000 screen, then touches the middle of the given row and lets go, as a finger would. */
	static void tap(ListView list, int pos) {
		tall(list);
		// getChildAt counts only on-screen views, so the adapter position is shifted by the first
		// visible position.
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50ms after the down, well under the long-press timeout, so ListView
		// takes it as a click and runs it from posted work; hence the wait.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.wait(1000);
	}

	@Test
	public void locatedWithoutAddressTapFooterThenLoadThePagesOfTheSameList() throws Exception {
		moreStores();
		// City but no address: the trailing comma keeps a fourth, empty part, so the stub still
		// reports a fix, with an empty address.
		System.setProperty("shop.location", "31.2304,121.4737,上海市,");
		ObtainNearAndOftenStoreActivity a = stores();
		ListView list = (ListView) a.findViewById(R.id.nearOrofen_listview);
		assertEquals(10, rows(list, R.id.storeName).size());
		// Position 10 follows the ten store rows, so it is the footer; tapping it must open
		// nothing.
		tap(list, 10);
		assertEquals(null, AppDriver.follow());
		AppDriver.scrollToEnd(list);
		List<String> names = rows(list, R.id.storeName);
		// Page two joins the same list: 11 distinct names, none repeated, with 店11 at index 10.
		assertEquals(11, new LinkedHashSet<>(names).size());
		assertEquals("店11", names.get(10));
	}

	@Test
	public void pageTwoOfStoresAfterItFailedOnce() throws Exception {
		moreStores();
		System.setProperty("shop.location", SHANGHAI);
		ListView list = tall((ListView) stores().findViewById(R.id.nearOrofen_listview));
		// Page two fails while offline; once back online, the next scroll must fetch it, and
		// exactly 11 rows show it was added once.
		AppDriver.offline(true);
		AppDriver.scrollToEnd(list);
		AppDriver.offline(false);
		AppDriver.scrollToEnd(tall(list));
		assertEquals(11, rows(list, R.id.storeName).size());
	}

	@Test
	public void noCommonStoresAfterNearby() {
		System.setProperty("shop.location", SHANGHAI);
		AppDriver.login();
		AppDriver.server().data.users.get(1001).malls.clear();
		ObtainNearAndOftenStoreActivity a = stores();
		AppDriver.click(a, R.id.ofenRadio);
		AppDriver.wait(100);
		assertEquals(List.of(), AppDriver.texts(a.findViewById(R.id.nearOrofen_listview)));
	}

	@Test
	public void nearbyAgainWhenNoStoreIsLeft() {
		System.setProperty("shop.location", SHANGHAI);
		ObtainNearAndOftenStoreActivity a = stores();
		AppDriver.server().data.malls.clear();
		AppDriver.click(a, R.id.nearRadio);
		AppDriver.wait(100);
		assertEquals(List.of(), AppDriver.texts(a.findViewById(R.id.nearOrofen_listview)));
	}

	@Test
	public void leaveWhileRelocatingAndNoFixIsTaken() {
		ObtainNearAndOftenStoreActivity a = stores();
		assertEquals(View.VISIBLE, a.findViewById(R.id.location_error_linear).getVisibility());
		System.setProperty("shop.location", SHANGHAI);
		a.findViewById(R.id.fresh_location).performClick();
		// The LocationClient stub posts its report, and a stop() before that post runs sends
		// nothing. The activity is destroyed before settle() runs the post, and no fix may then be
		// saved under WBDlocation.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
		AppDriver.settle();
		assertEquals("", new StoreHelper(a).getString("WBDlocation"));
	}

	@Test
	public void cityTitleAfterTheCityListFailed() throws Exception {
		int closed;
		// Opening and closing a socket on port 0 yields a local port nothing listens on, so
		// gateway calls fail to connect.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("shop.gateway", "http://127.0.0.1:" + closed + "/api/wdh/gateway.php");
		LocationError_SelectionActivity pick = AppDriver.start(LocationError_SelectionActivity.class);
		AppDriver.click(pick, R.id.comm_title);
		assertEquals(List.of(), AppDriver.texts(AppDriver.popup().findViewById(R.id.pop_listview)));
	}
}
